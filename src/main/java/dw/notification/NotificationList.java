/*
 * Fetches the user's notification list from the backend and broadcasts the outcome locally under
 * the action smapiservice.notificationlist. The broadcast carries a NotificationResponse in the
 * response extra. If the call returns nothing or the reply fails to parse, listeners still get a
 * response, with a Msg of error_code 2 and a null list.
 */
package dw.notification;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dw.Api;
import dw.msg.Msg;
import dw.notification.model.NotificationResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NotificationList extends Api {

    public NotificationList(){
        super("NotificationList");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", intent.getStringExtra("uid"));
        params.put("token", intent.getStringExtra("token"));
        // Created up front so the failure branches have an object to attach the error Msg to.
        NotificationResponse notificationResponse = new NotificationResponse();
        GsonBuilder gsonb = new GsonBuilder();
        Gson gson = gsonb.create();
        JSONObject response = call("notification.list", params);

        try {
            if (response != null) {
                notificationResponse = gson.fromJson(response.toString(), NotificationResponse.class);
            }else{
                Msg msg = new Msg();
                msg.setError_code(2);
                notificationResponse.setMsg(msg);
            }
        } catch (Exception e) {
            Msg msg = new Msg();
            msg.setError_code(2);
            notificationResponse.setMsg(msg);
        }

        Intent localintent = new Intent( "smapiservice.notificationlist" );
        // Passing it as an extra relies on NotificationResponse and everything it holds being
        // Serializable.
        localintent.putExtra("response", notificationResponse);
        LocalBroadcastManager.getInstance( getApplicationContext() ).sendBroadcast(localintent);
    }

}
