/*
 * Callbacks that UserListPresenter uses to push list, empty-state, error, navigation and
 * chat-country results to the screen.
 */
package com.quanodex.sfinder.modules.list.view;

import dw.chat.model.MessageData;
import dw.user.model.UserData;

import java.util.List;

public interface IUserListView {
    void navigateToStart();
    void showUserList(List<UserData> userData);
    void showEmpty();
    void showError();
    void showNetworkError();
    void showChatCountry(MessageData messageData, boolean hasIextra);

}
