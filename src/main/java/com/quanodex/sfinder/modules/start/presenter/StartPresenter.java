/*
 * Reads saved profile values from the storage held by CoreRepository and tells an IStartView what
 * to show or where to go. doProfileInfo shows the profile only when both the stored name and image
 * are non-empty. doLogin checks a stored user id and token through the service's userLogin call,
 * running the request off the main thread and sending the outcome back to the view on the main
 * thread. doUserList forwards straight to the view.
 */
package com.quanodex.sfinder.modules.start.presenter;

import com.quanodex.sfinder.core.CoreRepository;
import com.quanodex.sfinder.modules.start.view.IStartView;

import dw.user.model.UserLoginResponse;
import dw.util.Config;

import java.io.IOException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class StartPresenter {
    private final CoreRepository coreRepository;
    private final IStartView startView;

    public StartPresenter(CoreRepository coreRepository, IStartView startView) {
        this.coreRepository = coreRepository;
        this.startView = startView;
    }

    public void doProfileInfo() {
        // A missing key reads as "" through the default, so if either the name or the image is
        // absent or empty, the profile is hidden.
        if (coreRepository.getStorage().getString("profileName", "").equals("") || coreRepository.getStorage().getString("profileImage", "").equals("")) {
            startView.hideProfile();
        } else {
            startView.showProfile(coreRepository.getStorage().getString("profileName", ""), coreRepository.getStorage().getString("profileImage", ""));
        }
    }

    public void doUserList() {
        startView.navigateToUserList();
    }

    public void doLogin() {
        // A request is made only with a non-zero user id and a non-empty token; otherwise the user
        // goes straight to the login screen with NO_ERROR.
        if (coreRepository.getStorage().getInt("profileUserId", 0) != 0 && !coreRepository.getStorage().getString("profileToken", "").equals("")) {
            Observable<UserLoginResponse> userLoginResponseObservable = coreRepository.getSinglemapService().userLogin(coreRepository.getStorage().getInt("profileUserId", 0), coreRepository.getStorage().getString("profileToken", ""));

            // The request runs on the io scheduler, and results are observed on the main thread,
            // so every view call below happens on the UI thread.
            userLoginResponseObservable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .unsubscribeOn(Schedulers.io())
                    .subscribe(new Subscriber<UserLoginResponse>() {

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            // An IOException is reported as NETWORK_ERROR, and any other failure
                            // as EXECUTION_ERROR.
                            if (e instanceof IOException) {
                                startView.navigateToLogin(Config.NETWORK_ERROR);
                            } else {
                                startView.navigateToLogin(Config.EXECUTION_ERROR);
                            }
                        }

                        @Override
                        public void onNext(UserLoginResponse userLoginResponse) {
                            // For error_code 0, authorized status 0 sends the user to login with
                            // NO_ERROR, and any other status logs "StartMain" and animates to the
                            // user list. For error_code 1, the result is EXECUTION_ERROR. Any
                            // other code makes no view call at all.
                            if (userLoginResponse.getMsg().getError_code() == 0) {
                                if (userLoginResponse.getAuthorized().getStatus() == 0) {
                                    startView.navigateToLogin(Config.NO_ERROR);
                                } else {
                                    coreRepository.getAnalytics().logEvent("StartMain");
                                    startView.animateToUserList();
                                }
                            } else if (userLoginResponse.getMsg().getError_code() == 1) {
                                startView.navigateToLogin(Config.EXECUTION_ERROR);
                            }
                        }
                    });
        } else {
            startView.navigateToLogin(Config.NO_ERROR);
        }
    }
}
