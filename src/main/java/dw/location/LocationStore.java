/*
 * Forwards a location update to the backend's user.storelocation call. All six values are read
 * from same-named string extras, so the sender must put uid and token as strings; an extra put as
 * an int reads back as null here.
 */
package dw.location;

import android.content.Intent;

import dw.Api;

import java.util.HashMap;
import java.util.Map;

public class LocationStore extends Api {

    public LocationStore(){
        super("LocationStore");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", intent.getStringExtra("uid"));
        params.put("token", intent.getStringExtra("token"));
        params.put("user_lat", intent.getStringExtra("user_lat"));
        params.put("user_lon", intent.getStringExtra("user_lon"));
        params.put("user_country", intent.getStringExtra("user_country"));
        params.put("user_city", intent.getStringExtra("user_city"));
        call("user.storelocation", params);
    }

}
