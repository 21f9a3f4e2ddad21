package com.quanodex.sfinder.core;

import dw.service.SinglemapService;
import dw.util.Analytics;
import dw.util.Storage;

/**
 * What every MVP presenter works with: the local storage, the Retrofit backend service and
 * analytics. Each screen builds its own.
 */
public class CoreRepository {
    private final Storage storage;
    private final SinglemapService singlemapService;
    private final Analytics analytics;

    public CoreRepository(Storage storage, SinglemapService singlemapService, Analytics analytics) {
        this.storage = storage;
        this.singlemapService = singlemapService;
        this.analytics = analytics;
    }

    public Storage getStorage() {
        return storage;
    }

    public SinglemapService getSinglemapService() {
        return singlemapService;
    }

    public Analytics getAnalytics() {
        return analytics;
    }
}
