/*
 * Submits the user_text value to the user.setabout request, along with the uid and token, and
 * broadcasts the reply as a MsgResponse. Gson parses the reply from getData. A null reply gives
 * the fresh MsgResponse a Msg with error code 2.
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

public class SetAbout extends Api {

    public SetAbout() {
        super("SetAbout");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Map<String, String> params = new HashMap<>();
        params.put("uid", intent.getStringExtra("uid"));
        params.put("token", intent.getStringExtra("token"));
        // user_text is passed as read from the intent, with no length or null check here.
        params.put("user_text", intent.getStringExtra("user_text"));

        MsgResponse msgResponse  = new MsgResponse();

        GsonBuilder gsonb = new GsonBuilder();
        Gson gson = gsonb.create();

        JSONObject response = getData(false, intent.getBooleanExtra("reload", false), "user.setabout", params, "usersetabout", 0);

        // On a parse exception the empty MsgResponse is still broadcast, with error code 2 in its
        // Msg.
        try {
            if (response != null) {
                msgResponse = gson.fromJson(response.toString(), MsgResponse.class);

            } else {
                Msg msg = new Msg();
                msg.setError_code(2);
                msgResponse.setMsg(msg);
            }
        } catch (Exception e) {
            Msg msg = new Msg();
            msg.setError_code(2);
            msgResponse.setMsg(msg);
        }

        // The action is smapiservice.setabout, without the user prefix the other files use, so
        // receivers must register for exactly this string.
        Intent result = new Intent("smapiservice.setabout");
        result.putExtra("response", msgResponse);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(result);


    }


}
