/*
 * A background Api service that requests chat.country with the uid, token and chat_room_name taken
 * from the incoming Intent. The JSON reply is parsed with a default Gson into a
 * ChatCountryResponse. The result is always sent back as a local broadcast with the action
 * smapiservice.chatcountry, carried in the "response" extra, so callers must register a receiver
 * for that action to get the outcome.
 */
package dw.chat;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dw.Api;
import dw.chat.model.ChatCountryResponse;
import dw.msg.Msg;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChatCountry extends Api {
    public ChatCountry() {
        super("ChatCountry");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing extra comes back from getStringExtra as null and is stored in the map as a
        // null value.
        Map<String,String> params = new HashMap<>();
        params.put("uid", intent.getStringExtra("uid"));
        params.put("token", intent.getStringExtra("token"));
        params.put("chat_room_name", intent.getStringExtra("chat_room_name"));

        // Starting from an empty object means that something is broadcast even when no usable
        // reply exists.
        ChatCountryResponse chatCountryResponse  = new ChatCountryResponse();

        GsonBuilder gsonb = new GsonBuilder();
        Gson gson = gsonb.create();
        // A null reply becomes error_code 2. If parsing throws, the empty response is broadcast
        // with error_code 2 as well.
        JSONObject response = getData(false, intent.getBooleanExtra("reload", false), "chat.country", params, "chatcountry", 0);
        try {
            if(response != null){
                // Gson leaves any field missing from the reply as null, so a reply without msg
                // reaches receivers with getMsg() returning null.
                chatCountryResponse = gson.fromJson(response.toString(), ChatCountryResponse.class);
            } else {
                Msg msg = new Msg();
                msg.setError_code(2);
                chatCountryResponse.setMsg(msg);
            }
        } catch (Exception e) {
            Msg msg = new Msg();
            msg.setError_code(2);
            chatCountryResponse.setMsg(msg);
        }
        // A LocalBroadcastManager broadcast reaches only receivers registered in this app process.
        Intent result = new Intent("smapiservice.chatcountry");
        result.putExtra("response", chatCountryResponse);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(result);
    }
}
