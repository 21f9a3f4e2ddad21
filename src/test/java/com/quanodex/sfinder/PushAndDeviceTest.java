/*
 * Covers Firebase data messages, the device token and the location store service. push builds a
 * data map, hands it to a freshly created Fcmlistener and reads back the posted notification;
 * tests check its title, text and content intent, and send that intent to reach the right
 * RouterActivity fragment. The token test waits for the backend log line that kept looks for,
 * recording the device of the signed-in user. The location test starts LocationStore with explicit
 * extras and reads the stored location back from user.profile and user.locationlist.
 */
package com.quanodex.sfinder;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.quanodex.sfinder.activity.PersonChatActivity;
import com.quanodex.sfinder.activity.RoomGatewayActivity;
import com.quanodex.sfinder.fragment.NotificationFragment;
import com.quanodex.sfinder.modules.newusers.NewUsersFragment;
import com.quanodex.sfinder.modules.router.RouterActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dw.fcm.Fcmlistener;
import dw.fcm.IDLService;
import dw.location.LocationStore;
import host.BackendProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushAndDeviceTest extends AppTest {

    // --- push messages ---

    @Test
    public void aChatPushForARoomNotOpenPostsTheMessageNotificationThatOpensTheNotifications() throws Exception {
        User me = register("Anna", 1);
        User other = register("Bela", 0);
        signIn(me);
        String room = backend("chat.roomgateway", other.session("user_id", me.id)).getJSONObject("msg").getString("sextra");
        backend("chat.send", other.session("chat_room_name", room, "chat_message", "Szia", "chat_type", "pc"));

        // The push names me as recipient and the room is not open in the app, so a message
        // notification is expected.
        Notification notification = push("chat", me.id, other.name, room);

        assertEquals(other.name + " " + context().getString(R.string.uzent_neked), text(notification));
        // Sending the content intent acts as the tap; the router must then show the notifications
        // fragment listing the sender.
        notification.contentIntent.send();
        RouterActivity router = host.runUntilShowing(RouterActivity.class, 5000);
        assertTrue(host.runUntil(() -> host.texts().contains(other.name), 10000));
        assertTrue(screen(router) instanceof NotificationFragment);
    }

    @Test
    public void newUsersAndLikePushesPostTheirNotificationsAndPushesForOthersOrTheOpenRoomPostNothing() throws Exception {
        User me = register("Cili", 1);
        User other = register("Dani", 0);
        signIn(me);

        Notification newUsers = push("newusersreg", 0, "", "");
        assertEquals(context().getString(R.string.uj_felhasznalok), newUsers.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(context().getString(R.string.nezd_meg_oket), text(newUsers));
        newUsers.contentIntent.send();
        assertTrue(screen(host.runUntilShowing(RouterActivity.class, 5000)) instanceof NewUsersFragment);

        // A like that replaces a new-users notification not tapped opens the notifications all the same.
        push("newusersreg", 0, "", "");
        Notification like = push("favorite", me.id, other.name, "");
        assertEquals(other.name + " " + context().getString(R.string.kedvel_teged), text(like));
        // The like's saved intent carries "open" set to "notifications", which routes
        // RouterActivity to the notifications page.
        assertEquals("notifications", shadowOf(like.contentIntent).getSavedIntent().getStringExtra("open"));

        // Pushes addressed to another user id post nothing, whether chat or favorite.
        assertEquals(null, push("chat", other.id, me.name, "room_x"));
        assertEquals(null, push("favorite", other.id, me.name, ""));
        // A message with no type is none of the app's and posts nothing.
        assertEquals(null, push(null, me.id, other.name, ""));

        // The person chat the app opens keeps its room as the open one until it is left.
        host.start(new Intent(context(), RoomGatewayActivity.class).putExtra("user_id", other.id));
        // RoomGatewayActivity leads to PersonChatActivity, whose room_name extra is then the open
        // room.
        PersonChatActivity chat = host.runUntilShowing(PersonChatActivity.class, 10000);
        assertNotNull(chat);
        String room = chat.getIntent().getStringExtra("room_name");
        assertEquals(null, push("chat", me.id, other.name, room));
        // After going back the room is no longer open, so the same push now posts a notification.
        host.back();
        assertNotNull(push("chat", me.id, other.name, room));
    }

    /** Delivers a data message as Firebase does; the notification it posted, or null. */
    private Notification push(String type, int toUserId, String txt, String extra) {
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing first makes the returned notification belong to this push alone.
        manager.cancelAll();
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("to_user_id", String.valueOf(toUserId));
        data.put("txt", txt);
        data.put("extra", extra);
        // A new service instance per push, built through Robolectric, receives the message the way
        // Firebase delivers it.
        Robolectric.buildService(Fcmlistener.class).create().get().onMessageReceived(new RemoteMessage(data));
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Only the first posted notification is returned; null means nothing was posted.
        return posted.isEmpty() ? null : posted.get(0);
    }

    private static String text(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static Fragment screen(AppCompatActivity activity) {
        // The fragment held in rlay_content is the page the router currently shows.
        return activity.getSupportFragmentManager().findFragmentById(R.id.rlay_content);
    }

    // --- device token ---

    @Test
    public void theSplashAndATokenRefreshStoreTheDeviceTokenSendItForTheSignedInUserAndSubscribeGlobal() throws Exception {
        User me = register("Edit", 1);
        signIn(me);
        // The token is read before launch so the same value can be matched in the backend log and
        // in local storage.
        String token = FirebaseInstanceId.getInstance().getToken();

        // Starting the app through its splash must send device.update for me with that token.
        host.launch();

        assertTrue(host.runUntil(() -> kept("device.update", me.id, token), 10000));
        assertEquals(token, storage().getString("deviceId", ""));
        // haveDeviceId in the SINGLEMAP preferences marks that the token was stored.
        assertTrue(context().getSharedPreferences("SINGLEMAP", 0).getBoolean("haveDeviceId", false));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("global"));

        User next = register("Feri", 0);
        signIn(next);
        // Starting IDLService acts as a token refresh; with next signed in, the same token must
        // now be sent under next's id.
        context().startService(new Intent(context(), IDLService.class));
        assertTrue(host.runUntil(() -> kept("device.update", next.id, token), 10000));
    }

    /** Whether the backend has logged that it keeps this device for the user. */
    static boolean kept(String method, int userId, String deviceId) {
        try {
            // The log line must match exactly, so method, user id and device id all have to agree;
            // any failure reading the log counts as not kept.
            return BackendProcess.log().contains("backend: " + method + ": device of user " + userId + " is now '" + deviceId + "'");
        } catch (Exception e) {
            return false;
        }
    }

    // --- location store ---

    @Test
    public void theLocationStoreServiceStoresTheLocationTheMapAndProfileThenShow() throws Exception {
        User me = register("Ica", 1);
        User viewer = register("Jani", 0);
        // Checks that the service is declared to the package manager before starting it.
        assertNotNull(context().getPackageManager().getServiceInfo(new ComponentName(context(), LocationStore.class), 0));

        // All the service needs arrives as string extras: uid, token, coordinates, country and
        // city.
        context().startService(new Intent(context(), LocationStore.class)
                .putExtra("uid", String.valueOf(me.id)).putExtra("token", me.token)
                .putExtra("user_lat", "46.253").putExtra("user_lon", "20.1414")
                .putExtra("user_country", "HU").putExtra("user_city", "Szeged"));

        // The store happens asynchronously, so the viewer's view of the profile is polled until
        // the city reads Szeged.
        assertTrue(host.runUntil(() -> city(viewer, me).equals("Szeged"), 10000));
        JSONObject profile = backend("user.profile", viewer.session("user_id", me.id)).getJSONObject("userData");
        assertEquals("HU", profile.getString("user_country"));
        // The box 46.2 to 46.3 by 20.1 to 20.2 contains 46.253, 20.1414, so my entry must be in
        // the list.
        JSONArray onMap = backend("user.locationlist", viewer.session("lat_from", 46.2, "lat_to", 46.3,
                "long_from", 20.1, "long_to", 20.2, "user_gender", 0)).getJSONArray("locationList");
        JSONObject mine = null;
        // Scans the whole list; if my id appears more than once, the last matching entry is kept.
        for (int i = 0; i < onMap.length(); i++) {
            if (onMap.getJSONObject(i).getInt("user_id") == me.id) mine = onMap.getJSONObject(i);
        }
        assertNotNull(mine);
        assertEquals("46.253", mine.getString("user_lat"));
        assertEquals("20.1414", mine.getString("user_lon"));
    }

    private static String city(User viewer, User user) {
        try {
            return backend("user.profile", viewer.session("user_id", user.id)).getJSONObject("userData").getString("user_city");
        } catch (Exception e) {
            // Any failure reads as an empty city, so polling continues instead of throwing.
            return "";
        }
    }
}
