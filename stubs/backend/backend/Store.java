// Stand-in for the app's backend: the in-memory state it keeps
// (users, sessions, favourites, reports, rooms, messages, notifications, photos).
package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * All state of the stand-in. Not thread-safe by itself: {@link Backend} serialises every request
 * on this object.
 */
final class Store {

    static final String NO_BIRTHDATE = "0000-00-00";

    static final class User {
        int id;
        String name = "";
        String email = "";
        String passwordSalt;          // null for users who only came through Facebook
        String passwordHash;
        String facebookId;            // null for e-mail registrations
        int gender = 2;               // 0 male, 1 female, 2 not given
        String photo = "";
        String country = "";
        String city = "";
        String lat = "";
        String lon = "";
        String text = "";
        String birthdate = NO_BIRTHDATE;
        int weight;
        int height;
        int osType;
        String deviceId = "";
        boolean inactive;
        boolean mapDisabled;
        long registered;              // seconds
        long lastActivity;            // seconds, 0 = never
        final Set<Integer> favorites = new HashSet<>();   // users this user likes

        boolean hasLocation() {
            return !lat.isEmpty() && !lon.isEmpty();
        }

        int age() {
            if (birthdate.startsWith("0000")) {
                return 0;
            }
            try {
                LocalDate born = LocalDate.parse(birthdate);
                LocalDate today = LocalDate.now();
                return born.isBefore(today) ? Period.between(born, today).getYears() : 0;
            } catch (DateTimeParseException e) {
                return 0;
            }
        }
    }

    static final class Room {
        String name;
        int userA;
        int userB;
        long lastMessage;             // seconds, 0 = no message yet
        /** Per member: the id of the last message that member deleted the room at. */
        final Map<Integer, Long> clearedUpTo = new HashMap<>();

        boolean has(int uid) {
            return userA == uid || userB == uid;
        }

        int partnerOf(int uid) {
            return userA == uid ? userB : userA;
        }
    }

    static final class Message {
        long id;
        int userId;
        String text;
        long created;                 // seconds
    }

    static final class Notification {
        int userId;                   // the receiver
        int senderId;
        int type;                     // 1 message, 2 like
        long timestamp;               // seconds
        String extra;                 // the room name for a message, "" for a like
    }

    static final class Report {
        int fromUser;
        int toUser;
        int option;
        long created;
    }

    static final class Photo {
        final byte[] jpeg;
        final int owner;

        Photo(byte[] jpeg, int owner) {
            this.jpeg = jpeg;
            this.owner = owner;
        }
    }

    /** A mail the server would send; kept so the state can be inspected. */
    static final class Mail {
        String to;
        String lang;
        String resetCode;
        long created;
    }

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> sessions = new HashMap<>();       // token -> user id
    final Map<String, Room> rooms = new LinkedHashMap<>();       // person rooms by name
    final Map<String, List<Message>> messages = new HashMap<>(); // "pc:<room>" / "cc:<country>"
    final List<Notification> notifications = new ArrayList<>();
    final List<Report> reports = new ArrayList<>();
    final Map<String, Photo> photos = new HashMap<>();           // file name -> bytes
    final List<Mail> outbox = new ArrayList<>();

    private int nextUserId = 1;
    private long nextMessageId = 1;
    private int nextPhoto = 1;
    private final SecureRandom random = new SecureRandom();

    static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    User newUser() {
        User user = new User();
        user.id = nextUserId++;
        user.registered = now();
        users.put(user.id, user);
        return user;
    }

    User user(int id) {
        return users.get(id);
    }

    User userByEmail(String email) {
        String wanted = normEmail(email);
        for (User user : users.values()) {
            if (user.email.equals(wanted)) {
                return user;
            }
        }
        return null;
    }

    User userByFacebookId(String facebookId) {
        for (User user : users.values()) {
            if (facebookId.equals(user.facebookId)) {
                return user;
            }
        }
        return null;
    }

    static String normEmail(String email) {
        return email == null ? "" : email.trim().toLowerCase();
    }

    String issueToken(User user) {
        String token = randomHex(16);
        sessions.put(token, user.id);
        user.lastActivity = now();
        return token;
    }

    /** The user whose session this is, or null when the pair was not issued here. */
    User session(String uid, String token) {
        if (uid == null || token == null) {
            return null;
        }
        Integer owner = sessions.get(token);
        if (owner == null || !String.valueOf(owner).equals(uid.trim())) {
            return null;
        }
        return users.get(owner);
    }

    void setPassword(User user, String password) {
        user.passwordSalt = randomHex(8);
        user.passwordHash = hash(user.passwordSalt, password);
    }

    boolean checkPassword(User user, String password) {
        return user.passwordHash != null && password != null
                && user.passwordHash.equals(hash(user.passwordSalt, password));
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static String hash(String salt, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] out = digest.digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : out) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    int favoriteCount(User user) {
        int count = 0;
        for (User other : users.values()) {
            if (other.favorites.contains(user.id)) {
                count++;
            }
        }
        return count;
    }

    /** The person room of two users; the same name whichever side asks. */
    Room room(int a, int b) {
        String name = "room_" + Math.min(a, b) + "_" + Math.max(a, b);
        Room room = rooms.get(name);
        if (room == null) {
            room = new Room();
            room.name = name;
            room.userA = Math.min(a, b);
            room.userB = Math.max(a, b);
            rooms.put(name, room);
        }
        return room;
    }

    List<Message> messages(String type, String roomName) {
        return messages.computeIfAbsent(type + ":" + roomName, k -> new ArrayList<>());
    }

    Message addMessage(String type, String roomName, int userId, String text) {
        Message message = new Message();
        message.id = nextMessageId++;
        message.userId = userId;
        message.text = text;
        message.created = now();
        messages(type, roomName).add(message);
        return message;
    }

    void notify(int receiver, int sender, int type, String extra) {
        Notification n = new Notification();
        n.userId = receiver;
        n.senderId = sender;
        n.type = type;
        n.timestamp = now();
        n.extra = extra;
        notifications.add(n);
    }

    String addPhoto(int owner, byte[] jpeg) {
        String file = "u" + owner + "_" + (nextPhoto++) + "_" + randomHex(4) + ".jpg";
        photos.put(file, new Photo(jpeg, owner));
        return file;
    }
}
