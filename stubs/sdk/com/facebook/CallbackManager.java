/*
 * Stand-in for the Facebook Android SDK's com.facebook.CallbackManager, which cannot be had here.
 * The stand-in sign-in does not run through an activity of its own (LoginManager answers on the main
 * looper), so no activity result belongs to it and onActivityResult reports false.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
