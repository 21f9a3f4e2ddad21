/*
 * Screen methods the login presenter calls: three navigations, a loading toggle taking a flag, and
 * three separate error displays.
 */
package com.quanodex.sfinder.modules.login.singlemap.view;

/**
 * Callbacks SinglemapLoginPresenter drives. SinglemapLogin implements them.
 */
public interface ISinglemapLoginView {
    void navigateToRegister();

    void navigateToForgotPass();

    void navigateToStart();

    void showLoading(boolean loading);

    void showError();

    void showLoginError();

    void showNetworkError();
}
