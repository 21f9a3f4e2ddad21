/*
 * Turns incoming push messages into system notifications, choosing the path by the message's type
 * field. New-user messages always notify. Chat and favorite messages notify only when addressed to
 * the stored profile user id. Chat also requires that its extra differs from the chat room name
 * saved in storage. Every notification opens RouterActivity with an open extra that names its
 * kind.
 */
package dw.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.quanodex.sfinder.R;
import com.quanodex.sfinder.modules.router.RouterActivity;

import dw.util.Storage;

import java.util.Map;

public class Fcmlistener extends FirebaseMessagingService {
    private Storage storage;

    public Fcmlistener(){}

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        storage = new Storage(getApplicationContext());
        Map<String, String> data = remoteMessage.getData();
        String notificationtype = data.get("type");
        if (notificationtype == null) {
            return;
        }

        switch(notificationtype) {
            case "newusersreg":
                newuser();
                break;
            case "chat":
                chatOrFavorite(data);
                break;
            case "favorite":
                chatOrFavorite(data);
                break;
            default:
                break;
        }
    }

    private void newuser(){
        String message = getResources().getString(R.string.nezd_meg_oket);
        sendNotification(getString(R.string.uj_felhasznalok), message, "newusers");
    }

    private void chatOrFavorite(Map<String, String> data){

        // This stays 0 when to_user_id is missing or not a number. Such a message then matches
        // only a stored profileUserId of 0, which is also the default when none is saved.
        int to_user_id = 0;

        try {
            to_user_id = Integer.parseInt(data.get("to_user_id"));
        }catch(Exception e){
            Log.d("singlemap", e.toString());
        }

        String txt = data.get("txt");
        String type = data.get("type");
        String extra = data.get("extra");
        String onchat_room_name = storage.getString("onchat_room_name", "");

        // Example: a chat whose extra is room7 while onchat_room_name is room7 raises nothing. If
        // the stored room is different or empty, it notifies, provided to_user_id equals
        // profileUserId.
        if(type.equals("chat") && !extra.equals(onchat_room_name) && storage.getInt("profileUserId", 0) == to_user_id  ) {
            // The text is the txt value followed by a localized suffix, joined by one space.
            sendNotification(getString(R.string.app_name), String.format("%s %s", txt, getResources().getString(R.string.uzent_neked)), "notifications");
        }else if(type.equals("favorite") && storage.getInt("profileUserId", 0) == to_user_id){
            sendNotification(getString(R.string.app_name), String.format("%s %s", txt, getResources().getString(R.string.kedvel_teged)), "notifications");
        }
    }

    private void sendNotification(String title, String message, String notificationtype) {
        Intent routeractivity = new Intent(this, RouterActivity.class);
        // NEW_TASK together with CLEAR_TASK starts RouterActivity in a fresh task and discards any
        // existing activity stack.
        routeractivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The open extra carries newusers or notifications, as passed by the callers above.
        routeractivity.putExtra("open", notificationtype);
        // Request code 0 is reused for every notification, so UPDATE_CURRENT replaces the extras
        // of any pending intent still held. ONE_SHOT lets it fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, routeractivity, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 makes each new notification replace the previous one instead of stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
