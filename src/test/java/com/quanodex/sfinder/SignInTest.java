/*
 * Exercises the sign-in paths end to end against the backend: the LoginActivity gateway, email
 * login, registration, forgotten password and Facebook login, plus presenter-level cases where the
 * service never answers. UI tests click through the real screens, fill fields with type() and wait
 * for a text with shows() or for an activity with host.runUntilShowing. They then check the
 * profile values kept in storage() and query the backend directly through backend() to confirm
 * accounts and tokens. Presenter tests build a CoreRepository around a chosen SinglemapService via
 * repository(), so a no-reply service or an intercepting HTTP client can replace the default one.
 */
package com.quanodex.sfinder;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.facebook.login.LoginManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.quanodex.sfinder.core.CoreRepository;
import com.quanodex.sfinder.modules.list.UserListActivity;
import com.quanodex.sfinder.modules.login.facebook.Facebook;
import com.quanodex.sfinder.modules.login.facebook.presenter.FacebookPresenter;
import com.quanodex.sfinder.modules.login.facebook.view.IFacebookView;
import com.quanodex.sfinder.modules.login.gateway.LoginActivity;
import com.quanodex.sfinder.modules.login.singlemap.SinglemapForgotpass;
import com.quanodex.sfinder.modules.login.singlemap.SinglemapForgotpassFinish;
import com.quanodex.sfinder.modules.login.singlemap.SinglemapLogin;
import com.quanodex.sfinder.modules.login.singlemap.SinglemapRegister;
import com.quanodex.sfinder.modules.login.singlemap.presenter.SinglemapForgotpassPresenter;
import com.quanodex.sfinder.modules.login.singlemap.presenter.SinglemapLoginPresenter;
import com.quanodex.sfinder.modules.login.singlemap.presenter.SinglemapRegisterPresenter;
import com.quanodex.sfinder.modules.start.StartActivity;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import dw.service.SinglemapService;
import dw.util.Analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class SignInTest extends AppTest {

    @Test
    public void theGatewayOpensEmailSignInAndAFacebookSignInThatClosesWithNoAccount() {
        Activity gateway = toGateway();
        gateway.findViewById(R.id.ibt_singlemaplogin).performClick();
        assertNotNull(host.runUntilShowing(SinglemapLogin.class, 5000));
        // Back from the email login returns to the same gateway instance, not to a new one.
        host.back();
        assertSame(gateway, host.top());

        // A name is planted first, so its being cleared shows that the Facebook attempt ran. With
        // no account file configured, the test expects the attempt to wipe the profile and leave
        // the gateway on top.
        storage().setString("profileName", "Earlier");
        gateway.findViewById(R.id.ibt_facebooklogin).performClick();
        assertTrue(host.runUntil(() -> storage().getString("profileName", "").isEmpty() && host.top() == gateway, 5000));
    }

    @Test
    public void emailSignInRefusesAWrongPasswordThenStoresTheProfileAndOpensTheUserList() throws Exception {
        // The steps below sign in with secret1, so register gives the account that password. The 1
        // is the gender that is later read back from storage.
        User user = register("Cecil", 1);
        toGateway().findViewById(R.id.ibt_singlemaplogin).performClick();
        Activity login = host.runUntilShowing(SinglemapLogin.class, 5000);
        type(login, R.id.et_email, user.email);
        type(login, R.id.et_password, "secret2");
        login.findViewById(R.id.bt_login).performClick();
        // A wrong password keeps the login screen and shows the R.string.hibas_email_vagy_jelszo
        // text.
        assertTrue(shows(login.getString(R.string.hibas_email_vagy_jelszo)));

        type(login, R.id.et_password, "secret1");
        login.findViewById(R.id.bt_login).performClick();
        // Success goes through the StartActivity splash first, which then opens the user list. The
        // longer second wait covers that second hop.
        assertNotNull(host.runUntilShowing(StartActivity.class, 5000));
        assertNotNull(host.runUntilShowing(UserListActivity.class, 10000));
        assertEquals(user.id, storage().getInt("profileUserId", 0));
        assertEquals("Cecil", storage().getString("profileName", null));
        // An account with no photo stores an empty image string, not null.
        assertEquals("", storage().getString("profileImage", null));
        assertEquals(1, storage().getInt("gender", -1));
        // The stored token must be one the backend accepts: user.login answers with
        // authorized.status 1 for it.
        assertEquals(1, backend("user.login", "uid", user.id, "token", storage().getString("profileToken", ""))
                .getJSONObject("authorized").getInt("status"));
    }

    @Test
    public void registrationFromTheLoginLinkCreatesTheAccountStoresItAndOpensTheSplash() throws Exception {
        toGateway().findViewById(R.id.ibt_singlemaplogin).performClick();
        // tv_register on the login screen is the link to the registration form.
        host.runUntilShowing(SinglemapLogin.class, 5000).findViewById(R.id.tv_register).performClick();
        Activity form = host.runUntilShowing(SinglemapRegister.class, 5000);
        String email = newEmail("Dalma");
        type(form, R.id.et_name, "Dalma");
        type(form, R.id.et_email, email);
        // The same address goes into both email fields, because mismatched ones are refused (see
        // the next test).
        type(form, R.id.et_email2, email);
        type(form, R.id.et_password, "secret1");
        ((RadioButton) form.findViewById(R.id.rb_female)).setChecked(true);
        form.findViewById(R.id.bt_register).performClick();
        assertNotNull(host.runUntilShowing(StartActivity.class, 5000));

        // Signing in at the backend with the typed password confirms that the account exists and
        // yields its user_id.
        JSONObject account = backend("user.singlemaplogin", "profileemail", email, "password", "secret1").getJSONObject("userData");
        int userId = account.getInt("user_id");
        assertEquals(userId, storage().getInt("profileUserId", 0));
        String deviceId = FirebaseInstanceId.getInstance().getToken();
        // Polled because the device registration finishes after the splash shows. kept must report
        // this device's Firebase token as recorded for the new user by the user.registration call.
        assertTrue(host.runUntil(() -> PushAndDeviceTest.kept("user.registration", userId, deviceId), 5000));
        assertEquals("Dalma", storage().getString("profileName", null));
        assertEquals(1, storage().getInt("gender", -1));
        assertNotNull(host.runUntilShowing(UserListActivity.class, 10000));
    }

    @Test
    public void registrationMistakesShowTheirTextsOneALine() throws Exception {
        // R.array.errors holds the form's error texts by index. The form joins every one that
        // applies with newlines, in index order.
        String[] errors = context().getResources().getStringArray(R.array.errors);
        // Started directly, without going through the gateway, since only the form's own checks
        // are under test here.
        Activity form = host.start(new Intent(context(), SinglemapRegister.class));
        type(form, R.id.et_email, "emma@test.hu");
        type(form, R.id.et_email2, "emma2@test.hu");
        type(form, R.id.et_password, "abc");
        form.findViewById(R.id.bt_register).performClick();
        // With no name, mismatched emails and a short password, the expected message is the texts
        // at indices 0, 2, 3 and 4, while 1 does not appear.
        assertTrue(shows(errors[0] + "\n" + errors[2] + "\n" + errors[3] + "\n" + errors[4]));

        // An address that is already registered passes the local checks, so only the backend's
        // refusal, errors[5], shows, and the form stays on top.
        String taken = register("Emma", 1).email;
        type(form, R.id.et_name, "Emma");
        type(form, R.id.et_email, taken);
        type(form, R.id.et_email2, taken);
        type(form, R.id.et_password, "secret1");
        ((RadioButton) form.findViewById(R.id.rb_male)).setChecked(true);
        form.findViewById(R.id.bt_register).performClick();
        assertTrue(shows(errors[5]));
        assertSame(form, host.top());
    }

    @Test
    public void aPauseWithinTheRegistrationDelayDropsItAndShowsTheFormAgain() {
        Activity form = host.start(new Intent(context(), SinglemapRegister.class));
        // The click starts the registration delay. The screen started and finished below pauses
        // the form before that delay ends.
        form.findViewById(R.id.bt_register).performClick();
        // Another screen covers the form for a moment.
        host.start(new Intent(context(), Activity.class)).finish();
        assertTrue(host.runUntil(() -> host.top() == form, 1000));
        // Once resumed, the form's content panel is visible again, so the dropped attempt leaves
        // the form usable.
        assertEquals(View.VISIBLE, form.findViewById(R.id.llay_content).getVisibility());
    }

    @Test
    public void forgotPasswordRefusesAnUnknownEmailAndNamesAKnownOneOnTheFinishScreen() throws Exception {
        User user = register("Flora", 1);
        toGateway().findViewById(R.id.ibt_singlemaplogin).performClick();
        host.runUntilShowing(SinglemapLogin.class, 5000).findViewById(R.id.tv_forgotpass).performClick();
        Activity forgot = host.runUntilShowing(SinglemapForgotpass.class, 5000);
        // A fresh address that no account has, so the search is refused with
        // R.string.emailcim_nem_talalhato.
        type(forgot, R.id.et_email, newEmail("Nobody"));
        forgot.findViewById(R.id.bt_search).performClick();
        assertTrue(shows(forgot.getString(R.string.emailcim_nem_talalhato)));

        type(forgot, R.id.et_email, user.email);
        forgot.findViewById(R.id.bt_search).performClick();
        assertNotNull(host.runUntilShowing(SinglemapForgotpassFinish.class, 5000));
        // The visible texts are joined so the email can be found inside a longer sentence on the
        // finish screen.
        assertTrue(String.join(" ", host.texts()).contains(user.email));
    }

    @Test
    public void facebookSignInSavesTheGraphProfileAndCreatesThenFindsTheUser() throws Exception {
        // nanoTime gives a new Facebook id on each run, so the first login has to create the user.
        String id = String.valueOf(System.nanoTime());
        String email = newEmail("Gizi");
        // The picture URL is built on the API base taken from the sfinder.api property.
        String photo = System.getProperty("sfinder.api") + "photos/fb" + id + ".jpg";
        File account = File.createTempFile("facebook", ".json");
        // The account file holds Graph-style JSON: id, names, email, gender, and picture.data with
        // is_silhouette and url.
        Files.write(account.toPath(), new JSONObject().put("id", id).put("first_name", "Gizi").put("name", "Gizi Kiss")
                .put("email", email).put("gender", "female").put("picture", new JSONObject().put("data",
                        new JSONObject().put("is_silhouette", false).put("url", photo)))
                .toString().getBytes(StandardCharsets.UTF_8));
        // LoginManager takes its account from the file named by ACCOUNT_PROPERTY. The finally
        // block clears the property and deletes the file, so other tests see no account.
        System.setProperty(LoginManager.ACCOUNT_PROPERTY, account.getPath());
        try {
            toGateway().findViewById(R.id.ibt_facebooklogin).performClick();
            assertNotNull(host.runUntilShowing(StartActivity.class, 5000));
            int userId = storage().getInt("profileUserId", 0);
            assertTrue(userId != 0);
            assertEquals("Gizi", storage().getString("profileName", null));
            assertEquals(email, storage().getString("profileEmail", null));
            assertEquals(id, storage().getString("profileId", null));
            assertEquals(photo, storage().getString("profileImage", null));
            // Graph gender "female" is stored as 1.
            assertEquals(1, storage().getInt("gender", -1));
            String deviceId = FirebaseInstanceId.getInstance().getToken();
            // Polled like the registration case, here for the token recorded under the
            // user.fglogin call.
            assertTrue(host.runUntil(() -> PushAndDeviceTest.kept("user.fglogin", userId, deviceId), 5000));
            assertNotNull(host.runUntilShowing(UserListActivity.class, 10000));

            // A second Facebook login with the same account must leave the same user id stored.
            host.start(new Intent(context(), Facebook.class));
            assertTrue(host.runUntil(() -> storage().getInt("profileUserId", 0) == userId, 5000));
        } finally {
            System.clearProperty(LoginManager.ACCOUNT_PROPERTY);
            account.delete();
        }
    }

    @Test
    public void facebookLoginRefusedOrWithNoReplyShowsItsError() throws Exception {
        // Records which view callback each presenter called.
        final List<String> seen = new ArrayList<>();
        IFacebookView view = new IFacebookView() {
            public void navigateToStart() { seen.add("start"); }
            public void showError() { seen.add("error"); }
            public void showNetworkError() { seen.add("network"); }
        };
        // One presenter talks to the real backend, which refuses this login, and the other to a
        // service that never answers. Between them, showError and showNetworkError must each be
        // called once, in either order.
        new FacebookPresenter(repository(SinglemapService.RETROFIT.create(SinglemapService.class)), view).doLogin();
        new FacebookPresenter(repository(noReplyService()), view).doLogin();
        assertTrue(host.runUntil(() -> seen.size() == 2, 5000));
        assertTrue(seen.contains("error") && seen.contains("network"));
    }

    @Test
    public void withNoReplyTheEmailScreensShowTheCommunicationError() throws Exception {
        // The text that each email screen shows when the service gives no reply.
        String error = context().getString(R.string.kommunikacios_hiba);
        SinglemapLogin login = (SinglemapLogin) host.start(new Intent(context(), SinglemapLogin.class));
        // The presenter is built by hand around the live activity, so the no-reply service
        // replaces the one the screen made for itself.
        new SinglemapLoginPresenter(repository(noReplyService()), login).doLogin("x@test.hu", "secret1");
        assertTrue(shows(error));

        SinglemapRegister register = (SinglemapRegister) host.start(new Intent(context(), SinglemapRegister.class));
        new SinglemapRegisterPresenter(repository(noReplyService()), register).doRegister("X", "x@test.hu", "x@test.hu", "secret1", 0);
        assertTrue(shows(error));

        SinglemapForgotpass forgot = (SinglemapForgotpass) host.start(new Intent(context(), SinglemapForgotpass.class));
        new SinglemapForgotpassPresenter(repository(noReplyService()), forgot).doForgotPass("x@test.hu", "hu");
        assertTrue(shows(error));
    }

    @Test
    public void emailSignInAndRegistrationSendThePasswordInTheBodyAndNotInTheUrl() throws Exception {
        List<Request> sent = new ArrayList<>();
        // A copy of the shared Retrofit whose OkHttp interceptor records each request and then
        // sends it on unchanged.
        SinglemapService service = SinglemapService.RETROFIT.newBuilder().client(new OkHttpClient.Builder()
                .addInterceptor(chain -> { sent.add(chain.request()); return chain.proceed(chain.request()); })
                .build()).build().create(SinglemapService.class);
        User user = register("Fanni", 1);
        SinglemapLogin login = (SinglemapLogin) host.start(new Intent(context(), SinglemapLogin.class));
        new SinglemapLoginPresenter(repository(service), login).doLogin(user.email, "secret1");
        assertNotNull(host.runUntilShowing(StartActivity.class, 5000));

        String email = newEmail("Gabi");
        SinglemapRegister register = (SinglemapRegister) host.start(new Intent(context(), SinglemapRegister.class));
        new SinglemapRegisterPresenter(repository(service), register).doRegister("Gabi", email, email, "secret1", 0);
        assertTrue(host.runUntil(() -> storage().getString("profileName", "").equals("Gabi"), 5000));
        // Exactly one request per call: the login and the registration.
        assertEquals(2, sent.size());
        for (Request request : sent) {
            // The password must not appear as a query parameter of either URL.
            assertEquals(null, request.url().queryParameter("password"));
        }
    }

    /** From the launcher, with no stored session, to the login gateway. */
    private Activity toGateway() {
        // With no stored session, the launcher's splash routes to the gateway, which can take up
        // to 10000 to show.
        host.launch();
        return host.runUntilShowing(LoginActivity.class, 10000);
    }

    private CoreRepository repository(SinglemapService service) {
        // Builds the repository the presenters use from the test's storage, the given service and
        // a fresh Analytics.
        return new CoreRepository(storage(), service, new Analytics(context()));
    }

    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    private boolean shows(String text) {
        // A text counts only if some on-screen text equals it exactly. Polling lasts up to 8000.
        return host.runUntil(() -> host.texts().contains(text), 8000);
    }
}
