/*
 * Sends a birthdate, gender, weight and height with the uid and token to the user.setfeatures
 * request and broadcasts the reply on smapiservice.setfeatures. All six values travel as strings
 * taken straight from the intent extras. The outcome is either the reply parsed by Gson or an
 * empty MsgResponse with error code 2.
 */
package dw.user;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dw.Api;
import dw.msg.Msg;
import dw.msg.MsgResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SetFeatures extends Api {

    public SetFeatures() {
        super("SetFeatures");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Map<String, String> params = new HashMap<>();
        params.put("uid", intent.getStringExtra("uid"));
        params.put("token", intent.getStringExtra("token"));
        // Each value is read with getStringExtra, so a caller that stores a number or another
        // non-string extra gets null here rather than a converted value.
        params.put("user_birthdate", intent.getStringExtra("user_birthdate"));
        params.put("user_gender", intent.getStringExtra("user_gender"));
        params.put("user_weight", intent.getStringExtra("user_weight"));
        params.put("user_height", intent.getStringExtra("user_height"));

        MsgResponse msgResponse  = new MsgResponse();

        GsonBuilder gsonb = new GsonBuilder();
        Gson gson = gsonb.create();

        // Uses getData with the reload extra, which defaults to false.
        JSONObject response = getData(false, intent.getBooleanExtra("reload", false), "user.setfeatures", params, "usersetfeatures", 0);

        try {
            if (response != null) {
                msgResponse = gson.fromJson(response.toString(), MsgResponse.class);

            } else {
                // Error code 2 is set when getData returned null, or below when the reply does not
                // parse.
                Msg msg = new Msg();
                msg.setError_code(2);
                msgResponse.setMsg(msg);
            }
        } catch (Exception e) {
            Msg msg = new Msg();
            msg.setError_code(2);
            msgResponse.setMsg(msg);
        }

        Intent result = new Intent("smapiservice.setfeatures");
        result.putExtra("response", msgResponse);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(result);


    }


}
