/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.PendingResult, which cannot
 * be had here: a result worked out when it is delivered, on the main looper.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public abstract class PendingResult<R> {

    /**
     * Works out the result at delivery time.
     */
    protected abstract R await();

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(await());
            }
        });
    }
}
