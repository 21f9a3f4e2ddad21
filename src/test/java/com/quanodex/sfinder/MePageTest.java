/*
 * Exercises my page, the settings screen of RouterActivity, and the FeaturesActivity and
 * ProfileInactiveActivity it opens, against the backend. Tests load and save own data, check the
 * map switch as another user's map sees it, and run three failures for each screen. With no reply,
 * withNoReply points sfinder.api at a dead port. With a refusal, refuse broadcasts error code 1
 * under the screen's action. A stale profileToken leads to StartActivity. The static helpers use
 * the host passed in or the application from RuntimeEnvironment instead of instance state, so
 * other classes in the package can call them too.
 */
package com.quanodex.sfinder;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.quanodex.sfinder.activity.FeaturesActivity;
import com.quanodex.sfinder.activity.ProfileInactiveActivity;
import com.quanodex.sfinder.modules.login.gateway.LoginActivity;
import com.quanodex.sfinder.modules.profile.ProfileActivity;
import com.quanodex.sfinder.modules.router.RouterActivity;
import com.quanodex.sfinder.modules.start.StartActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dw.msg.Msg;
import dw.msg.MsgResponse;
import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** My page (the router's "settings" screen) and the features and inactivation screens it opens. */
public class MePageTest extends AppTest {

    /** Opens the router's "settings" screen, as the main menu does, and waits until it has loaded. */
    static Activity openMyPage(Host host) {
        // The settings extra selects my page, as the main menu's intent does.
        Activity page = host.start(new Intent(RuntimeEnvironment.getApplication(), RouterActivity.class)
                .putExtra("open", "settings"));
        // Visible content with an enabled about save button and an enabled map switch marks the
        // end of loading; the wait is not asserted, so after ten seconds the page is returned
        // regardless.
        host.runUntil(() -> page.findViewById(R.id.llay_content).getVisibility() == View.VISIBLE
                && page.findViewById(R.id.bt_save_about).isEnabled() && page.findViewById(R.id.sw_mapvisible).isEnabled(), 10000);
        return page;
    }

    /** Broadcasts a refusal (code 1) as the service would; the backend refuses these calls only for the session. */
    static void refuse(String action) {
        // Builds a MsgResponse whose Msg carries error code 1 and broadcasts it locally under the
        // given action, so the open screen receives it as if it came from the service, with no
        // backend call.
        Msg msg = new Msg();
        msg.setError_code(1);
        MsgResponse response = new MsgResponse();
        response.setMsg(msg);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent(action).putExtra("response", response));
    }

    /** Runs the step with the backend address pointing at a port where no one answers. */
    static void withNoReply(Runnable step) {
        // Kept so the finally block restores the real address even when the step fails.
        String api = System.getProperty("sfinder.api");
        System.setProperty("sfinder.api", "http://127.0.0.1:1/");
        try {
            step.run();
        } finally {
            System.setProperty("sfinder.api", api);
        }
    }

    /**
     * Compares the latest toast with the resource text; false when no toast has been shown, since
     * getTextOfLatestToast then gives null.
     */
    static boolean toasted(int text) {
        return RuntimeEnvironment.getApplication().getString(text).equals(ShadowToast.getTextOfLatestToast());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void myPageShowsOwnDataAndTheSavedAboutTextShowsAgainAndToOthers() throws Exception {
        User me = register("Anna", 1);
        User other = register("Bela", 0);
        // Features, location, a favourite from other and an about text are stored before sign-in,
        // so the first load of my page shows them all.
        backend("user.setfeatures", me.session("user_birthdate", "1990-05-10", "user_weight", "60", "user_height", "170"));
        backend("user.storelocation", me.session("user_lat", "47.5", "user_lon", "19.04", "user_country", "HU", "user_city", "Budapest"));
        backend("user.favorite", other.session("type", "fav", "favorite_user_id", me.id));
        backend("user.setabout", me.session("user_text", "Szia"));
        signIn(me);

        Activity page = openMyPage(host);
        // Age in whole years from the birthdate to today, so a birthday not yet reached this year
        // counts one year less.
        String age = String.valueOf(Period.between(LocalDate.of(1990, 5, 10), LocalDate.now()).getYears());
        assertTrue(host.texts().containsAll(Arrays.asList("Anna", "1", "HU, Budapest", age, "60 kg", "170 cm", "Szia")));
        // Last activity shows today's date in ISO form.
        assertEquals(LocalDate.now().toString(), text(page, R.id.tv_lastactivity));

        ((EditText) page.findViewById(R.id.et_about)).setText("Szeretem a hegyeket");
        page.findViewById(R.id.bt_save_about).performClick();
        assertTrue(host.runUntil(() -> toasted(R.string.sikeres_mentes), 10000));
        // Finishing and opening a fresh page checks that the saved text comes back from the
        // backend and not from the old view.
        page.finish();
        host.run(100);
        assertEquals("Szeretem a hegyeket", text(openMyPage(host), R.id.et_about));

        signIn(other);
        host.start(new Intent(context(), ProfileActivity.class).putExtra("user_id", me.id));
        // Another user sees the saved about text on my profile.
        assertTrue(host.runUntil(() -> host.texts().contains("Szeretem a hegyeket"), 10000));
    }

    @Test
    public void theMapSwitchIsSavedAndTheMapOfOthersHonoursIt() throws Exception {
        // A random latitude in [46, 47) keeps these users apart from users placed by other runs at
        // longitude 20.
        double lat = 46 + Math.random();
        User me = register("Dora", 1);
        User shown = register("Emma", 1);
        User viewer = register("Feri", 0);
        backend("user.storelocation", me.session("user_lat", lat, "user_lon", "20.0"));
        // shown sits 0.0001 degrees east of me and stays visible, so markersSeenBy waits for its
        // marker to know that the load has finished.
        backend("user.storelocation", shown.session("user_lat", lat, "user_lon", "20.0001"));

        // Round one finds the switch on, turns it off and expects user_map_disabled 1 and no
        // marker at me's spot; round two turns it back on and expects 0 and the marker.
        for (int disabled = 1; disabled >= 0; disabled--) {
            signIn(me);
            Checkable visible = openMyPage(host).findViewById(R.id.sw_mapvisible);
            assertEquals(disabled == 1, visible.isChecked());
            // Reset so the wait can pass only on this click's toast.
            ShadowToast.reset();
            ((View) visible).performClick();
            assertTrue(host.runUntil(() -> toasted(R.string.sikeres_mentes), 10000));
            assertEquals(disabled, backend("user.getusermappref", me.session()).getJSONObject("userMappref").getInt("user_map_disabled"));
            assertEquals(disabled == 0, markersSeenBy(viewer, lat).contains(new LatLng(lat, 20.0)));
        }
    }

    /** The markers on the viewer's map at lat, 20.0, once the user who always shows there is on it. */
    private List<LatLng> markersSeenBy(User viewer, double lat) {
        signIn(viewer);
        storage().setString("profileLat", String.valueOf(lat));
        storage().setString("profileLon", "20.0");
        RouterActivity map = (RouterActivity) host.start(new Intent(context(), RouterActivity.class).putExtra("open", "map"));
        // Lets the router attach its fragment before it is looked up.
        host.run(100);
        Fragment fragment = map.getSupportFragmentManager().findFragmentById(R.id.rlay_content);
        // A one-element array, because the lambda can only write into an effectively final holder.
        GoogleMap[] googleMap = new GoogleMap[1];
        ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.fr_map)).getMapAsync(m -> googleMap[0] = m);
        List<LatLng> positions = new ArrayList<>();
        // Each poll rebuilds positions from the current markers and stops once shown's marker is
        // there, so the list returned is the state of that last poll.
        assertTrue(host.runUntil(() -> {
            positions.clear();
            for (Marker marker : googleMap[0] == null ? new ArrayList<Marker>() : googleMap[0].getMarkers()) {
                positions.add(marker.getPosition());
            }
            return positions.contains(new LatLng(lat, 20.0001));
        }, 10000));
        // Finished so the next round opens my page on a fresh stack.
        map.finish();
        host.run(100);
        return positions;
    }

    @Test
    public void errorsOfMyPage() throws Exception {
        signIn(register("Gabi", 1));
        withNoReply(() -> {
            Activity page = host.start(new Intent(context(), RouterActivity.class).putExtra("open", "settings"));
            assertTrue(host.runUntil(() -> toasted(R.string.kommunikacios_hiba), 10000));
            // The content is still made visible after the failed load.
            assertEquals(View.VISIBLE, page.findViewById(R.id.llay_content).getVisibility());
            page.finish();
            host.run(100);
        });

        Activity page = openMyPage(host);
        // A refusal under the setabout action shows the muvelet_vegrehajtasa_nem_sikerult toast
        // without any save click.
        refuse("smapiservice.setabout");
        host.run(100);
        assertTrue(toasted(R.string.muvelet_vegrehajtasa_nem_sikerult));
        page.finish();
        host.run(100);

        // The backend does not accept this token, so opening my page leads to StartActivity.
        storage().setString("profileToken", "stale");
        host.start(new Intent(context(), RouterActivity.class).putExtra("open", "settings"));
        assertNotNull(host.runUntilShowing(StartActivity.class, 10000));
    }

    // features (from my page)

    /** Opens the features screen from the page showing, waits until save shows (the features have loaded). */
    private Activity openFeatures(Activity page) {
        page.findViewById(R.id.bt_features).performClick();
        Activity features = host.runUntilShowing(FeaturesActivity.class, 5000);
        // The wait is not asserted; the screen is returned even if save has not shown within ten
        // seconds.
        host.runUntil(() -> menu(features).findItem(R.id.ac_save) != null, 10000);
        return features;
    }

    private static Menu menu(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.tb_toolbar)).getMenu();
    }

    /** Taps the save item of the screen's toolbar. */
    private static void save(Activity activity) {
        // Runs the save item's handler as a tap would.
        menu(activity).performIdentifierAction(R.id.ac_save, 0);
    }

    private void pickDate(Activity features, int year, int month, int day) {
        features.findViewById(R.id.bt_datepicker).performClick();
        host.run(100);
        // The picker is the DialogFragment tagged datePicker; the dialog's positive button applies
        // the date.
        DatePickerDialog dialog = (DatePickerDialog) ((DialogFragment) ((AppCompatActivity) features)
                .getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog();
        // The month is zero-based, so pickDate(features, 1990, 2, 15) is shown as 1990-03-15.
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(100);
    }

    private static boolean checked(Activity activity, int id) {
        return ((Checkable) activity.findViewById(id)).isChecked();
    }

    @Test
    public void featuresAreLoadedPickedSavedAndShownAgainWithEmptyAsNoData() throws Exception {
        User me = register("Hanna", 1);
        signIn(me);
        Activity page = openMyPage(host);
        Activity features = openFeatures(page);
        // A new user has no birthdate, shown as the nincs_adat string, and Hanna's registration
        // gender 1 checks rb_female.
        assertEquals(context().getString(R.string.nincs_adat), text(features, R.id.tv_user_birthdate));
        assertTrue(checked(features, R.id.rb_female));

        // The first day of the current year is not taken as a birthdate; the field keeps
        // nincs_adat.
        pickDate(features, LocalDate.now().getYear(), 0, 1);
        assertEquals(context().getString(R.string.nincs_adat), text(features, R.id.tv_user_birthdate));
        pickDate(features, 1990, 2, 15);
        assertEquals("1990-03-15", text(features, R.id.tv_user_birthdate));
        // rb_na stands for gender 2 in the saved data and in storage, as the checks below show.
        features.findViewById(R.id.rb_na).performClick();
        ((EditText) features.findViewById(R.id.et_user_weight)).setText("58");
        save(features);
        assertTrue(host.runUntil(features::isFinishing, 10000));
        assertEquals(2, storage().getInt("gender", -1));
        JSONObject saved = backend("user.getfeatures", me.session()).getJSONObject("userFeatures");
        // The empty height field is saved as 0.
        assertEquals("1990-03-15 2 58 0", saved.getString("user_birthdate") + " " + saved.getInt("user_gender")
                + " " + saved.getInt("user_weight") + " " + saved.getInt("user_height"));

        assertTrue(host.runUntil(() -> text(page, R.id.tv_user_weight).equals("58 kg"), 10000));
        // The page reloads after the features screen finishes, showing the new weight and the age
        // from the new birthdate.
        assertEquals(String.valueOf(Period.between(LocalDate.of(1990, 3, 15), LocalDate.now()).getYears()), text(page, R.id.tv_age));
        // A height of 0 shows as nincs_adat on the page.
        assertEquals(context().getString(R.string.nincs_adat), text(page, R.id.tv_user_height));

        Activity again = openFeatures(page);
        assertEquals("1990-03-15", text(again, R.id.tv_user_birthdate));
        assertTrue(checked(again, R.id.rb_na));
        assertEquals("58", text(again, R.id.et_user_weight));
        // On reopening, the zero height leaves the field empty.
        assertEquals("", text(again, R.id.et_user_height));
    }

    @Test
    public void errorsOfTheFeaturesScreen() throws Exception {
        signIn(register("Jozsi", 0));
        Activity features = host.start(new Intent(context(), FeaturesActivity.class));
        host.runUntil(() -> menu(features).findItem(R.id.ac_save) != null, 10000);
        withNoReply(() -> {
            save(features);
            assertTrue(host.runUntil(() -> toasted(R.string.kommunikacios_hiba), 10000));
            // With no reply the screen stays open, so the user can try again.
            assertFalse(features.isFinishing());
        });

        refuse("smapiservice.setfeatures");
        host.run(100);
        assertTrue(toasted(R.string.muvelet_vegrehajtasa_nem_sikerult));
        // A refusal shows its toast and finishes the screen.
        assertTrue(features.isFinishing());

        storage().setString("profileToken", "stale");
        host.start(new Intent(context(), FeaturesActivity.class));
        // A stale token leads to StartActivity from the features screen as well.
        assertNotNull(host.runUntilShowing(StartActivity.class, 10000));
    }

    @Test
    public void afterAFailedLoadTheDatePickerOpensOnToday() throws Exception {
        signIn(register("Jozsi", 0));
        withNoReply(() -> {
            host.start(new Intent(context(), FeaturesActivity.class));
            assertTrue(host.runUntil(() -> toasted(R.string.kommunikacios_hiba), 10000));
        });
        // After the failed load the features screen is still the top activity.
        AppCompatActivity features = (AppCompatActivity) host.top();
        features.findViewById(R.id.bt_datepicker).performClick();
        host.run(100);
        DatePickerDialog dialog = (DatePickerDialog) ((DialogFragment) features.getSupportFragmentManager()
                .findFragmentByTag("datePicker")).getDialog();
        // Only the year is checked, as the picker then opens on today's date.
        assertEquals(LocalDate.now().getYear(), dialog.getDatePicker().getYear());
    }

    // inactivation (from my page)

    @Test
    public void inactivationSignsOutAndHidesTheUserFromOthers() throws Exception {
        User me = register("Nora", 1);
        User other = register("Olivér", 0);
        signIn(me);
        openMyPage(host).findViewById(R.id.bt_inactivate).performClick();
        Activity inactive = host.runUntilShowing(ProfileInactiveActivity.class, 5000);
        // The info text is checked by its start only.
        assertTrue(text(inactive, R.id.tv_inactiveinfo).startsWith("Profil inaktiválása\n\nInaktiválás után"));

        // Saving on this screen performs the inactivation.
        save(inactive);
        assertNotNull(host.runUntilShowing(StartActivity.class, 10000));
        // StartActivity appears first and then LoginActivity, and both the stored user id and the
        // token are cleared.
        assertNotNull(host.runUntilShowing(LoginActivity.class, 10000));
        assertEquals(0, storage().getInt("profileUserId", 0));
        assertEquals("", storage().getString("profileToken", ""));

        JSONArray others = backend("user.list", other.session()).getJSONArray("usersData");
        for (int i = 0; i < others.length(); i++) {
            // The user list seen by other holds no entry with me's id.
            assertFalse(others.getJSONObject(i).getInt("user_id") == me.id);
        }
        JSONObject refused = backend("user.me", me.session()).getJSONObject("msg");
        // After inactivation the backend answers me's session with error_code 1 and iextra 500.
        assertEquals("1 500", refused.getInt("error_code") + " " + refused.getInt("iextra"));
    }

    @Test
    public void errorsOfTheInactivation() throws Exception {
        User me = register("Panni", 1);
        signIn(me);
        Activity inactive = host.start(new Intent(context(), ProfileInactiveActivity.class));
        withNoReply(() -> {
            save(inactive);
            assertTrue(host.runUntil(() -> toasted(R.string.kommunikacios_hiba), 10000));
            // With no reply the screen stays open.
            assertFalse(inactive.isFinishing());
        });

        refuse("smapiservice.userinactivate");
        host.run(100);
        assertTrue(toasted(R.string.muvelet_vegrehajtasa_nem_sikerult));
        // A refusal shows its toast and finishes the screen.
        assertTrue(inactive.isFinishing());
        host.run(100);

        storage().setString("profileToken", "stale");
        save(host.start(new Intent(context(), ProfileInactiveActivity.class)));
        assertNotNull(host.runUntilShowing(StartActivity.class, 10000));
        // With a stale token save leads to StartActivity, but unlike a successful inactivation the
        // stored user id is kept.
        assertEquals(me.id, storage().getInt("profileUserId", 0));
    }
}
