/*
 * Loads the new-users list for the stored profile and passes the outcome to a view. doNewUsersList
 * reads the profile id and token from storage and calls the service on the IO scheduler. A
 * subscriber then chooses the empty state, the list, an error or a return to the start screen,
 * based on the response's error code.
 */
package com.quanodex.sfinder.modules.newusers.presenter;

import com.quanodex.sfinder.core.CoreRepository;
import com.quanodex.sfinder.modules.newusers.view.INewUsersView;

import dw.user.model.NewusersAppResponse;

import java.io.IOException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NewUsersPresenter {

    private INewUsersView newUsersView;
    private CoreRepository coreRepository;

    public NewUsersPresenter(CoreRepository coreRepository, INewUsersView newUsersView) {
        this.coreRepository = coreRepository;
        this.newUsersView = newUsersView;
    }

    public void doNewUsersList(){
        // The id and token are read from storage on every call, so changes to the stored profile
        // apply to the next request.
        Observable<NewusersAppResponse> newusersAppResponseObservable = this.coreRepository.getSinglemapService().userNewusersApp(
                coreRepository.getStorage().getInt("profileUserId", 0),
                coreRepository.getStorage().getString("profileToken", "")
        );

        // The request runs on the IO scheduler, and results are delivered on the Android main
        // thread, where the view methods are called.
        newusersAppResponseObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io()).subscribe(new Subscriber<NewusersAppResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // An IOException shows the network error and then the empty state as well; any
                // other error shows only the empty state.
                if(e instanceof IOException) newUsersView.showNetworkError();
                newUsersView.showEmpty();

            }

            @Override
            public void onNext(NewusersAppResponse newusersAppResponse) {
                // Error code 0 means success, and the analytics event is logged whether the list
                // is empty or not. Any other code, or code 1 with a different extra, leaves the
                // view unchanged.
                if(newusersAppResponse.getMsg().getError_code() == 0){
                    if(newusersAppResponse.getUsersData().size() == 0)
                        newUsersView.showEmpty();
                    else
                        newUsersView.showNewUsersList(newusersAppResponse.getUsersData());
                    coreRepository.getAnalytics().logEvent("ViewNewUsers");
                } else if (newusersAppResponse.getMsg().getError_code() == 1 &&
                        newusersAppResponse.getMsg().getIextra() == 500) {
                    // Error code 1 with extra 500 sends the user back to the start screen
                    newUsersView.navigateToStart();
                }
            }
        });
    }

}
