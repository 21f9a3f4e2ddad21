package com.quanodex.sfinder.modules.login.singlemap.view;

import java.util.List;

/**
 * Callbacks SinglemapRegisterPresenter drives. SinglemapRegister implements them.
 */
public interface ISinglemapRegisterView {
    void navigateToLogin();

    void navigateToForgotPass();

    void navigateToStart();

    void showLoading(boolean show);

    void showError();

    void showNetworkError();

    /**
     * errors are indexes into R.array.errors.
     */
    void showRegisterError(List<Integer> errors);
}
