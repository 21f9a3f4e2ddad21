/*
 * Callbacks the Facebook login presenter uses to navigate or report failures.
 */
package com.quanodex.sfinder.modules.login.facebook.view;

public interface IFacebookView {
    void navigateToStart();

    void showError();

    void showNetworkError();
}
