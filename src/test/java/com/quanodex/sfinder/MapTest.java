/*
 * Checks the user map inside RouterActivity: which nearby users get markers, their colours and
 * info windows, which camera moves load users again, and what load errors do. Each instance picks
 * a random point (lat, lon); users are placed around it through backend calls, then openMap signs
 * in a man stored at that point and captures the GoogleMap from the fragment's getMapAsync
 * callback. The map field is shared by openMap and markerAt, so openMap must run first. A test
 * that opens the map twice sets map back to null, so the second wait sees the new map and not the
 * old one.
 */
package com.quanodex.sfinder;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.quanodex.sfinder.fragment.UserMapFragment;
import com.quanodex.sfinder.modules.profile.ProfileActivity;
import com.quanodex.sfinder.modules.router.RouterActivity;
import com.quanodex.sfinder.modules.start.StartActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MapTest extends AppTest {

    /**
     * A fresh point for each test instance, latitude in [40, 60) and longitude in [0, 20), so
     * users placed by other runs rarely fall inside the loaded area.
     */
    private final double lat = 40 + 20 * Math.random();
    private final double lon = 20 * Math.random();
    /**
     * Set by the getMapAsync callback in openMap; null until that runs.
     */
    private GoogleMap map;

    /** Signs in a man whose stored position is (lat, lon) and opens the map. */
    private GoogleMap openMap(User me) {
        signIn(me);
        // Gender 0 is stored with the position; in these tests only gender 1 users get markers, as
        // Dani's missing marker shows.
        storage().setInt("gender", 0);
        storage().setString("profileLat", String.valueOf(lat));
        storage().setString("profileLon", String.valueOf(lon));
        RouterActivity router = (RouterActivity) host.start(new Intent(context(), RouterActivity.class).putExtra("open", "map"));
        UserMapFragment fragment = (UserMapFragment) router.getSupportFragmentManager().findFragmentById(R.id.rlay_content);
        ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.fr_map)).getMapAsync(m -> map = m);
        // The wait is not asserted, so if the callback has not run within two seconds the method
        // returns null.
        host.runUntil(() -> map != null, 2000);
        return map;
    }

    private static User placed(String name, int gender, double lat, double lon, String country, String city) throws Exception {
        User user = register(name, gender);
        // Stores the position, country and city read by the map and the info window; Bea is stored
        // with empty country and city, and her window then shows the nincs_adat string.
        backend("user.storelocation", user.session("user_lat", lat, "user_lon", lon, "user_country", country, "user_city", city));
        return user;
    }

    private Marker markerAt(double lat, double lon) {
        for (Marker marker : map.getMarkers()) {
            // Coordinates are compared exactly, so a marker is found only when its position equals
            // the placed one; null when none matches.
            if (marker.getPosition().latitude == lat && marker.getPosition().longitude == lon) return marker;
        }
        return null;
    }

    /**
     * Collects the texts of a view tree depth first, a view before its children and the children
     * in order; Anna's info window gives [Anna, "HU, Budapest", 1].
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /**
     * Encodes a black 8 by 8 RGB JPEG as Base64, a small image for user.updatephoto.
     */
    private static String jpeg() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    @Test
    public void markersOfTheUsersAroundOpenTheirInfoWindowAndProfile() throws Exception {
        User me = register("Mapper", 0);
        User anna = placed("Anna", 1, lat + 0.001, lon + 0.001, "HU", "Budapest");
        User bea = placed("Bea", 1, lat - 0.001, lon, "", "");
        User cili = placed("Cili", 1, lat, lon - 0.001, "HU", "Pécs");
        placed("Dani", 0, lat, lon + 0.002, "HU", "Győr");
        backend("user.updatephoto", bea.session("b64image", jpeg()));
        // Cili turns her map visibility off, so she gets no marker.
        backend("user.setusermappref", cili.session("user_map_disabled", 1));
        // Anna is the only user marked as a favourite by me; below, her marker is expected red and
        // Bea's azure.
        backend("user.favorite", me.session("type", "fav", "favorite_user_id", anna.id));

        openMap(me);
        assertEquals(new LatLng(lat, lon), map.getCameraPosition().target);
        // The camera starts on the stored position at zoom 16.
        assertEquals(16f, map.getCameraPosition().zoom, 0f);
        assertTrue(host.runUntil(() -> map.getMarkers().size() == 2, 5000));
        // A further 200 ms after two markers appear, so a late third marker would still be caught.
        host.run(200);
        assertEquals("the hidden woman and the man are not there", 2, map.getMarkers().size());
        Marker annas = markerAt(lat + 0.001, lon + 0.001);
        Marker beas = markerAt(lat - 0.001, lon);
        assertEquals(BitmapDescriptorFactory.HUE_RED, annas.getOptions().getIcon().getHue(), 0f);
        assertEquals(BitmapDescriptorFactory.HUE_AZURE, beas.getOptions().getIcon().getHue(), 0f);

        map.performMarkerClick(beas);
        // Bea's empty country and city give the nincs_adat line; her last text is 0 where Anna's
        // is 1.
        assertEquals(Arrays.asList("Bea", context().getString(R.string.nincs_adat), "0"), texts(map.getInfoWindowView()));
        map.performMarkerClick(annas);
        assertEquals(Arrays.asList("Anna", "HU, Budapest", "1"), texts(map.getInfoWindowView()));
        // Lets Anna's info window settle before it is clicked.
        host.run(100);
        assertTrue(map.performInfoWindowClick());
        ProfileActivity profile = host.runUntilShowing(ProfileActivity.class, 3000);
        assertEquals(anna.id, profile.getIntent().getIntExtra("user_id", 0));
    }

    @Test
    public void onlyAMoveOutOfTheWidenedBoxOrAZoomLoadsTheUsersThere() throws Exception {
        User me = register("Mover", 0);
        placed("Emma", 1, lat + 0.001, lon, "HU", "Eger");
        // Flora is 0.05 degrees north, outside the first load, since only Emma's marker shows at
        // first.
        placed("Flora", 1, lat + 0.05, lon, "HU", "Eger");
        openMap(me);
        assertTrue(host.runUntil(() -> map.getMarkers().size() == 1, 5000));
        Marker emmas = map.getMarkers().get(0);

        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat + 0.003, lon + 0.003)));
        host.run(300);
        // A pan of 0.003 degrees stays inside the widened box, so the markers are still just
        // Emma's.
        assertEquals("a pan inside the box keeps the markers", Arrays.asList(emmas), map.getMarkers());

        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(lat + 0.05, lon)));
        assertTrue(host.runUntil(() -> markerAt(lat + 0.05, lon) != null, 5000));
        // After the move to Flora the markers are replaced, not added to: only hers remains.
        assertEquals(1, map.getMarkers().size());

        // Zoom 3 widens the view enough to take in both women.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 3));
        assertTrue("zoomed out, both are there",
                host.runUntil(() -> markerAt(lat + 0.05, lon) != null && markerAt(lat + 0.001, lon) != null, 5000));
    }

    @Test
    public void eachMarkerOfTwoLoadsInFlightShowsItsOwnUser() throws Exception {
        User me = register("Panner", 0);
        placed("Anna", 1, lat + 0.001, lon, "HU", "Eger");
        // Bea and Cili lie about one degree north, outside the first load.
        placed("Bea", 1, lat + 1.001, lon, "HU", "Eger");
        placed("Cili", 1, lat + 1, lon + 0.001, "HU", "Eger");
        openMap(me);
        assertTrue(host.runUntil(() -> map.getMarkers().size() == 1, 5000));

        // A pan away and back before either load is sent: both answers add their markers.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat + 1, lon), 15));
        // Idling the main looper between the two moves lets the first camera change be handled
        // before the second.
        shadowOf(Looper.getMainLooper()).idle();
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 16));
        // Three markers mean that the loads for both views added their users.
        assertTrue(host.runUntil(() -> map.getMarkers().size() == 3, 5000));
        map.performMarkerClick(markerAt(lat + 0.001, lon));
        assertEquals("Anna", texts(map.getInfoWindowView()).get(0));
        map.performMarkerClick(markerAt(lat + 1.001, lon));
        assertEquals("Bea", texts(map.getInfoWindowView()).get(0));
        map.performMarkerClick(markerAt(lat + 1, lon + 0.001));
        assertEquals("Cili", texts(map.getInfoWindowView()).get(0));
    }

    @Test
    public void noReplyWarnsAndARefusedSessionGoesBackToStart() throws Exception {
        User me = register("Lost", 0);
        String api = System.getProperty("sfinder.api");
        // First opening with no reply; the real address comes back in finally.
        System.setProperty("sfinder.api", "http://127.0.0.1:1/");
        try {
            openMap(me);
            assertTrue(host.runUntil(() -> context().getString(R.string.kommunikacios_hiba)
                    .equals(ShadowToast.getTextOfLatestToast()), 5000));
            // A failed load adds no markers.
            assertTrue(map.getMarkers().isEmpty());
        } finally {
            System.setProperty("sfinder.api", api);
        }

        // Cleared so openMap waits for the new map instead of returning the old one at once.
        map = null;
        openMap(me);
        // A token that differs from the real one; the load after the zoom change leads to
        // StartActivity.
        storage().setString("profileToken", "not-" + me.token);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 10));
        assertNotNull(host.runUntilShowing(StartActivity.class, 5000));
    }
}
