/*
 * A background Api service that calls chat.roomgateway with the uid, token and user_id extras.
 * user_id is read as a String extra, not an int. The status reply is parsed into a MsgResponse
 * with Gson and broadcast locally under the action smapiservice.chatroomgateway in the "response"
 * extra.
 */
package dw.chat;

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

public class RoomGateway extends Api {
    public RoomGateway() {
        super("RoomGateway");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // If user_id was put into the Intent as an int, getStringExtra returns null and a null
        // value is sent.
        Map<String,String> params = new HashMap<>();
        params.put("uid", intent.getStringExtra("uid"));
        params.put("token", intent.getStringExtra("token"));
        params.put("user_id", intent.getStringExtra("user_id"));

        // This object is broadcast, with error_code 2 set, when there is no reply or parsing
        // throws.
        MsgResponse msgResponse  = new MsgResponse();

        GsonBuilder gsonb = new GsonBuilder();
        Gson gson = gsonb.create();
        // A null reply becomes error_code 2. If parsing throws, an empty MsgResponse with
        // error_code 2 is broadcast as well.
        JSONObject response = getData(false, intent.getBooleanExtra("reload", false), "chat.roomgateway", params, "chatroomgateway", 0);
        try {
            if(response != null){
                // A reply without a msg key leaves getMsg() null for the receiver.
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
        // Only local receivers registered for this action get the result.
        Intent result = new Intent("smapiservice.chatroomgateway");
        result.putExtra("response", msgResponse);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(result);
    }
}
