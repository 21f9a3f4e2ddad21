/*
 * Entry screen that offers Facebook login or the app's own login and reports an error passed in by
 * whoever launched it. Button clicks go to LoginPresenter, which calls back the navigation methods
 * here. An int errorType extra from the launching Intent is handed to the presenter's doError,
 * which shows the matching snackbar. On Lollipop and later the message waits until the
 * shared-element enter transition ends; on older devices it is shown straight from onCreate.
 */
package com.quanodex.sfinder.modules.login.gateway;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.text.method.LinkMovementMethod;
import android.transition.Transition;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quanodex.sfinder.R;
import com.quanodex.sfinder.modules.login.facebook.Facebook;
import com.quanodex.sfinder.modules.login.gateway.presenter.LoginPresenter;
import com.quanodex.sfinder.modules.login.gateway.view.ILoginView;
import com.quanodex.sfinder.modules.login.singlemap.SinglemapLogin;

import dw.util.Config;

public class LoginActivity extends Activity implements ILoginView, View.OnClickListener {

    private LoginPresenter loginPresenter;
    /**
     * Kept as a field so the transition listener can pass it to the presenter after onCreate has
     * returned.
     */
    private int errorType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);

        loginPresenter = new LoginPresenter(this);


        // The typeface is loaded from assets on every onCreate and applied only to the app-name
        // title.
        Typeface tf_klavika = Typeface.createFromAsset(getAssets(), "fonts/Klavika-Bold.ttf");

        TextView tv_appname = findViewById(R.id.tv_singlemap);
        tv_appname.setTypeface(tf_klavika);


        ImageButton ibt_facebooklogin = findViewById(R.id.ibt_facebooklogin);
        ibt_facebooklogin.setOnClickListener(this);

        ImageButton ibt_singlemap = findViewById(R.id.ibt_singlemaplogin);
        ibt_singlemap.setOnClickListener(this);


        TextView tv_footer_eula = findViewById(R.id.tv_footer_eula);
        // LinkMovementMethod makes links inside the EULA footer text clickable.
        tv_footer_eula.setMovementMethod(LinkMovementMethod.getInstance());

        // Defaults to NO_ERROR when the extra is absent; doError reacts only to NETWORK_ERROR and
        // EXECUTION_ERROR, so the default shows nothing.
        errorType = getIntent().getIntExtra("errorType", Config.NO_ERROR);

        // Only this branch defers the error; on Lollipop the error is shown only from
        // onTransitionEnd.
        if (Config.isLollipop()) lollipopOnCreate();
        else loginPresenter.doError(errorType);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibt_singlemaplogin:
                loginPresenter.doSinglemapLogin();
                break;
            case R.id.ibt_facebooklogin:
                loginPresenter.doFacebook();
                break;
        }
    }

    @TargetApi(value = 21)
    private void lollipopOnCreate() {
        // The listener is attached to the window's shared-element enter transition, the one that
        // animates the logo in from the previous screen.
        Transition transition = getWindow().getSharedElementEnterTransition();
        transition.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {

            }

            @Override
            public void onTransitionEnd(Transition transition) {
                // This is the only place the error is shown on Lollipop; a cancelled transition
                // reaches onTransitionCancel, which does nothing, so no message appears.
                loginPresenter.doError(errorType);
            }

            @Override
            public void onTransitionCancel(Transition transition) {

            }

            @Override
            public void onTransitionPause(Transition transition) {

            }

            @Override
            public void onTransitionResume(Transition transition) {

            }
        });
    }

    @Override
    public void navigateToFacebook() {
        // The Facebook screen is started plainly, without the shared logo transition used for the
        // other login screen.
        Intent facebookLogin = new Intent(this, Facebook.class);
        startActivity(facebookLogin);
    }

    @Override
    public void navigateToSinglemapLogin() {
        Intent singlemapLogin = new Intent(this, SinglemapLogin.class);

        // The iv_logo view is paired with the transition name string; the animation only links up
        // if the target layout has a view with the same transition name.
        ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat
                .makeSceneTransitionAnimation(this,
                        new Pair<View, String>(findViewById(R.id.iv_logo), getString(R.string.transition_name_applogo)));
        ActivityCompat.startActivity(this, singlemapLogin, activityOptionsCompat.toBundle());
    }

    @Override
    public void showError() {
        // The snackbar is anchored to the window's content root and tinted with the error color;
        // showNetworkError below differs only in the message resource.
        Snackbar snackbar = Snackbar
                .make(findViewById(android.R.id.content), getString(R.string.muvelet_vegrehajtasa_nem_sikerult), Snackbar.LENGTH_SHORT);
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
