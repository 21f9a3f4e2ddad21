// Stand-in for the app's backend: the notification list — type 1 a
// chat message, type 2 a like — each with the sender's name and photo.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

final class Notifications {

    private static final int LIMIT = 50;

    private final Store store;

    Notifications(Store store) {
        this.store = store;
    }

    void routes(Map<String, Backend.Route> routes) {
        routes.put("notification.list", new Backend.Route(true, (r, me) -> list(me)));
    }

    private JsonObject list(Store.User me) {
        JsonArray list = new JsonArray();
        // Newest first.
        for (int i = store.notifications.size() - 1; i >= 0 && list.size() < LIMIT; i--) {
            Store.Notification n = store.notifications.get(i);
            if (n.userId != me.id) {
                continue;
            }
            Store.User sender = store.user(n.senderId);
            JsonObject o = new JsonObject();
            o.addProperty("user_id", n.userId);
            o.addProperty("sender_user_id", n.senderId);
            o.addProperty("user_name", sender.name);
            o.addProperty("user_photo", sender.photo);
            o.addProperty("user_gender", sender.gender);
            o.addProperty("notification_type", n.type);
            o.addProperty("notification_timestamp", n.timestamp);
            o.addProperty("notification_extra", n.extra);
            list.add(o);
        }
        return Reply.ok("notificationList", list);
    }
}
