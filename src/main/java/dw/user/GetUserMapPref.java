/*
 * Loads the user.getusermappref data for a uid and token through getData and broadcasts a
 * GetUserMapPrefResponse locally. A Gson instance built with default settings maps the JSON reply.
 * A missing reply or a parse failure leaves the new, empty response with error code 2 in its Msg.
 */
package dw.user;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dw.Api;
import dw.msg.Msg;
import dw.user.model.GetUserMapPrefResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetUserMapPref extends Api {


    public GetUserMapPref() {
        super("GetUserMapPref");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Map<String, String> params = new HashMap<>();
        params.put("uid", intent.getStringExtra("uid"));
        params.put("token", intent.getStringExtra("token"));

        // Starts empty and is replaced by the parsed object only when parsing succeeds.
        GetUserMapPrefResponse getUserMapPrefResponse = new GetUserMapPrefResponse();

        GsonBuilder gsonb = new GsonBuilder();
        Gson gson = gsonb.create();

        JSONObject response = getData(false, intent.getBooleanExtra("reload", false), "user.getusermappref", params, "usergetusermappref", 0);
        // An exception from Gson gives error code 2; the broadcast below still runs, so receivers
        // always get exactly one reply.
        try {
            if (response != null) {
                getUserMapPrefResponse = gson.fromJson(response.toString(), GetUserMapPrefResponse.class);
            } else {
                Msg msg = new Msg();
                msg.setError_code(2);
                getUserMapPrefResponse.setMsg(msg);
            }

        } catch (Exception e) {
            Msg msg = new Msg();
            msg.setError_code(2);
            getUserMapPrefResponse.setMsg(msg);
        }

        // The broadcast reaches only receivers for smapiservice.usergetusermappref inside this
        // app, since LocalBroadcastManager does not deliver outside the process.
        Intent result = new Intent("smapiservice.usergetusermappref");
        result.putExtra("response", getUserMapPrefResponse);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(result);



    }


}
