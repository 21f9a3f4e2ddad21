/*
 * Runs the launch screen: it wires storage, the network service and analytics into a start
 * presenter, shows the stored profile, and two seconds after each resume asks the presenter to log
 * in. On Lollipop and later the logo appears with a circular reveal and the profile and bottom
 * panels fade in, and leaving for the user list plays the reverse reveal before the presenter
 * continues; older versions skip these animations. It also starts the token refresh service on
 * each creation. As the presenter's view it either opens the user list and finishes itself, or
 * opens the login screen with shared logo and name transitions and an error type extra.
 */
package com.quanodex.sfinder.modules.start;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.transition.Fade;
import android.transition.Transition;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quanodex.sfinder.R;
import com.quanodex.sfinder.core.CoreRepository;
import com.quanodex.sfinder.modules.list.UserListActivity;
import com.quanodex.sfinder.modules.login.gateway.LoginActivity;
import com.quanodex.sfinder.modules.start.presenter.StartPresenter;
import com.quanodex.sfinder.modules.start.view.IStartView;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import dw.fcm.TokenRefresh;
import dw.service.SinglemapService;
import dw.util.Analytics;
import dw.util.Config;
import dw.util.Storage;

public class StartActivity extends AppCompatActivity implements IStartView {

    /**
     * Built in onCreate before anything that uses it; onResume and the animation listeners all
     * call into it.
     */
    private StartPresenter startPresenter;

    /**
     * Holds the delayed login runnable; recreated in each onResume and cleared by stopHandler.
     */
    private Handler handler;

    private ConstraintLayout cl_profile, cl_bottom;
    private ImageView iv_profileimage, iv_singlemap_logo_blue;
    private TextView tv_profilename;

    /**
     * Loaded once in onCreate and reused; the setFillAfter calls keep each animation's end state
     * on its view.
     */
    private Animation start_up_fadeout, start_up_fadein, start_down_fadeout, start_down_fadein;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.start_layout);

        Storage storage = new Storage(this);
        SinglemapService singlemapService = SinglemapService.RETROFIT.create(SinglemapService.class);
        Analytics analytics = new Analytics(this);

        // The repository bundles the three collaborators handed to the presenter.
        CoreRepository coreRepository = new CoreRepository(storage, singlemapService, analytics);

        startPresenter = new StartPresenter(coreRepository, this);

        Typeface tf_klavika = Typeface.createFromAsset(getAssets(), "fonts/Klavika-Bold.ttf");
        TextView tv_appname = findViewById(R.id.tv_singlemap);
        tv_appname.setTypeface(tf_klavika);

        ProgressBar pb_progress = findViewById(R.id.pb_progress);
        // Tints the indeterminate spinner white; SRC_IN keeps the drawable's shape and replaces
        // its color.
        pb_progress.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        cl_profile = findViewById(R.id.cl_profile);
        iv_profileimage = findViewById(R.id.iv_profileimage);
        tv_profilename = findViewById(R.id.tv_profilename);

        cl_bottom = findViewById(R.id.cl_bottom);

        start_up_fadeout = AnimationUtils.loadAnimation(this, R.anim.start_up_fadeout);
        start_up_fadein = AnimationUtils.loadAnimation(this, R.anim.start_up_fadein);

        start_down_fadeout = AnimationUtils.loadAnimation(this, R.anim.start_down_fadeout);
        start_down_fadein = AnimationUtils.loadAnimation(this, R.anim.start_down_fadein);

        iv_singlemap_logo_blue = findViewById(R.id.iv_singlemap_logo_blue);

        // The Lollipop path waits for the reveal animation to end before loading the profile,
        // while the other path loads it at once and shows the bottom panel without a fade.
        if (Config.isLollipop()) {

            lollipopOnCreate();

            lollipopAnim();

        } else {

            startPresenter.doProfileInfo();

            cl_bottom.setVisibility(View.VISIBLE);

        }

        // Sent on every onCreate, so a recreated activity issues another start request to the
        // service.
        Intent tokenrefresh = new Intent(this, TokenRefresh.class);
        startService(tokenrefresh);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Before Lollipop the profile is reloaded on each resume, so on first launch it is
        // requested twice, once in onCreate and once here; on Lollipop the reveal listener
        // requests it instead.
        if (!Config.isLollipop()) {
            startPresenter.doProfileInfo();
        }

        // The login is delayed 2000 ms after each resume, and reaching onStop before then cancels
        // it through stopHandler.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clearing first drops anything else still queued on this handler before login
                // starts.
                stopHandler();
                startPresenter.doLogin();
            }
        }, 2000L);
    }

    @Override
    protected void onStop() {
        super.onStop();

        stopHandler();
    }

    private void stopHandler() {
        if (handler != null) {
            // A null token removes every callback and message posted to this handler.
            handler.removeCallbacksAndMessages(null);
        }
    }

    //
    // Lollipop ++
    //

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void lollipopOnCreate() {
        // Excluding the status and navigation bar backgrounds keeps them from fading with the
        // content during window transitions.
        Transition fade = new Fade();
        fade.excludeTarget(android.R.id.statusBarBackground, true);
        fade.excludeTarget(android.R.id.navigationBarBackground, true);
        getWindow().setExitTransition(fade);
        getWindow().setEnterTransition(fade);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void lollipopAnim() {

        // post waits until after layout, when getWidth and getHeight return the laid-out sizes.
        iv_singlemap_logo_blue.post(new Runnable() {
            @Override
            public void run() {
                int cx = iv_singlemap_logo_blue.getWidth() / 2;
                int cy = iv_singlemap_logo_blue.getHeight() / 2;

                // hypot of the half sizes reaches the corners; for a 200 by 100 view, cx is 100,
                // cy is 50 and the radius is about 111.8, so the circle covers the whole view.
                float finalRadius = (float) Math.hypot(cx, cy);

                Animator animator = ViewAnimationUtils.createCircularReveal(iv_singlemap_logo_blue, cx, cy, 0, finalRadius);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Profile info is requested only once the reveal ends, so the profile
                        // fade-in in showProfile comes after the logo.
                        startPresenter.doProfileInfo();

                        start_down_fadein.setFillAfter(true);
                        cl_bottom.setVisibility(View.VISIBLE);
                        cl_bottom.startAnimation(start_down_fadein);
                    }
                });
                animator.start();
            }
        });
    }

    //
    // IStartView
    //


    @Override
    public void showProfile(String profileName, String profileImage) {

        // Rounded corners of 100 dp with a 2 dp white border; oval stays false.
        Transformation transformation = new RoundedTransformationBuilder()
                .borderColor(Color.WHITE)
                .borderWidthDp(2)
                .cornerRadiusDp(100)
                .oval(false)
                .build();

        // Both the network and memory caches are skipped, so the image is fetched again on every
        // call; the placeholder shows while it loads.
        Picasso.with(this)
                .load(profileImage)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .placeholder(R.drawable.accountcircle)
                .fit()
                .centerCrop()
                .transform(transformation)
                .into(iv_profileimage);

        tv_profilename.setText(profileName);
        cl_profile.setVisibility(View.VISIBLE);

        // Older versions show the panel without a fade-in.
        if (Config.isLollipop()) {
            start_up_fadein.setFillAfter(true);
            cl_profile.startAnimation(start_up_fadein);
        }
    }

    @Override
    public void hideProfile() {
        // INVISIBLE rather than GONE keeps the panel's space, so the layout does not shift.
        cl_profile.setVisibility(View.INVISIBLE);
    }

    /**
     * The reveal calls below run only inside the isLollipop branch, which is what the NewApi
     * suppression covers.
     */
    @SuppressLint("NewApi")
    @Override
    public void animateToUserList() {

        if (Config.isLollipop()) {

            cl_profile.startAnimation(start_down_fadeout);
            start_up_fadeout.setFillAfter(true);
            cl_bottom.startAnimation(start_up_fadeout);
            start_down_fadeout.setFillAfter(true);

            // The listener is attached after startAnimation but still catches the end, because the
            // animation advances on later frames.
            start_up_fadeout.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    iv_singlemap_logo_blue.post(new Runnable() {
                        @Override
                        public void run() {
                            int cx = iv_singlemap_logo_blue.getWidth() / 2;
                            int cy = iv_singlemap_logo_blue.getHeight() / 2;

                            float finalRadius = (float) Math.hypot(cx, cy);

                            // Start and end radii are swapped from the opening reveal, so the logo
                            // shrinks to nothing around its center.
                            Animator animator = ViewAnimationUtils.createCircularReveal(iv_singlemap_logo_blue, cx, cy, finalRadius, 0);
                            animator.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {

                                    iv_singlemap_logo_blue.setVisibility(View.INVISIBLE);

                                    cl_profile.setVisibility(View.INVISIBLE);
                                    cl_bottom.setVisibility(View.INVISIBLE);

                                    // doUserList runs only after both the fade and the collapse
                                    // have finished; before Lollipop it is called at once.
                                    startPresenter.doUserList();

                                }
                            });
                            animator.start();
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

        } else {
            startPresenter.doUserList();
        }
    }

    @Override
    public void navigateToLogin(int errorType) {
        Intent loginActivity = new Intent(this, LoginActivity.class);
        // errorType is passed through unchanged for the login screen to read.
        loginActivity.putExtra("errorType", errorType);

        // For the logo and name to move across, the login layout must give its views the same
        // transition name strings.
        ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                new Pair<View, String>(findViewById(R.id.iv_singlemap_logo_blue), getString(R.string.transition_name_applogo)),
                new Pair<View, String>(findViewById(R.id.tv_singlemap), getString(R.string.transition_name_appname)));

        ActivityCompat.startActivity(this, loginActivity, activityOptionsCompat.toBundle());
    }

    @Override
    public void navigateToUserList() {
        Intent userlistactivity = new Intent(this, UserListActivity.class);
        // REORDER_TO_FRONT brings an existing user list instance forward instead of creating
        // another, and finish removes the start screen from the back stack.
        userlistactivity.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(userlistactivity);
        finish();
    }
}
