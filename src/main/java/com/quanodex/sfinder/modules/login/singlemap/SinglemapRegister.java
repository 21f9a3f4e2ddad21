/*
 * Runs the registration screen. It reads the name, both emails, the password and a gender choice
 * from the form, and hands them to SinglemapRegisterPresenter, which calls back into this activity
 * to toggle the loading overlay, show errors or move to another screen. onCreate builds the
 * presenter's dependencies: a CoreRepository holding a Storage, a Retrofit-created
 * SinglemapService and an Analytics instance. A register tap shows the loading layout at once, and
 * the form is read and sent only after a 2000 ms delay posted on the handler field. onPostResume
 * and onStop both cancel that pending send.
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
import android.widget.RadioButton;
import android.widget.TextView;

import com.quanodex.sfinder.R;
import com.quanodex.sfinder.core.CoreRepository;
import com.quanodex.sfinder.modules.login.singlemap.presenter.SinglemapRegisterPresenter;
import com.quanodex.sfinder.modules.login.singlemap.view.ISinglemapRegisterView;
import com.quanodex.sfinder.modules.start.StartActivity;

import dw.service.SinglemapService;
import dw.util.Analytics;
import dw.util.Storage;

import java.util.List;

/**
 * Implements ISinglemapRegisterView so the presenter can drive the UI, and handles clicks for the
 * login link, the forgot-password link and the register button through one listener.
 */
public class SinglemapRegister extends AppCompatActivity implements ISinglemapRegisterView, View.OnClickListener {

    private SinglemapRegisterPresenter singlemapRegisterPresenter;
    private LinearLayout llay_loading, llay_content;
    private EditText et_name, et_email, et_email2, et_password;
    private RadioButton rb_male, rb_female;
    /**
     * Stays null until the first register tap, and each tap replaces it with a new Handler;
     * stopHandler only clears callbacks queued on the current instance.
     */
    private Handler handler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.singlemap_register_layout);

        // The repository is built here and owned by the presenter, which reads storage, the
        // service and analytics from it.
        Storage storage=new Storage(this);
        SinglemapService singlemapService = SinglemapService.RETROFIT.create(SinglemapService.class);
        Analytics analytics=new Analytics(this);
        CoreRepository coreRepository=new CoreRepository(storage, singlemapService, analytics);
        singlemapRegisterPresenter = new SinglemapRegisterPresenter(coreRepository,this);

        llay_loading=findViewById(R.id.llay_loading);
        llay_content=findViewById(R.id.llay_content);
        et_name=findViewById(R.id.et_name);
        et_email=findViewById(R.id.et_email);
        et_email2=findViewById(R.id.et_email2);
        et_password=findViewById(R.id.et_password);
        rb_male=findViewById(R.id.rb_male);
        rb_female=findViewById(R.id.rb_female);

        ProgressBar pb_progress=findViewById(R.id.pb_progress);
        assert pb_progress != null;
        // SRC_IN keeps the spinner drawable's shape and alpha but paints it white.
        pb_progress.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        TextView tv_login=findViewById(R.id.tv_login);
        tv_login.setOnClickListener(this);
        TextView tv_forgotpass=findViewById(R.id.tv_forgotpass);
        tv_forgotpass.setOnClickListener(this);

        Button bt_register=findViewById(R.id.bt_register);
        bt_register.setOnClickListener(this);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Drops a registration that is still waiting on its delay when the screen returns to the
        // foreground, and shows the form again.
        stopHandler();
        singlemapRegisterPresenter.doLoading(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels a queued registration so it does not run after the screen is hidden.
        stopHandler();
        // Finishing on every stop means the screen does not stay in the back stack once it is
        // hidden, for example after navigating to login or forgot-password.
        finish();
    }

    private void stopHandler(){
        // Passing null removes every pending callback and message of this handler, which here is
        // the delayed registration runnable.
        if (handler!=null) handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_login:
                singlemapRegisterPresenter.doLogin();
                break;
            case R.id.tv_forgotpass:
                singlemapRegisterPresenter.doForgotPass();
                break;
            case R.id.bt_register:
                // For example, a tap at t=0 shows the loading layout right away, and at t=2000 ms
                // the runnable reads the fields as they are at that moment.
                handler=new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The running runnable has already left the queue, so this only clears
                        // anything else still queued on this handler.
                        stopHandler();

                        // -1: no gender selected, 0: male, 1: female
                        int gender=-1;
                        if (rb_male.isChecked()){
                            gender=0;
                        }
                        // The female check runs second, so it wins if both buttons report checked;
                        // if neither is checked, -1 is sent.
                        if (rb_female.isChecked()){
                            gender=1;
                        }
                        // Raw field text is passed untrimmed, and neither field is compared here;
                        // the presenter sends both emails and the gender value to the service.
                        singlemapRegisterPresenter.doRegister(et_name.getText().toString(),et_email.getText().toString(),et_email2.getText().toString(),et_password.getText().toString(),gender);
                    }
                }, 2000);
                // Runs right after the post, so the form is hidden during the whole 2000 ms wait
                // and the network call that follows.
                singlemapRegisterPresenter.doLoading(true);
                break;
        }
    }

    @Override
    public void navigateToLogin() {
        Intent singlemapLoginActivity = new Intent(this, SinglemapLogin.class);
        // Shared-element transition that animates the logo into the next screen; the target layout
        // has to give its logo the same transition name for the animation to match.
        ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                new Pair<View, String>(findViewById(R.id.iv_logo),
                        getString(R.string.transition_name_applogo)));
        ActivityCompat.startActivity(this, singlemapLoginActivity, activityOptionsCompat.toBundle());
    }

    @Override
    public void navigateToForgotPass() {
        Intent singlemapForgotpassActivity = new Intent(this, SinglemapForgotpass.class);
        ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                new Pair<View, String>(findViewById(R.id.iv_logo),
                        getString(R.string.transition_name_applogo)));
        ActivityCompat.startActivity(this, singlemapForgotpassActivity, activityOptionsCompat.toBundle());
    }

    @Override
    public void navigateToStart() {
        Intent startActivity = new Intent(this, StartActivity.class);
        // Clear the activities above the start screen
        startActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(startActivity);
        // Removes the registration screen once the start screen has been launched.
        finish();
    }

    @Override
    public void showLoading(boolean show) {
        // Exactly one of the two layouts is visible after each call.
        if (show){
            llay_loading.setVisibility(View.VISIBLE);
            llay_content.setVisibility(View.GONE);
        } else {
            llay_loading.setVisibility(View.GONE);
            llay_content.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showError() {
        Snackbar snackbar=Snackbar.make(findViewById(android.R.id.content), getString(R.string.muvelet_vegrehajtasa_nem_sikerult), Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.errorcolor));
        snackbar.show();
    }

    @Override
    public void showNetworkError() {
        Snackbar snackbar=Snackbar.make(findViewById(android.R.id.content), getString(R.string.kommunikacios_hiba), Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.errorcolor));
        snackbar.show();
    }

    @Override
    public void showRegisterError(List<Integer> errors) {
        String[] errorMessagesItems = getResources().getStringArray(R.array.errors);
        String errorMessages="";
        for(int i=0;i<errors.size();i++) {
            // Each entry in errors is an index into R.array.errors; for errors [2, 0] the text
            // becomes item 2, a newline, then item 0. An empty list gives empty text, and an index
            // outside the array throws.
            errorMessages += errorMessagesItems[errors.get(i)];
            if (i != errors.size() - 1) {
                errorMessages += "\n";
            }
        }

        Snackbar snackbar=Snackbar.make(findViewById(android.R.id.content), errorMessages, Snackbar.LENGTH_SHORT);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.errorcolor));
        // snackbar_text is the design library's id for the Snackbar's message view.
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setMaxLines(5);  // show multiple line
        snackbar.show();
    }
}
