/*
 * Tests the profile screen of another user against the real backend, and ProfilePresenter alone
 * against an unreachable service. Each UI test registers users, prepares their data with backend
 * calls, signs in and opens ProfileActivity with a user_id extra, then waits until the loading
 * view is gone before inspecting text. Likes, reports, the talk button, inactive and unknown users
 * and refused requests are checked on screen and, where counts matter, through the backend's own
 * user.profile answer.
 */
package com.quanodex.sfinder;

import android.content.Intent;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.View;

import com.quanodex.sfinder.activity.PersonChatActivity;
import com.quanodex.sfinder.core.CoreRepository;
import com.quanodex.sfinder.modules.profile.ProfileActivity;
import com.quanodex.sfinder.modules.profile.presenter.ProfilePresenter;
import com.quanodex.sfinder.modules.profile.view.IProfileView;
import com.quanodex.sfinder.modules.start.StartActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;

import dw.service.SinglemapService;
import dw.user.model.UserData;
import dw.util.Analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTest {

    private ProfileActivity open(int userId) {
        ProfileActivity profile = (ProfileActivity) host.start(
                new Intent(context(), ProfileActivity.class).putExtra("user_id", userId));
        // The result of the wait is not asserted; the assertions that follow fail if loading never
        // ends.
        host.runUntil(() -> profile.findViewById(R.id.rlay_loading).getVisibility() == View.GONE, 10000);
        return profile;
    }

    private boolean shows(String... texts) {
        // True when every given text appears somewhere among the texts host collects, in any
        // order.
        return host.texts().containsAll(Arrays.asList(texts));
    }

    private static int favorites(User me, User user) {
        try {
            // Reads the favoritecount the backend holds for user, as requested with me's session.
            return backend("user.profile", me.session("user_id", user.id)).getJSONObject("userData").getInt("favoritecount");
        } catch (Exception e) {
            // Any failure reads as -1, a count no test expects, so runUntil keeps polling instead
            // of throwing.
            return -1;
        }
    }

    @Test
    public void theProfileShowsTheUsersDataAndLikeAndUnlikeChangeTheCountOnceEach() throws Exception {
        User me = register("Mate", 0);
        User anna = register("Anna", 1);
        backend("user.storelocation", anna.session("user_lat", "47.9", "user_lon", "20.37", "user_country", "HU", "user_city", "Eger"));
        backend("user.setfeatures", anna.session("user_birthdate", "1990-05-01", "user_weight", 60, "user_height", 170));
        backend("user.setabout", anna.session("user_text", "Szeretek túrázni."));
        // The smallest JPEG the server takes (start and end of image).
        backend("user.updatephoto", anna.session("b64image", "/9j/2Q=="));
        // The raw profile is fetched so the expected last-activity date and age come from the
        // server's own values rather than from the test's clock.
        JSONObject data = backend("user.profile", me.session("user_id", anna.id)).getJSONObject("userData");
        signIn(me);

        ProfileActivity profile = open(anna.id);
        // user_last_activity is given in seconds, hence the multiplication by 1000 before
        // DateFormat formats it.
        assertTrue(shows("Anna", "0", DateFormat.format("yyyy-MM-dd", data.getLong("user_last_activity") * 1000).toString(),
                "HU, Eger", String.valueOf(data.getInt("age")), "60 kg", "170 cm", "Szeretek túrázni."));

        View like = profile.findViewById(R.id.ibt_like);
        View unlike = profile.findViewById(R.id.ibt_nolike);
        // Clicking like twice must leave the count at 1 after each click, so a second like adds no
        // further favorite.
        for (View button : Arrays.asList(like, like)) {
            button.performClick();
            assertTrue(host.runUntil(() -> shows("1") && favorites(me, anna) == 1, 5000));
        }
        // Likewise two unlikes must bring the count to 0 and keep it there.
        for (View button : Arrays.asList(unlike, unlike)) {
            button.performClick();
            assertTrue(host.runUntil(() -> shows("0") && favorites(me, anna) == 0, 5000));
        }

        View full = profile.findViewById(R.id.llay_full_profile);
        // Tapping the small photo shows the full-size view at once; tapping the full image hides
        // it again.
        profile.findViewById(R.id.iv_profileimage).performClick();
        assertEquals(View.VISIBLE, full.getVisibility());
        profile.findViewById(R.id.iv_full_profile_image).performClick();
        assertTrue(host.runUntil(() -> full.getVisibility() == View.GONE, 5000));
    }

    @Test
    public void theReportMenuSendsEitherOptionAndShowsTheConfirmation() throws Exception {
        User me = register("Mate", 0);
        User cili = register("Cili", 1);
        signIn(me);
        ProfileActivity profile = open(cili.id);
        // Cili has no features or about text, so the nincs_adat placeholder and the
        // nem_adott_magarol_informaciot text formatted with her name are shown.
        assertTrue(shows(context().getString(R.string.nincs_adat),
                String.format(context().getString(R.string.nem_adott_magarol_informaciot), "Cili")));

        View panel = profile.findViewById(R.id.llay_report);
        View confirmation = profile.findViewById(R.id.llay_report_finish);
        Menu menu = shadowOf(profile).getOptionsMenu();
        // Each option runs the full cycle: the menu opens the panel, the option hides it and shows
        // the confirmation, and OK hides the confirmation, leaving the screen ready for the next
        // option.
        for (int option : new int[]{R.id.rlay_report_op1, R.id.rlay_report_op2}) {
            // onOptionsItemSelected is called directly with the ac_report item from the shadow's
            // options menu, in place of a toolbar tap.
            profile.onOptionsItemSelected(menu.findItem(R.id.ac_report));
            assertEquals(View.VISIBLE, panel.getVisibility());
            profile.findViewById(option).performClick();
            assertTrue(host.runUntil(() -> panel.getVisibility() == View.GONE && confirmation.getVisibility() == View.VISIBLE, 5000));
            profile.findViewById(R.id.bt_ok).performClick();
            assertTrue(host.runUntil(() -> confirmation.getVisibility() == View.GONE, 5000));
        }
    }

    @Test
    public void anInactiveUserShowsTheEmptyViewWithoutTheReportMenu() throws Exception {
        User me = register("Mate", 0);
        User dora = register("Dora", 1);
        backend("user.inactivate", dora.session());
        signIn(me);
        ProfileActivity profile = open(dora.id);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.rlay_empty).getVisibility());
        // For an inactive user the report item is absent from the options menu.
        assertNull(shadowOf(profile).getOptionsMenu().findItem(R.id.ac_report));
    }

    @Test
    public void aProfileTheServerDoesNotKnowShowsTheEmptyView() throws Exception {
        signIn(register("Mate", 0));
        // Opened with no user id; the server refuses user 0 (code 1, not 500).
        ProfileActivity profile = open(0);
        assertEquals(View.GONE, profile.findViewById(R.id.rlay_loading).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.rlay_empty).getVisibility());
    }

    @Test
    public void talkOpensTheRoomGatewayOrReturnsToTheChatTheProfileWasOpenedFrom() throws Exception {
        User me = register("Mate", 0);
        User cili = register("Cili", 1);
        signIn(me);
        open(cili.id).findViewById(R.id.ibt_talk).performClick();
        PersonChatActivity chat = host.runUntilShowing(PersonChatActivity.class, 10000);
        // The room the screen opened must be the one chat.roomgateway names for the same pair of
        // users.
        assertEquals(backend("chat.roomgateway", me.session("user_id", cili.id)).getJSONObject("msg").getString("sextra"),
                chat.getIntent().getStringExtra("room_name"));

        // Opening the profile from the chat with type "pc" makes the talk button return to that
        // chat instead of opening a new one.
        chat.startProfileActivity(cili.id, "pc");
        ProfileActivity profile = host.runUntilShowing(ProfileActivity.class, 5000);
        host.runUntil(() -> profile.findViewById(R.id.rlay_loading).getVisibility() == View.GONE, 10000);
        profile.findViewById(R.id.ibt_talk).performClick();
        // The same chat instance ends on top, so no second chat was started.
        assertTrue(host.runUntil(() -> host.top() == chat, 5000));
    }

    @Test
    public void aRefusedLikeShowsAnErrorAndAnExpiredSessionGoesBackToStart() throws Exception {
        User me = register("Mate", 0);
        signIn(me);
        // The server refuses a like of one's own profile.
        open(me.id).findViewById(R.id.ibt_like).performClick();
        assertTrue(host.runUntil(() -> shows(context().getString(R.string.muvelet_vegrehajtasa_nem_sikerult)), 5000));

        // After inactivation the backend refuses the session, so reopening a profile must end on
        // StartActivity.
        backend("user.inactivate", me.session());
        host.start(new Intent(context(), ProfileActivity.class).putExtra("user_id", me.id));
        assertNotNull(host.runUntilShowing(StartActivity.class, 5000));
    }

    /** What the presenter told its screen, in order. */
    private static final class Seen extends ArrayList<String> implements IProfileView {
        @Override public void navigateToStart() { add("start"); }
        @Override public void showLoading(boolean isLoading) { add("loading " + isLoading); }
        @Override public void showNetworkError() { add("network"); }
        @Override public void showProfile(UserData userData) { add("profile"); }
        @Override public void showFavorite() { add("favorite"); }
        @Override public void showReport(boolean isSuccess) { add("report " + isSuccess); }
        @Override public void showError() { add("error"); }
        @Override public void showEmpty() { add("empty"); }
    }

    @Test
    public void withNoReplyTheProfileShowsTheNetworkError() throws Exception {
        // Binding port 0 gets a free port, and closing it right away leaves a port with nothing
        // listening.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // Built from SinglemapService.RETROFIT's builder so converters and call adapters match the
        // app's, with only the base URL changed.
        SinglemapService service = SinglemapService.RETROFIT.newBuilder()
                .baseUrl("http://127.0.0.1:" + closed.getLocalPort() + "/").build().create(SinglemapService.class);
        Seen seen = new Seen();
        ProfilePresenter presenter = new ProfilePresenter(new CoreRepository(storage(), service, new Analytics(context())), seen);
        presenter.doUserProfile(1);
        // A failed profile load reports network, ends loading and then shows empty, in that order.
        assertTrue(host.runUntil(() -> seen.equals(Arrays.asList("loading true", "network", "loading false", "empty")), 5000));
        seen.clear();
        presenter.doUserFavorite("fav", 1);
        // A failed favorite only reports network, with no loading or empty callbacks.
        assertTrue(host.runUntil(() -> seen.equals(Arrays.asList("network")), 5000));
        seen.clear();
        presenter.doUserReport(1, 1);
        // A failed report reports network and then a report that did not succeed.
        assertTrue(host.runUntil(() -> seen.equals(Arrays.asList("network", "report false")), 5000));
    }
}
