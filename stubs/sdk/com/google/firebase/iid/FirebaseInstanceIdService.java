/*
 * Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceIdService, which cannot be told of
 * token changes by Firebase here. Each start of the service (the intent the manifest's
 * "com.google.firebase.INSTANCE_ID_EVENT" filter takes) calls onTokenRefresh.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
