package com.quanodex.sfinder.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.quanodex.sfinder.R;
import com.quanodex.sfinder.modules.start.StartActivity;

import dw.msg.MsgResponse;
import dw.user.Inactivate;
import dw.util.Storage;

/**
 * Shows the inactivation info text. Its save menu item asks the server, through the USERINACTIVATE
 * service, to inactivate the current profile.
 */
public class ProfileInactiveActivity extends AppCompatActivity {
    private Context context;
    private Storage storage;

    private final BroadcastReceiver InactivateReceiver = new BroadcastReceiver() { // Receive the USERINACTIVATE service response
        @Override
        public void onReceive(Context context, Intent intent) {
            MsgResponse msgResponse;

            try {
                msgResponse = (MsgResponse) intent.getSerializableExtra("response"); // Hold the response data in the container class

                if (msgResponse.getMsg().getError_code() == 0) { // If the inactivation succeeded, we delete the profile data and reopen the start activity
                    // If error code is 0 (which means success), a firebase analytics event is triggered and clear the storage
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                    Bundle params = new Bundle();
                    params.putString("type", "action");
                    mFirebaseAnalytics.logEvent("SetInactive", params);
                    // Profile data is cleared before StartActivity opens, so the new task starts
                    // without the stored id and token.
                    storage.clearProfileData(); // Clears the profile data from the storage

                    Intent i = new Intent(context, StartActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK); // Clears the activities from memory, so at the next start, it will be empty
                    startActivity(i);
                    finish(); // Finishes the current activity
                } else if (msgResponse.getMsg().getError_code() == 1) { // If the operation is impossible to execute
                    // Unlike the chat screens, error code 1 always ends this screen: a toast and
                    // finish for other extras, or the start screen for 500.
                    if (msgResponse.getMsg().getIextra() != 500) { // If the extra value differs from 500, the user is told that the operation failed
                        Toast.makeText(context, getResources().getString(R.string.muvelet_vegrehajtasa_nem_sikerult), Toast.LENGTH_SHORT).show();
                        finish(); // Finishes the current activity
                    } else { // If the extra value is 500, the start screen is opened again
                        Intent i = new Intent(context, StartActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK); // Clears the activities from memory, so at the next start, it will be empty
                        startActivity(i);
                        finish(); // Finishes the current activity
                    }
                } else if (msgResponse.getMsg().getError_code() == 2) { // If there is a communication error
                    // Code 2 only toasts and keeps the screen open. The save item can send the
                    // request again.
                    Toast.makeText(context, getResources().getString(R.string.kommunikacios_hiba), Toast.LENGTH_SHORT).show();
                }
            } catch (NullPointerException e) {
                // If msgResponse remains empty, code will jump here
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getApplicationContext();
        storage = new Storage(context);
        setContentView(R.layout.inactive_layout); // Set the layout for this activity

        Toolbar toolbar = findViewById(R.id.tb_toolbar); // Initialise the toolbar
        assert toolbar != null;
        toolbar.setTitle(""); // Set the title of the toolbar (empty, because we draw the title in the layout - just to not see the text in the device's navigation bar)
        toolbar.setLogo(R.drawable.toolbar_logo); // Set the logo as a resource from the drawable folder
        setSupportActionBar(toolbar); // Now we initialised a new action bar for this activity
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true); // Enable the button that we drew in the layout
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // Set the icon of that button (up arrow)

        TextView tv_inactiveinfo = findViewById(R.id.tv_inactiveinfo); // Take the text view from the layout and then set the html data on it
        assert tv_inactiveinfo != null;
        // The two-argument fromHtml overload exists only from API 24 (N). Older versions need the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv_inactiveinfo.setText(Html.fromHtml(getString(R.string.inaktivalas_info), Html.FROM_HTML_MODE_LEGACY));
        } else {
            tv_inactiveinfo.setText(Html.fromHtml(getString(R.string.inaktivalas_info)));
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The receiver is live only while resumed. If the response arrives after onPause, the
        // outcome is never shown and storage is not cleared.
        LocalBroadcastManager.getInstance(context).registerReceiver(InactivateReceiver, new IntentFilter("smapiservice.userinactivate")); // Register the USERINACTIVATE service broadcaster
    }

    @Override
    protected void onPause() {
        super.onPause(); // When leaving the activity we call super onpause automatically
        LocalBroadcastManager.getInstance(context).unregisterReceiver(InactivateReceiver); // Unregister the USERINACTIVATE service broadcaster
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed(); // Click effect on our toolbar back button
                break;
            // Each tap sends a new request. Nothing blocks repeated taps while one is still
            // pending.
            case R.id.ac_save: // When someone clicks the inactivate button, the startInactivateService() method is called
                startInactivateService();
                break;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }

    private void startInactivateService() {
        // Start USERINACTIVATE service passing the parameters that are needed (eg. uid, token etc.)
        Intent intentInactivate = new Intent(context, Inactivate.class);
        intentInactivate.putExtra("reload", true);
        // If no user id is stored, the default 0 is sent as the string "0".
        intentInactivate.putExtra("uid", String.valueOf(storage.getInt("profileUserId", 0)));
        intentInactivate.putExtra("token", storage.getString("profileToken", ""));
        context.startService(intentInactivate); // USERINACTIVATE request is sent to the server
    }
}
