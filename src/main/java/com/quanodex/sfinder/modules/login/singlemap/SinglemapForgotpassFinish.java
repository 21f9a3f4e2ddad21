package com.quanodex.sfinder.modules.login.singlemap;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.quanodex.sfinder.R;

/**
 * Shown after a successful password reset request: tells that the mail went to the address in the
 * "email" extra, and leads back to the login screen.
 */
public class SinglemapForgotpassFinish extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.singlemap_forgotpass_finish_layout);

        String email = getIntent().getStringExtra("email");
        TextView tv_email_sent = findViewById(R.id.tv_email_sent);
        tv_email_sent.setText(String.format(getResources().getString(R.string.jelszo_level_elkuldve), email == null ? "" : email));

        TextView tv_login = findViewById(R.id.tv_login);
        tv_login.setOnClickListener(this);
    }

    /**
     * Like the other login screens, this one leaves the back stack once another screen covers it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_login) {
            navigateToLogin();
        }
    }

    private void navigateToLogin() {
        Intent singlemapLoginActivity = new Intent(this, SinglemapLogin.class);
        ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat
                .makeSceneTransitionAnimation(this,
                        new Pair<View, String>(findViewById(R.id.iv_logo), getString(R.string.transition_name_applogo)));
        ActivityCompat.startActivity(this, singlemapLoginActivity, activityOptionsCompat.toBundle());
    }
}
