/*
 * Saves a newly issued messaging token and reports it to the backend with the saved user id and
 * session token. It then subscribes the device to the broadcast topics. The token arrives in the
 * deviceid extra, which is how the token-refresh service sends it.
 */
package dw.fcm;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessaging;

import dw.Api;
import dw.util.Storage;

import java.util.HashMap;
import java.util.Map;

public class DeviceId extends Api {

    private static final String[] TOPICS = {"global"};
    private Storage storage;

    public DeviceId(){
        super("DeviceIdService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            storage = new Storage(getApplicationContext());
            storage.setString("deviceId", intent.getStringExtra("deviceid"));
            // The flag is written only after the token itself has been stored.
            storage.setBoolean("haveDeviceId", true);
            sendRegistrationToServer(intent.getStringExtra("deviceid"));
            subscribeTopics();
        }catch(Exception e){

        }
    }

    private void sendRegistrationToServer(String deviceId){
        Map<String, String> params = new HashMap<>();
        // If no profile is saved, uid is sent as 0 and token as an empty string.
        params.put("uid", String.valueOf(storage.getInt("profileUserId", 0)));
        params.put("token", storage.getString("profileToken", ""));
        params.put("user_device_id", deviceId);
        call("device.update", params);
    }

    private void subscribeTopics() {
        FirebaseMessaging pubSub = FirebaseMessaging.getInstance();
        for (String topic : TOPICS) {
            pubSub.subscribeToTopic(topic);
        }
    }

}
