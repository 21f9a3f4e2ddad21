/*
 * Runs UserListActivity against the backend on a simulated device. deviceHere grants location
 * permission, turns GPS on with a fix and makes the shadowed Geocoder name a place, and nearby
 * registers women stored at that same place. Tests open the list as a signed-in man and check the
 * cards, the like and skip buttons, the chat entry points, the country-chat preview fed over
 * socket.io, the menu and back handling, and the screens for missing permission or location. The
 * last test drives UserListPresenter directly with the recording view Seen, against a separate
 * empty backend and against a port nothing listens on.
 */
package com.quanodex.sfinder;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.quanodex.sfinder.activity.CountryChatActivity;
import com.quanodex.sfinder.activity.MissingLocationActivity;
import com.quanodex.sfinder.activity.MissingPermissionActivity;
import com.quanodex.sfinder.activity.PersonChatActivity;
import com.quanodex.sfinder.core.CoreRepository;
import com.quanodex.sfinder.modules.list.UserListActivity;
import com.quanodex.sfinder.modules.list.presenter.UserListPresenter;
import com.quanodex.sfinder.modules.list.view.IUserListView;
import com.quanodex.sfinder.modules.router.RouterActivity;
import com.quanodex.sfinder.modules.start.StartActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import dw.chat.model.MessageData;
import dw.service.SinglemapService;
import dw.user.model.UserData;
import dw.util.Analytics;
import host.BackendProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Installs the Geocoding shadow for every test in this class, so any Geocoder the app creates
 * answers through it.
 */
@Config(shadows = UserListTest.Geocoding.class)
public class UserListTest extends AppTest {

    /** The geocoder names the test's place (Robolectric's is set per instance; the app makes its own). */
    @Implements(Geocoder.class)
    public static class Geocoding {
        /**
         * Set by deviceHere and shared by all Geocoder instances. While it is null, every lookup
         * finds nothing.
         */
        static Address address;

        @Implementation
        protected static boolean isPresent() {
            // Reports a geocoder as present whatever the platform would say.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Ignores the coordinates and the limit and always returns the same single address, or
            // an empty list.
            return address == null ? new ArrayList<Address>() : Collections.singletonList(address);
        }
    }

    private static final String CITY = "Eger";
    /** A country of this test alone, so its list and country chat hold only its own users. */
    private final String country = "X" + System.nanoTime() % 100000;

    /** Location permission granted, the GPS on with a fix, and a geocoder that names the place. */
    private void deviceHere() {
        shadowOf(host.application()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(47.9);
        fix.setLongitude(20.37);
        // Stamped with the current elapsed time, so the fix carries the present moment.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // The locale only sets up the Address. The locality and country code are the values that
        // later appear in storage.
        Geocoding.address = new Address(Locale.ENGLISH);
        Geocoding.address.setLocality(CITY);
        Geocoding.address.setCountryCode(country);
    }

    /** A woman who was last seen here. */
    private User nearby(String name) throws Exception {
        User user = register(name, 1);
        // Stores the same coordinates, city and country that the device fix and geocoder give, so
        // she falls in the list's area.
        backend("user.storelocation", user.session("user_lat", "47.9", "user_lon", "20.37",
                "user_country", country, "user_city", CITY));
        return user;
    }

    /** Signs a man in and opens the user list as the start screen does. */
    private UserListActivity open(User me) {
        signIn(me);
        // Marks the viewer as male (0) in storage, whatever earlier tests left there.
        storage().setInt("gender", 0);
        return (UserListActivity) host.start(new Intent(context(), UserListActivity.class));
    }

    /** ...and waits for the cards. */
    private UserListActivity showing(User me) {
        UserListActivity list = open(me);
        // The content panel turns visible once the cards have arrived. The wait is up to 10000.
        assertTrue(host.runUntil(() -> list.findViewById(R.id.rlay_content).getVisibility() == View.VISIBLE, 10000));
        return list;
    }

    private static int isFav(User me, User other) {
        try {
            // Reads the favourite flag from the backend profile. Returning -1 on any failure keeps
            // runUntil polling instead of throwing.
            return backend("user.profile", me.session("user_id", other.id)).getJSONObject("userData").getInt("isfavorite");
        } catch (Exception e) {
            return -1;
        }
    }

    @Test
    public void theFirstFixStoresTheLocationAndTheNearbyUsersCanBeLikedSkippedAndTalkedTo() throws Exception {
        User me = register("Mate", 0);
        nearby("Anna");
        User bella = nearby("Bella");
        deviceHere();
        UserListActivity list = showing(me);

        // The first fix and the geocoder result were stored as strings: 47.9, 20.37, the city and
        // the test's country.
        assertEquals("47.9 20.37 " + CITY + " " + country, storage().getString("profileLat", "") + " "
                + storage().getString("profileLon", "") + " " + storage().getString("profileCity", "") + " "
                + storage().getString("profileCountry", ""));
        // The same city and country were also sent to the backend, as user.me shows.
        JSONObject meData = backend("user.me", me.session()).getJSONObject("meData");
        assertEquals(CITY + " " + country, meData.getString("user_city") + " " + meData.getString("user_country"));
        assertTrue(host.texts().containsAll(Arrays.asList("Bella", "Anna")));
        ViewPager pager = list.findViewById(R.id.pager);
        // The fragment of the current page is the card in front. Bella, registered after Anna, is
        // expected there.
        View card = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        assertEquals("Bella", ((TextView) card.findViewById(R.id.tv_user_name)).getText().toString());

        list.findViewById(R.id.ibt_like).performClick();
        // The favourite mark changes on the card at once. The backend flag follows later, hence
        // the polling.
        assertEquals(View.VISIBLE, card.findViewById(R.id.iv_favorite).getVisibility());
        assertTrue(host.runUntil(() -> isFav(me, bella) == 1, 5000));
        list.findViewById(R.id.ibt_nolike).performClick();
        assertEquals(View.INVISIBLE, card.findViewById(R.id.iv_favorite).getVisibility());
        assertTrue(host.runUntil(() -> isFav(me, bella) == 0, 5000));

        list.findViewById(R.id.ibt_talk).performClick();
        PersonChatActivity chat = host.runUntilShowing(PersonChatActivity.class, 10000);
        // The chat opens on the room name that chat.roomgateway gives for this pair of users.
        assertEquals(backend("chat.roomgateway", me.session("user_id", bella.id)).getJSONObject("msg").getString("sextra"),
                chat.getIntent().getStringExtra("room_name"));
    }

    @Test
    public void theCountryChatPreviewGreetsRefreshesOnTheSocketAndOpensTheCountryChat() throws Exception {
        User me = register("Mate", 0);
        User anna = nearby("Anna");
        // The socket joins the country stored by an earlier run's fix.
        storage().setString("profileCountry", country);
        deviceHere();
        UserListActivity list = showing(me);
        TextView name = list.findViewById(R.id.tv_countrychat_user_name);
        TextView message = list.findViewById(R.id.tv_countrychat_message);
        // Before any message arrives, the preview shows the R.string.hello and
        // R.string.mi_jar_a_fejedben texts.
        assertEquals(context().getString(R.string.hello), name.getText().toString());
        assertEquals(context().getString(R.string.mi_jar_a_fejedben), message.getText().toString());

        // Anna writes in the country chat from her own device, whose socket then tells the room.
        backend("chat.send", anna.session("chat_room_name", country, "chat_message", "Ki jön túrázni?", "chat_type", "cc"));
        IO.Options fresh = new IO.Options();
        // forceNew gives Anna a separate socket.io connection, instead of reusing a cached one for
        // the same address.
        fresh.forceNew = true;
        Socket annasSocket = IO.socket(System.getProperty("sfinder.socket"), fresh);
        annasSocket.on(Socket.EVENT_CONNECT, args -> annasSocket.emit("join", country));
        annasSocket.connect();
        try {
            assertTrue(host.runUntil(() -> {
                // Emits on every poll, since an early emit may go out before the app's socket has
                // joined the room. The loop ends once the preview shows Anna's text.
                annasSocket.emit("message");
                return message.getText().toString().equals("Ki jön túrázni?");
            }, 10000));
        } finally {
            // Disconnected in finally, so the extra client does not outlive a failed assert.
            annasSocket.disconnect();
        }
        assertEquals("Anna", name.getText().toString());

        list.findViewById(R.id.rlay_localchatcontainer).performClick();
        assertNotNull(host.runUntilShowing(CountryChatActivity.class, 5000));
    }

    @Test
    public void theMenuOpensTheRouterAndBackTwiceWithinTwoSecondsLeaves() throws Exception {
        User me = register("Mate", 0);
        UserListActivity list = open(me);
        Menu menu = shadowOf(list).getOptionsMenu();
        // Selecting ac_newusers opens the router with open set to newusers and finishes the list.
        list.onOptionsItemSelected(menu.findItem(R.id.ac_newusers));
        RouterActivity router = host.runUntilShowing(RouterActivity.class, 5000);
        assertEquals("newusers", router.getIntent().getStringExtra("open"));
        assertTrue(list.isFinishing());

        list = open(me);
        // The first back only shows the toast. After 2.1 s the next back only warns again, and a
        // third one right after it finishes the list.
        host.back();
        assertFalse(list.isFinishing());
        assertEquals(context().getString(R.string.duplavissza), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        host.back();
        assertFalse(list.isFinishing());
        host.back();
        assertTrue(list.isFinishing());
    }

    @Test
    public void aDeniedPermissionOrDeclinedLocationSettingsLeadToTheirMissingScreens() throws Exception {
        User me = register("Mate", 0);
        UserListActivity list = open(me);
        // The list asks for location permission when it opens. That request is answered here by
        // hand as denied.
        ShadowActivity.PermissionsRequest request = shadowOf(list).getLastRequestedPermission();
        list.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        Activity missing = host.runUntilShowing(MissingPermissionActivity.class, 5000);
        // Retry on the missing-permission screen brings the user list back.
        missing.findViewById(R.id.bt_retry).performClick();
        assertNotNull(host.runUntilShowing(UserListActivity.class, 5000));

        shadowOf(host.application()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With both providers off, the list asks for the location-settings screen. That request
        // lands in host.unhandled, which is cleared first so that only this request is seen.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        host.unhandled.clear();
        list = open(me);
        assertTrue(host.runUntil(() -> !host.unhandled.isEmpty(), 5000));
        // The location-settings screen, declined.
        shadowOf(list).receiveResult(host.unhandled.get(0), Activity.RESULT_CANCELED, null);
        assertNotNull(host.runUntilShowing(MissingLocationActivity.class, 5000));
    }

    @Test
    public void aCancelledPermissionRequestLeadsToTheMissingPermissionScreen() throws Exception {
        UserListActivity list = open(register("Mate", 0));
        // An interrupted request is answered with empty arrays.
        list.onRequestPermissionsResult(shadowOf(list).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        assertNotNull(host.runUntilShowing(MissingPermissionActivity.class, 5000));
    }

    @Test
    public void onLollipopTheButtonsTappedBeforeTheListArrivesDoNothing() throws Exception {
        User me = register("Mate", 0);
        // Up to API 21 the permission comes with the install, and the loading panel shows without
        // the reveal, with the buttons; no fix has come yet.
        shadowOf(host.application()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is faked as LOLLIPOP only while the activity is created. The finally block
        // restores it so later tests see the real value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP);
        UserListActivity list;
        try {
            list = open(me);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // deviceHere is not called, so no fix arrives and the list stays empty while the buttons
        // show.
        host.run(100);
        assertEquals(View.VISIBLE, list.findViewById(R.id.rlay_buttons).getVisibility());
        for (int button : new int[]{R.id.ibt_like, R.id.ibt_nolike, R.id.ibt_talk}) {
            list.findViewById(button).performClick();
        }
        host.run(100);
        // Taps with no card must not open another screen.
        assertSame(list, host.top());
    }

    @Test
    public void anExpiredSessionGoesBackToStart() throws Exception {
        User me = register("Mate", 0);
        // The profile was inactivated on another device, so the stored session no longer holds.
        backend("user.inactivate", me.session());
        deviceHere();
        open(me);
        // The list's call with the dead session sends it back to the splash.
        assertNotNull(host.runUntilShowing(StartActivity.class, 10000));
    }

    /** What the presenter told its screen, in order. */
    private static final class Seen extends ArrayList<String> implements IUserListView {
        @Override public void navigateToStart() { add("start"); }
        @Override public void showUserList(List<UserData> userData) { add("list"); }
        @Override public void showEmpty() { add("empty"); }
        @Override public void showError() { add("error"); }
        @Override public void showNetworkError() { add("network"); }
        @Override public void showChatCountry(MessageData messageData, boolean hasIextra) { add("chat"); }
    }

    private UserListPresenter presenter(String base, Seen seen) {
        // The shared Retrofit with only the base URL changed, so each call can target the empty
        // backend or a dead port.
        SinglemapService service = SinglemapService.RETROFIT.newBuilder().baseUrl(base).build().create(SinglemapService.class);
        return new UserListPresenter(new CoreRepository(storage(), service, new Analytics(context())), seen);
    }

    private static int freePort() throws Exception {
        // Port 0 asks the system for any free port. The socket is closed at once, so the port is
        // left free, and only its number is kept.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        return socket.getLocalPort();
    }

    @Test
    public void noUsersShowTheEmptyStateAndNoReplyTheNetworkErrorWithIt() throws Exception {
        // A backend of its own, where no one else is registered.
        String api = System.getProperty("sfinder.api");
        // Both properties are saved here and restored in finally, so only the backend start and
        // this registration see the alone addresses.
        String socket = System.getProperty("sfinder.socket");
        String alone = "http://127.0.0.1:" + freePort() + "/";
        User me;
        try {
            System.setProperty("sfinder.api", alone);
            System.setProperty("sfinder.socket", "http://127.0.0.1:" + freePort());
            // Started after the properties are set, so it uses the alone API address and a socket
            // port of its own.
            BackendProcess.ensureStarted();
            me = register("Mate", 0);
        } finally {
            System.setProperty("sfinder.api", api);
            System.setProperty("sfinder.socket", socket);
        }
        // Signed in after the properties are restored. The presenter is pointed at alone
        // explicitly.
        signIn(me);
        Seen seen = new Seen();
        presenter(alone, seen).doUserList();
        // Seen is a List, so equals compares the recorded calls in order: exactly one "empty" and
        // nothing else.
        assertTrue(host.runUntil(() -> seen.equals(Arrays.asList("empty")), 5000));

        seen.clear();
        // A new free port has no server behind it, so there is no reply, and the presenter reports
        // "network" and then "empty", in that order.
        presenter("http://127.0.0.1:" + freePort() + "/", seen).doUserList();
        assertTrue(host.runUntil(() -> seen.equals(Arrays.asList("network", "empty")), 5000));
    }
}
