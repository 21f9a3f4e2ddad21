// Stand-in for the app's backend: building the JSON replies, each a
// `msg` object (dw.msg.Msg: error_code, error_message, iextra, sextra) beside the data fields.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class Reply {

    /** iextra of a refused call whose uid + token was not issued here (or is no longer valid). */
    static final int SESSION_INVALID = 500;

    private Reply() {
    }

    static JsonObject msg(int code, String message, int iextra, String sextra) {
        JsonObject msg = new JsonObject();
        msg.addProperty("error_code", code);
        msg.addProperty("error_message", message == null ? "" : message);
        msg.addProperty("iextra", iextra);
        msg.addProperty("sextra", sextra == null ? "" : sextra);
        JsonObject reply = new JsonObject();
        reply.add("msg", msg);
        return reply;
    }

    static JsonObject ok() {
        return msg(0, "", 0, "");
    }

    static JsonObject ok(String key, Object value) {
        JsonObject reply = ok();
        put(reply, key, value);
        return reply;
    }

    static JsonObject refused(String why) {
        return msg(1, why, 0, "");
    }

    static JsonObject sessionInvalid() {
        return msg(1, "session is not valid", SESSION_INVALID, "");
    }

    static void put(JsonObject target, String key, Object value) {
        if (value instanceof JsonObject) {
            target.add(key, (JsonObject) value);
        } else if (value instanceof JsonArray) {
            target.add(key, (JsonArray) value);
        } else if (value instanceof Number) {
            target.addProperty(key, (Number) value);
        } else {
            target.addProperty(key, value == null ? "" : value.toString());
        }
    }

    /** The public data of a user, as UserData names it; isfavorite as seen by {@code viewer}. */
    static JsonObject user(Store store, Store.User user, Store.User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("user_id", user.id);
        o.addProperty("user_name", user.name);
        o.addProperty("user_country", user.country);
        o.addProperty("user_city", user.city);
        o.addProperty("user_photo", user.photo);
        o.addProperty("user_text", user.text);
        o.addProperty("user_gender", user.gender);
        o.addProperty("user_birthdate", user.birthdate);
        o.addProperty("age", user.age());
        o.addProperty("user_weight", user.weight);
        o.addProperty("user_height", user.height);
        o.addProperty("favoritecount", store.favoriteCount(user));
        o.addProperty("user_last_activity", user.lastActivity);
        o.addProperty("user_enabled", 1);
        o.addProperty("user_inactive", user.inactive ? 1 : 0);
        o.addProperty("user_os_type", user.osType);
        o.addProperty("isfavorite", viewer != null && viewer.favorites.contains(user.id) ? 1 : 0);
        return o;
    }

    /** What a login or registration hands back: the user's own data with the new token. */
    static JsonObject loggedIn(Store store, Store.User user, String token) {
        JsonObject o = user(store, user, null);
        o.addProperty("user_token", token);
        return o;
    }

    /** A chat message as MessageData names it, with the sender's current data. */
    static JsonObject message(Store store, Store.Message message) {
        Store.User sender = store.user(message.userId);
        JsonObject o = new JsonObject();
        o.addProperty("user_id", message.userId);
        o.addProperty("user_name", sender == null ? "" : sender.name);
        o.addProperty("user_gender", sender == null ? 2 : sender.gender);
        o.addProperty("user_photo", sender == null ? "" : sender.photo);
        o.addProperty("chat_message", message.text);
        o.addProperty("chat_message_create_date", message.created);
        return o;
    }
}
