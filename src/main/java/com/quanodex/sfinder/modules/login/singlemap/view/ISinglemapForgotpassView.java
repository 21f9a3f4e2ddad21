/*
 * Methods the forgot-password presenter calls on its screen: three navigations, a loading toggle
 * and three kinds of error display.
 */
package com.quanodex.sfinder.modules.login.singlemap.view;

/**
 * Callbacks SinglemapForgotpassPresenter drives. SinglemapForgotpass implements them.
 */
public interface ISinglemapForgotpassView {
    void navigateToLogin();

    void navigateToRegister();

    void navigateToFinish(String email);

    void showLoading(boolean loading);

    void showError();

    void showForgotpassError();

    void showNetworkError();
}
