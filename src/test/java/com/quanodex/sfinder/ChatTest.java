/*
 * Drives the person chat and country chat screens against the backend and socket server named by
 * the sfinder.api and sfinder.socket system properties. Each test registers users with backend
 * calls, signs one in, starts a chat activity through host and waits for the texts on screen. The
 * other user acts through say, which stores messages directly, and through a socket made by
 * partner, which joins the room and counts refresh events. Partner sockets collect in partners and
 * are disconnected after each test. Error cases point sfinder.api at a dead port and restore it in
 * a finally block, so later steps reach the backend again.
 */
package com.quanodex.sfinder;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.android.gms.ads.AdView;
import com.quanodex.sfinder.activity.CountryChatActivity;
import com.quanodex.sfinder.activity.PersonChatActivity;
import com.quanodex.sfinder.adapter.ChatRecycleAdapter;
import com.quanodex.sfinder.modules.profile.ProfileActivity;
import com.quanodex.sfinder.modules.start.StartActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Person chat and country chat; the partner is another user's socket and backend calls. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest extends AppTest {

    /**
     * Every socket partner opened in the current test, kept so closePartners can disconnect each
     * one even when an assertion failed midway.
     */
    private final List<Socket> partners = new ArrayList<>();

    @After
    public void closePartners() {
        for (Socket socket : partners) socket.disconnect();
    }

    /** Another user's app on the socket: it joins the room and counts the refreshes it gets. */
    private Socket partner(String room, AtomicInteger refreshes) throws Exception {
        IO.Options options = new IO.Options();
        // forceNew gives each partner its own connection rather than a shared manager for the same
        // address, so two partners stay separate clients.
        options.forceNew = true;
        Socket socket = IO.socket(System.getProperty("sfinder.socket"), options);
        // The room join is emitted on each connect event, so a reconnect joins again; every
        // refresh this socket receives bumps the counter the test polls.
        socket.on(Socket.EVENT_CONNECT, args -> socket.emit("join", room)).on("refresh", args -> refreshes.incrementAndGet());
        socket.connect();
        partners.add(socket);
        // Fails the test unless the socket reports connected within five seconds.
        assertTrue(host.runUntil(socket::connected, 5000));
        return socket;
    }

    /** The partner signals its sent message (again while the app's socket may still be joining). */
    private boolean signalUntil(Socket partner, BooleanSupplier shown) {
        // Up to ten emits, each followed by up to one second of waiting, gives the app about ten
        // seconds; repeating the emit covers a signal sent before the app's socket had joined.
        for (int i = 0; i < 10; i++) {
            partner.emit("message");
            if (host.runUntil(shown, 1000)) return true;
        }
        return false;
    }

    private static void say(User user, String room, String type, String text) throws Exception {
        // Stores the message through the backend alone, with no socket signal; the tests pass pc
        // in a person chat and cc in a country chat.
        backend("chat.send", user.session("chat_room_name", room, "chat_message", text, "chat_type", type));
    }

    private boolean shows(String... texts) {
        // True once all the given texts are on screen together within ten seconds; their order and
        // any extra texts do not matter.
        return host.runUntil(() -> host.texts().containsAll(Arrays.asList(texts)), 10000);
    }

    private PersonChatActivity openChat(String room) {
        return (PersonChatActivity) host.start(new Intent(context(), PersonChatActivity.class).putExtra("room_name", room));
    }

    private static RecyclerView.ViewHolder message(Activity chat, int position) {
        // Null when the row at that position has no laid-out view holder.
        return ((RecyclerView) chat.findViewById(R.id.rv_messages)).findViewHolderForAdapterPosition(position);
    }

    private static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_chat_message)).setText(text);
        // The text is set before the click so the send handler reads it from the field.
        chat.findViewById(R.id.ibt_send).performClick();
    }

    @Test
    public void personChatShowsSendsAndReloadsOnTheSocketsRefresh() throws Exception {
        User anna = register("Anna", 1), bela = register("Bela", 0);
        String room = ChatRoomsTest.roomWith(bela, anna, "Szia Anna");
        AtomicInteger belaRefreshes = new AtomicInteger();
        // Bela's socket joins before Anna opens the chat, so the refresh that her send produces
        // can reach it.
        Socket belaSocket = partner(room, belaRefreshes);
        signIn(anna);

        PersonChatActivity chat = openChat(room);
        assertTrue(shows("Bela", "Szia Anna"));
        View ad = chat.findViewById(R.id.adView);
        assertTrue(ad instanceof AdView && ad.getVisibility() == View.VISIBLE);

        send(chat, "Szia Bela");
        // The input field is emptied once the send is accepted.
        assertEquals("", ((EditText) chat.findViewById(R.id.et_chat_message)).getText().toString());
        assertTrue(shows("Anna", "Szia Bela"));
        // Position 0 holds Anna's new message as a right-hand row and position 1 Bela's earlier
        // greeting as a left-hand row, so the newest message comes first.
        assertTrue(message(chat, 0) instanceof ChatRecycleAdapter.RightViewHolder);
        assertTrue(message(chat, 1) instanceof ChatRecycleAdapter.LeftViewHolder);
        // Waits for the count to reach one after Anna's single send.
        assertTrue(host.runUntil(() -> belaRefreshes.get() == 1, 5000));

        say(bela, room, "pc", "Hogy vagy?");
        // Bela's reply exists only in the backend, so it appears only after the partner's message
        // signal makes the open chat load again.
        assertTrue(signalUntil(belaSocket, () -> host.texts().contains("Hogy vagy?")));
    }

    @Test
    public void personChatRules() throws Exception {
        User anna = register("Anna", 1), bela = register("Bela", 0);
        String room = ChatRoomsTest.roomWith(bela, anna, "Szia");
        signIn(anna);
        storage().setInt("gender", 1);
        PersonChatActivity chat = openChat(room);
        assertTrue(shows("Szia"));
        // While the chat is open its room is stored under onchat_room_name; the steps below check
        // that it is cleared on leaving and set again on return.
        assertEquals(room, storage().getString("onchat_room_name", ""));

        send(chat, "");
        // An empty send starts no service, so nothing is sent.
        assertNull(shadowOf(host.application()).peekNextStartedService());

        EditText field = chat.findViewById(R.id.et_chat_message);
        field.setText("Jól vagyok");
        // The keyboard's send action sends as the button does.
        field.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertTrue(shows("Jól vagyok"));
        // Bela now reads two messages in the room, the greeting and the one sent by the keyboard
        // action.
        assertEquals(2, backend("chat.list", bela.session("chat_room_name", room, "chat_type", "pc")).getJSONArray("chatList").length());

        ((ChatRecycleAdapter.LeftViewHolder) message(chat, 1)).itemView.findViewById(R.id.rlay_messagebox).performClick();
        // A tap on Bela's left-hand row opens his profile.
        ProfileActivity profile = host.runUntilShowing(ProfileActivity.class, 5000);
        assertEquals(bela.id, profile.getIntent().getIntExtra("user_id", 0));
        // Leaving the chat for the profile clears the stored room name.
        assertEquals("", storage().getString("onchat_room_name", ""));
        profile.findViewById(R.id.ibt_talk).performClick();
        // The talk button brings back the same chat activity instead of creating a new one.
        assertSame(chat, host.runUntilShowing(PersonChatActivity.class, 5000));
        assertEquals(room, storage().getString("onchat_room_name", ""));
        host.back();
        assertEquals("", storage().getString("onchat_room_name", ""));
    }

    @Test
    public void chatErrorsShowTheCommunicationErrorOrGoBackToStart() throws Exception {
        User anna = register("Anna", 1), bela = register("Bela", 0);
        String room = ChatRoomsTest.roomWith(bela, anna, "Szia");
        signIn(anna);
        // Kept so the finally block can restore the real address.
        String api = System.getProperty("sfinder.api");
        String error = context().getString(R.string.kommunikacios_hiba);
        PersonChatActivity chat;
        try {
            // No listener answers on this port, so both the load on opening and the send end in
            // the kommunikacios_hiba toast.
            System.setProperty("sfinder.api", "http://127.0.0.1:1/");
            chat = openChat(room);
            assertTrue(host.runUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()), 10000));
            // Reset so the next wait can pass only on a toast raised by the send.
            ShadowToast.reset();
            send(chat, "Ott vagy?");
            assertTrue(host.runUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()), 10000));
        } finally {
            System.setProperty("sfinder.api", api);
        }

        // With the address restored, a token the backend does not accept makes the send lead to
        // StartActivity and finish the chat.
        storage().setString("profileToken", "expired");
        send(chat, "Ott vagy?");
        Activity start = host.runUntilShowing(StartActivity.class, 10000);
        assertNotNull(start);
        assertTrue(chat.isFinishing());

        openChat(room);
        // Opening the chat again with that token starts another StartActivity, different from the
        // first one.
        assertTrue(host.runUntil(() -> host.top() instanceof StartActivity && host.top() != start, 10000));
    }

    @Test
    public void countryChatSendsToTheCountryAndARowOpensTheProfile() throws Exception {
        // A country name unique to this run, such as Q481207, so messages left by other runs do
        // not show in its chat.
        String country = "Q" + System.nanoTime() % 1000000;
        User anna = register("Anna", 1), bela = register("Bela", 0);
        say(bela, country, "cc", "Sziasztok");
        AtomicInteger belaRefreshes = new AtomicInteger();
        partner(country, belaRefreshes);
        signIn(anna);
        // Stored before the screen starts, so the country chat opens on this test's room.
        storage().setString("profileCountry", country);

        Activity chat = host.start(new Intent(context(), CountryChatActivity.class));
        assertTrue(shows(context().getString(R.string.orszagos_chat), "Sziasztok"));
        send(chat, "Anna vagyok");
        assertTrue(shows("Anna vagyok"));
        // The partner gets one refresh for Anna's message to the country.
        assertTrue(host.runUntil(() -> belaRefreshes.get() == 1, 5000));
        // The backend's chatCountryData for the room now holds Anna's text.
        assertEquals("Anna vagyok", backend("chat.country", bela.session("chat_room_name", country))
                .getJSONObject("chatCountryData").getString("chat_message"));

        ((ChatRecycleAdapter.LeftViewHolder) message(chat, 1)).itemView.findViewById(R.id.rlay_messagebox).performClick();
        ProfileActivity profile = host.runUntilShowing(ProfileActivity.class, 5000);
        assertEquals(bela.id, profile.getIntent().getIntExtra("user_id", 0));
        // The profile opened from the country chat carries no fromChat extra.
        assertFalse(profile.getIntent().hasExtra("fromChat"));
    }
}
