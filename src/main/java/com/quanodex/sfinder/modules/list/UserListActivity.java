/*
 * Shows nearby users as swipeable pages, with like, dislike and talk buttons and a preview of the
 * latest country chat message. Startup is a chain: onCreate asks for fine-location permission,
 * then askForGPS checks location settings. onResume connects the Google API client, and
 * onConnected starts location updates. The first fix in onLocationChanged saves the position and
 * asks the presenter for the user list and chat preview. The presenter answers through the
 * IUserListView callbacks (showUserList, showEmpty, showChatCountry, showError). Each callback
 * switches between the loading, content and empty layouts. userDatas, actPosition and
 * userRowFragment are shared by the pager listener, the button handlers and onResume.
 */
package com.quanodex.sfinder.modules.list;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.quanodex.sfinder.R;
import com.quanodex.sfinder.activity.CountryChatActivity;
import com.quanodex.sfinder.activity.MissingLocationActivity;
import com.quanodex.sfinder.activity.MissingPermissionActivity;
import com.quanodex.sfinder.activity.RoomGatewayActivity;
import com.quanodex.sfinder.core.CoreRepository;
import com.quanodex.sfinder.modules.list.adapter.UserAdapter;
import com.quanodex.sfinder.modules.list.fragment.UserRowFragment;
import com.quanodex.sfinder.modules.list.presenter.UserListPresenter;
import com.quanodex.sfinder.modules.list.view.IUserListView;
import com.quanodex.sfinder.modules.router.RouterActivity;
import com.quanodex.sfinder.modules.start.StartActivity;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import dw.chat.model.MessageData;
import dw.client.ConnectionListener;
import dw.client.SocketClient;
import dw.model.ProfileAction;
import dw.service.SinglemapService;
import dw.user.model.UserData;
import dw.util.Analytics;
import dw.util.Config;
import dw.util.Storage;
import dw.view.transform.ZoomOutPageTransformer;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class UserListActivity extends AppCompatActivity implements IUserListView, View.OnClickListener, ConnectionListener,
							GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

	private SocketClient socketClient;
	private RelativeLayout rlay_content, rlay_buttons, rlay_localchatcontainer, rlay_loading, rlay_empty;
	private ViewPager viewPager;
	private Animation start_up_fadein, start_down_fadein, animation_like, animation_nolike;
	private ImageButton ibt_nolike, ibt_like;
	private UserListPresenter userListPresenter;
	private UserAdapter userAdapter;
	private UserRowFragment userRowFragment;
	private ImageView iv_countrychat_user_image;
	private TextView tv_countrychat_user_name, tv_countrychat_message;
	private ViewPager.OnPageChangeListener onPageChangeListener;
	/**
	 * Index of the page the pager currently shows. It stays at 0 until a page is selected, and
	 * showUserList restores the pager to it when a new list arrives.
	 */
	private int actPosition = 0;
	/**
	 * Stays null until the presenter delivers the first list. The button handlers in onClick check
	 * for null, so clicks before then do nothing.
	 */
	private List<UserData> userDatas;
	/**
	 * Set after the first location fix, so later fixes (one per resume) only save the position and
	 * do not reload the list.
	 */
	private boolean listAndChatStarted;
	private GoogleApiClient googleApiClient;
	private LocationRequest locationRequest;
	/**
	 * Request code for the permission dialog, checked in onRequestPermissionsResult.
	 */
	private final static int LOCATION = 1;
	/**
	 * Request code for the location-settings resolution dialog, checked in onActivityResult.
	 */
	private final static int GPS_SETTINGS = 7;
	/**
	 * Set by the first back press and cleared 2000 ms later by a delayed runnable. Only a second
	 * press inside that window leaves the screen.
	 */
	private Boolean doubleBackToExitPressedOnce = false;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userlist_layout);

		// The storage, Retrofit service and analytics objects are built here and owned by the
		// presenter's repository. Later code reaches storage only through
		// userListPresenter.getStorage().
		Storage storage = new Storage(this);
		SinglemapService singlemapService = SinglemapService.RETROFIT.create(SinglemapService.class);
		Analytics analytics = new Analytics(this);
		CoreRepository coreRepository = new CoreRepository(storage, singlemapService, analytics);

		// MVP presenter
		userListPresenter = new UserListPresenter(coreRepository, this);

		// create custom font
		Typeface tf_klavika = Typeface.createFromAsset(this.getAssets(), "fonts/Klavika-Bold.ttf");
		TextView tv_toolbar_title =  findViewById(R.id.tv_toolbar_title);
		tv_toolbar_title.setTypeface(tf_klavika);

		Toolbar tb_toolbar = findViewById(R.id.tb_toolbar);
		tb_toolbar.setTitle("");
		tb_toolbar.setLogo(R.drawable.toolbar_logo);
		setSupportActionBar(tb_toolbar);

		rlay_content = findViewById(R.id.rlay_content);

		rlay_buttons = findViewById(R.id.rlay_buttons);

		rlay_loading = findViewById(R.id.rlay_loading);

		rlay_empty = findViewById(R.id.rlay_empty);

		start_down_fadein = AnimationUtils.loadAnimation(this, R.anim.start_down_fadein);
		start_up_fadein = AnimationUtils.loadAnimation(this,R.anim.start_up_fadein);

		tv_countrychat_user_name = findViewById(R.id.tv_countrychat_user_name);
		tv_countrychat_message = findViewById(R.id.tv_countrychat_message);
		iv_countrychat_user_image = findViewById(R.id.iv_countrychat_user_image);
		rlay_localchatcontainer = findViewById(R.id.rlay_localchatcontainer);
		rlay_localchatcontainer.setOnClickListener(this);
		ImageView iv_country_chat = findViewById(R.id.iv_countrychat);

		animation_nolike = AnimationUtils.loadAnimation(this, R.anim.bounce_animation);
		animation_like = AnimationUtils.loadAnimation(this, R.anim.bounce_animation);

		ibt_nolike = findViewById(R.id.ibt_nolike);
		ibt_nolike.setOnClickListener(this);
		ImageButton ibt_talk = findViewById(R.id.ibt_talk);
		ibt_talk.setOnClickListener(this);
		ibt_like = findViewById(R.id.ibt_like);
		ibt_like.setOnClickListener(this);

		viewPager = findViewById(R.id.pager);
		viewPager.setOffscreenPageLimit(Config.OFFSCREEN_PAGE_LIMIT);
		viewPager.setPageTransformer(true, new ZoomOutPageTransformer());

		onPageChangeListener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// The button handlers use actPosition and userRowFragment, so they always act on
				// the page that is currently visible.
				actPosition = position;
				userRowFragment = (UserRowFragment) userAdapter.getItem(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		};
		viewPager.addOnPageChangeListener(onPageChangeListener);

		// Kisebb felbontasnal a kepek/szovegek/gombok meretenek csokkentese
		if(getResources().getDisplayMetrics().heightPixels <= 480){
			iv_countrychat_user_image.getLayoutParams().width = dpToPx(40);
			iv_countrychat_user_image.getLayoutParams().height = dpToPx(40);
			iv_country_chat.getLayoutParams().width = dpToPx(40);
			iv_country_chat.getLayoutParams().height = dpToPx(40);
			rlay_localchatcontainer.setPadding(dpToPx(8),dpToPx(8),dpToPx(8),dpToPx(8));
			tv_countrychat_message.setMaxLines(1);
			ibt_nolike.getLayoutParams().width = dpToPx(40);
			ibt_nolike.getLayoutParams().height = dpToPx(40);
			ibt_talk.getLayoutParams().width = dpToPx(40);
			ibt_talk.getLayoutParams().height = dpToPx(40);
			ibt_like.getLayoutParams().width = dpToPx(40);
			ibt_like.getLayoutParams().height = dpToPx(40);
		}

		// The loading layout is shown first and stays until the presenter calls showUserList or
		// showEmpty.
		showLoading();
		socketClient = new SocketClient();
		socketClient.setConnectionListener(this);

		// The client is only built here. It connects in onResume, and onConnected then starts the
		// location requests.
		googleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).build();

		locationRequest = LocationRequest.create();
		locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		// Asks for a fix about every 30 s and accepts one as often as every 5 s. In practice
		// updates stop after the first fix.
		locationRequest.setInterval(30 * 1000);
		locationRequest.setFastestInterval(5 * 1000);

		// If permission is already granted this goes straight to askForGPS. Otherwise the answer
		// arrives in onRequestPermissionsResult.
		askForPermission(Manifest.permission.ACCESS_FINE_LOCATION, LOCATION);
	}

	/**
	 * Converts dp to pixels at the screen's density, relative to 160 dpi. For example, at 480 dpi,
	 * 40 dp gives 40 * 3 = 120 px. The cast truncates toward zero.
	 */
	private int dpToPx(int dp) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		return (int) (dp * (displayMetrics.densityDpi / 160f));
	}

	/**
	 * Both branches make the same request, so the rationale check does not change the outcome.
	 * Once permission is granted, control moves on to the GPS settings check.
	 */
	private void askForPermission(String permission, Integer requestCode) {
		if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
				ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
			}
			else {
				ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
			}
		}
		else {
			askForGPS();
		}
	}

	@Override
	public void onRequestPermissionsResult (int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Any denial, or a cancelled request (empty arrays), sends the user to
		// MissingPermissionActivity and closes this screen, whatever the request code.
		if (permissions.length > 0 && (ActivityCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED)) {
			switch (requestCode) {
				case LOCATION:
					askForGPS();
					break;
				default:
					break;
			}
		}
		else {
			navigateToMissingPermission();
		}
	}

	/**
	 * Asks Play services whether the device settings satisfy locationRequest. setAlwaysShow makes
	 * the resolution dialog appear without a "never" option. Only RESOLUTION_REQUIRED is handled:
	 * it opens the system dialog, and that dialog reports back to onActivityResult with
	 * GPS_SETTINGS. All other status codes, and a failed dialog launch, are ignored.
	 */
	private void askForGPS() {
		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
		builder.setAlwaysShow(true);

		PendingResult<LocationSettingsResult> locationSettingsResultPendingResult =
				LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
		locationSettingsResultPendingResult.setResultCallback(new ResultCallback<LocationSettingsResult>() {
			@Override
			public void onResult(@NonNull LocationSettingsResult result) {
				final Status status = result.getStatus();
				switch (status.getStatusCode()) {
					case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
						try {
							status.startResolutionForResult(UserListActivity.this, GPS_SETTINGS);
						} catch (IntentSender.SendIntentException e) {
						}
						break;
				}
			}
		});
	}

	/**
	 * If the user declines the location-settings dialog, the screen is replaced by
	 * MissingLocationActivity. Every other request code and result is ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((requestCode == GPS_SETTINGS) && (resultCode != RESULT_OK)) {
			navigateToMissingLocation();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Connecting here triggers onConnected, which requests location updates. onPause
		// disconnects again.
		googleApiClient.connect();
		// The socket joins the country saved by saveLocation, or an empty default if no country
		// has been stored yet. The country chat preview is then refreshed.
		socketClient.connect(userListPresenter.getStorage().getString("profileCountry", ""));
		userListPresenter.doChatCountry();
		// Applies a like or unlike made on another screen, as recorded in ProfileAction, to the
		// visible user. This happens only if that user's id matches. Any exception is swallowed,
		// including the one raised while userDatas is still null or actPosition is out of range.
		try{
			if(ProfileAction.getUser_id() == userDatas.get(actPosition).getUser_id()){
				if(ProfileAction.getType().equals("fav")){
					userDatas.get(actPosition).setIsfavorite(1);
					userRowFragment.setLiked();
				}
				else{
					userDatas.get(actPosition).setIsfavorite(0);
					userRowFragment.setUnLiked();
				}
			}
		}catch (Exception e) {
		}
	}

	@Override
	public void onPause() {
		// Location updates can only be removed while the client is connected. The socket is closed
		// on every pause and reopened in onResume.
		if(googleApiClient.isConnected()){
			LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
			googleApiClient.disconnect();
		}
		socketClient.disconnect();
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// Every menu entry except the current users screen goes through RouterActivity, with an
		// "open" extra naming the target. This screen then finishes. The ac_users entry is
		// consumed without any action.
		Intent routeractivity = new Intent(this, RouterActivity.class);
		switch(menuItem.getItemId()){
			case R.id.ac_users:
				break;
			case R.id.ac_map:
				routeractivity.putExtra("open", "map");
				startActivity(routeractivity);
				finish();
				break;
			case R.id.ac_chatrooms:
				routeractivity.putExtra("open", "chatrooms");
				startActivity(routeractivity);
				finish();
				break;
			case R.id.ac_notifications:
				routeractivity.putExtra("open", "notifications");
				startActivity(routeractivity);
				finish();
				break;
			case R.id.ac_newusers:
				routeractivity.putExtra("open", "newusers");
				startActivity(routeractivity);
				finish();
				break;
			case R.id.ac_settings:
				routeractivity.putExtra("open", "settings");
				startActivity(routeractivity);
				finish();
				break;
			default:
				return super.onOptionsItemSelected(menuItem);
		}
		return true;
	}

	@Override
	public void onClick(View view) {
		// The socket is closed when country chat opens. onResume reconnects it when the user comes
		// back.
		if(view.getId() == R.id.rlay_localchatcontainer){
			Intent countrychat = new Intent(this,CountryChatActivity.class);
			startActivity(countrychat);
			socketClient.disconnect();
		}else if(view.getId() == R.id.ibt_nolike && userDatas != null){
			// Like and dislike first update the visible page and the local list entry, then send
			// "fav" or "nofav" with the user id to the presenter. The screen does not wait for the
			// server's answer.
			ibt_nolike.startAnimation(animation_nolike);
			userRowFragment.setUnLiked();
			userDatas.get(actPosition).setIsfavorite(0);
			userListPresenter.doUserFavorite("nofav",userDatas.get(actPosition).getUser_id());
		}else if(view.getId() == R.id.ibt_talk && userDatas != null){
			Intent roomgateway = new Intent(this,RoomGatewayActivity.class);
			// The chat gateway gets the visible user's id as the "user_id" extra.
			roomgateway.putExtra("user_id",userDatas.get(actPosition).getUser_id());
			startActivity(roomgateway);
		}else if(view.getId() == R.id.ibt_like && userDatas != null){
			ibt_like.startAnimation(animation_like);
			userRowFragment.setLiked();
			userDatas.get(actPosition).setIsfavorite(1);
			userListPresenter.doUserFavorite("fav",userDatas.get(actPosition).getUser_id());
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
		// The permission may have been revoked after the earlier check. A SecurityException here
		// is swallowed, and no updates arrive.
		try {
			LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
		} catch (SecurityException se) {
		}
	}

	@Override
	public void onConnectionSuspended(int i) {
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
	}

	/**
	 * Only the first fix starts the list and the chat preview. listAndChatStarted is set
	 * afterwards, so later fixes skip that step. Removing the updates means each resume yields
	 * about one fix.
	 */
	@Override
	public void onLocationChanged(Location location) {
		saveLocation(location);
		startListAndChat();
		listAndChatStarted = true;
		if (googleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
		}
	}

	/**
	 * Latitude and longitude are saved as strings. The geocoder, set to English, is asked for a
	 * single address, and its locality and country code become profileCity and profileCountry. If
	 * the geocoder is missing, finds no address or throws an IOException, the earlier city and
	 * country are kept. The presenter is then told to store the location.
	 */
	private void saveLocation(Location location) {
		userListPresenter.getStorage().setString("profileLat", String.valueOf(location.getLatitude()));
		userListPresenter.getStorage().setString("profileLon", String.valueOf(location.getLongitude()));
		if (Geocoder.isPresent()) {
			Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.ENGLISH);
			try {
				List<Address> addressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if(addressList.size() > 0) {
					userListPresenter.getStorage().setString("profileCity", addressList.get(0).getLocality());
					userListPresenter.getStorage().setString("profileCountry", addressList.get(0).getCountryCode());
				}
			} catch (IOException excep) {
			}
		}
		userListPresenter.doStoreLocation();
	}

	@Override
	public void onRefresh() {
		userListPresenter.doChatCountry();
	}

	private void startListAndChat() {
		if (!listAndChatStarted) {
			// The pager is reset to the first page before the presenter loads the list. The
			// adapter is replaced later in showUserList.
			viewPager.setCurrentItem(0);
			userListPresenter.doUserList();
			userListPresenter.doChatCountry();
		}
	}

	@Override
	public void navigateToStart() {
		Intent startActivity = new Intent(this, StartActivity.class);
		// NEW_TASK together with CLEAR_TASK empties the back stack, so back cannot return to this
		// screen.
		startActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(startActivity);
		finish();
	}

	private void navigateToMissingLocation() {
		Intent missinglocationactivity = new Intent(this, MissingLocationActivity.class);
		startActivity(missinglocationactivity);
		finish();
	}

	private void navigateToMissingPermission() {
		Intent missingpermissionactivity = new Intent(this, MissingPermissionActivity.class);
		startActivity(missingpermissionactivity);
		finish();
	}

	@Override
	public void showUserList(List<UserData> userDatas) {
		this.userDatas = userDatas;
		userAdapter = new UserAdapter(getSupportFragmentManager(), userDatas);
		viewPager.setAdapter(userAdapter);
		viewPager.setCurrentItem(actPosition);
		onPageChangeListener.onPageSelected(actPosition);
		showContent();
	}

	@Override
	public void showChatCountry(MessageData messageData, boolean hasMessage) {
		// Picasso draws the image with a 2 dp white border and 55 dp rounded corners, not as an
		// oval.
		Transformation transformation = new RoundedTransformationBuilder()
				.borderColor(Color.WHITE)
				.borderWidthDp(2)
				.cornerRadiusDp(55)
				.oval(false)
				.build();
		// With no message, a fixed logo and two fixed strings are shown. With a message, an empty
		// photo URL falls back to the accountcircle drawable.
		if(hasMessage == false) {
			Picasso.with(this).load(R.drawable.singlemap_logo_blue).fit().centerCrop().transform(transformation)
					.into(iv_countrychat_user_image);
			tv_countrychat_user_name.setText(getResources().getString(R.string.hello));
			tv_countrychat_message.setText(getResources().getString(R.string.mi_jar_a_fejedben));
		}
		else{
			if (messageData.getUser_photo().equals("")) {
				Picasso.with(this).load(R.drawable.accountcircle).fit().centerCrop().transform(transformation)
						.into(iv_countrychat_user_image);
			}
			else {
				Picasso.with(this).load(messageData.getUser_photo()).fit().centerCrop().transform(transformation)
						.into(iv_countrychat_user_image);
			}
			tv_countrychat_user_name.setText(messageData.getUser_name());
			tv_countrychat_message.setText(messageData.getChat_message());
		}
	}

	/**
	 * On API levels above LOLLIPOP, the loading layer grows as a circle from its centre. The work
	 * is posted so the view has its size first. For a 1080 x 1920 layer, cx = 540, cy = 960, and
	 * the final radius is hypot(540, 960), about 1101 px, which reaches the corners. On lower
	 * levels only the visibilities change, and the buttons and chat preview stay as they are.
	 */
	@TargetApi (Build.VERSION_CODES.LOLLIPOP)
	private void showLoading() {
		rlay_loading.setVisibility(View.VISIBLE);
		rlay_content.setVisibility(View.GONE);
		rlay_empty.setVisibility(View.GONE);
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
			rlay_loading.post(new Runnable() {
				@Override
				public void run() {
					// Buttons and chat preview are hidden while loading. showContent fades them
					// back in.
					rlay_buttons.setVisibility(View.GONE);
					rlay_localchatcontainer.setVisibility(View.GONE);
					int cx = rlay_loading.getWidth() / 2;
					int cy = rlay_loading.getHeight() / 2;
					float finalRadius = (float) Math.hypot(cx, cy);
					try {
						Animator animator = ViewAnimationUtils.createCircularReveal(rlay_loading, cx, cy, 0, finalRadius);
						animator.start();
					} catch (Exception e){
					}
				}
			});
		}
	}

	/**
	 * This reverses the loading reveal, shrinking the circle from the corner distance to 0. Only
	 * when the animation ends are the layers swapped and the buttons and chat preview faded in.
	 * setFillAfter keeps the faded-in state. If createCircularReveal throws, the exception is
	 * swallowed and the content stays hidden.
	 */
	@TargetApi (Build.VERSION_CODES.LOLLIPOP)
	private void showContent() {
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
			rlay_loading.post(new Runnable() {
				@Override
				public void run() {
					int cx = rlay_loading.getWidth() / 2;
					int cy = rlay_loading.getHeight() / 2;
					float finalRadius = (float) Math.hypot(cx, cy);
					try {
						Animator animator = ViewAnimationUtils.createCircularReveal(rlay_loading, cx, cy, finalRadius, 0);
						animator.addListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								rlay_loading.setVisibility(View.GONE);
								rlay_content.setVisibility(View.VISIBLE);
								rlay_empty.setVisibility(View.GONE);
								viewPager.post(new Runnable() {
									@Override
									public void run() {
										rlay_buttons.setVisibility(View.VISIBLE);
										rlay_localchatcontainer.setVisibility(View.VISIBLE);
										start_up_fadein.setFillAfter(true);
										rlay_localchatcontainer.startAnimation(start_up_fadein);
										start_down_fadein.setFillAfter(true);
										rlay_buttons.startAnimation(start_down_fadein);
									}
								});
							}
						});
						animator.start();
					}catch (Exception e){
					}
				}
			});
		}
		else{
			// Without the animation, the content layer is shown directly. The buttons and chat
			// container keep the visibility they had.
			rlay_loading.setVisibility(View.GONE);
			rlay_content.setVisibility(View.VISIBLE);
			rlay_empty.setVisibility(View.GONE);
		}
	}

	@Override
	public void showEmpty() {
		// Shown when the presenter finds no users. The buttons and chat preview keep their state.
		rlay_loading.setVisibility(View.GONE);
		rlay_content.setVisibility(View.GONE);
		rlay_empty.setVisibility(View.VISIBLE);
	}

	@Override
	public void showError() {
		// Both error handlers show a short Snackbar on the activity's content view, tinted with
		// errorcolor. They differ only in the message string.
		Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.muvelet_vegrehajtasa_nem_sikerult), Snackbar.LENGTH_SHORT);
		snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.errorcolor));
		snackbar.show();
	}

	@Override
	public void showNetworkError() {
		Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.kommunikacios_hiba), Snackbar.LENGTH_SHORT);
		snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.errorcolor));
		snackbar.show();
	}

	@Override
	public void onBackPressed() {
		// A second press within 2000 ms of the first falls through to the default back handling.
		if (doubleBackToExitPressedOnce) {
			super.onBackPressed();
		}
		else {
			doubleBackToExitPressedOnce = true;
			Toast.makeText(this, getResources().getString(R.string.duplavissza), Toast.LENGTH_SHORT).show();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					doubleBackToExitPressedOnce = false;
				}
			}, 2000);
		}
	}
}
