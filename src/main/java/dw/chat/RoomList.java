/*
 * A background Api service that fetches the user's room list through chat.roomlist with only the
 * uid and token extras. Gson parses the reply into a RoomListResponse holding the RoomData entries
 * and a Msg status. The result is always broadcast locally with the action
 * smapiservice.chatroomlist, carried in the "response" extra.
 */
package dw.chat;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dw.Api;
import dw.chat.model.RoomListResponse;
import dw.msg.Msg;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RoomList extends Api {
    public RoomList() {
        super("RoomList");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Unlike the other chat calls, this request names no room, because it asks for every room
        // of the user.
        Map<String,String> params = new HashMap<>();
        params.put("uid", intent.getStringExtra("uid"));
        params.put("token", intent.getStringExtra("token"));

        // This object is broadcast in place of a parsed reply when getData returns null or Gson
        // throws.
        RoomListResponse roomListResponse  = new RoomListResponse();

        GsonBuilder gsonb = new GsonBuilder();
        Gson gson = gsonb.create();
        // A null reply becomes error_code 2. If parsing throws, the empty response is broadcast
        // with error_code 2 as well and a null roomList.
        JSONObject response = getData(false, intent.getBooleanExtra("reload", false), "chat.roomlist", params, "chatroomlist", 0);
        try {
            if(response != null){
                // JSON keys must match the field names roomList and msg, and any missing key stays
                // null.
                roomListResponse = gson.fromJson(response.toString(), RoomListResponse.class);
            } else {
                Msg msg = new Msg();
                msg.setError_code(2);
                roomListResponse.setMsg(msg);
            }
        } catch (Exception e) {
            Msg msg = new Msg();
            msg.setError_code(2);
            roomListResponse.setMsg(msg);
        }
        // Receivers pick this reply out by its action and read it from the "response" extra.
        Intent result = new Intent("smapiservice.chatroomlist");
        result.putExtra("response", roomListResponse);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(result);
    }
}
