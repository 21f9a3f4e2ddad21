/*
 * Sends profile, favorite and report requests about another user and turns each reply into calls
 * on the profile view. Each method reads the caller's id and token from storage, with 0 and an
 * empty string as defaults, builds the service observable, runs it on the io scheduler and
 * delivers the result on the Android main thread. A reply with error code 0 counts as success, and
 * in the profile and report flows error code 1 with iextra 500 sends the view back to the start
 * screen. An IOException reaching onError also shows the network error view.
 */
package com.quanodex.sfinder.modules.profile.presenter;

import com.quanodex.sfinder.core.CoreRepository;
import com.quanodex.sfinder.modules.profile.view.IProfileView;

import dw.user.model.UserFavoriteResponse;
import dw.user.model.UserProfileResponse;
import dw.user.model.UserReportResponse;

import java.io.IOException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ProfilePresenter {

    /**
     * Supplies the service and stored credentials for all three requests, and analytics for the
     * profile request only.
     */
    private final CoreRepository coreRepository;
    /**
     * Receives every outcome; observeOn puts the callbacks on the main thread, so the view can
     * update its widgets directly.
     */
    private final IProfileView profileView;

    public ProfilePresenter(CoreRepository coreRepository, IProfileView profileView) {
        this.coreRepository = coreRepository;
        this.profileView = profileView;
    }

    /**
     * showLoading(true) is cleared on success and on any error. Code 1 with iextra 500 goes back to
     * the start screen, and any other nonzero code clears the indicator and shows the empty state.
     */
    public void doUserProfile(int user_id) {
        profileView.showLoading(true);

        // The first two arguments identify the signed-in caller from storage, and user_id is the
        // profile being viewed; when nothing is stored, the defaults 0 and an empty string are
        // passed on.
        Observable<UserProfileResponse> userProfileResponseObservable =
                coreRepository.getSinglemapService().userProfile(
                        coreRepository.getStorage().getInt("profileUserId", 0),
                        coreRepository.getStorage().getString("profileToken", ""),
                        user_id);

        // subscribeOn runs the request on the io scheduler, observeOn brings results back to the
        // main thread, and unsubscribeOn keeps teardown on the io scheduler; the same chain
        // repeats in the other two methods.
        userProfileResponseObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new Subscriber<UserProfileResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // IO error
                        if (e instanceof IOException) {
                            // Any other throwable skips this call but still gets the reset below.
                            profileView.showNetworkError();
                        }

                        profileView.showLoading(false);
                        profileView.showEmpty();
                    }

                    @Override
                    public void onNext(UserProfileResponse userProfileResponse) {
                        if (userProfileResponse.getMsg().getError_code() == 0) {

                            profileView.showProfile(userProfileResponse.getUserData());
                            profileView.showLoading(false);
                            // Logged only after the profile is shown, so failed or redirected
                            // loads are not counted under this event.
                            coreRepository.getAnalytics().logEvent("ViewProfile");

                        } else if (userProfileResponse.getMsg().getError_code() == 1 &&
                                userProfileResponse.getMsg().getIextra() == 500) {

                            // The loading indicator is not cleared on this branch; navigation to
                            // the start screen happens instead.
                            profileView.navigateToStart();
                        } else {
                            profileView.showLoading(false);
                            profileView.showEmpty();
                        }
                    }
                });
    }

    /**
     * Changes favorite state for favorite_user_id, passing type to the service unchanged. No
     * loading indicator is shown. Code 0 calls showFavorite, any other code calls showError, and a
     * failure that is not an IOException produces no view call.
     */
    public void doUserFavorite(final String type, final int favorite_user_id) {
        Observable<UserFavoriteResponse> userFavoriteResponseObservable =
                coreRepository.getSinglemapService().userFavorite(
                        coreRepository.getStorage().getInt("profileUserId", 0),
                        coreRepository.getStorage().getString("profileToken", ""),
                        type,
                        favorite_user_id);

        userFavoriteResponseObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new Subscriber<UserFavoriteResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // IO error
                        if (e instanceof IOException) {
                            profileView.showNetworkError();
                        }
                    }

                    @Override
                    public void onNext(UserFavoriteResponse userFavoriteResponse) {
                        if (userFavoriteResponse.getMsg().getError_code() == 0) {

                            profileView.showFavorite();

                        } else {
                            profileView.showError();
                        }
                    }
                });

    }

    /**
     * Reports to_user_id with the chosen report_option; the service takes the target before the
     * option, the reverse of this method's parameter order.
     */
    public void doUserReport(int report_option, int to_user_id) {

        Observable<UserReportResponse> userReportResponseObservable =
                coreRepository.getSinglemapService().userReport(
                        coreRepository.getStorage().getInt("profileUserId", 0),
                        coreRepository.getStorage().getString("profileToken", ""),
                        to_user_id,
                        report_option);

        userReportResponseObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe(new Subscriber<UserReportResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // IO error
                        if (e instanceof IOException) {
                            profileView.showNetworkError();
                        }

                        // Every failure, IO or not, tells the view the report did not succeed.
                        profileView.showReport(false);
                    }

                    @Override
                    public void onNext(UserReportResponse userReportResponse) {
                        if (userReportResponse.getMsg().getError_code() == 0) {

                            // Only code 0 gives showReport(true); code 1 with iextra 500 returns
                            // to the start screen, and other codes produce no view call.
                            profileView.showReport(true);

                        } else if (userReportResponse.getMsg().getError_code() == 1 &&
                                userReportResponse.getMsg().getIextra() == 500) {

                            profileView.navigateToStart();
                        }
                    }
                });

    }

}
