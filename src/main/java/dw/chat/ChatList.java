/*
 * A background Api service that requests chat.list for one room with the uid, token,
 * chat_room_name and chat_type extras. The reply is parsed with Gson into a ChatListResponse,
 * which holds the message list and a Msg status. The result goes out as a local broadcast with the
 * action smapiservice.chatlist, carried in the "response" extra. The "reload" extra, false when
 * absent, is passed on to getData.
 */
package dw.chat;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dw.Api;
import dw.chat.model.ChatListResponse;
import dw.msg.Msg;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChatList extends Api {
    public ChatList() {
        super("ChatList");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // An absent extra is stored as a null map value and is not skipped.
        Map<String,String> params = new HashMap<>();
        params.put("uid", intent.getStringExtra("uid"));
        params.put("token", intent.getStringExtra("token"));
        params.put("chat_room_name", intent.getStringExtra("chat_room_name"));
        params.put("chat_type", intent.getStringExtra("chat_type"));

        // This object is broadcast unchanged, apart from its msg, when there is no reply or when
        // parsing fails.
        ChatListResponse chatListResponse  = new ChatListResponse();

        GsonBuilder gsonb = new GsonBuilder();
        Gson gson = gsonb.create();
        // A null reply becomes error_code 2. If parsing throws, the empty response is broadcast
        // with error_code 2 as well and a null chatList.
        JSONObject response = getData(false, intent.getBooleanExtra("reload", false), "chat.list", params, "chatlist", 0);
        try {
            if(response != null){
                // Gson matches the reply's JSON keys to field names, here chatList and msg, and
                // leaves any missing key as null.
                chatListResponse = gson.fromJson(response.toString(), ChatListResponse.class);
            } else {
                Msg msg = new Msg();
                msg.setError_code(2);
                chatListResponse.setMsg(msg);
            }
        } catch (Exception e) {
            Msg msg = new Msg();
            msg.setError_code(2);
            chatListResponse.setMsg(msg);
        }
        // Receivers identify this reply by the action string and read it back from the "response"
        // extra as a Serializable.
        Intent result = new Intent("smapiservice.chatlist");
        result.putExtra("response", chatListResponse);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(result);
    }
}
