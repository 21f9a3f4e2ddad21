/*
 * Saves a Facebook access token and profile into local storage, then sends them to the login
 * service and routes the outcome to an IFacebookView. saveAccessToken and saveProfile must run
 * before doLogin, because doLogin reads every request argument back from storage, falling back to
 * defaults for missing keys. The request runs on the io scheduler and its result is delivered on
 * the main thread. On success the server's user data is written back into the same storage, an
 * analytics event is logged and the view navigates on; failures become either a network or a
 * general error on the view.
 */
package com.quanodex.sfinder.modules.login.facebook.presenter;

import com.quanodex.sfinder.core.CoreRepository;
import com.quanodex.sfinder.modules.login.facebook.view.IFacebookView;

import dw.user.model.UserFgloginResponse;
import dw.util.Config;

import java.io.IOException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FacebookPresenter {
    private final CoreRepository coreRepository;
    private final IFacebookView facebookView;

    public FacebookPresenter(CoreRepository coreRepository, IFacebookView facebookView) {
        this.coreRepository = coreRepository;
        this.facebookView = facebookView;
    }

    public void doClearProfileData() {
        coreRepository.getStorage().clearProfileData();
    }

    public void saveAccessToken(String accesToken) {
        coreRepository.getStorage().setString("token", accesToken);
    }

    public void saveProfile(String profileImage, int gender, String profileName, String profileEmail, String profileId) {
        coreRepository.getStorage().setString("profileImage", profileImage);
        coreRepository.getStorage().setInt("gender", gender);
        coreRepository.getStorage().setString("profileName", profileName);
        coreRepository.getStorage().setString("profileEmail", profileEmail);
        coreRepository.getStorage().setString("profileId", profileId);
        // Records the Facebook login type as its enum ordinal; doLogin sends this back as its
        // first argument, with 0 if nothing was stored.
        coreRepository.getStorage().setInt("lastLoginType", Config.loginTypes.FACEBOOK.ordinal());
    }

    public void doLogin() {
        // Country, city, latitude, longitude and deviceId are never written by this class, so
        // unless they were stored elsewhere they go out as empty strings; gender defaults to 2
        // when unset.
        Observable<UserFgloginResponse> userFgloginResponseObservable = coreRepository.getSinglemapService().userFacebookLogin(
                coreRepository.getStorage().getInt("lastLoginType", 0),
                coreRepository.getStorage().getString("token", ""),
                coreRepository.getStorage().getInt("gender", 2),
                coreRepository.getStorage().getString("profileImage", ""),
                coreRepository.getStorage().getString("profileId", ""),
                coreRepository.getStorage().getString("profileEmail", ""),
                coreRepository.getStorage().getString("profileName", ""),
                coreRepository.getStorage().getString("profileCountry", ""),
                coreRepository.getStorage().getString("profileCity", ""),
                coreRepository.getStorage().getString("profileLat", ""),
                coreRepository.getStorage().getString("profileLon", ""), coreRepository.getStorage().getString("deviceId", "")
        );
        // Network work is subscribed on io and results are observed on the Android main thread, so
        // the view callbacks below can touch the UI directly.
        userFgloginResponseObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).unsubscribeOn(Schedulers.io()).subscribe(new Subscriber<UserFgloginResponse>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // Only an IOException (for example a failed connection) maps to the network
                // message; any other throwable, such as a parsing failure, shows the general
                // error.
                if (e instanceof IOException) {
                    facebookView.showNetworkError();
                } else {
                    facebookView.showError();
                }
            }

            @Override
            public void onNext(UserFgloginResponse userFgloginResponse) {
                // Error code 0 is success and 1 shows the general error; any other code leaves the
                // view unchanged with no message.
                if (userFgloginResponse.getMsg().getError_code() == 0) {
                    coreRepository.getStorage().setInt("profileUserId", userFgloginResponse.getUserData().getUser_id());
                    coreRepository.getStorage().setString("profileToken", userFgloginResponse.getUserData().getUser_token());
                    // The server's photo and gender overwrite the values that saveProfile stored
                    // from Facebook.
                    coreRepository.getStorage().setString("profileImage", userFgloginResponse.getUserData().getUser_photo());
                    coreRepository.getStorage().setInt("gender", userFgloginResponse.getUserData().getUser_gender());
                    coreRepository.getAnalytics().logEvent("FacebookLogin");
                    facebookView.navigateToStart();
                } else if (userFgloginResponse.getMsg().getError_code() == 1) {
                    facebookView.showError();
                }
            }
        });
    }
}
