/*
 * Navigation and error callbacks the gateway login presenter drives.
 */
package com.quanodex.sfinder.modules.login.gateway.view;

public interface ILoginView {
    void navigateToFacebook();

    void navigateToSinglemapLogin();

    void showError();

    void showNetworkError();
}
