/*
 * Shows other users as markers on a Google Map and loads them by area. onCreateView reads the
 * stored last position and asks for the map asynchronously, and onMapReady configures the map and
 * moves the camera. Each camera change whose visible region leaves a padded box, or whose zoom
 * differs from the saved one, recomputes that box, clears the map and asks the UserLocationList
 * service for users inside the box. The service answers with a local broadcast, received only
 * while the fragment is resumed, that adds one marker per user and records which user each marker
 * belongs to. Tapping a marker selects its user, the custom info window shows that user's details,
 * and tapping the window opens their profile.
 */
package com.quanodex.sfinder.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.quanodex.sfinder.R;
import com.quanodex.sfinder.modules.profile.ProfileActivity;
import com.quanodex.sfinder.modules.start.StartActivity;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import dw.user.UserLocationList;
import dw.user.model.UserData;
import dw.user.model.UserLocationListResponse;
import dw.util.Storage;

import java.util.HashMap;
import java.util.Locale;

public class UserMapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnCameraChangeListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener {

    private Context context;
    private Storage storage;

    private GoogleMap googleMap;
    /**
     * Maps marker id to user id.
     */
    private HashMap<String, Integer> userMarkers = new HashMap<>();
    /**
     * Maps marker id to the full UserData, which onMarkerClick reads.
     */
    private final HashMap<String, UserData> markerUsers = new HashMap<>();
    /**
     * Last known position, parsed from stored strings; both are 0 when nothing is stored.
     */
    private Double last_lat;
    private Double last_lon;

    private UserLocationListResponse userLocationListResponse;

    /**
     * Set by onMarkerClick and read by the info window adapter and onInfoWindowClick.
     */
    private Marker selectedMarker;
    private UserData selectedUser;
    /**
     * userBitmap and renderedUserId cache the photo last loaded and the user it belongs to.
     */
    private Bitmap userBitmap;
    private int renderedUserId = 0;
    /**
     * The zoom at which the padded box was last computed.
     */
    private float zoom_level;

    /**
     * The padded box's bounds, in degrees. All four start at 0, so a first region such as
     * latitudes 40..50 has a northeast latitude above big_lat_to, which triggers the first load.
     */
    private double big_lat_from = 0;
    private double big_lat_to = 0;
    private double big_long_from = 0;
    private double big_long_to = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.usermap_layout, container, false);
        context = getActivity().getApplicationContext();
        storage = new Storage(context);

        last_lat = Double.parseDouble(storage.getString("profileLat", "0"));
        last_lon = Double.parseDouble(storage.getString("profileLon", "0"));

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.fr_map);
        // googleMap stays null until onMapReady runs; startUserLocationListService checks for
        // that.
        mapFragment.getMapAsync(this);

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("type", "view");
        mFirebaseAnalytics.logEvent("ViewMap", bundle);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Markers arrive only while this receiver is registered, between onResume and onPause.
        LocalBroadcastManager.getInstance(context).registerReceiver(usersmarkersReceiver, new IntentFilter("smapiservice.userlocationlist"));

    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(usersmarkersReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        userMarkers = null;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.setOnMarkerClickListener(this);
        googleMap.setOnInfoWindowClickListener(this);
        googleMap.setOnCameraChangeListener(this);
        // A single adapter instance reuses one inflated view for every marker.
        googleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());

        // The stored position is used only when both coordinates are nonzero, with the camera at
        // zoom 16. Otherwise the camera shows (0,0) at zoom 0, which is the whole world.
        if (last_lat != 0 && last_lon != 0) {
            zoom_level = 16;
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(last_lat, last_lon), zoom_level));
        } else {
            zoom_level = 0;
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), zoom_level));
        }
        // The my-location layer is turned on only when fine or coarse location is already granted;
        // no permission is requested here.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        LatLngBounds bounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
        // Reload only when the view leaves the enlarged area or the zoom changes
        if (bounds.southwest.longitude < big_long_from || bounds.southwest.latitude < big_lat_from || bounds.northeast.longitude > big_long_to || bounds.northeast.latitude > big_lat_to || googleMap.getCameraPosition().zoom != zoom_level) {
            generateViewport(bounds);

        }

    }

    private void generateViewport(LatLngBounds bounds) {
        // Each side is pushed out by the visible span. For example, longitudes 18..20 (span 2)
        // become 16..22, and latitudes 47..48 become 46..49. The box is therefore three spans wide
        // on each axis, so small pans stay inside it without a reload.
        big_long_from = bounds.southwest.longitude - (bounds.northeast.longitude - bounds.southwest.longitude);
        big_lat_from = bounds.southwest.latitude - (bounds.northeast.latitude - bounds.southwest.latitude);
        big_long_to = bounds.northeast.longitude + (bounds.northeast.longitude - bounds.southwest.longitude);
        big_lat_to = bounds.northeast.latitude + (bounds.northeast.latitude - bounds.southwest.latitude);
        // With the zoom saved, later camera changes at the same zoom are tested against the box
        // alone.
        zoom_level = googleMap.getCameraPosition().zoom;

        startUserLocationListService();
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Uses the user saved by the last marker click, not the marker passed in.
        Intent profile = new Intent(context, ProfileActivity.class);
        profile.putExtra("user_id", selectedUser.getUser_id());
        startActivity(profile);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // markerUsers gives the user each marker was built from, whichever response added it.
        selectedUser = markerUsers.get(marker.getId());
        selectedMarker = marker;
        // Returning false keeps the map's default behaviour, which centres the marker and opens
        // its info window, which in turn calls getInfoContents.
        return false;
    }

    /**
     * Fills one reused view with the selected user's name, place, favourite count and rounded
     * photo.
     */
    class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        /**
         * True until the first info window has been opened.
         */
        private boolean firstrun;
        private final View infowindow;

        public CustomInfoWindowAdapter() {
            this.infowindow = View.inflate(context, R.layout.map_infowindow_layout, null);
            this.firstrun = true;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null makes the map use its default window frame and ask getInfoContents
            // for the inner view.
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            final TextView tv_user_name;
            final ImageView iv_user_photo;
            final TextView tv_location;
            final TextView tv_favoritecount;

            tv_user_name = infowindow.findViewById(R.id.tv_user_name);
            iv_user_photo = infowindow.findViewById(R.id.iv_user_photo);
            tv_location = infowindow.findViewById(R.id.tv_location);
            tv_favoritecount = infowindow.findViewById(R.id.tv_favoritecount);

            // The map draws the returned view as a still image, so a photo that loads later
            // appears only after showInfoWindow is called again. renderedUserId tells whether this
            // user's photo has already loaded.
            if (renderedUserId != selectedUser.getUser_id()) {
                // For the very first window, showInfoWindow is called once more right away, before
                // loading starts.
                if (firstrun) {
                    firstrun = false;
                    selectedMarker.showInfoWindow();
                }
                Transformation transformation = new RoundedTransformationBuilder().borderColor(ContextCompat.getColor(context, R.color.boxColor)).borderWidthDp(2).cornerRadiusDp(55).oval(false).build();
                // An empty photo string loads the bundled accountcircle drawable. Otherwise the
                // URL is loaded, with that drawable as the placeholder.
                if (selectedUser.getUser_photo().equals("")) {
                    Picasso.with(context).load(R.drawable.accountcircle).fit().centerCrop().transform(transformation).into(iv_user_photo, new Callback() {
                        @Override
                        public void onSuccess() {
                            // On success, the bitmap and user id are cached and the window is
                            // shown again, and that second getInfoContents call takes the
                            // cached-bitmap branch. On error nothing is cached, so the next
                            // opening tries the load again.
                            userBitmap = ((BitmapDrawable) iv_user_photo.getDrawable()).getBitmap();
                            renderedUserId = selectedUser.getUser_id();
                            selectedMarker.showInfoWindow();
                        }

                        @Override
                        public void onError() {

                        }
                    });
                } else {
                    Picasso.with(context).load(selectedUser.getUser_photo()).placeholder(R.drawable.accountcircle).fit().centerCrop().transform(transformation).into(iv_user_photo, new Callback() {
                        @Override
                        public void onSuccess() {
                            userBitmap = ((BitmapDrawable) iv_user_photo.getDrawable()).getBitmap();
                            renderedUserId = selectedUser.getUser_id();
                            selectedMarker.showInfoWindow();
                        }

                        @Override
                        public void onError() {

                        }
                    });
                }
            } else {
                // Reuses the cached photo for the user loaded last.
                iv_user_photo.setImageBitmap(userBitmap);
            }


            tv_user_name.setText(selectedUser.getUser_name());
            // Location is shown as "country, city" only when both are non-empty; otherwise a
            // resource string is shown.
            if (!selectedUser.getUser_country().equals("") && !selectedUser.getUser_city().equals("")) {
                tv_location.setText(String.format("%s, %s", selectedUser.getUser_country(), selectedUser.getUser_city()));
            } else {
                tv_location.setText(getResources().getString(R.string.nincs_adat));
            }
            // The favourite count is formatted with the default locale.
            tv_favoritecount.setText(String.format(Locale.getDefault(), "%d", selectedUser.getFavoritecount()));

            return infowindow;
        }
    }

    /*
     *  API service
     */
    private void startUserLocationListService() {
        // Before the map is ready, no request is sent.
        if (googleMap != null) {
            // Clears every marker, so the markers from each response replace the earlier set on
            // screen.
            googleMap.clear();
            Intent userlocationlist = new Intent(context, UserLocationList.class);
            userlocationlist.putExtra("reload", true);
            userlocationlist.putExtra("uid", String.valueOf(storage.getInt("profileUserId", 0)));
            userlocationlist.putExtra("token", storage.getString("profileToken", ""));
            // The box bounds are sent as decimal strings.
            userlocationlist.putExtra("lat_from", Double.toString(big_lat_from));
            userlocationlist.putExtra("long_from", Double.toString(big_long_from));
            userlocationlist.putExtra("lat_to", Double.toString(big_lat_to));
            userlocationlist.putExtra("long_to", Double.toString(big_long_to));
            // The gender setting is stored as an int, defaults to 2 and is sent as a string.
            userlocationlist.putExtra("user_gender", Integer.toString(storage.getInt("gender", 2)));
            context.startService(userlocationlist);
        }
    }

    /*
     *  Update User markers
     */
    private final BroadcastReceiver usersmarkersReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                // Any NullPointerException in this block, such as from a missing extra, ends
                // handling silently.
                userLocationListResponse = (UserLocationListResponse) intent.getSerializableExtra("response");

                if (userLocationListResponse.getMsg().getError_code() == 0) {

                    // Adds one marker per entry; the latitude and longitude strings are parsed as
                    // doubles.
                    for (int i = 0; i < userLocationListResponse.getLocationList().size(); i++) {

                        UserData userData = userLocationListResponse.getLocationList().get(i);

                        Marker marker;
                        // Users without a photo get a red marker; users with one get an azure
                        // marker.
                        if (userData.getUser_photo().equals("")) {
                            marker = googleMap.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(userData.getUser_lat()), Double.parseDouble(userData.getUser_lon()))).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
                        } else {
                            marker = googleMap.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(userData.getUser_lat()), Double.parseDouble(userData.getUser_lon()))).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
                        }

                        // Both maps are keyed by marker id, so a tapped marker leads back to its
                        // user.
                        userMarkers.put(marker.getId(), userData.getUser_id());
                        markerUsers.put(marker.getId(), userData);
                    }
                } else if (userLocationListResponse.getMsg().getError_code() == 1) {
                    // Code 1 with iextra 500 restarts at StartActivity in a cleared task, code 2
                    // shows a toast, and other codes are ignored.
                    if (userLocationListResponse.getMsg().getIextra() == 500) {
                        Intent startActivity = new Intent(context, StartActivity.class);
                        startActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(startActivity);
                        getActivity().finish();
                    }
                } else if (userLocationListResponse.getMsg().getError_code() == 2) {
                    Toast.makeText(context, getResources().getString(R.string.kommunikacios_hiba), Toast.LENGTH_SHORT).show();
                }
            } catch (NullPointerException ex) {
            }
        }
    };
}
