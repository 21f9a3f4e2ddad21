/*
 * Covers the chat room list that RouterActivity opens for the "open" extra "chatrooms", and
 * RoomGatewayActivity, which finds or creates the room with another user. Each test registers new
 * users and sets up rooms straight through backend calls, signs one user in with signIn, then
 * drives the screens through host and waits for results with runUntil. A request failure is
 * produced by pointing the "sfinder.api" system property at NO_REPLY and restoring it in finally.
 * A session fault is produced by overwriting the stored profileToken with "expired", after which
 * the screens are expected to go back to StartActivity.
 */
package com.quanodex.sfinder;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanodex.sfinder.activity.PersonChatActivity;
import com.quanodex.sfinder.activity.RoomGatewayActivity;
import com.quanodex.sfinder.modules.router.RouterActivity;
import com.quanodex.sfinder.modules.start.StartActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Chat rooms and the room gateway. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatRoomsTest extends AppTest {

    /**
     * Put into the sfinder.api property, it sends Api requests to port 1 on the loopback address,
     * where the tests expect no reply.
     */
    private static final String NO_REPLY = "http://127.0.0.1:1/";

    /** The room of the two users as the gateway names it, with a message from the first. */
    static String roomWith(User from, User to, String text) throws Exception {
        // The gateway reply names the room in msg.sextra.
        String room = backend("chat.roomgateway", from.session("user_id", to.id)).getJSONObject("msg").getString("sextra");
        // One message is sent so the room shows up in the recipient's room list.
        backend("chat.send", from.session("chat_room_name", room, "chat_message", text, "chat_type", "pc"));
        return room;
    }

    private RecyclerView openRooms() {
        Activity router = host.start(new Intent(context(), RouterActivity.class).putExtra("open", "chatrooms"));
        return router.findViewById(R.id.rv_chatrooms);
    }

    /** The shown row (its rlay_box) of the room with this partner, or null. */
    private static View row(RecyclerView rooms, String partner) {
        // Only laid-out children are searched, so a row that is scrolled out of view counts as
        // missing.
        for (int i = 0; i < rooms.getChildCount(); i++) {
            View box = rooms.getChildAt(i).findViewById(R.id.rlay_box);
            if (partner.contentEquals(((TextView) box.findViewById(R.id.tv_user_name)).getText())) return box;
        }
        return null;
    }

    private int nameColour(RecyclerView rooms, String partner) {
        View box = row(rooms, partner);
        // Gives 0 when there is no row, which never matches the accent colour in the callers'
        // checks unless the accent is 0 itself.
        return box == null ? 0 : ((TextView) box.findViewById(R.id.tv_user_name)).getCurrentTextColor();
    }

    private void deleteSelected() {
        // The delete action is looked up from the top activity's whole window, not only its
        // content view.
        host.top().getWindow().getDecorView().findViewById(R.id.ac_delete).performClick();
    }

    /** Counts the replies a service broadcasts under this action. */
    private AtomicInteger replies(String action) {
        AtomicInteger count = new AtomicInteger();
        // Each broadcast with this action adds one to the count, which the caller polls.
        LocalBroadcastManager.getInstance(context()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                count.incrementAndGet();
            }
        }, new IntentFilter(action));
        return count;
    }

    private boolean toastShows(int text) {
        // Polls for up to 10000 ms; an older toast with the same text would already match, which
        // is why the second test resets ShadowToast between checks.
        return host.runUntil(() -> context().getString(text).equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    @Test
    public void roomsShowPartnersOpenThroughTheGatewayAndSelectedOnesAreDeleted() throws Exception {
        User anna = register("Anna", 1), bela = register("Bela", 0), csaba = register("Csaba", 0);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 64×64 red JPEG becomes Bela's photo; the check further down allows some drift in the
        // centre pixel (red above 200, green below 50), since JPEG compression changes the values.
        Bitmap red = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        red.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        backend("user.updatephoto", bela.session("b64image", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP)));
        String withBela = roomWith(bela, anna, "Szia");
        roomWith(csaba, anna, "Hello");
        signIn(anna);

        RecyclerView rooms = openRooms();
        // Two rows are expected, one for each partner who wrote to Anna.
        assertTrue(host.runUntil(() -> rooms.getChildCount() == 2, 10000));
        // A room row shows today's date in yyyy-MM-dd form.
        assertTrue(host.texts().contains(DateFormat.format("yyyy-MM-dd", new Date()).toString()));
        ImageView photo = row(rooms, "Bela").findViewById(R.id.iv_user_image);
        assertTrue(host.runUntil(() -> {
            Drawable shown = photo.getDrawable();
            if (!(shown instanceof BitmapDrawable)) return false;
            Bitmap bitmap = ((BitmapDrawable) shown).getBitmap();
            int centre = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            return Color.red(centre) > 200 && Color.green(centre) < 50;
        }, 10000));

        // Opening a row goes through to PersonChatActivity, whose room_name extra has to match the
        // room the gateway gave Bela.
        row(rooms, "Bela").performClick();
        PersonChatActivity chat = host.runUntilShowing(PersonChatActivity.class, 10000);
        assertEquals(withBela, chat.getIntent().getStringExtra("room_name"));
        host.back();
        assertNotNull(host.runUntilShowing(RouterActivity.class, 5000));

        int accent = ContextCompat.getColor(context(), R.color.colorAccent);
        // A long click selects a row, which turns its name the accent colour; Bela's row must stay
        // unselected.
        row(rooms, "Csaba").performLongClick();
        assertTrue(host.runUntil(() -> nameColour(rooms, "Csaba") == accent, 5000));
        assertFalse(nameColour(rooms, "Bela") == accent);
        deleteSelected();
        // Waits for one room to remain, then checks on the backend that the deleted room is gone
        // for Anna too.
        assertTrue(host.runUntil(() -> rooms.getAdapter().getItemCount() == 1 && row(rooms, "Bela") != null, 10000));
        assertEquals(withBela, backend("chat.roomlist", anna.session()).getJSONArray("roomList").getJSONObject(0).getString("room_name"));
        assertEquals(1, backend("chat.roomlist", anna.session()).getJSONArray("roomList").length());

        row(rooms, "Bela").performLongClick();
        // Lets the selection take effect before the delete action is pressed.
        host.run(100);
        deleteSelected();
        // Deleting the last room swaps the list for the empty panel.
        assertTrue(host.runUntil(() -> host.top().findViewById(R.id.rlay_empty).getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.GONE, rooms.getVisibility());
        assertEquals(0, backend("chat.roomlist", anna.session()).getJSONArray("roomList").length());
    }

    @Test
    public void roomErrorsShowTheCommunicationErrorOrGoBackToStart() throws Exception {
        User anna = register("Anna", 1), bela = register("Bela", 0);
        roomWith(bela, anna, "Szia");
        signIn(anna);
        String api = System.getProperty("sfinder.api");
        RecyclerView rooms;
        try {
            // The first opening gets no reply and must show the communication error; the second
            // uses the real backend.
            System.setProperty("sfinder.api", NO_REPLY);
            openRooms();
            assertTrue(toastShows(R.string.kommunikacios_hiba));
            System.setProperty("sfinder.api", api);
            ShadowToast.reset();
            rooms = openRooms();
            assertTrue(host.runUntil(() -> row(rooms, "Bela") != null, 10000));
            // The backend goes silent only after the rows have loaded, so it is the delete request
            // that fails.
            System.setProperty("sfinder.api", NO_REPLY);
            row(rooms, "Bela").performLongClick();
            host.run(100);
            deleteSelected();
            assertTrue(toastShows(R.string.kommunikacios_hiba));
        } finally {
            System.setProperty("sfinder.api", api);
        }
        // A failed delete leaves the room in the list.
        assertEquals(1, rooms.getAdapter().getItemCount());

        // With a token the backend does not accept, the same delete sends the app back to the
        // start screen.
        storage().setString("profileToken", "expired");
        row(rooms, "Bela").performLongClick();
        host.run(100);
        deleteSelected();
        assertNotNull(host.runUntilShowing(StartActivity.class, 10000));
    }

    @Test
    public void theGatewayOpensTheSameRoomForEitherSide() throws Exception {
        User anna = register("Anna", 1), bela = register("Bela", 0);
        signIn(anna);
        // Anna opens the gateway with Bela's id; the check asks the backend from Bela's side with
        // Anna's id and expects the same room name.
        Activity gateway = host.start(new Intent(context(), RoomGatewayActivity.class).putExtra("user_id", bela.id));
        PersonChatActivity chat = host.runUntilShowing(PersonChatActivity.class, 10000);
        // The gateway finishes itself once the chat is open.
        assertTrue(gateway.isFinishing());
        assertEquals(backend("chat.roomgateway", bela.session("user_id", anna.id)).getJSONObject("msg").getString("sextra"),
                chat.getIntent().getStringExtra("room_name"));
    }

    @Test
    public void gatewayErrors() throws Exception {
        User anna = register("Anna", 1);
        signIn(anna);
        String api = System.getProperty("sfinder.api");
        try {
            System.setProperty("sfinder.api", NO_REPLY);
            // 99999 is used as the id of a user who does not exist.
            host.start(new Intent(context(), RoomGatewayActivity.class).putExtra("user_id", 99999));
            assertTrue(toastShows(R.string.kommunikacios_hiba));
        } finally {
            System.setProperty("sfinder.api", api);
        }
        // Refused (no such user, not a session fault): the gateway stays, nothing opens.
        AtomicInteger answered = replies("smapiservice.chatroomgateway");
        Activity gateway = host.start(new Intent(context(), RoomGatewayActivity.class).putExtra("user_id", 99999));
        // Waits for exactly one gateway reply, then gives the screen 100 ms more to react before
        // checking that the gateway is still on top.
        assertTrue(host.runUntil(() -> answered.get() == 1, 10000));
        host.run(100);
        assertSame(gateway, host.top());
        assertFalse(gateway.isFinishing());

        // With an expired token the same refused request ends at the start screen instead.
        storage().setString("profileToken", "expired");
        host.start(new Intent(context(), RoomGatewayActivity.class).putExtra("user_id", 99999));
        assertNotNull(host.runUntilShowing(StartActivity.class, 10000));
    }
}
