/*
 * Shows and edits the birthdate, gender, weight and height of the user identified by the stored
 * profile id and token. The data is loaded through the GetFeatures service and saved through the
 * SetFeatures service. Replies come back as local broadcasts, which the two receivers handle only
 * while registered, between onPostResume and onPause. A successful load fills the form and reveals
 * the save menu item; a successful save stores the gender locally and closes the screen. The
 * birthdate string and the server's current year are shared by the load handler, the nested date
 * picker and the save request, and manageBirthdate is the one place that sets birthdate.
 */
package com.quanodex.sfinder.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.quanodex.sfinder.R;
import com.quanodex.sfinder.modules.start.StartActivity;

import dw.msg.MsgResponse;
import dw.user.GetFeatures;
import dw.user.SetFeatures;
import dw.user.model.GetFeaturesResponse;
import dw.util.Storage;

import java.util.Calendar;
import java.util.Locale;

public class FeaturesActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener, View.OnClickListener {

    /**
     * Application context, used for Storage, the local broadcast manager and starting the
     * services.
     */
    private Context context;
    private Storage storage;

    /**
     * Year-month-day string with a one-based month, set only by manageBirthdate; it is null until
     * the first load or pick, and a save sent before then carries a null birthdate extra.
     */
    private String birthdate;
    /**
     * Gender code sent by the last save request; startSetFeaturesService writes it and
     * SetfeaturesReceiver reads it back to store it.
     */
    private int gender;

    /**
     * Gates the save menu item: onPrepareOptionsMenu clears the menu while this is false, and only
     * a load reply with error code 0 sets it.
     */
    private boolean showMenu = false;
    private RelativeLayout rlay_loading;
    private LinearLayout llay_content;

    private TextView tv_user_birthdate;

    private RadioButton rb_female;
    private RadioButton rb_male;
    private RadioButton rb_na;

    private EditText et_user_weight;
    private EditText et_user_height;

    /**
     * Builds the toolbar and form, then requests the stored features at once; GetfeaturesReceiver
     * later swaps the loading layout for the content.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getApplicationContext();
        storage = new Storage(context);

        setContentView(R.layout.features_layout);

        // The bold asset font is applied only to the custom title view; the toolbar's own title is
        // blanked so that the logo and this view are shown.
        Typeface tf_klavika = Typeface.createFromAsset(getAssets(), "fonts/Klavika-Bold.ttf");

        TextView tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        assert tv_toolbar_title != null;
        tv_toolbar_title.setTypeface(tf_klavika);

        Toolbar toolbar = findViewById(R.id.tb_toolbar);
        assert toolbar != null;
        toolbar.setTitle("");
        toolbar.setLogo(R.drawable.toolbar_logo);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ProgressBar pb_progress = findViewById(R.id.pb_progress);
        assert pb_progress != null;
        // SRC_IN keeps the spinner drawable's alpha and replaces its colour with white.
        pb_progress.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        Button bt_datepicker = findViewById(R.id.bt_datepicker);
        assert bt_datepicker != null;
        bt_datepicker.setOnClickListener(this);

        rlay_loading = findViewById(R.id.rlay_loading);
        llay_content = findViewById(R.id.llay_content);

        tv_user_birthdate = findViewById(R.id.tv_user_birthdate);

        rb_female = findViewById(R.id.rb_female);
        rb_male = findViewById(R.id.rb_male);
        rb_na = findViewById(R.id.rb_na);

        et_user_weight = findViewById(R.id.et_user_weight);
        et_user_height = findViewById(R.id.et_user_height);

        startGetFeaturesService();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // The action strings must match the actions the services broadcast on; a reply sent while
        // the activity is paused reaches neither receiver.
        LocalBroadcastManager.getInstance(context).registerReceiver(GetfeaturesReceiver, new IntentFilter("smapiservice.usergetfeatures"));
        LocalBroadcastManager.getInstance(context).registerReceiver(SetfeaturesReceiver, new IntentFilter("smapiservice.setfeatures"));
    }

    @Override
    protected void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(context).unregisterReceiver(GetfeaturesReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(SetfeaturesReceiver);
    }

    /**
     * Handles the load reply carried as the serializable "response" extra. Error code 0 fills the
     * form; code 1 with extra 500 sends the user to StartActivity; other code 1 replies toast and
     * close; code 2 only toasts.
     */
    private final BroadcastReceiver GetfeaturesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A NullPointerException, such as one from a missing response extra or message, is
            // caught here and skips the rest of the handling.
            try {
                GetFeaturesResponse getFeaturesResponse = (GetFeaturesResponse) intent.getSerializableExtra("response");

                // The content replaces the loading layout for every decoded reply, error replies
                // included.
                rlay_loading.setVisibility(View.GONE);
                llay_content.setVisibility(View.VISIBLE);

                if (getFeaturesResponse.getMsg().getError_code() == 0) {
                    showMenu = true;
                    // Rebuilds the options menu so that, with showMenu now true, the save item is
                    // no longer cleared.
                    invalidateOptionsMenu();

                    // Kept in the field because the picker and onDateSet need it later.
                    currentyear = getFeaturesResponse.getUserFeatures().getCurrentyear();
                    // With fromcalendar false, the server's month is taken as already one-based.
                    manageBirthdate(getFeaturesResponse.getUserFeatures().getUser_birthdate(), currentyear, false);

                    // Codes 2, 1 and 0 map to not-applicable, female and male, the reverse of
                    // startSetFeaturesService; any other value leaves all three buttons unchecked,
                    // and a save then sends 2.
                    if (getFeaturesResponse.getUserFeatures().getUser_gender() == 2) {
                        rb_na.setChecked(true);
                    } else if (getFeaturesResponse.getUserFeatures().getUser_gender() == 1) {
                        rb_female.setChecked(true);
                    } else if (getFeaturesResponse.getUserFeatures().getUser_gender() == 0) {
                        rb_male.setChecked(true);
                    }

                    // A stored 0 is shown as an empty field, which mirrors the save side sending
                    // an empty field as "0".
                    if (getFeaturesResponse.getUserFeatures().getUser_weight() == 0) {
                        et_user_weight.setText("");
                    } else {
                        et_user_weight.setText(String.format(Locale.getDefault(), "%d", getFeaturesResponse.getUserFeatures().getUser_weight()));
                    }

                    if (getFeaturesResponse.getUserFeatures().getUser_height() == 0) {
                        et_user_height.setText("");
                    } else {
                        et_user_height.setText(String.format(Locale.getDefault(), "%d", getFeaturesResponse.getUserFeatures().getUser_height()));
                    }
                } else if (getFeaturesResponse.getMsg().getError_code() == 1 && getFeaturesResponse.getMsg().getIextra() != 500) {
                    // Failure without extra 500: the toast is shown and the screen closes with
                    // nothing changed.
                    Toast.makeText(context, getResources().getString(R.string.muvelet_vegrehajtasa_nem_sikerult), Toast.LENGTH_SHORT).show();

                    finish();
                } else if (getFeaturesResponse.getMsg().getError_code() == 1 && getFeaturesResponse.getMsg().getIextra() == 500) {
                    // NEW_TASK together with CLEAR_TASK empties the current task, so pressing back
                    // does not return to this screen.
                    Intent start = new Intent(context, StartActivity.class);
                    start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(start);

                    finish();
                } else if (getFeaturesResponse.getMsg().getError_code() == 2) {
                    // Communication error: the screen stays open, and the save item stays hidden
                    // unless an earlier load succeeded.
                    Toast.makeText(context, getResources().getString(R.string.kommunikacios_hiba), Toast.LENGTH_SHORT).show();
                }
            } catch (NullPointerException e) {}
        }
    };

    /**
     * Handles the save reply with the same branching as the load reply, except that success logs a
     * "SetFeatures" analytics event, stores the gender and closes the screen. Code 2 leaves the
     * form open so the save can be retried.
     */
    private final BroadcastReceiver SetfeaturesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                MsgResponse msgResponse = (MsgResponse) intent.getSerializableExtra("response");

                if (msgResponse.getMsg().getError_code() == 0) {
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                    Bundle analyticsBundle = new Bundle();
                    analyticsBundle.putString("type", "action");
                    mFirebaseAnalytics.logEvent("SetFeatures", analyticsBundle);

                    // gender holds the value computed by the startSetFeaturesService call that led
                    // to this reply, so that call must have run first in this activity instance.
                    storage.setInt("gender", gender);

                    finish();
                } else if (msgResponse.getMsg().getError_code() == 1 && msgResponse.getMsg().getIextra() != 500) {
                    Toast.makeText(context, getResources().getString(R.string.muvelet_vegrehajtasa_nem_sikerult), Toast.LENGTH_SHORT).show();

                    finish();
                } else if (msgResponse.getMsg().getError_code() == 1 && msgResponse.getMsg().getIextra() == 500) {
                    Intent start = new Intent(context, StartActivity.class);
                    start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(start);

                    finish();
                } else if (msgResponse.getMsg().getError_code() == 2) {
                    Toast.makeText(context, getResources().getString(R.string.kommunikacios_hiba), Toast.LENGTH_SHORT).show();
                }
            } catch (NullPointerException e) {}
        }
    };

    /**
     * The save menu is inflated on every call; onPrepareOptionsMenu then decides whether it stays.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clearing removes the save item until invalidateOptionsMenu rebuilds the menu after a
        // successful load.
        if (!showMenu) {
            menu.clear();
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();

                return true;
            case R.id.ac_save:
                // Sends the current form values; the reply arrives in SetfeaturesReceiver.
                startSetFeaturesService();

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_datepicker:
                // Before a load, birthdate may be null and currentyear 0, and the fragment then
                // opens on today.
                DialogFragment picker = new DatePickerFragment();
                Bundle bundle = new Bundle();
                bundle.putString("birthdate", birthdate);
                bundle.putInt("currentyear", currentyear);
                picker.setArguments(bundle);
                picker.show(getSupportFragmentManager(), "datePicker");

                break;
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based and manageBirthdate corrects it: picking 15 March 1990 formats
        // "1990-02-15", which becomes "1990-03-15".
        manageBirthdate(String.format(Locale.getDefault(), "%04d-%02d-%02d", year, monthOfYear, dayOfMonth), currentyear, true);
    }

    /**
     * Uses the stored user id (0 if none) and token (empty if none); reload is set to true on
     * every call.
     */
    private void startGetFeaturesService() {
        Intent intentGetfeatures = new Intent(context, GetFeatures.class);
        intentGetfeatures.putExtra("reload", true);
        intentGetfeatures.putExtra("uid", String.valueOf(storage.getInt("profileUserId", 0)));
        intentGetfeatures.putExtra("token", storage.getString("profileToken", ""));
        context.startService(intentGetfeatures);
    }

    private void startSetFeaturesService() {
        Intent intentSetfeatures = new Intent(context, SetFeatures.class);
        intentSetfeatures.putExtra("reload", true);
        intentSetfeatures.putExtra("uid", String.valueOf(storage.getInt("profileUserId", 0)));
        intentSetfeatures.putExtra("token", storage.getString("profileToken", ""));
        intentSetfeatures.putExtra("user_birthdate", birthdate);

        // 2 stays when neither female nor male is checked, which covers the not-applicable button
        // and the case where no button is checked.
        gender = 2;
        if (rb_female.isChecked()) {
            gender = 1;
        } else if (rb_male.isChecked()) {
            gender = 0;
        }

        intentSetfeatures.putExtra("user_gender", Integer.toString(gender));
        // An empty weight or height is sent as "0"; any other text is sent as typed.
        intentSetfeatures.putExtra("user_weight", (et_user_weight.getText().toString().equals("") ? "0" : et_user_weight.getText().toString()));
        intentSetfeatures.putExtra("user_height", (et_user_height.getText().toString().equals("") ? "0" : et_user_height.getText().toString()));
        context.startService(intentSetfeatures);
    }

    /**
     * Server-supplied current year from the last successful load, 0 until then; a birthdate is
     * accepted only if its year is earlier than this.
     */
    private int currentyear;
    /**
     * Expects birthdate as year, month and day separated by hyphens, and re-pads it to 4-2-2
     * digits. A year of 0, or one not earlier than currentyear, shows the no-data text instead,
     * and birthdate then keeps the raw input unchanged, except that a picked date gets its
     * one-based month.
     */
    private void manageBirthdate(String user_birthdate, int currentyear, boolean fromcalendar) {
        // birthdate takes the raw input first, so that value is kept when the date is rejected and
        // did not come from the picker.
        birthdate = user_birthdate;

        // Needs at least three hyphen-separated integers; fewer parts or non-numeric text throw
        // ArrayIndexOutOfBoundsException or NumberFormatException, which the receivers'
        // NullPointerException catch does not cover.
        String[] birthdate_item = birthdate.split("-");
        int year = Integer.parseInt(birthdate_item[0]);
        int yeardiff = currentyear - year;
        int month = Integer.parseInt(birthdate_item[1]);
        // the date picker delivers zero-based months
        if (fromcalendar) {
            month += 1;
        }
        int day = Integer.parseInt(birthdate_item[2]);

        // With currentyear 2020, "1990-3-5" gives a yeardiff of 30 and shows "1990-03-05", while
        // "2020-01-01" gives 0 and shows the no-data text. The year != 0 test is needed because
        // year 0 would otherwise give a yeardiff of 2020.
        if (yeardiff > 0 && year != 0) {
            birthdate = String.format(Locale.getDefault(), "%04d-%02d-%02d", year, month, day);
            tv_user_birthdate.setText(birthdate);
        } else {
            tv_user_birthdate.setText(getResources().getString(R.string.nincs_adat));
            if (fromcalendar) {
                birthdate = String.format(Locale.getDefault(), "%04d-%02d-%02d", year, month, day);
            }
        }
    }

    /**
     * Dialog fragment that opens on the stored birthdate when its year passes the same test,
     * otherwise on today, and reports the chosen date to the activity it is attached to.
     */
    public static class DatePickerFragment extends DialogFragment {

        private DatePickerDialog.OnDateSetListener listener;

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int year;
            int month;
            int day;

            // With no birthdate loaded yet, year 0 opens the picker on today.
            String[] birthdate_item = {"0"};

            // The arguments come from the activity's onClick; a null birthdate keeps the {"0"}
            // default.
            String argumentdata = getArguments().getString("birthdate");
            if (argumentdata != null) {
                birthdate_item = argumentdata.split("-");
            }

            year = Integer.parseInt(birthdate_item[0]);
            int yeardiff = getArguments().getInt("currentyear") - year;

            // The stored month is one-based, so "1990-03-15" opens on month index 2, as
            // DatePickerDialog expects.
            if (yeardiff > 0 && year != 0) {
                month = Integer.parseInt(birthdate_item[1]) - 1;
                day = Integer.parseInt(birthdate_item[2]);
            } else {
                final Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
            }

            // listener was set in onAttach, which runs before the dialog is created, so the chosen
            // date goes to the host activity's onDateSet.
            return new DatePickerDialog(getActivity(), android.R.style.Theme_Holo_Dialog_MinWidth, listener, year, month, day) {
                @Override
                protected void onCreate(Bundle savedInstanceState) {
                    super.onCreate(savedInstanceState);

                    if (getWindow() != null) {
                        // A transparent window background means only the Holo dialog's own content
                        // is drawn.
                        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }
                }
            };
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);

            // The host activity must implement OnDateSetListener, or this cast throws
            // ClassCastException; FeaturesActivity does.
            listener = (DatePickerDialog.OnDateSetListener) context;
        }

        @Override
        public void onDetach() {
            super.onDetach();

            // Cleared on detach so the fragment holds no reference to the activity.
            listener = null;
        }
    }
}
