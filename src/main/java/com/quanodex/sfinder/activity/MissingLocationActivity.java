package com.quanodex.sfinder.activity;

import com.quanodex.sfinder.R;

/**
 * UserListActivity sends the user here when the location-settings dialog was declined: the user
 * list needs the location turned on. The button goes back to UserListActivity, which checks the
 * settings again.
 */
public class MissingLocationActivity extends MissingPermissionActivity {

    @Override
    protected int getLayout() {
        return R.layout.missing_location_layout;
    }
}
