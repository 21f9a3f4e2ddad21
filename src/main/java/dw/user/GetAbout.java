/*
 * Fetches the user.getabout data for the uid and token passed in an intent, parses the JSON reply
 * with Gson into a GetAboutResponse and broadcasts it locally under the action
 * smapiservice.usergetabout. onHandleIntent builds the parameter map and asks getData for the
 * reply. It then either parses the reply or attaches a Msg with error code 2, so a reply is
 * broadcast for every handled intent.
 */
package dw.user;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dw.Api;
import dw.msg.Msg;
import dw.user.model.GetAboutResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetAbout extends Api {

    public GetAbout() {
        super("GetAbout");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Map<String, String> params = new HashMap<>();
        // getStringExtra yields null for a missing extra, and that null is stored in the map as it
        // is.
        params.put("uid", intent.getStringExtra("uid"));
        params.put("token", intent.getStringExtra("token"));

        GetAboutResponse getAboutResponse = new GetAboutResponse();

        GsonBuilder gsonb = new GsonBuilder();
        Gson gson = gsonb.create();

        JSONObject response = getData(false, intent.getBooleanExtra("reload", false), "user.getabout", params, "usergetabout", 0);

        try {
            if (response != null) {
                getAboutResponse = gson.fromJson(response.toString(), GetAboutResponse.class);

            } else {
                // Error code 2 marks a missing response, as it does an unreadable one below.
                Msg msg = new Msg();
                msg.setError_code(2);
                getAboutResponse.setMsg(msg);
            }
        } catch (Exception e) {
            Msg msg = new Msg();
            msg.setError_code(2);
            getAboutResponse.setMsg(msg);
        }

        Intent result = new Intent("smapiservice.usergetabout");
        result.putExtra("response", getAboutResponse);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(result);



    }


}
