/*
 * Sends the b64image string from the intent, together with the uid and token, to the
 * user.updatephoto request and broadcasts the reply as a MsgResponse on smapiservice.updatephoto.
 * Unlike the other requests it goes through call with POST instead of getData, so no reload extra
 * is read.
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

public class UpdatePhoto extends Api {

    public UpdatePhoto() {
        super("UpdatePhoto");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Map<String, String> params = new HashMap<>();
        params.put("uid", intent.getStringExtra("uid"));
        params.put("token", intent.getStringExtra("token"));
        params.put("b64image", intent.getStringExtra("b64image"));

        MsgResponse msgResponse  = new MsgResponse();

        GsonBuilder gsonb = new GsonBuilder();
        Gson gson = gsonb.create();

        // call gets the request name, the parameters and POST. Its JSONObject result, or null,
        // goes through the same parse-or-error path as the replies from getData.
        JSONObject response = call("user.updatephoto", params, "POST");
        try {
            if (response != null) {
                msgResponse = gson.fromJson(response.toString(), MsgResponse.class);

            } else {
                // Error code 2 marks a null result from call, as it does an unreadable reply below.
                Msg msg = new Msg();
                msg.setError_code(2);
                msgResponse.setMsg(msg);
            }
        } catch (Exception e) {
            Msg msg = new Msg();
            msg.setError_code(2);
            msgResponse.setMsg(msg);
        }

        Intent result = new Intent("smapiservice.updatephoto");
        result.putExtra("response", msgResponse);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(result);


    }

}
