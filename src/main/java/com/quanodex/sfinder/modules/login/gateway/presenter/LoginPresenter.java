/*
 * Forwards the gateway screen's button clicks to the view's navigation methods and turns an error
 * code into a snackbar: NETWORK_ERROR shows the network message, EXECUTION_ERROR the general one,
 * and any other value shows nothing.
 */
package com.quanodex.sfinder.modules.login.gateway.presenter;

import com.quanodex.sfinder.modules.login.gateway.view.ILoginView;

import dw.util.Config;

public class LoginPresenter {
    private final ILoginView loginView;

    public LoginPresenter(ILoginView loginView) {
        this.loginView = loginView;
    }

    public void doFacebook() {
        loginView.navigateToFacebook();
    }

    public void doSinglemapLogin() {
        loginView.navigateToSinglemapLogin();
    }

    public void doError(int errorType) {
        if(errorType == Config.NETWORK_ERROR) {
            loginView.showNetworkError();
        } else if(errorType == Config.EXECUTION_ERROR) {
            loginView.showError();
        }
    }

}
