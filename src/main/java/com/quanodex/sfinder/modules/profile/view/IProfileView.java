/*
 * Callbacks the profile presenter drives: loading state, profile data, favorite and report
 * results, errors, empty state and return to the start screen.
 */
package com.quanodex.sfinder.modules.profile.view;

import dw.user.model.UserData;

public interface IProfileView {

    void navigateToStart();

    void showLoading(boolean isLoading);

    void showNetworkError();

    void showProfile(UserData userData);

    void showFavorite();

    void showReport(boolean isSuccess);

    void showError();

    void showEmpty();
}
