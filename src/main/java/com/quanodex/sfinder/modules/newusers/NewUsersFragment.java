/*
 * Each view creation builds a new repository from Storage, the Retrofit service and Analytics,
 * hands it to the presenter, shows the loading panel and asks for the list. The presenter answers
 * through the INewUsersView methods: a list fills the pager, an empty result shows the empty
 * panel, a network error shows a snackbar, and navigateToStart restarts at the start screen. Each
 * callback first checks that the fragment still has what it needs, since the reply can come after
 * the screen is gone.
 */
package com.quanodex.sfinder.modules.newusers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.quanodex.sfinder.R;
import com.quanodex.sfinder.core.CoreRepository;
import com.quanodex.sfinder.modules.list.adapter.UserAdapter;
import com.quanodex.sfinder.modules.newusers.presenter.NewUsersPresenter;
import com.quanodex.sfinder.modules.newusers.view.INewUsersView;
import com.quanodex.sfinder.modules.start.StartActivity;

import dw.service.SinglemapService;
import dw.user.model.UserData;
import dw.util.Analytics;
import dw.util.Config;
import dw.util.Storage;
import dw.view.HeightWrappedViewPager;
import dw.view.transform.ZoomOutPageTransformer;

import java.util.List;

/**
 * The newest users, as the same swipeable cards as the user list (UserRowFragment pages through
 * UserAdapter). NewUsersPresenter loads them and drives this view.
 */
public class NewUsersFragment extends Fragment implements INewUsersView {

    /**
     * showLoading, showNewUsersList and showEmpty each make one of these three panels visible and
     * hide the other two; showNetworkError leaves them as they are, so after a network error the
     * loading panel stays up.
     */
    private RelativeLayout rlay_loading, rlay_empty, rlay_content;
    private HeightWrappedViewPager vp_newusers;

    private NewUsersPresenter newUsersPresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.newusers_layout, container, false);
        // The application context, not the activity, goes to Storage and Analytics, so they keep
        // no reference to this activity.
        Context context = getActivity().getApplicationContext();

        Storage storage = new Storage(context);
        SinglemapService singlemapService = SinglemapService.RETROFIT.create(SinglemapService.class);
        Analytics analytics = new Analytics(context);
        CoreRepository coreRepository = new CoreRepository(storage, singlemapService, analytics);

        // MVP presenter
        newUsersPresenter = new NewUsersPresenter(coreRepository, this);

        rlay_loading = root.findViewById(R.id.rlay_loading);
        rlay_empty = root.findViewById(R.id.rlay_empty);
        rlay_content = root.findViewById(R.id.rlay_content);

        ProgressBar pb_progress = root.findViewById(R.id.pb_progress);
        // SRC_IN keeps the spinner's shape and replaces its colour with white.
        pb_progress.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        vp_newusers = root.findViewById(R.id.vp_newusers);
        // Keeps Config.OFFSCREEN_PAGE_LIMIT cards on each side of the current one alive.
        vp_newusers.setOffscreenPageLimit(Config.OFFSCREEN_PAGE_LIMIT);
        // true draws the pages in reverse order; the transformer shrinks and fades cards as they
        // move away from the centre.
        vp_newusers.setPageTransformer(true, new ZoomOutPageTransformer());

        // The loading panel is shown before the request, so the wait shows it whatever visibility
        // the layout itself gives the panels.
        showLoading();
        newUsersPresenter.doNewUsersList();

        return root;
    }

    private void showLoading() {
        rlay_loading.setVisibility(View.VISIBLE);
        rlay_content.setVisibility(View.GONE);
        rlay_empty.setVisibility(View.GONE);
    }

    /*
     *  INewUsersView. The reply can come after this screen was replaced: then there is nothing to
     *  show it on.
     */
    @Override
    public void showNewUsersList(List<UserData> users) {
        // Both checks matter: getChildFragmentManager needs the fragment attached, and the pager
        // belongs to the current view.
        if (!isAdded() || getView() == null) {
            return;
        }
        // The cards are children of this fragment, so they go with it when another screen
        // replaces it.
        UserAdapter userAdapter = new UserAdapter(getChildFragmentManager(), users);
        // A new adapter on each reply replaces all the cards shown before.
        vp_newusers.setAdapter(userAdapter);
        rlay_loading.setVisibility(View.GONE);
        rlay_empty.setVisibility(View.GONE);
        rlay_content.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEmpty() {
        // Only the view is checked here, as this touches the panels and no fragment manager.
        if (getView() == null) {
            return;
        }
        rlay_loading.setVisibility(View.GONE);
        rlay_content.setVisibility(View.GONE);
        rlay_empty.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNetworkError() {
        if (getActivity() == null) {
            return;
        }
        // Anchored on the activity's content root rather than this fragment's view, so only the
        // activity has to be there.
        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.kommunikacios_hiba), Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.errorcolor));
        snackbar.show();
    }

    @Override
    public void navigateToStart() {
        if (getActivity() == null) {
            return;
        }
        Intent startActivity = new Intent(getActivity(), StartActivity.class);
        // Clears the task, so back cannot return to this screen.
        startActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(startActivity);
        getActivity().finish();
    }
}
