package com.quanodex.sfinder;

import android.content.Context;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

import dw.util.Storage;
import host.BackendProcess;
import host.Host;

/** Runs the app on the host against the backend stand-in, which these tests start once. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static final AtomicInteger SEQUENCE = new AtomicInteger();

    protected Host host;

    @BeforeClass
    public static void startBackend() throws IOException {
        BackendProcess.ensureStarted();
    }

    @Before
    public void newHost() {
        host = new Host();
    }

    /** Ends the activities a test left open, so none of them (their sockets) reaches into the next test. */
    @After
    public void closeHost() {
        host.close();
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected Storage storage() {
        return new Storage(context());
    }

    /** An address no one has used yet on this backend. */
    protected static String newEmail(String name) {
        return name.toLowerCase() + "." + System.nanoTime() + "." + SEQUENCE.incrementAndGet() + "@test.hu";
    }

    /** Calls the backend stand-in as the app does: method, then parameter names and values. */
    protected static JSONObject backend(String method, Object... params) throws Exception {
        StringBuilder url = new StringBuilder(System.getProperty("sfinder.api")).append(method).append('?');
        for (int i = 0; i < params.length; i += 2) {
            url.append(params[i]).append('=')
                    .append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8")).append('&');
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return new JSONObject(scanner.useDelimiter("\\A").next());
        }
    }

    /** A user registered at the backend, with the session it was given. */
    protected static final class User {
        public final int id;
        public final String token;
        public final String name;
        public final String email;

        User(JSONObject userData, String email) throws Exception {
            this.id = userData.getInt("user_id");
            this.token = userData.getString("user_token");
            this.name = userData.getString("user_name");
            this.email = email;
        }

        public Object[] session(Object... more) {
            Object[] params = new Object[4 + more.length];
            params[0] = "uid";
            params[1] = id;
            params[2] = "token";
            params[3] = token;
            System.arraycopy(more, 0, params, 4, more.length);
            return params;
        }
    }

    /** Registers a user at the backend; gender 0 male, 1 female. Password "secret1". */
    protected static User register(String name, int gender) throws Exception {
        String email = newEmail(name);
        JSONObject reply = backend("user.registration", "ostype", 1, "profilename", name, "profileemail", email,
                "profileemail2", email, "password", "secret1", "gender", gender, "deviceid", "");
        return new User(reply.getJSONObject("userData"), email);
    }

    /** Stores the user's session on the device as the app's sign-in does. */
    protected void signIn(User user) {
        Storage storage = storage();
        storage.setInt("profileUserId", user.id);
        storage.setString("profileToken", user.token);
        storage.setString("profileName", user.name);
    }
}
