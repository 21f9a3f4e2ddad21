/*
 * Thin wrapper over FirebaseAnalytics: the constructor fetches the instance once, and logEvent
 * sends named events through it.
 */
package dw.util;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics {
    private final FirebaseAnalytics firebaseAnalytics;


    public Analytics(Context context) {
        // Obtain the FirebaseAnalytics instance.
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void logEvent(String event){
        Bundle bundle = new Bundle();
        // Every event logged here carries the same single parameter, app=singlemap, so callers
        // pass only the event name.
        bundle.putString("app", "singlemap");
        firebaseAnalytics.logEvent(event, bundle);
    }
}
