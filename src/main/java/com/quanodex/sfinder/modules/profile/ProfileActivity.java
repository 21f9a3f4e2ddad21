/*
 * Android screen that shows another user's profile and lets the viewer favorite, unfavorite, chat
 * with or report that user. onCreate builds a CoreRepository and a ProfilePresenter, binds the
 * views and animations, then asks the presenter for the profile of the intent's user_id. The
 * presenter answers through the IProfileView callbacks (showProfile, showFavorite, showReport,
 * showLoading, showError, showNetworkError, navigateToStart). Every tap goes through the single
 * onClick switch. The report panel, the report confirmation and the enlarged photo share one
 * dimmed modal background and the reportIsPresent flag, which keeps the report panel from opening
 * twice.
 */
package com.quanodex.sfinder.modules.profile;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanodex.sfinder.R;
import com.quanodex.sfinder.activity.RoomGatewayActivity;
import com.quanodex.sfinder.core.CoreRepository;
import com.quanodex.sfinder.modules.profile.presenter.ProfilePresenter;
import com.quanodex.sfinder.modules.profile.view.IProfileView;
import com.quanodex.sfinder.modules.start.StartActivity;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import dw.model.ProfileAction;
import dw.service.SinglemapService;
import dw.user.model.UserData;
import dw.util.Analytics;
import dw.util.Storage;

import java.util.Calendar;
import java.util.Locale;

/**
 * Serves as both the presenter's view and the click listener for every clickable view, so onClick
 * tells them apart by view id.
 */
public class ProfileActivity extends AppCompatActivity implements IProfileView, View.OnClickListener{

    /*
    Layouts
     */
    private ImageView iv_arrow, iv_profileimage, iv_profile_magnifier, iv_full_profile_image;
    private TextView tv_profilename, tv_lastactivity, tv_location, tv_about, tv_favoritecount, tv_age, tv_user_weight, tv_user_height;
    private LinearLayout llay_info,llay_about_content, llay_report, llay_report_finish, llay_full_profile, llay_actions, llay_content;
    /**
     * rlay_empty replaces the content when the profile cannot be shown, and rlay_loading covers
     * the screen while a presenter request runs.
     */
    private RelativeLayout rlay_empty, rlay_loading;
    private View v_modal_background;
    private ImageButton ibt_nolike, ibt_like;

    /*
    Objects
     */
    private Animation animation_down_fadein, animation_report_in, animation_report_out, animation_report_finish_in, animation_report_finish_out, animation_size_in, animation_size_out, animation_like, animation_nolike;

    /*
    Variables
     */
    private int user_id, favoritecount;
    /**
     * Holds "fav" or "nofav" for the last like button pressed. showFavorite reads it to decide
     * whether to add to the count or take from it, so it is null until one of those buttons is
     * tapped.
     */
    private String action_type;
    /**
     * Set by showProfile. The report callbacks read the reported user's id from it, so reporting
     * depends on the profile having loaded.
     */
    private UserData userData;
    /**
     * contentIsPresent decides whether the options menu is inflated. reportIsPresent stays true
     * while any modal overlay is up and blocks the report menu item. profileimageIsPresent lets a
     * tap enlarge the photo only when a real photo exists. isLiked mirrors the favorite state so
     * the count is changed at most once per direction.
     */
    private boolean contentIsPresent = false, reportIsPresent = false, profileimageIsPresent = false,
    isLiked = false;
    private ImageView iv_favoritecount;

    private ProfilePresenter profilePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_layout);

        // The repository combines local storage, the Retrofit service and analytics. The presenter
        // receives this activity as its view, which is how its results come back into the show*
        // methods.
        Storage storage = new Storage(this);
        SinglemapService service = SinglemapService.RETROFIT.create(SinglemapService.class);
        Analytics analytics = new Analytics(this);
        CoreRepository coreRepository = new CoreRepository(storage, service, analytics);
        profilePresenter = new ProfilePresenter(coreRepository, this);

        // Only the custom title TextView gets the bundled font. The toolbar's own title is blanked
        // below so that just the logo and this text show.
        Typeface tf_klavika = Typeface.createFromAsset(this.getAssets(), "fonts/Klavika-Bold.ttf");
        TextView tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        tv_toolbar_title.setTypeface(tf_klavika);
        Toolbar tb_toolbar = findViewById(R.id.tb_toolbar);
        tb_toolbar.setTitle("");
        tb_toolbar.setLogo(R.drawable.toolbar_logo);
        setSupportActionBar(tb_toolbar);

        if (getSupportActionBar() != null) { getSupportActionBar().setHomeButtonEnabled(true); }
        // The up arrow produces android.R.id.home, which onOptionsItemSelected handles by
        // finishing the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ProgressBar pb_progress = findViewById(R.id.pb_progress);
        // SRC_IN paints the spinner white while keeping the drawable's own shape and alpha.
        pb_progress.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        //Layouts
        llay_content = findViewById(R.id.llay_content);
        rlay_empty = findViewById(R.id.rlay_empty);
        rlay_loading = findViewById(R.id.rlay_loading);
        //Shared layouts
        iv_profileimage = findViewById(R.id.iv_profileimage);
        // Tapping the avatar opens the enlarged photo only when showProfile found a photo URL.
        iv_profileimage.setOnClickListener(this);
        tv_profilename = findViewById(R.id.tv_profilename);
        tv_favoritecount = findViewById(R.id.tv_favoritecount);
        tv_lastactivity = findViewById(R.id.tv_lastactivity);
        tv_location = findViewById(R.id.tv_location);
        tv_about = findViewById(R.id.tv_about);
        tv_age = findViewById(R.id.tv_age);
        tv_user_weight = findViewById(R.id.tv_user_weight);
        tv_user_height = findViewById(R.id.tv_user_height);
        iv_favoritecount = findViewById(R.id.iv_favoritecount);
        iv_arrow = findViewById(R.id.iv_arrow);
        llay_info = findViewById(R.id.llay_info);
        llay_about_content = findViewById(R.id.llay_about_content);
        //Animation
        animation_down_fadein = AnimationUtils.loadAnimation(ProfileActivity.this, R.anim.down_fadein);
        //Report
        v_modal_background = findViewById(R.id.v_modal_background);
        llay_report = findViewById(R.id.llay_report);
        llay_report_finish = findViewById(R.id.llay_report_finish);
        Button bt_cancel = findViewById(R.id.bt_cancel);
        bt_cancel.setOnClickListener(this);
        Button bt_ok = findViewById(R.id.bt_ok);
        bt_ok.setOnClickListener(this);
        animation_report_in = AnimationUtils.loadAnimation(ProfileActivity.this, R.anim.report_animation_in);
        animation_report_out = AnimationUtils.loadAnimation(ProfileActivity.this, R.anim.report_animation_out);
        animation_report_finish_in = AnimationUtils.loadAnimation(ProfileActivity.this, R.anim.report_finish_in);
        animation_report_finish_out = AnimationUtils.loadAnimation(ProfileActivity.this, R.anim.report_finish_out);
        //Animation interpolators
        OvershootInterpolator interpolator_in = new OvershootInterpolator(1.5f);
        AnticipateInterpolator interpolator_out = new AnticipateInterpolator(1.5f);
        animation_report_in.setInterpolator(interpolator_in);
        animation_report_out.setInterpolator(interpolator_out);
        animation_report_finish_in.setInterpolator(interpolator_in);
        animation_report_finish_out.setInterpolator(interpolator_out);
        RelativeLayout rlay_report_op1 = findViewById(R.id.rlay_report_op1);
        rlay_report_op1.setOnClickListener(this);
        RelativeLayout rlay_report_op2 = findViewById(R.id.rlay_report_op2);
        rlay_report_op2.setOnClickListener(this);
        //Full profile image
        iv_profile_magnifier = findViewById(R.id.iv_profile_magnifier);
        llay_full_profile = findViewById(R.id.llay_full_profile);
        iv_full_profile_image = findViewById(R.id.iv_full_profile_image);
        iv_full_profile_image.setOnClickListener(this);
        animation_size_in = AnimationUtils.loadAnimation(ProfileActivity.this, R.anim.size_in);
        animation_size_out = AnimationUtils.loadAnimation(ProfileActivity.this, R.anim.size_out);
        animation_size_in.setInterpolator(interpolator_in);
        animation_size_out.setInterpolator(interpolator_out);
        //Actions
        llay_actions = findViewById(R.id.llay_actions);
        // The like and no-like buttons each load their own Animation instance from the same bounce
        // resource, so each button animates with its own object.
        animation_nolike = AnimationUtils.loadAnimation(this, R.anim.bounce_animation);
        animation_like = AnimationUtils.loadAnimation(this, R.anim.bounce_animation);
        ibt_nolike = findViewById(R.id.ibt_nolike);
        ibt_nolike.setOnClickListener(this);
        ImageButton ibt_talk = findViewById(R.id.ibt_talk);
        ibt_talk.setOnClickListener(this);
        ibt_like = findViewById(R.id.ibt_like);
        ibt_like.setOnClickListener(this);
        //Get user_id
        user_id = getIntent().getIntExtra("user_id", 0);

        // If the "user_id" extra is missing, the id defaults to 0 and that id is still requested.
        profilePresenter.doUserProfile(user_id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Before the profile loads, or when the user is disabled or inactive, no menu is inflated,
        // so no report item exists. showProfile calls invalidateOptionsMenu so this method runs
        // again once the state is known.
        if (contentIsPresent) {
            getMenuInflater().inflate(R.menu.profile_menu, menu); }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the home and report cases. Only unmatched items defer to the superclass
        // result, whatever the position of the default label.
        boolean handled = true;

        switch (item.getItemId()) {
            default:
                handled = super.onOptionsItemSelected(item);
                break;
            case android.R.id.home:
                finish();
                break;
            case R.id.ac_report:
                // A report, confirmation or enlarged-photo overlay already on screen keeps the
                // report panel from opening on top of it.
                if (!reportIsPresent) {
                    reportOptManager(true, 0); }
                break;
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        // Back always closes the screen, even while an overlay is open, rather than dismissing the
        // overlay first.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_profileimage:
                if (profileimageIsPresent) {
                    fullimageManager(true); }
                break;
            case R.id.ibt_nolike:
                ibt_nolike.startAnimation(animation_nolike);
                profilePresenter.doUserFavorite("nofav", user_id);
                // Records which button was pressed so that showFavorite applies the matching count
                // change.
                action_type = "nofav";
                break;
            case R.id.ibt_talk:
                // When the profile was opened from a chat, finishing returns to that chat.
                // Otherwise a new room gateway is opened for this user.
                if (ProfileActivity.this.getIntent().getBooleanExtra("fromChat", false)) {
                    ProfileActivity.this.finish();
                } else {
                    navigateToRoomgateway();
                }
                break;
            case R.id.ibt_like:
                ibt_like.startAnimation(animation_like);
                profilePresenter.doUserFavorite("fav", user_id);
                action_type = "fav";
                break;
            case R.id.rlay_report_op1:
                // Options 1 and 2 first slide the panel out. The report request with that option
                // number is sent only when the slide-out animation ends.
                reportOptManager(false, 1);
                break;
            case R.id.rlay_report_op2:
                reportOptManager(false, 2);
                break;
            case R.id.bt_cancel:
                // Option 0 closes the panel without reporting and clears reportIsPresent at the
                // end of the animation.
                reportOptManager(false, 0);
                break;
            case R.id.bt_ok:
                // The OK button only dismisses the confirmation that showReport(true) opened.
                reportFinishManager(false);
                break;
            case R.id.iv_full_profile_image:
                fullimageManager(false);
                break;
        }
    }

    /**
     * With show true, the background fades to 60% and the panel slides in, and report_option is
     * ignored. With show false, the background fades out and the panel slides out, and once the
     * slide ends the option decides between cancelling (0) and sending report 1 or 2.
     */
    private void reportOptManager(boolean show, final int report_option) {
        if (show) {
            reportIsPresent = true;
            v_modal_background.setVisibility(View.VISIBLE);
            v_modal_background.setClickable(true);
            AlphaAnimation alpha = new AlphaAnimation(0.0f, 0.6f);
            alpha.setDuration(500);
            // Fill-after keeps the background at 0.6 alpha after the fade. Without it the view
            // would snap back to full opacity.
            alpha.setFillAfter(true);
            v_modal_background.startAnimation(alpha);
            llay_report.startAnimation(animation_report_in);
            llay_report.setVisibility(View.VISIBLE);
        } else {
            AlphaAnimation alpha = new AlphaAnimation(0.6f, 0.0f);
            alpha.setDuration(500);
            alpha.setFillAfter(true);
            v_modal_background.startAnimation(alpha);
            // The listener is attached right after the start call. Starting only schedules the
            // animation for later frames, so the end callback still fires.
            alpha.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {}
                @Override public void onAnimationEnd(Animation animation) {
                    // GONE plus unclickable stops the invisible background from swallowing
                    // touches.
                    v_modal_background.setVisibility(View.GONE);
                    v_modal_background.setClickable(false);
                }
                @Override public void onAnimationRepeat(Animation animation) {}
            });
            // The listener is replaced on every close so that it captures this call's
            // report_option.
            animation_report_out.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {}
                @Override public void onAnimationEnd(Animation animation) {
                    llay_report.setVisibility(View.GONE);

                    // For options 1 and 2 the flag stays true here. showReport later sets it from
                    // the presenter's answer: for example, option 2 leads to doUserReport(2, id),
                    // then showReport(true), then the confirmation panel.
                    if (report_option == 0) {
                        reportIsPresent = false;
                    } else if (report_option == 1) {
                        profilePresenter.doUserReport(1, userData.getUser_id());
                    } else if (report_option == 2) {
                        profilePresenter.doUserReport(2, userData.getUser_id());
                    }
                }
                @Override public void onAnimationRepeat(Animation animation) {}
            });
            llay_report.startAnimation(animation_report_out);
        }
    }

    /**
     * Confirmation counterpart of reportOptManager with the same fade timings. Closing clears
     * reportIsPresent only once the panel's exit animation ends.
     */
    private void reportFinishManager(boolean show) {
        if (show) {
            reportIsPresent = true;
            v_modal_background.setVisibility(View.VISIBLE);
            v_modal_background.setClickable(true);
            AlphaAnimation alpha = new AlphaAnimation(0.0f, 0.6f);
            alpha.setDuration(500);
            alpha.setFillAfter(true);
            v_modal_background.startAnimation(alpha);
            llay_report_finish.startAnimation(animation_report_finish_in);
            llay_report_finish.setVisibility(View.VISIBLE);
        } else {
            AlphaAnimation alpha = new AlphaAnimation(0.6f, 0.0f);
            alpha.setDuration(500);
            alpha.setFillAfter(true);
            v_modal_background.startAnimation(alpha);
            alpha.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {}
                @Override public void onAnimationEnd(Animation animation) {
                    v_modal_background.setVisibility(View.GONE);
                    v_modal_background.setClickable(false);
                }
                @Override public void onAnimationRepeat(Animation animation) {}
            });
            animation_report_finish_out.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {}
                @Override
                public void onAnimationEnd(Animation animation) {
                    reportIsPresent = false;
                    llay_report_finish.setVisibility(View.GONE);
                }
                @Override public void onAnimationRepeat(Animation animation) {}
            });
            llay_report_finish.startAnimation(animation_report_finish_out);
        }
    }

    /**
     * Reuses reportIsPresent so the report menu item stays blocked while the enlarged photo covers
     * the screen.
     */
    private void fullimageManager(boolean show) {
        if (show) {
            reportIsPresent = true;
            v_modal_background.setVisibility(View.VISIBLE);
            v_modal_background.setClickable(true);
            AlphaAnimation alpha = new AlphaAnimation(0.0f, 0.6f);
            alpha.setDuration(500);
            alpha.setFillAfter(true);
            v_modal_background.startAnimation(alpha);
            // The layout is made visible before the scale-in starts so the animation has something
            // to draw.
            llay_full_profile.setVisibility(View.VISIBLE);
            llay_full_profile.startAnimation(animation_size_in);
        } else {
            // Cleared at once as well as at the end of the animation (unless the report panel has
            // opened by then), so the menu is usable again during the fade-out.
            reportIsPresent = false;
            AlphaAnimation alpha = new AlphaAnimation(0.6f, 0.0f);
            alpha.setDuration(500);
            alpha.setFillAfter(true);
            v_modal_background.startAnimation(alpha);
            alpha.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {}
                @Override public void onAnimationEnd(Animation animation) {
                    v_modal_background.setVisibility(View.GONE);
                    v_modal_background.setClickable(false);
                }
                @Override public void onAnimationRepeat(Animation animation) {}
            });
            animation_size_out.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {}
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Left alone when the report panel was opened during the fade-out.
                    if (llay_report.getVisibility() != View.VISIBLE) {
                        reportIsPresent = false;
                    }
                    llay_full_profile.setVisibility(View.GONE);
                }
                @Override public void onAnimationRepeat(Animation animation) {}
            });
            llay_full_profile.startAnimation(animation_size_out);
        }
    }

    /**
     * Passes the profile's id and the "fav" or "nofav" result to ProfileAction's static setters.
     */
    private void storeProfileAction(int user_id, String type) {
        ProfileAction.setUser_id(user_id);
        ProfileAction.setType(type);
    }

    /**
     * The arrow slides down and fades in first. Only when that animation ends do the actions, info
     * and about sections fade in over 600 ms, one after the other.
     */
    private void showContent() {
        iv_arrow.setVisibility(View.VISIBLE);
        iv_arrow.startAnimation(animation_down_fadein);
        // A single AlphaAnimation instance is shared by all three sections so they fade in step.
        final AlphaAnimation fadein_alpha = new AlphaAnimation(0.0f, 1.0f);
        animation_down_fadein.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                fadein_alpha.setDuration(600);
                fadein_alpha.setFillAfter(true);
                llay_actions.setVisibility(View.VISIBLE);
                llay_actions.startAnimation(fadein_alpha);
                llay_info.setVisibility(View.VISIBLE);
                llay_info.startAnimation(fadein_alpha);
                llay_about_content.setVisibility(View.VISIBLE);
                llay_about_content.startAnimation(fadein_alpha);
            }
            @Override public void onAnimationRepeat(Animation animation) {}
        });
        rlay_empty.setVisibility(View.GONE);
    }

    @Override
    public void showEmpty() {
        llay_actions.setVisibility(View.GONE);
        rlay_empty.setVisibility(View.VISIBLE);
        llay_content.setVisibility(View.GONE);
    }

    /**
     * The same user_id is passed on, and this screen is finished so back does not return to it.
     */
    private void navigateToRoomgateway() {
        Intent roomgateway = new Intent(ProfileActivity.this, RoomGatewayActivity.class);
        roomgateway.putExtra("user_id", user_id);
        startActivity(roomgateway);
        finish();
    }

    @Override
    public void navigateToStart() {
        Intent startActivity = new Intent(ProfileActivity.this, StartActivity.class);
        // CLEAR_TASK together with NEW_TASK makes the start screen the only activity in the task,
        // so back cannot return here.
        startActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startActivity);
        finish();
    }

    @Override
    public void showProfile(UserData userData) {
        // The count is copied into a field so showFavorite can adjust it locally without reloading
        // the profile.
        this.userData = userData;
        favoritecount = userData.getFavoritecount();

        // A user with user_enabled 0 or user_inactive 1 gets the empty view. Because
        // contentIsPresent is then false, the refreshed menu has no report item.
        if (userData.getUser_enabled() == 0 || userData.getUser_inactive() == 1) {
            contentIsPresent = false;
            showEmpty(); } else {
            contentIsPresent = true;
            showContent();
        }
        invalidateOptionsMenu();

        // Only the liked state is applied here. When isfavorite is not 1, isLiked and the icon
        // keep whatever they were before.
        if (userData.getIsfavorite() == 1) { iv_favoritecount.setImageResource(R.drawable.ic_favorite_blue);
            isLiked = true; }
        // A 100 dp corner radius with a 2 dp white border rounds the avatar crop, while
        // oval(false) keeps it a rounded rectangle.
        Transformation transformation = new RoundedTransformationBuilder().borderColor(Color.WHITE).borderWidthDp(2).cornerRadiusDp(100).oval(false).build();
        // An empty photo string loads the default icon and leaves the magnifier hidden and the
        // full-size view unloaded. getUser_photo must be non-null, since equals is called on it.
        if (userData.getUser_photo().equals("")) {
            profileimageIsPresent = false;
            Picasso.with(ProfileActivity.this).load(R.drawable.accountcircle).fit().centerCrop().transform(transformation).into(iv_profileimage);
        } else {
            profileimageIsPresent = true;
            Picasso.with(ProfileActivity.this).load(userData.getUser_photo()).placeholder(R.drawable.accountcircle).fit().centerCrop().transform(transformation).into(iv_profileimage);
            // The full-size copy is loaded without the rounded transformation, into the overlay's
            // image view.
            Picasso.with(ProfileActivity.this).load(userData.getUser_photo()).into(iv_full_profile_image);
            AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
            alpha.setDuration(500);
            alpha.setFillAfter(true);
            iv_profile_magnifier.startAnimation(alpha);
            iv_profile_magnifier.setVisibility(View.VISIBLE);
        }

        tv_profilename.setText(userData.getUser_name());
        tv_favoritecount.setText(Integer.toString(userData.getFavoritecount()));

        //Set last activity
        if (userData.getUser_last_activity() == 0) {
            tv_lastactivity.setText(getResources().getString(R.string.nincs_adat)); } else {
            Calendar cal = Calendar.getInstance(Locale.getDefault());
            // The stored value is treated as seconds and multiplied by 1000 for milliseconds; for
            // example, 1500000000 becomes 1500000000000.
            cal.setTimeInMillis(userData.getUser_last_activity() * 1000);
            tv_lastactivity.setText(DateFormat.format("yyyy-MM-dd", cal).toString());
        }

        //Set location
        if (userData.getUser_country().equals("") || userData.getUser_city().equals("")) {
            tv_location.setText(getResources().getString(R.string.nincs_adat)); } else {
            tv_location.setText(String.format("%s, %s", userData.getUser_country(), userData.getUser_city()));
        }

        //Set age
        if (userData.getAge() <= 0) {
            tv_age.setText(getResources().getString(R.string.nincs_adat)); } else {
            tv_age.setText(String.format(Locale.getDefault(), "%d", userData.getAge()));
        }
        if (userData.getUser_weight() == 0) {
            tv_user_weight.setText(getResources().getString(R.string.nincs_adat)); } else {
            tv_user_weight.setText(String.format(Locale.getDefault(), "%d kg", userData.getUser_weight()));
        }
        if (userData.getUser_height() == 0) {
            tv_user_height.setText(getResources().getString(R.string.nincs_adat)); } else {
            tv_user_height.setText(String.format(Locale.getDefault(), "%d cm", userData.getUser_height()));
        }

        //Set details
        if (userData.getUser_text().equals("")) {
            // The resource string is used as a format pattern that receives the user's name.
            tv_about.setText(String.format(getResources().getString(R.string.nem_adott_magarol_informaciot), userData.getUser_name())); } else {
            tv_about.setText(userData.getUser_text());
        }
    }

    @Override
    public void showFavorite() {
        if (action_type.equals("fav")) {
            if (!isLiked) {
                favoritecount++;
                iv_favoritecount.setImageResource(R.drawable.ic_favorite_blue);
                tv_favoritecount.setText(String.format(Locale.getDefault(), "%d", favoritecount));
                isLiked = true;
            }
        } else {
            if (isLiked) {
                favoritecount--;
                iv_favoritecount.setImageResource(R.drawable.ic_favorite);
                tv_favoritecount.setText(String.format(Locale.getDefault(), "%d", favoritecount));
                isLiked = false;
            }
        }
        storeProfileAction(user_id, action_type);
    }

    @Override
    public void showReport(boolean report) {
        this.reportIsPresent = report;
        if (report) {
            reportFinishManager(true);
        }
    }

    @Override
    public void showLoading(boolean show_loading) {
        if (show_loading) {
            rlay_loading.setVisibility(View.VISIBLE);
        } else {
            rlay_loading.setVisibility(View.GONE);
        }
    }

    @Override
    public void showError() {
        // A short Snackbar on the content root, with the error colour as its background.
        // showNetworkError follows the same pattern with a different message.
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.muvelet_vegrehajtasa_nem_sikerult), Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.errorcolor));
        snackbar.show();
    }

    @Override
    public void showNetworkError() {
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.kommunikacios_hiba), Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.errorcolor));
        snackbar.show();
    }
}
