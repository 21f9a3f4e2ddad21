/*
 * Sends user_map_disabled with the uid and token to the user.setusermappref request, then
 * broadcasts the reply on smapiservice.usersetusermappref. Gson turns the JSON reply from getData
 * into a MsgResponse. A null reply or a parse exception leaves an empty MsgResponse whose Msg
 * holds error code 2.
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

public class SetUserMapPref extends Api {

    public SetUserMapPref() {
        super("SetUserMapPref");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Map<String, String> params = new HashMap<>();
        params.put("uid", intent.getStringExtra("uid"));
        params.put("token", intent.getStringExtra("token"));
        // The flag is forwarded as the string found in the extra; no conversion to a boolean
        // happens here.
        params.put("user_map_disabled", intent.getStringExtra("user_map_disabled"));

        MsgResponse msgResponse = new MsgResponse();

        GsonBuilder gsonb = new GsonBuilder();
        Gson gson = gsonb.create();

        JSONObject response = getData(false, intent.getBooleanExtra("reload", false), "user.setusermappref", params, "usersetusermappref", 0);

        try {
            if (response != null) {
                msgResponse = gson.fromJson(response.toString(), MsgResponse.class);

            } else {
                Msg msg = new Msg();
                msg.setError_code(2);
                msgResponse.setMsg(msg);
            }
        } catch (Exception e) {
            // This uses the same error code as the null branch, so receivers cannot tell the two
            // cases apart.
            Msg msg = new Msg();
            msg.setError_code(2);
            msgResponse.setMsg(msg);
        }


        Intent result = new Intent("smapiservice.usersetusermappref");
        result.putExtra("response", msgResponse);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(result);

    }
}
