/*
 * Email and password login screen, built the same way as the password-reset screen: it creates its
 * own CoreRepository, passes it to SinglemapLoginPresenter and calls the presenter from clicks.
 * Tapping login shows the loading panel and posts the real login call to run 2 seconds later on a
 * Handler. That post is cancelled on resume and on stop. The presenter answers through
 * ISinglemapLoginView: it can open registration or password reset with the shared logo animation,
 * go to StartActivity on success, or show one of three error snackbars.
 */
package com.quanodex.sfinder.modules.login.singlemap;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quanodex.sfinder.R;
import com.quanodex.sfinder.core.CoreRepository;
import com.quanodex.sfinder.modules.login.singlemap.presenter.SinglemapLoginPresenter;
import com.quanodex.sfinder.modules.login.singlemap.view.ISinglemapLoginView;
import com.quanodex.sfinder.modules.start.StartActivity;

import dw.service.SinglemapService;
import dw.util.Analytics;
import dw.util.Storage;

public class SinglemapLogin extends AppCompatActivity implements ISinglemapLoginView, View.OnClickListener {

    private LinearLayout llay_loading;
    private LinearLayout llay_content;

    private EditText et_email;
    private EditText et_password;

    private SinglemapLoginPresenter singlemapLoginPresenter;

    /**
     * Created on the first login tap and replaced on each later tap; stays null if login is never
     * tapped, which stopHandler allows for.
     */
    private Handler handler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.singlemap_login_layout);

        // Storage, the Retrofit-created service and analytics are combined into a repository that
        // lives only as long as this activity.
        Storage storage = new Storage(this);
        SinglemapService singlemapService = SinglemapService.RETROFIT.create(SinglemapService.class);
        Analytics analytics = new Analytics(this);
        CoreRepository coreRepository = new CoreRepository(storage, singlemapService, analytics);

        singlemapLoginPresenter = new SinglemapLoginPresenter(coreRepository, this);

        llay_loading = findViewById(R.id.llay_loading);
        llay_content = findViewById(R.id.llay_content);

        et_email = findViewById(R.id.et_email);
        et_password = findViewById(R.id.et_password);

        ProgressBar pb_progress = findViewById(R.id.pb_progress);
        assert pb_progress != null;
        // Tints the loading spinner white; SRC_IN keeps the drawable's alpha and replaces its
        // color.
        pb_progress.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        TextView tv_forgotpass = findViewById(R.id.tv_forgotpass);
        tv_forgotpass.setOnClickListener(this);

        TextView tv_register = findViewById(R.id.tv_register);
        tv_register.setOnClickListener(this);

        Button bt_login = findViewById(R.id.bt_login);
        bt_login.setOnClickListener(this);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Clears any login still waiting from before the pause, then returns from the spinner to
        // the form.
        stopHandler();
        singlemapLoginPresenter.doLoading(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopHandler();
        // The activity ends whenever it is no longer visible, so back navigation from the next
        // screen will not return here.
        finish();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_forgotpass:
                singlemapLoginPresenter.doForgotPass();
                break;
            case R.id.bt_login:
                // The content panel, including this button, is hidden by doLoading(true) below,
                // which keeps the user from scheduling a second login while one is waiting.
                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing the handler first removes anything else still queued on it
                        // before the credentials are sent.
                        stopHandler();
                        // Both fields are read at run time, 2000 ms after the tap, and passed as
                        // plain strings, empty if nothing was typed.
                        singlemapLoginPresenter.doLogin(et_email.getText().toString(), et_password.getText().toString());
                    }
                }, 2000L);

                // Switches to the loading panel at once, before the delayed login runs.
                singlemapLoginPresenter.doLoading(true);
                break;
            case R.id.tv_register:
                singlemapLoginPresenter.doRegister();
                break;
        }
    }

    private void stopHandler() {
        // A null token removes every callback and message queued on this handler.
        if(handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void navigateToRegister() {
        Intent singlemapRegisterActivity = new Intent(this, SinglemapRegister.class);
        // The logo is handed to the registration screen as a shared element using the app-logo
        // transition name.
        ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat
                .makeSceneTransitionAnimation(this,
                        new Pair<View, String>(findViewById(R.id.iv_logo), getString(R.string.transition_name_applogo)));
        ActivityCompat.startActivity(this, singlemapRegisterActivity, activityOptionsCompat.toBundle());
    }

    @Override
    public void navigateToForgotPass() {
        Intent singlemapForgotpassActivity = new Intent(this, SinglemapForgotpass.class);
        ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat
                .makeSceneTransitionAnimation(this,
                        new Pair<View, String>(findViewById(R.id.iv_logo), getString(R.string.transition_name_applogo)));
        ActivityCompat.startActivity(this, singlemapForgotpassActivity, activityOptionsCompat.toBundle());
    }

    @Override
    public void navigateToStart() {
        Intent startActivity = new Intent(this, StartActivity.class);
        // CLEAR_TOP brings back an existing StartActivity in this task and closes anything above
        // it; finish() then closes this screen even if no StartActivity was on the stack.
        startActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(startActivity);
        finish();
    }


    @Override
    public void showLoading(boolean loading) {
        // Loading and content are shown exclusively: one panel is VISIBLE while the other is GONE.
        if (loading) {
            llay_loading.setVisibility(View.VISIBLE);
            llay_content.setVisibility(View.GONE);
        } else {
            llay_loading.setVisibility(View.GONE);
            llay_content.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showError() {
        Snackbar snackbar = Snackbar
                .make(findViewById(android.R.id.content), getString(R.string.muvelet_vegrehajtasa_nem_sikerult), Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.errorcolor));
        snackbar.show();
    }

    @Override
    public void showLoginError() {
        Snackbar snackbar = Snackbar
                .make(findViewById(android.R.id.content), getString(R.string.hibas_email_vagy_jelszo), Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.errorcolor));
        snackbar.show();
    }

    @Override
    public void showNetworkError() {
        Snackbar snackbar = Snackbar
                .make(findViewById(android.R.id.content), getString(R.string.kommunikacios_hiba), Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.errorcolor));
        snackbar.show();
    }
}
