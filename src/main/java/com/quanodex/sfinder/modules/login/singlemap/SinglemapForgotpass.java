/*
 * Password-reset request screen that builds its own CoreRepository from local storage, a Retrofit
 * service and analytics, then hands it to SinglemapForgotpassPresenter. Tapping search first shows
 * the loading panel and posts the actual request on a Handler to run 2 seconds later. onPostResume
 * and onStop both cancel anything still posted, and resuming also switches back to the content
 * panel. The presenter reports back through the navigation and snackbar methods of
 * ISinglemapForgotpassView. The activity finishes itself whenever it stops, so it does not remain
 * on the back stack.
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
import com.quanodex.sfinder.modules.login.singlemap.presenter.SinglemapForgotpassPresenter;
import com.quanodex.sfinder.modules.login.singlemap.view.ISinglemapForgotpassView;

import dw.service.SinglemapService;
import dw.util.Analytics;
import dw.util.Storage;

import java.util.Locale;

public class SinglemapForgotpass extends AppCompatActivity implements ISinglemapForgotpassView, View.OnClickListener {
    private LinearLayout llay_loading;
    private LinearLayout llay_content;

    private SinglemapForgotpassPresenter singlemapForgotpassPresenter;
    private EditText et_email;

    /**
     * Null until the first search tap; each tap replaces it with a new Handler bound to the main
     * thread's looper.
     */
    private Handler handler;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.singlemap_forgotpass_layout);

        // Every screen builds its own repository and service instances instead of sharing one, so
        // state is shared only through what Storage persists.
        Storage storage = new Storage(this);
        SinglemapService singlemapService = SinglemapService.RETROFIT.create(SinglemapService.class);
        Analytics analytics = new Analytics(this);
        CoreRepository coreRepository = new CoreRepository(storage, singlemapService, analytics);

        singlemapForgotpassPresenter = new SinglemapForgotpassPresenter(coreRepository, this);

        llay_loading = findViewById(R.id.llay_loading);
        llay_content = findViewById(R.id.llay_content);

        et_email = findViewById(R.id.et_email);

        ProgressBar pb_progress = findViewById(R.id.pb_progress);
        assert pb_progress != null;
        // SRC_IN recolors the spinner's indeterminate drawable to solid white while keeping its
        // shape.
        pb_progress.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        TextView tv_login = findViewById(R.id.tv_login);
        tv_login.setOnClickListener(this);

        TextView tv_register = findViewById(R.id.tv_register);
        tv_register.setOnClickListener(this);

        Button bt_search = findViewById(R.id.bt_search);
        bt_search.setOnClickListener(this);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Cancelling pending posts before resetting loading means a request scheduled before the
        // screen was left cannot fire after returning, and the user sees the form again rather
        // than a stuck spinner.
        stopHandler();
        singlemapForgotpassPresenter.doLoading(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopHandler();
        // Finishing on every stop also closes the screen when another app covers it or when one of
        // the navigate methods opens the next screen.
        finish();
    }

    private void stopHandler() {
        // A null token makes removeCallbacksAndMessages drop every pending runnable and message on
        // this handler, not just the search request.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_login:
                singlemapForgotpassPresenter.doLogin();
                break;
            case R.id.bt_search:
                // A second tap is not expected while waiting, because doLoading(true) hides the
                // content panel that holds this button.
                handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The email text is read when the runnable runs, 2000 ms after the tap,
                        // not at the moment of the tap; the language is the default locale's code,
                        // for example "en".
                        stopHandler();
                        singlemapForgotpassPresenter.doForgotPass(et_email.getText().toString(), Locale.getDefault().getLanguage());
                    }
                }, 2000L);

                // Runs immediately, so the loading panel shows for the whole 2-second delay before
                // the request starts.
                singlemapForgotpassPresenter.doLoading(true);
                break;
            case R.id.tv_register:
                singlemapForgotpassPresenter.doRegister();
                break;
        }
    }

    @Override
    public void navigateToLogin() {
        // Each navigation shares the logo with the next screen under the same transition name;
        // with onStop finishing this activity, the user cannot come back to it with the back
        // button.
        Intent singlemapLoginActivity = new Intent(this, SinglemapLogin.class);
        ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat
                .makeSceneTransitionAnimation(this,
                        new Pair<View, String>(findViewById(R.id.iv_logo), getString(R.string.transition_name_applogo)));
        ActivityCompat.startActivity(this, singlemapLoginActivity, activityOptionsCompat.toBundle());
    }

    @Override
    public void navigateToRegister() {
        Intent singlemapRegisterActivity = new Intent(this, SinglemapRegister.class);
        ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat
                .makeSceneTransitionAnimation(this,
                        new Pair<View, String>(findViewById(R.id.iv_logo), getString(R.string.transition_name_applogo)));
        ActivityCompat.startActivity(this, singlemapRegisterActivity, activityOptionsCompat.toBundle());
    }

    @Override
    public void navigateToFinish(String email) {
        Intent singlemapForgotpassFinishActivity = new Intent(this, SinglemapForgotpassFinish.class);
        // The entered email travels to the finish screen as the "email" extra.
        singlemapForgotpassFinishActivity.putExtra("email", email);
        ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat
                .makeSceneTransitionAnimation(this,
                        new Pair<View, String>(findViewById(R.id.iv_logo), getString(R.string.transition_name_applogo)));
        ActivityCompat.startActivity(this, singlemapForgotpassFinishActivity, activityOptionsCompat.toBundle());
    }

    @Override
    public void showLoading(boolean loading) {
        // The two panels are always toggled opposite to each other, so exactly one of loading or
        // content is visible.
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
    public void showForgotpassError() {
        Snackbar snackbar = Snackbar
                .make(findViewById(android.R.id.content), getString(R.string.emailcim_nem_talalhato), Snackbar.LENGTH_SHORT);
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
