/*
 * Fetches the user.me data for the given uid and token through getData and broadcasts it as a
 * MeResponse on smapiservice.userme. Gson parses the reply's JSON text. When getData returns null
 * or parsing throws, the empty MeResponse gets a Msg with error code 2.
 */
package dw.user;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dw.Api;
import dw.msg.Msg;
import dw.user.model.MeResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Me extends Api {

    public Me() {
        super("Me");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Map<String, String> params = new HashMap<>();
        params.put("uid", intent.getStringExtra("uid"));
        params.put("token", intent.getStringExtra("token"));

        MeResponse meResponse = new MeResponse();


        GsonBuilder gsonb = new GsonBuilder();
        Gson gson = gsonb.create();

        JSONObject response = getData(false, intent.getBooleanExtra("reload", false), "user.me", params, "userme", 0);
         try {
            if (response != null) {
                // Fields absent from the JSON keep their Java defaults in the object Gson builds.
                meResponse = gson.fromJson(response.toString(), MeResponse.class);

            } else {
                Msg msg = new Msg();
                msg.setError_code(2);
                meResponse.setMsg(msg);
            }
        } catch (Exception e) {
            Msg msg = new Msg();
            msg.setError_code(2);
            meResponse.setMsg(msg);
        }

        // Exactly one broadcast is sent per handled intent, after the try block.
        Intent result = new Intent("smapiservice.userme");
        result.putExtra("response", meResponse);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(result);



    }


}
