/*
 * Handles the forgot-password screen's actions for an ISinglemapForgotpassView. Register and login
 * clicks pass straight through to the view's navigation methods. doForgotPass calls the service's
 * reset request on an IO thread and handles the result on the main thread. An error_code of 0
 * moves to the finish screen with the email, and 1 shows the forgot-password error. Any failure
 * shows a network or generic error and hides the loading overlay.
 */
package com.quanodex.sfinder.modules.login.singlemap.presenter;

import com.quanodex.sfinder.core.CoreRepository;
import com.quanodex.sfinder.modules.login.singlemap.view.ISinglemapForgotpassView;

import dw.user.model.UserForgotpassResponse;

import java.io.IOException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SinglemapForgotpassPresenter {

    private final CoreRepository coreRepository;
    private final ISinglemapForgotpassView singlemapForgotpassView;

    public SinglemapForgotpassPresenter(CoreRepository coreRepository, ISinglemapForgotpassView singlemapForgotpassView) {
        this.coreRepository = coreRepository;
        this.singlemapForgotpassView = singlemapForgotpassView;
    }

    public void doLoading(boolean show){
        singlemapForgotpassView.showLoading(show);
    }

    public void doRegister() {
        singlemapForgotpassView.navigateToRegister();
    }

    public void doLogin() {
        singlemapForgotpassView.navigateToLogin();
    }

    /**
     * profileemail is final because the anonymous subscriber reads it later, when the finish
     * screen is opened.
     */
    public void doForgotPass(final String profileemail, String lang) {
        Observable<UserForgotpassResponse> userForgotpassResponseObservable =
                coreRepository.getSinglemapService().userSinglemapForgotPass(profileemail, lang);

        // The request runs on an IO thread, and its callbacks arrive on the main thread, where the
        // view can be updated.
        userForgotpassResponseObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new Subscriber<UserForgotpassResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // An IOException is treated as a network failure; anything else, such as a
                        // parse or HTTP error, falls into the generic message.
                        if (e instanceof IOException) {
                            singlemapForgotpassView.showNetworkError();
                        } else {
                            singlemapForgotpassView.showError();
                        }
                        singlemapForgotpassView.showLoading(false);
                    }

                    @Override
                    public void onNext(UserForgotpassResponse userForgotpassResponse) {
                        // The overlay is hidden before checking the code, so a response with a
                        // code other than 0 or 1 still brings back the form, with no message
                        // shown.
                        doLoading(false);
                        if (userForgotpassResponse.getMsg().getError_code()==0){
                            singlemapForgotpassView.navigateToFinish(profileemail);
                        } else if (userForgotpassResponse.getMsg().getError_code()==1){
                            singlemapForgotpassView.showForgotpassError();
                        }
                    }
                });

    }
}
