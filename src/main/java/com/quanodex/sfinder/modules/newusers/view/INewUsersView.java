/*
 * Callbacks the presenter uses to show the user list, the empty state or a network error, or to
 * return to start.
 */
package com.quanodex.sfinder.modules.newusers.view;

import dw.user.model.UserData;

import java.util.List;

public interface INewUsersView {

    public void navigateToStart();
    public void showNewUsersList(List<UserData> users);
    public void showEmpty();
    public void showNetworkError();

}
