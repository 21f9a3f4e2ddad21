/*
 * Stand-in for the Facebook Android SDK (com.facebook.FacebookSdk), which cannot run here. Only the
 * members the app calls. Sign-in is answered by LoginManager from an account file given by whoever
 * runs the app (system property "facebook.account").
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
