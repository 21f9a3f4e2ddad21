/*
 * Handles the registration screen's actions for an ISinglemapRegisterView. doRegister sends the
 * form values to the registration service together with the deviceId read from Storage, on an IO
 * thread, and handles the reply on the main thread. On error_code 0 it records SINGLEMAP as the
 * last login type, stores the returned profile, logs an analytics event and moves to the start
 * screen. On 1 it passes the server's list of error indexes to the view. Failures show a network
 * or generic error and hide the loading overlay.
 */
package com.quanodex.sfinder.modules.login.singlemap.presenter;

import com.quanodex.sfinder.core.CoreRepository;
import com.quanodex.sfinder.modules.login.singlemap.view.ISinglemapRegisterView;

import dw.user.model.UserRegistrationResponse;
import dw.util.Config;

import java.io.IOException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SinglemapRegisterPresenter {

    private final CoreRepository coreRepository;
    private final ISinglemapRegisterView singlemapRegisterView;

    public SinglemapRegisterPresenter(CoreRepository coreRepository, ISinglemapRegisterView singlemapRegisterView) {
        this.coreRepository = coreRepository;
        this.singlemapRegisterView = singlemapRegisterView;
    }

    public void doLoading(boolean show){
        singlemapRegisterView.showLoading(show);
    }

    public void doLogin() {
        singlemapRegisterView.navigateToLogin();
    }

    public void doForgotPass() {
        singlemapRegisterView.navigateToForgotPass();
    }

    /**
     * gender comes from the activity as -1, 0 or 1, and both email fields are forwarded unchanged.
     */
    public void doRegister(String profilename, String profileemail, String profileemail2,
                           String password, int gender) {
        // deviceId falls back to an empty string when Storage holds none, so the request is still
        // sent.
        Observable<UserRegistrationResponse> userRegistrationResponseObservable =
                coreRepository.getSinglemapService().userSinglemapRegistration(profilename,profileemail,profileemail2,password,gender, coreRepository.getStorage().getString("deviceId",""));

        userRegistrationResponseObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new Subscriber<UserRegistrationResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // IOException marks a connection failure; any other throwable gets the
                        // generic error message.
                        if (e instanceof IOException) {
                            singlemapRegisterView.showNetworkError();
                        } else {
                            singlemapRegisterView.showError();
                        }
                        singlemapRegisterView.showLoading(false);
                    }

                    @Override
                    public void onNext(UserRegistrationResponse userRegistrationResponse) {
                        // Hidden before the code check, so a code other than 0 or 1 just restores
                        // the form.
                        doLoading(false);
                        if (userRegistrationResponse.getMsg().getError_code()==0){
                            // Stores the enum ordinal rather than its name, so reordering
                            // Config.loginTypes would change what this value means when it is read
                            // back.
                            coreRepository.getStorage().setInt("lastLoginType", Config.loginTypes.SINGLEMAP.ordinal());
                            coreRepository.getStorage().setString( "profileName", userRegistrationResponse.getUserData().getUser_name());
                            coreRepository.getStorage().setInt( "profileUserId", userRegistrationResponse.getUserData().getUser_id());
                            coreRepository.getStorage().setString( "profileToken",userRegistrationResponse.getUserData().getUser_token());
                            coreRepository.getStorage().setString( "profileImage",userRegistrationResponse.getUserData().getUser_photo());
                            coreRepository.getStorage().setInt("gender",userRegistrationResponse.getUserData().getUser_gender());

                            // Logged only after a successful registration, after the profile
                            // values have been written.
                            coreRepository.getAnalytics().logEvent("SinglemapRegister");

                            singlemapRegisterView.navigateToStart();
                        } else if (userRegistrationResponse.getMsg().getError_code()==1){
                            // On code 1, getErrors supplies indexes that the view uses to look up
                            // messages in its errors string array.
                            singlemapRegisterView.showRegisterError(userRegistrationResponse.getUserData().getErrors());
                        }
                    }
                });

    }
}
