/*
 * Sends a latitude range, a longitude range and a gender value with the uid and token to the
 * user.locationlist request through getData. It broadcasts the parsed UserLocationListResponse on
 * smapiservice.userlocationlist. Gson maps the reply onto the response type, and a null reply
 * gives the empty response a Msg with error code 2.
 */
package dw.user;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dw.Api;
import dw.msg.Msg;
import dw.user.model.UserLocationListResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserLocationList extends Api {

    public UserLocationList() {
        super("UserLocationList");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Map<String, String> params = new HashMap<>();
        params.put("uid", intent.getStringExtra("uid"));
        params.put("token", intent.getStringExtra("token"));
        // The four bounds are passed as strings exactly as the caller stored them; the code does
        // not check that lat_from is below lat_to or that the values are numbers.
        params.put("lat_from", intent.getStringExtra("lat_from"));
        params.put("lat_to", intent.getStringExtra("lat_to"));
        params.put("long_from", intent.getStringExtra("long_from"));
        params.put("long_to", intent.getStringExtra("long_to"));
        params.put("user_gender", intent.getStringExtra("user_gender"));

        UserLocationListResponse userLocationListResponse = new UserLocationListResponse();

        GsonBuilder gsonb = new GsonBuilder();
        Gson gson = gsonb.create();

        JSONObject response = getData(false, intent.getBooleanExtra("reload", false), "user.locationlist", params, "userlocationlist", 0);

        try {
            if (response != null) {
                // If Gson throws, the list response stays empty and gets error code 2 below.
                userLocationListResponse = gson.fromJson(response.toString(), UserLocationListResponse.class);
            } else {
                Msg msg = new Msg();
                msg.setError_code(2);
                userLocationListResponse.setMsg(msg);
            }

        } catch (Exception e) {
            // Reached when parsing throws, in which case the assignment never happens and the
            // original empty response receives the error.
            Msg msg = new Msg();
            msg.setError_code(2);
            userLocationListResponse.setMsg(msg);
        }


        Intent result = new Intent("smapiservice.userlocationlist");
        result.putExtra("response", userLocationListResponse);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(result);


    }

}
