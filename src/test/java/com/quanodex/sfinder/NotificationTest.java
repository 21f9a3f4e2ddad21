/*
 * Checks the notifications list that RouterActivity shows when opened with the "open" extra set to
 * "notifications", using real backend data created through the backend helper. The first test has
 * one user message the signed-in user and another favorite them, then checks row order, names,
 * dates, type icons and where each row's tap leads. The other tests cover the empty view, an
 * unreachable API and a refused session. openNotifications signs in before starting the activity,
 * so the list request runs with that user's session.
 */
package com.quanodex.sfinder;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanodex.sfinder.activity.PersonChatActivity;
import com.quanodex.sfinder.modules.profile.ProfileActivity;
import com.quanodex.sfinder.modules.router.RouterActivity;
import com.quanodex.sfinder.modules.start.StartActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationTest extends AppTest {

    private RouterActivity openNotifications(User me) {
        signIn(me);
        return (RouterActivity) host.start(new Intent(context(), RouterActivity.class).putExtra("open", "notifications"));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int typeIcon(View row) {
        // Reads, through Robolectric's shadow, which drawable resource the row icon was created
        // from, so icons are compared by resource id rather than by pixels.
        return shadowOf(((ImageView) row.findViewById(R.id.iv_notification_type)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aLikeRowOpensTheSendersProfileAndAMessageRowTheirRoom() throws Exception {
        User me = register("Noti", 0);
        User kata = register("Kata", 1);
        User lili = register("Lili", 1);
        // chat.roomgateway returns the room name in msg.sextra; the same name must later reach
        // PersonChatActivity as its room_name extra.
        String room = backend("chat.roomgateway", kata.session("user_id", me.id)).getJSONObject("msg").getString("sextra");
        backend("chat.send", kata.session("chat_room_name", room, "chat_message", "Szia", "chat_type", "pc"));
        backend("user.favorite", lili.session("type", "fav", "favorite_user_id", me.id));

        RouterActivity router = openNotifications(me);
        RecyclerView list = router.findViewById(R.id.rv_notifications);
        // Exactly two rows are expected: one for Kata's message and one for Lili's favorite.
        assertTrue(host.runUntil(() -> list.getChildCount() == 2, 5000));
        // Both events happen during the test, so each row's date must equal today's date in
        // yyyy-MM-dd form.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The favorite was sent after the message yet must sit at position 0, so the test fixes
        // that order of rows.
        View like = list.getChildAt(0);
        View message = list.getChildAt(1);
        assertEquals(Arrays.asList("Lili", today, "Kata", today), Arrays.asList(text(like, R.id.tv_user_name),
                text(like, R.id.tv_notification_date), text(message, R.id.tv_user_name), text(message, R.id.tv_notification_date)));
        assertEquals(R.drawable.ic_action_like, typeIcon(like));
        assertEquals(R.drawable.ic_action_messages, typeIcon(message));
        assertEquals(View.GONE, router.findViewById(R.id.rlay_empty).getVisibility());

        like.findViewById(R.id.rlay_box).performClick();
        ProfileActivity profile = host.runUntilShowing(ProfileActivity.class, 3000);
        assertEquals(lili.id, profile.getIntent().getIntExtra("user_id", 0));
        // The same router instance must be back on top before the second row is tapped, since the
        // row views belong to it.
        profile.finish();
        assertTrue(host.runUntil(() -> host.top() == router, 3000));

        message.findViewById(R.id.rlay_box).performClick();
        PersonChatActivity chat = host.runUntilShowing(PersonChatActivity.class, 5000);
        assertEquals(room, chat.getIntent().getStringExtra("room_name"));
    }

    @Test
    public void withNoNotificationsTheEmptyViewShows() throws Exception {
        RouterActivity router = openNotifications(register("Nobody", 1));
        assertTrue(host.runUntil(() -> router.findViewById(R.id.rlay_empty).getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.GONE, router.findViewById(R.id.rv_notifications).getVisibility());
    }

    @Test
    public void noReplyWarnsAndARefusedSessionGoesBackToStart() throws Exception {
        User me = register("Lonely", 0);
        String api = System.getProperty("sfinder.api");
        // Pointing the sfinder.api property at a closed local port makes the request fail; the
        // finally block restores the saved value so later steps reach the backend again.
        System.setProperty("sfinder.api", "http://127.0.0.1:1/");
        try {
            openNotifications(me);
            // The failure is observed as the latest toast text matching the kommunikacios_hiba
            // string.
            assertTrue(host.runUntil(() -> context().getString(R.string.kommunikacios_hiba)
                    .equals(ShadowToast.getTextOfLatestToast()), 5000));
        } finally {
            System.setProperty("sfinder.api", api);
        }

        // With a changed token the backend refuses the session, and reopening the screen must end
        // on StartActivity.
        storage().setString("profileToken", "not-" + me.token);
        host.start(new Intent(context(), RouterActivity.class).putExtra("open", "notifications"));
        assertNotNull(host.runUntilShowing(StartActivity.class, 5000));
    }
}
