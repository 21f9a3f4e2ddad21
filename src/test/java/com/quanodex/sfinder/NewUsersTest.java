/*
 * Exercises the new-users screen end to end against the backend, and drives its presenter directly
 * with substituted services. The UI test signs in one user, registers a second, opens
 * RouterActivity with the "open" extra set to "newusers", and waits for the ViewPager to fill. The
 * presenter test builds a CoreRepository around a given SinglemapService and records each view
 * callback in call order. Every test signs in before opening a screen or presenter, so requests
 * carry that user's session.
 */
package com.quanodex.sfinder;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quanodex.sfinder.core.CoreRepository;
import com.quanodex.sfinder.modules.newusers.presenter.NewUsersPresenter;
import com.quanodex.sfinder.modules.newusers.view.INewUsersView;
import com.quanodex.sfinder.modules.profile.ProfileActivity;
import com.quanodex.sfinder.modules.router.RouterActivity;
import com.quanodex.sfinder.modules.start.StartActivity;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dw.service.SinglemapService;
import dw.user.model.NewusersAppResponse;
import dw.user.model.UserData;
import dw.util.Analytics;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class NewUsersTest extends AppTest {

    /** What the presenter tells its view. */
    private static final class Recorder implements INewUsersView {
        /**
         * Appended to in call order, so a test can compare the exact sequence of callbacks, e.g.
         * network followed by empty.
         */
        final List<String> calls = new ArrayList<>();

        public void navigateToStart() {
            calls.add("start");
        }

        public void showNewUsersList(List<UserData> users) {
            calls.add("list");
        }

        public void showEmpty() {
            calls.add("empty");
        }

        public void showNetworkError() {
            calls.add("network");
        }
    }

    private RouterActivity openNewUsers() {
        // The "open" extra set to "newusers" routes RouterActivity to the new-users page; the cast
        // holds because host.start is handed a RouterActivity intent.
        return (RouterActivity) host.start(new Intent(context(), RouterActivity.class).putExtra("open", "newusers"));
    }

    private List<String> present(SinglemapService service) {
        Recorder view = new Recorder();
        // A fresh repository per call keeps each service substitution separate; doNewUsersList
        // only starts the request, and the callbacks arrive asynchronously.
        new NewUsersPresenter(new CoreRepository(storage(), service, new Analytics(context())), view).doNewUsersList();
        // Waiting for "empty" suits both tested cases because it is the last callback in each
        // expected sequence; the caller's assertEquals then checks the whole list.
        host.runUntil(() -> view.calls.contains("empty"), 5000);
        return view.calls;
    }

    @Test
    public void theNewestUserIsTheFirstCardAndATapOpensHerProfile() throws Exception {
        // Zsofi registers after the signed-in user, so she is the newest user and must appear on
        // the first card.
        signIn(register("Uj", 0));
        User zsofi = register("Zsofi", 1);
        RouterActivity router = openNewUsers();
        ViewPager pager = router.findViewById(R.id.vp_newusers);
        // The pager fills only after the asynchronous load, so the test polls for a shown pager
        // with at least one page before reading child 0.
        assertTrue(host.runUntil(() -> pager.isShown() && pager.getChildCount() > 0, 5000));
        TextView name = pager.getChildAt(0).findViewById(R.id.tv_user_name);
        assertEquals("Zsofi", name.getText().toString());

        // The click goes to the image frame of the first page; the user_id extra of the opened
        // profile then shows whose profile it is.
        pager.getChildAt(0).findViewById(R.id.flay_imageframe).performClick();
        ProfileActivity profile = host.runUntilShowing(ProfileActivity.class, 3000);
        assertEquals(zsofi.id, profile.getIntent().getIntExtra("user_id", 0));
    }

    @Test
    public void aRefusedSessionGoesBackToStart() throws Exception {
        User me = register("Kizart", 0);
        signIn(me);
        // Prefixing the stored profileToken makes the backend refuse the session, and the screen
        // must then fall back to StartActivity.
        storage().setString("profileToken", "not-" + me.token);
        openNewUsers();
        assertNotNull(host.runUntilShowing(StartActivity.class, 5000));
    }

    @Test
    public void noUsersOrNoReplyShowTheEmptyState() throws Exception {
        signIn(register("Ures", 1));
        // A backend with no other user: user.newusersapp answers an empty usersData.
        final NewusersAppResponse none = new Gson().fromJson("{\"msg\":{\"error_code\":0},\"usersData\":[]}", NewusersAppResponse.class);
        // The dynamic proxy answers every SinglemapService method with that one Observable, so no
        // network is involved.
        SinglemapService empty = (SinglemapService) Proxy.newProxyInstance(SinglemapService.class.getClassLoader(),
                new Class<?>[]{SinglemapService.class}, (proxy, method, args) -> Observable.just(none));
        assertEquals(Arrays.asList("empty"), present(empty));

        // Nothing listens on port 1 of localhost, so the call fails with a connection error; the
        // presenter must report network and then show empty.
        SinglemapService closed = new Retrofit.Builder().baseUrl("http://127.0.0.1:1/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build().create(SinglemapService.class);
        assertEquals(Arrays.asList("network", "empty"), present(closed));
    }
}
