/*
 * Sends the user.inactivate request for the uid and token given in the intent and reports the
 * reply through a local broadcast on smapiservice.userinactivate. The reply is parsed into the
 * shared MsgResponse type. The result carries either the parsed object or one whose Msg holds
 * error code 2, used when getData returns null or Gson cannot read the reply.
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

public class Inactivate extends Api {

    public Inactivate() {
        super("Inactivate");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Map<String, String> params = new HashMap<>();
        params.put("uid", intent.getStringExtra("uid"));
        params.put("token", intent.getStringExtra("token"));

        MsgResponse msgResponse  = new MsgResponse();

        GsonBuilder gsonb = new GsonBuilder();
        Gson gson = gsonb.create();

        JSONObject response = getData(false, intent.getBooleanExtra("reload", false), "user.inactivate", params, "userinactivate", 0);
        try {
            if (response != null) {
                msgResponse = gson.fromJson(response.toString(), MsgResponse.class);

            } else {
                Msg msg = new Msg();
                msg.setError_code(2);
                msgResponse.setMsg(msg);
            }
        } catch (Exception e) {
            // The catch covers any exception thrown while parsing, not only JSON syntax errors.
            Msg msg = new Msg();
            msg.setError_code(2);
            msgResponse.setMsg(msg);
        }

        Intent result = new Intent("smapiservice.userinactivate");
        result.putExtra("response", msgResponse);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(result);
    }


}
