/*
 * Runs the user-list screen's server calls. Each method reads the stored user id, token and
 * profile values from the repository's Storage, builds an Observable from the service, runs it on
 * the io scheduler and delivers the result on the Android main thread to the IUserListView.
 * Responses are steered by the Msg error_code, and several outcomes produce no view callback at
 * all: unmatched codes, some errors and the location call's result.
 */
package com.quanodex.sfinder.modules.list.presenter;

import com.quanodex.sfinder.core.CoreRepository;
import com.quanodex.sfinder.modules.list.view.IUserListView;

import dw.chat.model.ChatCountryResponse;
import dw.msg.Msg;
import dw.user.model.UserFavoriteResponse;
import dw.user.model.UserListResponse;
import dw.util.Storage;

import java.io.IOException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserListPresenter {

    private final CoreRepository coreRepository;
    private final IUserListView userListView;

    public UserListPresenter(CoreRepository coreRepository, IUserListView userListView) {
        this.coreRepository = coreRepository;
        this.userListView = userListView;
    }

    public Storage getStorage() {
        return coreRepository.getStorage();
    }


    /**
     * Missing storage values fall back to 0 for the user id, 2 for gender and empty strings for
     * token, city and country, so the request is still sent with those defaults.
     */
    public void doUserList() {
        final Observable<UserListResponse> userListResponseObservable = coreRepository.getSinglemapService().userList(
                coreRepository.getStorage().getInt("profileUserId",0),
                coreRepository.getStorage().getString("profileToken",""),
                coreRepository.getStorage().getInt("gender",2),
                coreRepository.getStorage().getString("profileCity",""),
                coreRepository.getStorage().getString("profileCountry","")
        );


        // Observing on the main thread lets the view methods touch widgets directly from these
        // callbacks.
        userListResponseObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).unsubscribeOn(Schedulers.io()).subscribe(new Subscriber<UserListResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Every failure ends in showEmpty. An IOException also shows the network error
                // first, so the user sees both.
                if (e instanceof IOException) {
                    userListView.showNetworkError();
                }
                userListView.showEmpty();
            }

            @Override
            public void onNext(UserListResponse userListResponse) {
                // Error code 0 with an empty list shows the empty state; with users it shows the
                // list and logs a "ViewUserList" analytics event. Code 1 with iextra 500 sends the
                // user back to start, and any other combination leaves the view unchanged.
                if (userListResponse.getMsg().getError_code() == 0) {
                    if (userListResponse.getUsersData().size() == 0) {
                        userListView.showEmpty();
                    } else {
                        userListView.showUserList(userListResponse.getUsersData());
                        coreRepository.getAnalytics().logEvent("ViewUserList");
                    }
                } else if (userListResponse.getMsg().getError_code() == 1 && userListResponse.getMsg().getIextra() == 500) {
                    userListView.navigateToStart();
                }

                }
        });

    }






    /**
     * The type and favorite_user_id are passed through unchanged. Success produces no view
     * callback, so any on-screen change to the row has to be made by the caller.
     */
    public void doUserFavorite(String type, int favorite_user_id) {
        final Observable<UserFavoriteResponse> userFavoriteResponseObservable = coreRepository.getSinglemapService().userFavorite(
                coreRepository.getStorage().getInt("profileUserId",0),
                coreRepository.getStorage().getString("profileToken",""),
                type,
                favorite_user_id
        );


        userFavoriteResponseObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).unsubscribeOn(Schedulers.io()).subscribe(new Subscriber<UserFavoriteResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Non-IO failures are silent here, unlike doUserList, which always falls back to
                // showEmpty.
                if (e instanceof IOException) {
                    userListView.showNetworkError();
                }
            }

            @Override
            public void onNext(UserFavoriteResponse userFavoriteResponse) {
                // Only error code 1 is reported; other non-zero codes are ignored.
                if (userFavoriteResponse.getMsg().getError_code() == 1) {
                    userListView.showError();
                }
            }
        });

    }




    public void doChatCountry() {
        Observable<ChatCountryResponse> chatCountryResponseObservable = coreRepository.getSinglemapService().chatCountry(
                coreRepository.getStorage().getInt("profileUserId",0),
                coreRepository.getStorage().getString("profileToken",""),
                coreRepository.getStorage().getString("profileCountry","")
        );

        chatCountryResponseObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).unsubscribeOn(Schedulers.io()).subscribe(new Subscriber<ChatCountryResponse>() {
            @Override
            public void onCompleted() {

            }

            // Errors are swallowed, and responses with a non-zero error code are ignored as well.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(ChatCountryResponse chatCountryResponse) {
                if (chatCountryResponse.getMsg().getError_code() == 0) {
                    // The flag passed to the view is true for any non-zero iextra: iextra 3 gives
                    // true, and 0 gives false.
                    if (chatCountryResponse.getMsg().getIextra() == 0) {
                        userListView.showChatCountry(chatCountryResponse.getChatCountryData(), false);
                    } else {
                        userListView.showChatCountry(chatCountryResponse.getChatCountryData(), true);
                    }
                }
            }
        });
    }

    /**
     * Sends the stored latitude, longitude, country and city. The result and any error are
     * discarded, so callers get no confirmation.
     */
    public void doStoreLocation() {
        Observable<Msg> msgObservable = coreRepository.getSinglemapService().storeLocation(
                coreRepository.getStorage().getInt("profileUserId",0),
                coreRepository.getStorage().getString("profileToken",""),
                coreRepository.getStorage().getString("profileLat",""),
                coreRepository.getStorage().getString("profileLon",""),
                coreRepository.getStorage().getString("profileCountry",""),
                coreRepository.getStorage().getString("profileCity","")
                );

        msgObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).unsubscribeOn(Schedulers.io()).subscribe(new Subscriber<Msg>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {


            }

            @Override
            public void onNext(Msg msg) {

            }
        });

    }
}
