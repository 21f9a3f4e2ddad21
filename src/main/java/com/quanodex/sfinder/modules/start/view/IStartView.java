/*
 * Callbacks the start presenter uses to update the profile area and to move between screens.
 */
package com.quanodex.sfinder.modules.start.view;

public interface IStartView {
    void navigateToUserList();

    void navigateToLogin(int errorType);

    void hideProfile();

    void showProfile(String profileName, String profileImage);

    void animateToUserList();
}
