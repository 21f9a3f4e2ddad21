package com.quanodex.sfinder.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quanodex.sfinder.R;
import com.quanodex.sfinder.modules.list.UserListActivity;

/**
 * UserListActivity sends the user here when the location permission was denied: the user list needs
 * the location. The button goes back to UserListActivity, which asks for the permission again.
 */
public class MissingPermissionActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());

        Typeface tf_klavika = Typeface.createFromAsset(getAssets(), "fonts/Klavika-Bold.ttf");
        TextView tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        tv_toolbar_title.setTypeface(tf_klavika);

        Toolbar tb_toolbar = findViewById(R.id.tb_toolbar);
        tb_toolbar.setTitle("");
        tb_toolbar.setLogo(R.drawable.toolbar_logo);
        setSupportActionBar(tb_toolbar);

        Button bt_retry = findViewById(R.id.bt_retry);
        bt_retry.setOnClickListener(this);
    }

    /** The layout that says what is missing; MissingLocationActivity gives its own. */
    protected int getLayout() {
        return R.layout.missing_permission_layout;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.bt_retry) {
            // UserListActivity finished itself before opening this screen, so a new one is started
            // and this screen leaves the back stack.
            Intent userlistactivity = new Intent(this, UserListActivity.class);
            startActivity(userlistactivity);
            finish();
        }
    }
}
