/*
 * Shows and edits the signed-in user's own profile data. Five started services (Me, GetAbout,
 * SetAbout, GetUserMapPref, SetUserMapPref) each get the stored user id and token through
 * serviceIntent, and each reply comes back as a local broadcast to its own receiver, registered
 * only between onResume and onPause. The about text's save button and the map switch start
 * disabled and are enabled by their load replies, which also set aboutLoaded and mapPrefLoaded. A
 * save disables its control until the save reply arrives. Failures from all five calls go through
 * handleError, which either returns to StartActivity or shows a toast.
 */
package com.quanodex.sfinder.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.quanodex.sfinder.R;
import com.quanodex.sfinder.activity.FeaturesActivity;
import com.quanodex.sfinder.activity.ImageUploadActivity;
import com.quanodex.sfinder.activity.ProfileInactiveActivity;
import com.quanodex.sfinder.modules.start.StartActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import dw.msg.Msg;
import dw.msg.MsgResponse;
import dw.user.GetAbout;
import dw.user.GetUserMapPref;
import dw.user.Me;
import dw.user.SetAbout;
import dw.user.SetUserMapPref;
import dw.user.model.GetAboutResponse;
import dw.user.model.GetUserMapPrefResponse;
import dw.user.model.MeData;
import dw.user.model.MeResponse;
import dw.util.Storage;

import java.util.Calendar;
import java.util.Locale;

/**
 * The signed-in user's own page: the profile as others see it (user.me), the editable about text,
 * the map visibility, and the ways to the features, photo upload and inactivation screens. The
 * profile is loaded again on every resume, so what those screens changed shows on return.
 */
public class MeFragment extends Fragment implements View.OnClickListener {

    /**
     * The application context, set in onCreateView; the services, broadcast registrations, toasts
     * and Picasso loads all use it.
     */
    private Context context;
    private Storage storage;

    private RelativeLayout rlay_loading;
    private LinearLayout llay_content;
    private ImageView iv_profileimage;
    private TextView tv_profilename, tv_favoritecount, tv_lastactivity, tv_location, tv_age, tv_user_weight, tv_user_height;
    private EditText et_about;
    private Button bt_save_about;
    private SwitchCompat sw_mapvisible;

    /**
     * The about text and the map setting are loaded once; until then they cannot be saved, so an
     * unloaded value never overwrites the stored one.
     */
    private boolean aboutLoaded = false, mapPrefLoaded = false;

    /**
     * Reply to user.me. On success, showMe fills the views and swaps the loading view for the
     * content.
     */
    private final BroadcastReceiver meReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                MeResponse meResponse = (MeResponse) intent.getSerializableExtra("response");
                if (meResponse.getMsg().getError_code() == 0) {
                    showMe(meResponse.getMeData());
                } else {
                    // The ways to the other screens stay usable without the profile.
                    rlay_loading.setVisibility(View.GONE);
                    llay_content.setVisibility(View.VISIBLE);
                    handleError(meResponse.getMsg());
                }
            } catch (NullPointerException ex) {
            }
        }
    };

    /**
     * Reply to the about-text load. Only success sets aboutLoaded and enables the save button, so
     * after a failed load the next onResume asks again.
     */
    private final BroadcastReceiver getAboutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                GetAboutResponse getAboutResponse = (GetAboutResponse) intent.getSerializableExtra("response");
                if (getAboutResponse.getMsg().getError_code() == 0) {
                    et_about.setText(getAboutResponse.getUserAbout().getUser_text());
                    aboutLoaded = true;
                    bt_save_about.setEnabled(true);
                } else {
                    handleError(getAboutResponse.getMsg());
                }
            } catch (NullPointerException ex) {
            }
        }
    };

    /**
     * Reply to the about save. The button is enabled again on every reply, success or not, because
     * onClick disabled it while the save was pending.
     */
    private final BroadcastReceiver setAboutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                MsgResponse msgResponse = (MsgResponse) intent.getSerializableExtra("response");
                bt_save_about.setEnabled(true);
                if (msgResponse.getMsg().getError_code() == 0) {
                    Toast.makeText(context, getResources().getString(R.string.sikeres_mentes), Toast.LENGTH_SHORT).show();
                    logAction("SetAbout");
                } else {
                    handleError(msgResponse.getMsg());
                }
            } catch (NullPointerException ex) {
            }
        }
    };

    /**
     * Reply to the map-setting load. For example, a user_map_disabled of 1 leaves the switch off
     * and 0 turns it on. Only on success are mapPrefLoaded set and the switch enabled.
     */
    private final BroadcastReceiver getUserMapPrefReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                GetUserMapPrefResponse getUserMapPrefResponse = (GetUserMapPrefResponse) intent.getSerializableExtra("response");
                if (getUserMapPrefResponse.getMsg().getError_code() == 0) {
                    // The switch says "visible on the map", the server keeps "map disabled".
                    sw_mapvisible.setChecked(getUserMapPrefResponse.getUserMappref().getUser_map_disabled() == 0);
                    mapPrefLoaded = true;
                    sw_mapvisible.setEnabled(true);
                } else {
                    handleError(getUserMapPrefResponse.getMsg());
                }
            } catch (NullPointerException ex) {
            }
        }
    };

    private final BroadcastReceiver setUserMapPrefReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                MsgResponse msgResponse = (MsgResponse) intent.getSerializableExtra("response");
                // Re-enabled before the outcome is checked, because onClick disabled it while the
                // save was pending.
                sw_mapvisible.setEnabled(true);
                if (msgResponse.getMsg().getError_code() == 0) {
                    Toast.makeText(context, getResources().getString(R.string.sikeres_mentes), Toast.LENGTH_SHORT).show();
                    logAction("SetUserMapPref");
                } else {
                    // Not saved: the switch goes back to the state the server still has.
                    sw_mapvisible.setChecked(!sw_mapvisible.isChecked());
                    handleError(msgResponse.getMsg());
                }
            } catch (NullPointerException ex) {
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.me_layout, container, false);
        context = getActivity().getApplicationContext();
        storage = new Storage(context);

        rlay_loading = root.findViewById(R.id.rlay_loading);
        llay_content = root.findViewById(R.id.llay_content);
        ProgressBar pb_progress = root.findViewById(R.id.pb_progress);
        // SRC_IN tints the spinner's drawable white while keeping its shape.
        pb_progress.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        iv_profileimage = root.findViewById(R.id.iv_profileimage);
        tv_profilename = root.findViewById(R.id.tv_profilename);
        tv_favoritecount = root.findViewById(R.id.tv_favoritecount);
        tv_lastactivity = root.findViewById(R.id.tv_lastactivity);
        tv_location = root.findViewById(R.id.tv_location);
        tv_age = root.findViewById(R.id.tv_age);
        tv_user_weight = root.findViewById(R.id.tv_user_weight);
        tv_user_height = root.findViewById(R.id.tv_user_height);

        et_about = root.findViewById(R.id.et_about);
        bt_save_about = root.findViewById(R.id.bt_save_about);
        bt_save_about.setOnClickListener(this);
        // Stays disabled until getAboutReceiver has filled in the stored text, which enables it.
        bt_save_about.setEnabled(false);

        sw_mapvisible = root.findViewById(R.id.sw_mapvisible);
        // A click comes only from the user; setChecked from the loaded value does not send it.
        sw_mapvisible.setOnClickListener(this);
        // Stays disabled until the stored setting has arrived, so the user cannot toggle a value
        // that was never loaded.
        sw_mapvisible.setEnabled(false);

        root.findViewById(R.id.bt_features).setOnClickListener(this);
        root.findViewById(R.id.bt_imageupload).setOnClickListener(this);
        root.findViewById(R.id.bt_inactivate).setOnClickListener(this);

        // The loading view shows first. showMe, or the failure branch in meReceiver, swaps it for
        // the content.
        rlay_loading.setVisibility(View.VISIBLE);
        llay_content.setVisibility(View.GONE);

        // Logged once per view creation, not on every resume.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("type", "view");
        mFirebaseAnalytics.logEvent("ViewMe", bundle);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receivers are registered before the requests below are started, so the replies to
        // those requests have somewhere to go.
        LocalBroadcastManager.getInstance(context).registerReceiver(meReceiver, new IntentFilter("smapiservice.userme"));
        LocalBroadcastManager.getInstance(context).registerReceiver(getAboutReceiver, new IntentFilter("smapiservice.usergetabout"));
        LocalBroadcastManager.getInstance(context).registerReceiver(setAboutReceiver, new IntentFilter("smapiservice.setabout"));
        LocalBroadcastManager.getInstance(context).registerReceiver(getUserMapPrefReceiver, new IntentFilter("smapiservice.usergetusermappref"));
        LocalBroadcastManager.getInstance(context).registerReceiver(setUserMapPrefReceiver, new IntentFilter("smapiservice.usersetusermappref"));

        // The profile is asked for on every resume: photo, features and the rest may have been
        // changed by the screens this page opens.
        startMeService();
        // The about text and the map setting are requested only until a load succeeds. Later
        // resumes leave et_about as it is, including any edits not yet saved.
        if (!aboutLoaded) {
            startGetAboutService();
        }
        if (!mapPrefLoaded) {
            startGetUserMapPrefService();
        }
    }

    @Override
    public void onPause() {
        // Unregistered while paused, so any reply sent in the meantime is not handled here.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(meReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(getAboutReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(setAboutReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(getUserMapPrefReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(setUserMapPrefReceiver);
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_save_about:
                // Only loaded text can be saved. The button then stays disabled until
                // setAboutReceiver gets the reply.
                if (aboutLoaded) {
                    bt_save_about.setEnabled(false);
                    startSetAboutService(et_about.getText().toString());
                }
                break;
            case R.id.sw_mapvisible:
                // The click has already toggled the switch, so isChecked is the new state. It is
                // sent inverted as user_map_disabled, so turning the switch on sends "0" and
                // turning it off sends "1".
                if (mapPrefLoaded) {
                    sw_mapvisible.setEnabled(false);
                    startSetUserMapPrefService(sw_mapvisible.isChecked() ? "0" : "1");
                }
                break;
            case R.id.bt_features:
                // These screens can change the profile. On return, the user.me request in onResume
                // picks up the changes.
                startActivity(new Intent(getActivity(), FeaturesActivity.class));
                break;
            case R.id.bt_imageupload:
                startActivity(new Intent(getActivity(), ImageUploadActivity.class));
                break;
            case R.id.bt_inactivate:
                startActivity(new Intent(getActivity(), ProfileInactiveActivity.class));
                break;
        }
    }

    /**
     * Error code 1 with extra 500 (the session is not valid) goes back to StartActivity, other
     * refusals and code 2 (no reply) are told in a toast.
     */
    private void handleError(Msg msg) {
        // Error codes other than 1 and 2 show nothing.
        if (msg.getError_code() == 1) {
            if (msg.getIextra() == 500) {
                Intent startActivity = new Intent(context, StartActivity.class);
                startActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(startActivity);
                getActivity().finish();
            } else {
                Toast.makeText(context, getResources().getString(R.string.muvelet_vegrehajtasa_nem_sikerult), Toast.LENGTH_SHORT).show();
            }
        } else if (msg.getError_code() == 2) {
            Toast.makeText(context, getResources().getString(R.string.kommunikacios_hiba), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Logs a Firebase event of type "action" after a successful save, named after the call:
     * SetAbout or SetUserMapPref.
     */
    private void logAction(String event) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("type", "action");
        mFirebaseAnalytics.logEvent(event, bundle);
    }

    /**
     * Shown the way ProfileActivity shows a profile; a missing value reads as "no data".
     */
    private void showMe(MeData meData) {
        // A rounded crop with a 2 dp white border, applied to the bundled placeholder and to the
        // loaded photo alike.
        Transformation transformation = new RoundedTransformationBuilder().borderColor(Color.WHITE).borderWidthDp(2).cornerRadiusDp(100).oval(false).build();
        // An empty photo address loads the bundled account image instead of a remote one.
        if (meData.getUser_photo().equals("")) {
            Picasso.with(context).load(R.drawable.accountcircle).fit().centerCrop().transform(transformation).into(iv_profileimage);
        } else {
            Picasso.with(context).load(meData.getUser_photo()).placeholder(R.drawable.accountcircle).fit().centerCrop().transform(transformation).into(iv_profileimage);
        }

        tv_profilename.setText(meData.getUser_name());
        tv_favoritecount.setText(String.format(Locale.getDefault(), "%d", meData.getFavoritecount()));

        // A last-activity value of 0 shows the "no data" text instead of a date.
        if (meData.getUser_last_activity() == 0) {
            tv_lastactivity.setText(getResources().getString(R.string.nincs_adat));
        } else {
            Calendar cal = Calendar.getInstance(Locale.getDefault());
            // Seconds from the server, milliseconds for Calendar.
            cal.setTimeInMillis(meData.getUser_last_activity() * 1000);
            // Only the date is shown, as year-month-day, in the device's default time zone.
            tv_lastactivity.setText(android.text.format.DateFormat.format("yyyy-MM-dd", cal).toString());
        }

        // The location needs both parts. If either is empty it shows "no data"; otherwise it reads
        // as "country, city".
        if (meData.getUser_country().equals("") || meData.getUser_city().equals("")) {
            tv_location.setText(getResources().getString(R.string.nincs_adat));
        } else {
            tv_location.setText(String.format("%s, %s", meData.getUser_country(), meData.getUser_city()));
        }

        // Age counts as missing at 0 or below, while weight and height count as missing only at
        // exactly 0.
        if (meData.getAge() <= 0) {
            tv_age.setText(getResources().getString(R.string.nincs_adat));
        } else {
            tv_age.setText(String.format(Locale.getDefault(), "%d", meData.getAge()));
        }
        if (meData.getUser_weight() == 0) {
            tv_user_weight.setText(getResources().getString(R.string.nincs_adat));
        } else {
            tv_user_weight.setText(String.format(Locale.getDefault(), "%d kg", meData.getUser_weight()));
        }
        if (meData.getUser_height() == 0) {
            tv_user_height.setText(getResources().getString(R.string.nincs_adat));
        } else {
            tv_user_height.setText(String.format(Locale.getDefault(), "%d cm", meData.getUser_height()));
        }

        // The content is shown only after every field is set, so it never appears half-filled.
        rlay_loading.setVisibility(View.GONE);
        llay_content.setVisibility(View.VISIBLE);
    }

    /*
     *  API services
     */
    private Intent serviceIntent(Class<?> service) {
        Intent intent = new Intent(context, service);
        intent.putExtra("reload", true);
        intent.putExtra("uid", String.valueOf(storage.getInt("profileUserId", 0)));
        intent.putExtra("token", storage.getString("profileToken", ""));
        return intent;
    }

    private void startMeService() {
        context.startService(serviceIntent(Me.class));
    }

    private void startGetAboutService() {
        context.startService(serviceIntent(GetAbout.class));
    }

    private void startSetAboutService(String user_text) {
        Intent setabout = serviceIntent(SetAbout.class);
        // The whole text of et_about is sent as it stands, including when it is empty.
        setabout.putExtra("user_text", user_text);
        context.startService(setabout);
    }

    private void startGetUserMapPrefService() {
        context.startService(serviceIntent(GetUserMapPref.class));
    }

    /**
     * user_map_disabled is "0" or "1", as chosen in onClick from the switch state.
     */
    private void startSetUserMapPrefService(String user_map_disabled) {
        Intent setusermappref = serviceIntent(SetUserMapPref.class);
        setusermappref.putExtra("user_map_disabled", user_map_disabled);
        context.startService(setusermappref);
    }
}
