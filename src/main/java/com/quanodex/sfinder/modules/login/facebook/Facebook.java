/*
 * Signs the user in with Facebook. onCreate clears stored profile data and starts the SDK login,
 * and the activity result is forwarded to the CallbackManager, which calls onSuccess, onCancel or
 * onError here. On success the token is saved and a Graph "/me" request fetches the picture, name,
 * email, id and gender. The parsed values go to FacebookPresenter before doLogin is called, while
 * a cancel, an SDK error or any parse failure simply closes the activity.
 */
package com.quanodex.sfinder.modules.login.facebook;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.quanodex.sfinder.R;
import com.quanodex.sfinder.core.CoreRepository;
import com.quanodex.sfinder.modules.login.facebook.presenter.FacebookPresenter;
import com.quanodex.sfinder.modules.login.facebook.view.IFacebookView;
import com.quanodex.sfinder.modules.start.StartActivity;

import dw.service.SinglemapService;
import dw.util.Analytics;
import dw.util.Storage;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class Facebook extends AppCompatActivity implements IFacebookView, FacebookCallback<LoginResult> {

    private CallbackManager callbackManager;
    private FacebookPresenter facebookPresenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fglogin_layout);

        // The repository is built here from Storage, the Retrofit-created SinglemapService and
        // Analytics, so the presenter shares this activity's instances.
        final Storage storage = new Storage(this);
        final SinglemapService singlemapService = SinglemapService.RETROFIT.create(SinglemapService.class);
        final Analytics analytics = new Analytics(this);

        final CoreRepository coreRepository = new CoreRepository(storage,singlemapService,analytics);
        facebookPresenter = new FacebookPresenter(coreRepository, this);

        // Runs before the login starts, so the clear cannot overwrite the profile saved later in
        // getProfile.
        facebookPresenter.doClearProfileData();

        facebookSignIn();

        final ProgressBar pb_progress = findViewById(R.id.pb_progress);
        assert pb_progress != null;
        pb_progress.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding the login result never reaches onSuccess, onCancel or onError.
        // callbackManager is set in facebookSignIn during onCreate, before any result can arrive.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    private void facebookSignIn() {
        final List<String> permissions = Arrays.asList("public_profile", "email");

        // The SDK is initialized and the callback registered before logInWithReadPermissions, so
        // the callback is in place when the login screen returns.
        FacebookSdk.sdkInitialize(this);
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager, this);
        LoginManager.getInstance().logInWithReadPermissions(Facebook.this, permissions);
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        // The token is saved before the profile request, which itself uses
        // AccessToken.getCurrentAccessToken rather than this value.
        facebookPresenter.saveAccessToken(loginResult.getAccessToken().getToken());
        getProfile();
    }

    @Override
    public void onCancel() {
        finish();
    }

    @Override
    public void onError(FacebookException error) {
        finish();
    }

    private void getProfile() {
        Bundle bundle = new Bundle();
        bundle.putString("fields", "picture.type(large),first_name,email,id,gender");
        // The callback runs when the Graph response arrives. A missing picture, first_name, id or
        // gender key throws a JSONException that is caught below.
        final GraphRequest graphRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me", bundle, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                try {
                    final JSONObject jsonObject = new JSONObject(response.getRawResponse());
                    final JSONObject picture = jsonObject.getJSONObject("picture").getJSONObject("data");
                    String isSilhouette;
                    String profileImage = "";
                    int gender = 2;
                    String profileName;
                    String profileEmail;
                    String profileId;


                    isSilhouette = picture.getString("is_silhouette");
                    // Only the exact string "false" keeps the URL; for a silhouette or any other
                    // value, profileImage stays empty.
                    if (isSilhouette.equals("false")) {
                        profileImage = picture.getString("url");
                    }

                    // Gender maps "male" to 0 and any other non-empty value to 1, while an empty
                    // value keeps the default 2.
                    if (!jsonObject.getString("gender").equals("")) {
                        if (jsonObject.getString("gender").equals("male")) {
                            gender = 0;
                        } else {
                            gender=1;
                        }
                    }

                    profileName = jsonObject.getString("first_name");
                    // optString returns the fallback when "email" is absent: id "123" gives
                    // "123@noemail".
                    profileEmail = jsonObject.optString("email",jsonObject.getString("id") + "@noemail");
                    profileId = jsonObject.getString("id");

                    facebookPresenter.saveProfile(profileImage, gender, profileName, profileEmail, profileId);
                    facebookPresenter.doLogin();
                } catch (Exception e) {
                    Facebook.this.finish();
                }

            }
        });
        graphRequest.executeAsync();
    }


    @Override
    public void navigateToStart() {
        final Intent startActivity = new Intent(this, StartActivity.class);
        // CLEAR_TOP removes activities above an existing StartActivity. The SDK session is then
        // logged out and this screen finished.
        startActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(startActivity);
        LoginManager.getInstance().logOut();
        finish();
    }

    @Override
    public void showError() {
        final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.muvelet_vegrehajtasa_nem_sikerult), Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.errorcolor));
        snackbar.show();
    }

    @Override
    public void showNetworkError() {
        final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.kommunikacios_hiba), Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.errorcolor));
        snackbar.show();
    }
}
