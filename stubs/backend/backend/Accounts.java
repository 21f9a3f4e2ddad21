// Stand-in for the app's backend: accounts — registration, e-mail
// and Facebook login, forgotten password, session check, inactivation, device id.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.regex.Pattern;

final class Accounts {

    /** Indexes into the app's R.array.errors. */
    static final int ERR_NAME = 0;
    static final int ERR_EMAIL = 1;
    static final int ERR_EMAILS_DIFFER = 2;
    static final int ERR_PASSWORD = 3;
    static final int ERR_GENDER = 4;
    static final int ERR_EMAIL_TAKEN = 5;

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

    private final Store store;

    Accounts(Store store) {
        this.store = store;
    }

    void routes(Map<String, Backend.Route> routes) {
        routes.put("user.registration", new Backend.Route(false, (r, me) -> registration(r)));
        routes.put("user.singlemaplogin", new Backend.Route(false, (r, me) -> emailLogin(r)));
        routes.put("user.fglogin", new Backend.Route(false, (r, me) -> facebookLogin(r)));
        routes.put("user.forgotpass", new Backend.Route(false, (r, me) -> forgotPass(r)));
        routes.put("user.login", new Backend.Route(false, (r, me) -> login(r)));
        routes.put("user.inactivate", new Backend.Route(true, (r, me) -> inactivate(me)));
        routes.put("device.update", new Backend.Route(true, (r, me) -> deviceUpdate(r, me)));
    }

    private JsonObject registration(Backend.Request r) {
        String name = r.text("profilename");
        String email = Store.normEmail(r.str("profileemail"));
        String email2 = Store.normEmail(r.str("profileemail2"));
        String password = r.str("password");
        int gender = r.integer("gender", -1);

        JsonArray errors = new JsonArray();
        if (name.isEmpty()) {
            errors.add(ERR_NAME);
        }
        boolean emailValid = EMAIL.matcher(email).matches();
        if (!emailValid) {
            errors.add(ERR_EMAIL);
        }
        if (!email.equals(email2)) {
            errors.add(ERR_EMAILS_DIFFER);
        }
        if (password == null || password.length() < 6) {
            errors.add(ERR_PASSWORD);
        }
        if (gender != 0 && gender != 1) {
            errors.add(ERR_GENDER);
        }
        if (emailValid && store.userByEmail(email) != null) {
            errors.add(ERR_EMAIL_TAKEN);
        }
        if (errors.size() > 0) {
            JsonObject reply = Reply.refused("registration data is not valid");
            JsonObject userData = new JsonObject();
            userData.add("errors", errors);
            reply.add("userData", userData);
            return reply;
        }

        Store.User user = store.newUser();
        user.name = name;
        user.email = email;
        user.gender = gender;
        user.osType = r.integer("ostype", 0);
        keepDevice(user, r.text("deviceid"), "user.registration");
        store.setPassword(user, password);
        return Reply.ok("userData", Reply.loggedIn(store, user, store.issueToken(user)));
    }

    private JsonObject emailLogin(Backend.Request r) {
        Store.User user = store.userByEmail(r.str("profileemail"));
        if (user == null || !store.checkPassword(user, r.str("password"))) {
            return Reply.refused("wrong e-mail or password");
        }
        // Signing in again brings an inactivated profile back.
        user.inactive = false;
        user.osType = r.integer("ostype", user.osType);
        return Reply.ok("userData", Reply.loggedIn(store, user, store.issueToken(user)));
    }

    private JsonObject facebookLogin(Backend.Request r) {
        String profileId = r.text("profileid");
        if (profileId.isEmpty() || r.text("token").isEmpty()) {
            return Reply.refused("no Facebook profile");
        }
        Store.User user = store.userByFacebookId(profileId);
        if (user == null) {
            user = store.newUser();
            user.facebookId = profileId;
            user.name = r.text("profilename");
            user.email = Store.normEmail(r.str("profileemail"));
            int gender = r.integer("gender", 2);
            user.gender = gender == 0 || gender == 1 ? gender : 2;
            user.photo = r.text("profileimage");
        } else if (user.photo.isEmpty()) {
            user.photo = r.text("profileimage");
        }
        user.inactive = false;
        user.osType = r.integer("ostype", user.osType);
        if (!r.text("deviceid").isEmpty()) {
            keepDevice(user, r.text("deviceid"), "user.fglogin");
        }
        People.storeLocation(user, r.str("profilelat"), r.str("profilelon"), r.str("profilecountry"), r.str("profilecity"));
        return Reply.ok("userData", Reply.loggedIn(store, user, store.issueToken(user)));
    }

    private JsonObject forgotPass(Backend.Request r) {
        Store.User user = store.userByEmail(r.str("profileemail"));
        if (user == null) {
            return Reply.refused("no such e-mail");
        }
        // No mail can leave this machine: the reset mail is kept in the outbox and logged.
        Store.Mail mail = new Store.Mail();
        mail.to = user.email;
        mail.lang = r.text("lang");
        mail.resetCode = store.randomHex(8);
        mail.created = Store.now();
        store.outbox.add(mail);
        System.out.println("backend: password reset mail to " + mail.to + " (lang " + mail.lang + ")");
        return Reply.ok();
    }

    private JsonObject login(Backend.Request r) {
        Store.User user = store.session(r.str("uid"), r.str("token"));
        if (user == null) {
            return Reply.sessionInvalid();
        }
        JsonObject authorized = new JsonObject();
        authorized.addProperty("status", user.inactive ? 0 : 1);
        if (!user.inactive) {
            user.lastActivity = Store.now();
        }
        return Reply.ok("authorized", authorized);
    }

    private JsonObject inactivate(Store.User me) {
        me.inactive = true;
        return Reply.ok();
    }

    private JsonObject deviceUpdate(Backend.Request r, Store.User me) {
        String deviceId = r.text("user_device_id");
        if (deviceId.isEmpty()) {
            return Reply.refused("no device id");
        }
        keepDevice(me, deviceId, "device.update");
        return Reply.ok();
    }

    /** The device that pushes to this user go to; no method hands it out, so the log tells of it. */
    private static void keepDevice(Store.User user, String deviceId, String method) {
        user.deviceId = deviceId;
        System.out.println("backend: " + method + ": device of user " + user.id + " is now '" + deviceId + "'");
    }
}
