/*
 * Checks the StartActivity splash that the launcher opens. With no session it goes to the
 * LoginActivity gateway. With an accepted session it shows the name and photo and then opens the
 * user list. A refused, unanswered or inactivated session ends on the gateway, with or without an
 * error snackbar. Sessions come from the AppTest helpers register and signIn, and the backend is
 * queried directly through backend().
 */
package com.quanodex.sfinder;

import android.widget.ImageView;

import com.quanodex.sfinder.core.CoreRepository;
import com.quanodex.sfinder.modules.list.UserListActivity;
import com.quanodex.sfinder.modules.login.gateway.LoginActivity;
import com.quanodex.sfinder.modules.start.StartActivity;
import com.quanodex.sfinder.modules.start.presenter.StartPresenter;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Base64;

import javax.imageio.ImageIO;

import dw.util.Analytics;
import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void withNoStoredSessionTheSplashOpensTheLoginGateway() {
        host.launch();
        assertNotNull(host.runUntilShowing(LoginActivity.class, 10000));
    }

    @Test
    public void withAnAcceptedSessionTheSplashShowsTheProfileAndOpensTheUserList() throws Exception {
        User user = register("Anna", 1);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A small blank JPEG is uploaded so the profile has a real photo. user.updatephoto returns
        // that photo's address in msg.sextra.
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        String photo = backend("user.updatephoto", user.session("b64image",
                Base64.getEncoder().encodeToString(jpeg.toByteArray()))).getJSONObject("msg").getString("sextra");
        signIn(user);
        storage().setString("profileImage", photo);

        StartActivity splash = (StartActivity) host.launch();
        ImageView image = splash.findViewById(R.id.iv_profileimage);
        // Picasso's drawable class name shows up in the drawable's default string, so this checks
        // that the photo was loaded through Picasso.
        assertTrue(host.runUntil(() -> host.texts().contains("Anna")
                && String.valueOf(image.getDrawable()).contains("PicassoDrawable"), 10000));
        assertNotNull(host.runUntilShowing(UserListActivity.class, 10000));
    }

    @Test
    public void aRefusedSessionAnInactivatedOneOrNoReplyLeadToTheGatewayWithTheirErrors() throws Exception {
        User user = register("Bori", 1);
        signIn(user);
        // A token that is not the user's. The backend call below confirms it is refused with
        // iextra 500.
        storage().setString("profileToken", "not-" + user.token);
        assertEquals(500, backend("user.login", "uid", user.id, "token", "not-" + user.token)
                .getJSONObject("msg").getInt("iextra"));
        assertTrue(gatewayShows(context().getString(R.string.muvelet_vegrehajtasa_nem_sikerult)));

        // A fresh Host for each scenario, so activities left by the previous one do not count.
        host = new Host();
        signIn(user);
        StartActivity splash = (StartActivity) host.launch();
        Field presenter = StartActivity.class.getDeclaredField("startPresenter");
        presenter.setAccessible(true);
        // The splash's own presenter is replaced by reflection with one whose service never
        // answers, so its session check gets no reply.
        presenter.set(splash, new StartPresenter(new CoreRepository(storage(), noReplyService(), new Analytics(splash)), splash));
        assertTrue(gatewayShows(context().getString(R.string.kommunikacios_hiba)));

        host = new Host();
        backend("user.inactivate", user.session());
        // An inactivated account also leads to the gateway, but the snackbar must not show the
        // generic failure text.
        host.launch();
        assertNotNull(host.runUntilShowing(LoginActivity.class, 10000));
        host.run(500);
        assertFalse(host.texts().contains(context().getString(R.string.muvelet_vegrehajtasa_nem_sikerult)));
    }

    /** Runs the splash from the launcher until the gateway shows the text in its snackbar. */
    private boolean gatewayShows(String text) {
        // Launches only when nothing is on top, so a splash already started, as in the reflection
        // case, is kept.
        if (host.top() == null) host.launch();
        return host.runUntil(() -> host.top() instanceof LoginActivity && host.texts().contains(text), 10000);
    }
}
