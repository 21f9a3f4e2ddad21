/*
 * Stand-in for the Facebook Android SDK's com.facebook.GraphRequest, which cannot reach Facebook
 * here. It answers the app's one "/me" request with the profile of the account that signed in (the
 * account file given to LoginManager). The raw reply reaches the callback on the main looper.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(new GraphResponse(accessToken.getProfile().toString()));
            }
        });
    }
}
