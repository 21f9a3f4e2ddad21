/*
 * Requests the user.getfeatures data for the uid and token in an incoming intent and broadcasts
 * the outcome as a GetFeaturesResponse within the app. Gson turns the reply from getData into that
 * type. When there is no reply, or it fails to parse, the default object carries a Msg with error
 * code 2 instead.
 */
package dw.user;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dw.Api;
import dw.msg.Msg;
import dw.user.model.GetFeaturesResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetFeatures extends Api {

    public GetFeatures() {
        super("GetFeatures");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Map<String, String> params = new HashMap<>();
        params.put("uid", intent.getStringExtra("uid"));
        params.put("token", intent.getStringExtra("token"));

        // This default object is broadcast on a null response or a parse error, with error code 2
        // in its Msg.
        GetFeaturesResponse getFeaturesResponse = new GetFeaturesResponse();

        GsonBuilder gsonb = new GsonBuilder();
        Gson gson = gsonb.create();

        // The reload extra defaults to false when the caller leaves it out; the other arguments
        // are fixed for this request.
        JSONObject response = getData(false, intent.getBooleanExtra("reload", false), "user.getfeatures", params, "usergetfeatures", 0);
        try {
            if (response != null) {
                getFeaturesResponse = gson.fromJson(response.toString(), GetFeaturesResponse.class);
            } else {
                Msg msg = new Msg();
                msg.setError_code(2);
                getFeaturesResponse.setMsg(msg);
            }

        } catch (Exception e) {
            Msg msg = new Msg();
            msg.setError_code(2);
            getFeaturesResponse.setMsg(msg);
        }

        // Receivers register for this action and read the response extra.
        Intent result = new Intent("smapiservice.usergetfeatures");
        result.putExtra("response", getFeaturesResponse);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(result);


    }


}
