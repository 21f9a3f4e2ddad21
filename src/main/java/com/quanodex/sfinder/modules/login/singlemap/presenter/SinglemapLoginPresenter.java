/*
 * Handles the email login screen's actions for an ISinglemapLoginView. doLogin sends the email and
 * password to the service on an IO thread and handles the result on the main thread. On error_code
 * 0 it stores the returned user id, name, token, photo and gender in Storage, then moves to the
 * start screen; on 1 it shows the login error. Failures are split into network errors
 * (IOException) and generic errors, and the loading overlay is hidden in both cases.
 * Forgot-password and register actions only forward to the view's navigation.
 */
package com.quanodex.sfinder.modules.login.singlemap.presenter;

import com.quanodex.sfinder.core.CoreRepository;
import com.quanodex.sfinder.modules.login.singlemap.view.ISinglemapLoginView;

import dw.user.model.UserSinglemapLoginResponse;

import java.io.IOException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SinglemapLoginPresenter {

    private final CoreRepository coreRepository;
    private final ISinglemapLoginView singlemapLoginView;

    public SinglemapLoginPresenter(CoreRepository coreRepository, ISinglemapLoginView singlemapLoginView) {
        this.coreRepository = coreRepository;
        this.singlemapLoginView = singlemapLoginView;
    }

    public void doLoading(boolean show){
        singlemapLoginView.showLoading(show);
    }

    public void doLogin(String profileemail, String password) {
        Observable<UserSinglemapLoginResponse> userSinglemapLoginResponseObservable =
                coreRepository.getSinglemapService().userSinglemapLogin(profileemail,password);

        // Runs the login call on an IO thread and delivers its result on the main thread, so the
        // view calls below are made on the UI thread.
        userSinglemapLoginResponseObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new Subscriber<UserSinglemapLoginResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // An IOException means the request could not reach the server or read its
                        // reply; any other throwable gets the generic error.
                        if (e instanceof IOException) {
                            singlemapLoginView.showNetworkError();
                        } else {
                            singlemapLoginView.showError();
                        }
                        singlemapLoginView.showLoading(false);
                    }

                    @Override
                    public void onNext(UserSinglemapLoginResponse userSinglemapLoginResponse) {
                        // Loading is cleared for every response, so codes other than 0 or 1 leave
                        // the form visible with no message.
                        doLoading(false);
                        if (userSinglemapLoginResponse.getMsg().getError_code()==0){
                            // These are the same Storage keys that the register presenter writes,
                            // so both flows leave the same stored profile behind.
                            coreRepository.getStorage().setInt("profileUserId",userSinglemapLoginResponse.getUserData().getUser_id());
                            coreRepository.getStorage().setString("profileName",userSinglemapLoginResponse.getUserData().getUser_name());
                            coreRepository.getStorage().setString("profileToken",userSinglemapLoginResponse.getUserData().getUser_token());
                            coreRepository.getStorage().setString("profileImage",userSinglemapLoginResponse.getUserData().getUser_photo());
                            coreRepository.getStorage().setInt("gender",userSinglemapLoginResponse.getUserData().getUser_gender());

                            // Navigates only after the profile values are written, so the start
                            // screen can read them.
                            singlemapLoginView.navigateToStart();
                        } else if (userSinglemapLoginResponse.getMsg().getError_code()==1){
                            singlemapLoginView.showLoginError();
                        }
                    }
                });

    }

    public void doForgotPass() {
        singlemapLoginView.navigateToForgotPass();
    }

    public void doRegister() {
        singlemapLoginView.navigateToRegister();
    }
}
