/*
 * Hosts the main tabs as fragments in one content container, picking the first tab from the "open"
 * string extra and switching tabs on toolbar menu selections. actualScreen holds the menu id of
 * the fragment on screen, so reselecting the current item does nothing, while the users item opens
 * the user list activity and finishes this one. Leaving with the back key takes two presses within
 * two seconds, and the first press only shows a toast. When the extra is missing or matches no
 * branch, no fragment is opened and the container stays empty until a menu choice.
 */
package com.quanodex.sfinder.modules.router;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.quanodex.sfinder.R;
import com.quanodex.sfinder.fragment.ChatRoomsFragment;
import com.quanodex.sfinder.fragment.MeFragment;
import com.quanodex.sfinder.fragment.NotificationFragment;
import com.quanodex.sfinder.fragment.UserMapFragment;
import com.quanodex.sfinder.modules.list.UserListActivity;
import com.quanodex.sfinder.modules.newusers.NewUsersFragment;

public class RouterActivity extends AppCompatActivity {

    /**
     * The application context, not the activity, is used to build the user list intent.
     */
    private Context context;
    private Fragment fragment;
    /**
     * Menu item id of the fragment on screen; 0 before any fragment is opened.
     */
    private int actualScreen;
    /**
     * Set by the first back press and reset by a delayed runnable two seconds later.
     */
    private Boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getApplicationContext();

        setContentView(R.layout.main_layout);

        // The bold font from assets is loaded on each onCreate and applied to the custom toolbar
        // title.
        Typeface tf_klavika = Typeface.createFromAsset(getAssets(), "fonts/Klavika-Bold.ttf");
        TextView tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        assert tv_toolbar_title != null;
        tv_toolbar_title.setTypeface(tf_klavika);

        Toolbar tb_toolbar = findViewById(R.id.tb_toolbar);
        assert tb_toolbar != null;
        // An empty title hides the default activity label, so only the logo and the custom title
        // view show.
        tb_toolbar.setTitle("");
        tb_toolbar.setLogo(R.drawable.toolbar_logo);
        setSupportActionBar(tb_toolbar);

        // Each branch maps one "open" value to its menu id and fragment; for example "chatrooms"
        // sets actualScreen to ac_chatrooms and opens ChatRoomsFragment. The null checks keep
        // equals from being called on a missing extra.
        if (getIntent().getStringExtra("open") != null && getIntent().getStringExtra("open").equals("map")) {

            actualScreen = R.id.ac_map;
            fragment = new UserMapFragment();
            openFragment(fragment);

        } else if (getIntent().getStringExtra("open") != null && getIntent().getStringExtra("open").equals("chatrooms")) {

            actualScreen = R.id.ac_chatrooms;
            fragment = new ChatRoomsFragment();
            openFragment(fragment);

        } else if (getIntent().getStringExtra("open") != null && getIntent().getStringExtra("open").equals("notifications")) {

            actualScreen = R.id.ac_notifications;
            fragment = new NotificationFragment();
            openFragment(fragment);

        } else if (getIntent().getStringExtra("open") != null && getIntent().getStringExtra("open").equals("newusers")) {

            actualScreen = R.id.ac_newusers;
            fragment = new NewUsersFragment();
            openFragment(fragment);

        } else if (getIntent().getStringExtra("open") != null && getIntent().getStringExtra("open").equals("settings")) {

            actualScreen = R.id.ac_settings;
            fragment = new MeFragment();
            openFragment(fragment);

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Every handled id returns true to consume the click; any other id falls through to the
        // superclass.
        switch (menuItem.getItemId()) {
            case R.id.ac_users:
                Intent userlistactivity = new Intent(context, UserListActivity.class);
                startActivity(userlistactivity);
                // Finishing here removes this activity, so back from the user list does not return
                // to it.
                finish();
                return true;
            case R.id.ac_map:
                // The guard avoids building and replacing a new map fragment when the map is
                // already on screen; each tab below follows the same pattern.
                if (actualScreen != R.id.ac_map) {
                    actualScreen = R.id.ac_map;
                    fragment = new UserMapFragment();
                    openFragment(fragment);
                }
                return true;
            case R.id.ac_chatrooms:
                if (actualScreen != R.id.ac_chatrooms) {
                    actualScreen = R.id.ac_chatrooms;
                    fragment = new ChatRoomsFragment();
                    openFragment(fragment);
                }
                return true;
            case R.id.ac_notifications:
                if (actualScreen != R.id.ac_notifications) {
                    actualScreen = R.id.ac_notifications;
                    fragment = new NotificationFragment();
                    openFragment(fragment);
                }
                return true;
            case R.id.ac_newusers:
                if (actualScreen != R.id.ac_newusers) {
                    actualScreen = R.id.ac_newusers;
                    fragment = new NewUsersFragment();
                    openFragment(fragment);
                }
                return true;
            case R.id.ac_settings:
                if (actualScreen != R.id.ac_settings) {
                    actualScreen = R.id.ac_settings;
                    fragment = new MeFragment();
                    openFragment(fragment);
                }
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    private void openFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // replace swaps out whatever fragment is in rlay_content for the new one; the transaction
        // is not added to the back stack, so back never steps between tabs.
        fragmentManager.beginTransaction().replace(R.id.rlay_content, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        // A second press inside the window goes to the default back handling, which finishes the
        // activity.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {
            doubleBackToExitPressedOnce = true;
            Toast.makeText(this, getResources().getString(R.string.duplavissza), Toast.LENGTH_SHORT).show();

            // After 2000 ms the flag clears, so a press 2.5 seconds after the first counts as a
            // new first press and shows the toast again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }
}
