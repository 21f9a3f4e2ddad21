/*
 * Drives RouterActivity through the "open" extra of its intent and through its toolbar menu, and
 * checks which fragment sits in the R.id.rlay_content container after each step and what the back
 * key does. Each test registers and signs in a user through the AppTest helpers, then starts the
 * router with open(). shown() reads the current fragment, and pick() fires a menu item and lets
 * the host run so the switch is applied. A first back only shows the R.string.duplavissza toast. A
 * second back right after it closes the router, but one 2.1 s later only warns again.
 */
package com.quanodex.sfinder;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import com.quanodex.sfinder.fragment.ChatRoomsFragment;
import com.quanodex.sfinder.fragment.MeFragment;
import com.quanodex.sfinder.fragment.NotificationFragment;
import com.quanodex.sfinder.fragment.UserMapFragment;
import com.quanodex.sfinder.modules.list.UserListActivity;
import com.quanodex.sfinder.modules.newusers.NewUsersFragment;
import com.quanodex.sfinder.modules.router.RouterActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RouterTest extends AppTest {

    /**
     * Starts the router through the host with the screen key in the "open" extra. The cast holds
     * because the intent targets RouterActivity.
     */
    private RouterActivity open(String screen) {
        return (RouterActivity) host.start(new Intent(context(), RouterActivity.class).putExtra("open", screen));
    }

    /**
     * Returns null when nothing has been placed in the content container, which is what an unknown
     * open value gives.
     */
    private static Fragment shown(RouterActivity router) {
        return router.getSupportFragmentManager().findFragmentById(R.id.rlay_content);
    }

    /** Picks an item of the toolbar's main menu, as a tap on it does. */
    private void pick(RouterActivity router, int item) {
        Toolbar toolbar = router.findViewById(R.id.tb_toolbar);
        // performIdentifierAction returns false when no item with that id was performed, so the
        // assert fails for a menu that lacks it. The 0 passes no flags.
        assertTrue(toolbar.getMenu().performIdentifierAction(item, 0));
        // Lets queued work, such as the fragment transaction that the item started, run before the
        // caller looks at the container.
        host.run(50);
    }

    @Test
    public void theOpenedScreenIsSwitchedByTheMenuAndBackTwiceLeaves() throws Exception {
        signIn(register("Router", 0));
        RouterActivity router = open("notifications");
        assertTrue(shown(router) instanceof NotificationFragment);

        pick(router, R.id.ac_chatrooms);
        assertTrue(shown(router) instanceof ChatRoomsFragment);
        pick(router, R.id.ac_newusers);
        assertTrue(shown(router) instanceof NewUsersFragment);
        pick(router, R.id.ac_settings);
        assertTrue(shown(router) instanceof MeFragment);
        pick(router, R.id.ac_map);
        Fragment map = shown(router);
        assertTrue(map instanceof UserMapFragment);
        pick(router, R.id.ac_map);
        assertSame("the screen showing is not opened again", map, shown(router));

        // The first back keeps the router on top and only raises the toast. The second, right
        // after it, leaves the host with no activity.
        host.back();
        assertSame(router, host.top());
        assertEquals(router.getString(R.string.duplavissza), ShadowToast.getTextOfLatestToast());
        host.back();
        assertNull(host.top());
    }

    @Test
    public void aSecondBackAfterTwoSecondsOnlyWarnsAgain() throws Exception {
        signIn(register("Waiter", 1));
        RouterActivity router = open("settings");
        host.back();
        // Advances the main looper's clock by 2.1 s, past the window in which a second back would
        // leave. This back therefore counts as a first one again and shows a second toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        host.back();
        assertSame(router, host.top());
        assertEquals(2, ShadowToast.shownToastCount());
        host.back();
        assertNull(host.top());
    }

    @Test
    public void eachOpenValueShowsItsScreenAndAnUnknownOneNone() throws Exception {
        signIn(register("Opener", 1));
        assertTrue(shown(open("map")) instanceof UserMapFragment);
        assertTrue(shown(open("chatrooms")) instanceof ChatRoomsFragment);
        assertTrue(shown(open("newusers")) instanceof NewUsersFragment);
        assertTrue(shown(open("settings")) instanceof MeFragment);
        // An unknown key leaves the container empty instead of falling back to some default
        // screen.
        assertNull(shown(open("nothing")));
    }

    @Test
    public void theUsersItemOpensTheUserListInPlaceOfTheRouter() throws Exception {
        signIn(register("Lister", 0));
        RouterActivity router = open("settings");
        pick(router, R.id.ac_users);
        // The users item opens the list and finishes the router, so the list takes its place
        // instead of stacking on top of it.
        assertTrue(router.isFinishing());
        assertNotNull(host.runUntilShowing(UserListActivity.class, 5000));
    }
}
