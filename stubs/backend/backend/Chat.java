// Stand-in for the app's backend: chat — person rooms ("pc") of two
// users and country rooms ("cc") named by a country code, their messages, the room list.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class Chat {

    static final String PERSON = "pc";
    static final String COUNTRY = "cc";
    private static final int COUNTRY_LIMIT = 100;

    private final Store store;

    Chat(Store store) {
        this.store = store;
    }

    void routes(Map<String, Backend.Route> routes) {
        routes.put("chat.roomgateway", new Backend.Route(true, this::roomGateway));
        routes.put("chat.roomlist", new Backend.Route(true, (r, me) -> roomList(me)));
        routes.put("chat.deleterooms", new Backend.Route(true, this::deleteRooms));
        routes.put("chat.list", new Backend.Route(true, this::list));
        routes.put("chat.send", new Backend.Route(true, this::send));
        routes.put("chat.country", new Backend.Route(true, this::country));
    }

    private JsonObject roomGateway(Backend.Request r, Store.User me) {
        Store.User partner = store.user(r.integer("user_id", 0));
        if (partner == null || partner == me) {
            return Reply.refused("no such user");
        }
        return Reply.msg(0, "", 0, store.room(me.id, partner.id).name);
    }

    /** The messages of a person room that {@code uid} still sees (not deleted by it). */
    private List<Store.Message> visible(Store.Room room, int uid) {
        long cleared = room.clearedUpTo.getOrDefault(uid, 0L);
        List<Store.Message> shown = new ArrayList<>();
        for (Store.Message message : store.messages(PERSON, room.name)) {
            if (message.id > cleared) {
                shown.add(message);
            }
        }
        return shown;
    }

    private JsonObject roomList(Store.User me) {
        List<Store.Room> mine = new ArrayList<>();
        for (Store.Room room : store.rooms.values()) {
            if (room.has(me.id) && !visible(room, me.id).isEmpty()) {
                mine.add(room);
            }
        }
        mine.sort(Comparator.comparingLong((Store.Room room) -> -room.lastMessage).thenComparing(room -> room.name));
        JsonArray list = new JsonArray();
        for (Store.Room room : mine) {
            Store.User partner = store.user(room.partnerOf(me.id));
            JsonObject o = new JsonObject();
            o.addProperty("room_id", roomId(room));
            o.addProperty("room_name", room.name);
            o.addProperty("room_last_message", room.lastMessage);
            o.addProperty("partner_id", partner.id);
            o.addProperty("user_name", partner.name);
            o.addProperty("user_photo", partner.photo);
            list.add(o);
        }
        return Reply.ok("roomList", list);
    }

    private int roomId(Store.Room room) {
        int id = 0;
        for (String name : store.rooms.keySet()) {
            id++;
            if (name.equals(room.name)) {
                break;
            }
        }
        return id;
    }

    private JsonObject deleteRooms(Backend.Request r, Store.User me) {
        List<Store.Room> rooms = new ArrayList<>();
        for (String name : r.text("room_names").split(",")) {
            name = name.trim();
            if (name.isEmpty()) {
                continue;
            }
            Store.Room room = store.rooms.get(name);
            if (room == null || !room.has(me.id)) {
                return Reply.refused("not your room: " + name);
            }
            rooms.add(room);
        }
        if (rooms.isEmpty()) {
            return Reply.refused("no room_names");
        }
        // Deleting hides the messages so far from this user only; the partner keeps them, and a
        // new message brings the room back.
        for (Store.Room room : rooms) {
            List<Store.Message> all = store.messages(PERSON, room.name);
            room.clearedUpTo.put(me.id, all.isEmpty() ? 0L : all.get(all.size() - 1).id);
        }
        return Reply.ok();
    }

    private JsonObject list(Backend.Request r, Store.User me) {
        String roomName = r.text("chat_room_name");
        String type = r.text("chat_type");
        List<Store.Message> shown;
        if (type.equals(PERSON)) {
            Store.Room room = store.rooms.get(roomName);
            if (room == null || !room.has(me.id)) {
                return Reply.refused("not your room");
            }
            shown = visible(room, me.id);
        } else if (type.equals(COUNTRY)) {
            if (roomName.isEmpty()) {
                return Reply.refused("no country");
            }
            List<Store.Message> all = store.messages(COUNTRY, roomName);
            shown = all.subList(Math.max(0, all.size() - COUNTRY_LIMIT), all.size());
        } else {
            return Reply.refused("chat_type must be pc or cc");
        }
        // Newest first: the chat screens draw position 0 at the bottom.
        JsonArray list = new JsonArray();
        for (int i = shown.size() - 1; i >= 0; i--) {
            list.add(Reply.message(store, shown.get(i)));
        }
        return Reply.ok("chatList", list);
    }

    private JsonObject send(Backend.Request r, Store.User me) {
        String roomName = r.text("chat_room_name");
        String type = r.text("chat_type");
        String text = r.str("chat_message");
        if (text == null || text.trim().isEmpty()) {
            return Reply.refused("empty message");
        }
        if (type.equals(PERSON)) {
            Store.Room room = store.rooms.get(roomName);
            if (room == null || !room.has(me.id)) {
                return Reply.refused("not your room");
            }
            Store.Message message = store.addMessage(PERSON, room.name, me.id, text);
            room.lastMessage = message.created;
            int partner = room.partnerOf(me.id);
            // One "message" notification per sender: the newest replaces the earlier one.
            store.notifications.removeIf(n -> n.userId == partner && n.senderId == me.id && n.type == 1);
            store.notify(partner, me.id, 1, room.name);
        } else if (type.equals(COUNTRY)) {
            if (roomName.isEmpty()) {
                return Reply.refused("no country");
            }
            store.addMessage(COUNTRY, roomName, me.id, text);
        } else {
            return Reply.refused("chat_type must be pc or cc");
        }
        return Reply.ok();
    }

    private JsonObject country(Backend.Request r, Store.User me) {
        String country = r.text("chat_room_name");
        List<Store.Message> all = country.isEmpty() ? new ArrayList<>() : store.messages(COUNTRY, country);
        if (all.isEmpty()) {
            return Reply.ok();
        }
        JsonObject reply = Reply.msg(0, "", 1, "");
        reply.add("chatCountryData", Reply.message(store, all.get(all.size() - 1)));
        return reply;
    }
}
