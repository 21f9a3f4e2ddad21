// Stand-in for the app's backend: people — the card list, profiles,
// favourites, reports, new users, locations and the map, the user's own data, about text,
// features, map preference and photo upload.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

final class People {

    private static final int LIST_LIMIT = 50;
    private static final int NEW_USERS_LIMIT = 30;
    private static final Pattern DATE = Pattern.compile("^(\\d{4})-(\\d{2})-(\\d{2})$");

    private final Store store;
    private final String photoBase;

    People(Store store, String photoBase) {
        this.store = store;
        this.photoBase = photoBase;
    }

    void routes(Map<String, Backend.Route> routes) {
        routes.put("user.list", new Backend.Route(true, this::list));
        routes.put("user.profile", new Backend.Route(true, this::profile));
        routes.put("user.favorite", new Backend.Route(true, this::favorite));
        routes.put("user.report", new Backend.Route(true, this::report));
        routes.put("user.newusersapp", new Backend.Route(true, (r, me) -> newUsers(me)));
        routes.put("user.storelocation", new Backend.Route(true, this::storeLocation));
        routes.put("user.locationlist", new Backend.Route(true, this::locationList));
        routes.put("user.me", new Backend.Route(true, (r, me) -> me(me)));
        routes.put("user.getabout", new Backend.Route(true, (r, me) -> getAbout(me)));
        routes.put("user.setabout", new Backend.Route(true, this::setAbout));
        routes.put("user.getfeatures", new Backend.Route(true, (r, me) -> getFeatures(me)));
        routes.put("user.setfeatures", new Backend.Route(true, this::setFeatures));
        routes.put("user.getusermappref", new Backend.Route(true, (r, me) -> getMapPref(me)));
        routes.put("user.setusermappref", new Backend.Route(true, this::setMapPref));
        routes.put("user.updatephoto", new Backend.Route(true, this::updatePhoto));
    }

    /** The gender a user of {@code ownGender} is shown: the other one, or any when not given. */
    private static boolean shown(int ownGender, Store.User other) {
        return (ownGender != 0 && ownGender != 1) || other.gender == 1 - ownGender;
    }

    private JsonObject list(Backend.Request r, Store.User me) {
        final int ownGender = r.integer("gender", me.gender);
        final String country = r.text("profileCountry").isEmpty() ? me.country : r.text("profileCountry");
        final String city = r.text("profileCity").isEmpty() ? me.city : r.text("profileCity");
        List<Store.User> found = new ArrayList<>();
        for (Store.User other : store.users.values()) {
            if (other != me && !other.inactive && shown(ownGender, other)) {
                found.add(other);
            }
        }
        // Same country and city first, then same country, then the rest; the most recently
        // active first within each.
        found.sort(Comparator.<Store.User>comparingInt(u -> closeness(u, country, city))
                .thenComparing(u -> -u.lastActivity)
                .thenComparing(u -> -u.id));
        JsonArray users = new JsonArray();
        for (int i = 0; i < found.size() && i < LIST_LIMIT; i++) {
            users.add(Reply.user(store, found.get(i), me));
        }
        return Reply.ok("usersData", users);
    }

    private static int closeness(Store.User user, String country, String city) {
        if (!country.isEmpty() && country.equalsIgnoreCase(user.country)) {
            return !city.isEmpty() && city.equalsIgnoreCase(user.city) ? 0 : 1;
        }
        return 2;
    }

    private JsonObject profile(Backend.Request r, Store.User me) {
        Store.User user = store.user(r.integer("user_id", 0));
        if (user == null) {
            return Reply.refused("no such user");
        }
        return Reply.ok("userData", Reply.user(store, user, me));
    }

    private JsonObject favorite(Backend.Request r, Store.User me) {
        Store.User target = store.user(r.integer("favorite_user_id", 0));
        if (target == null || target == me) {
            return Reply.refused("no such user");
        }
        String type = r.text("type");
        if (type.equals("fav")) {
            if (me.favorites.add(target.id)) {
                store.notify(target.id, me.id, 2, "");
            }
        } else if (type.equals("nofav")) {
            me.favorites.remove(target.id);
        } else {
            return Reply.refused("type must be fav or nofav");
        }
        return Reply.ok();
    }

    private JsonObject report(Backend.Request r, Store.User me) {
        Store.User target = store.user(r.integer("to_user_id", 0));
        int option = r.integer("report_option", 0);
        if (target == null || target == me) {
            return Reply.refused("no such user");
        }
        if (option != 1 && option != 2) {
            return Reply.refused("report_option must be 1 or 2");
        }
        Store.Report report = new Store.Report();
        report.fromUser = me.id;
        report.toUser = target.id;
        report.option = option;
        report.created = Store.now();
        store.reports.add(report);
        return Reply.ok();
    }

    private JsonObject newUsers(Store.User me) {
        List<Store.User> found = new ArrayList<>();
        for (Store.User other : store.users.values()) {
            if (other != me && !other.inactive) {
                found.add(other);
            }
        }
        found.sort(Comparator.<Store.User>comparingLong(u -> -u.registered).thenComparing(u -> -u.id));
        JsonArray users = new JsonArray();
        for (int i = 0; i < found.size() && i < NEW_USERS_LIMIT; i++) {
            users.add(Reply.user(store, found.get(i), me));
        }
        return Reply.ok("usersData", users);
    }

    private JsonObject storeLocation(Backend.Request r, Store.User me) {
        storeLocation(me, r.str("user_lat"), r.str("user_lon"), r.str("user_country"), r.str("user_city"));
        JsonObject reply = Reply.ok();
        // Retrofit reads this reply as a bare Msg, so the msg fields stand at the top level too.
        for (Map.Entry<String, com.google.gson.JsonElement> field : reply.getAsJsonObject("msg").entrySet()) {
            reply.add(field.getKey(), field.getValue());
        }
        return reply;
    }

    /** Keeps the given values that are usable; an empty or unparsable one leaves the old value. */
    static void storeLocation(Store.User user, String lat, String lon, String country, String city) {
        Double la = coordinate(lat, 90);
        Double lo = coordinate(lon, 180);
        if (la != null && lo != null) {
            user.lat = lat.trim();
            user.lon = lon.trim();
        }
        if (country != null && !country.trim().isEmpty()) {
            user.country = country.trim();
        }
        if (city != null && !city.trim().isEmpty()) {
            user.city = city.trim();
        }
    }

    private static Double coordinate(String value, double limit) {
        if (value == null) {
            return null;
        }
        try {
            double d = Double.parseDouble(value.trim());
            return Double.isFinite(d) && Math.abs(d) <= limit ? d : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private JsonObject locationList(Backend.Request r, Store.User me) {
        // The map widens its visible box by the box's own size on every side, so a zoomed-out box
        // reaches past the poles and the 180th meridian: any number is a usable bound.
        Double latFrom = coordinate(r.str("lat_from"), Double.MAX_VALUE);
        Double latTo = coordinate(r.str("lat_to"), Double.MAX_VALUE);
        Double lonFrom = coordinate(r.str("long_from"), Double.MAX_VALUE);
        Double lonTo = coordinate(r.str("long_to"), Double.MAX_VALUE);
        if (latFrom == null || latTo == null || lonFrom == null || lonTo == null) {
            return Reply.refused("the box is not valid");
        }
        double latMin = Math.min(latFrom, latTo);
        double latMax = Math.max(latFrom, latTo);
        int ownGender = r.integer("user_gender", me.gender);
        JsonArray users = new JsonArray();
        for (Store.User other : store.users.values()) {
            if (other == me || other.inactive || other.mapDisabled || !other.hasLocation() || !shown(ownGender, other)) {
                continue;
            }
            double lat = Double.parseDouble(other.lat);
            double lon = Double.parseDouble(other.lon);
            // A box whose from is east of its to crosses the 180th meridian.
            boolean lonInside = lonFrom <= lonTo ? lon >= lonFrom && lon <= lonTo : lon >= lonFrom || lon <= lonTo;
            if (lat >= latMin && lat <= latMax && lonInside) {
                JsonObject user = Reply.user(store, other, me);
                user.addProperty("user_lat", other.lat);
                user.addProperty("user_lon", other.lon);
                users.add(user);
            }
        }
        return Reply.ok("locationList", users);
    }

    private JsonObject me(Store.User me) {
        JsonObject data = new JsonObject();
        data.addProperty("user_name", me.name);
        data.addProperty("user_country", me.country);
        data.addProperty("user_city", me.city);
        data.addProperty("user_photo", me.photo);
        data.addProperty("user_last_activity", me.lastActivity);
        data.addProperty("user_text", me.text);
        data.addProperty("user_weight", me.weight);
        data.addProperty("user_height", me.height);
        data.addProperty("age", me.age());
        data.addProperty("favoritecount", store.favoriteCount(me));
        return Reply.ok("meData", data);
    }

    private JsonObject getAbout(Store.User me) {
        JsonObject about = new JsonObject();
        about.addProperty("user_text", me.text);
        return Reply.ok("userAbout", about);
    }

    private JsonObject setAbout(Backend.Request r, Store.User me) {
        String text = r.str("user_text");
        if (text == null) {
            return Reply.refused("no user_text");
        }
        me.text = text.trim();
        return Reply.ok();
    }

    private JsonObject getFeatures(Store.User me) {
        JsonObject features = new JsonObject();
        features.addProperty("user_birthdate", me.birthdate);
        features.addProperty("user_gender", me.gender);
        features.addProperty("user_weight", me.weight);
        features.addProperty("user_height", me.height);
        features.addProperty("currentyear", LocalDate.now().getYear());
        return Reply.ok("userFeatures", features);
    }

    private JsonObject setFeatures(Backend.Request r, Store.User me) {
        String birthdate = me.birthdate;
        if (r.str("user_birthdate") != null) {
            birthdate = birthdate(r.text("user_birthdate"));
            if (birthdate == null) {
                return Reply.refused("user_birthdate must be yyyy-MM-dd");
            }
        }
        int gender = me.gender;
        if (r.str("user_gender") != null) {
            gender = r.integer("user_gender", -1);
            if (gender < 0 || gender > 2) {
                return Reply.refused("user_gender must be 0, 1 or 2");
            }
        }
        int weight = me.weight;
        if (r.str("user_weight") != null) {
            weight = r.integer("user_weight", -1);
            if (weight < 0) {
                return Reply.refused("user_weight must be a whole number of kg");
            }
        }
        int height = me.height;
        if (r.str("user_height") != null) {
            height = r.integer("user_height", -1);
            if (height < 0) {
                return Reply.refused("user_height must be a whole number of cm");
            }
        }
        me.birthdate = birthdate;
        me.gender = gender;
        me.weight = weight;
        me.height = height;
        return Reply.ok();
    }

    /**
     * The birthdate to keep: a real date before this year as sent, "0000-00-00" for a year of 0 or
     * one not before the current year (the features screen shows those as no data), null when the
     * text is not a date.
     */
    private static String birthdate(String text) {
        java.util.regex.Matcher m = DATE.matcher(text);
        if (!m.matches()) {
            return null;
        }
        int year = Integer.parseInt(m.group(1));
        if (year == 0 || year >= LocalDate.now().getYear()) {
            return Store.NO_BIRTHDATE;
        }
        try {
            return LocalDate.of(year, Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))).toString();
        } catch (DateTimeException e) {
            return null;
        }
    }

    private JsonObject getMapPref(Store.User me) {
        JsonObject pref = new JsonObject();
        pref.addProperty("user_map_disabled", me.mapDisabled ? 1 : 0);
        return Reply.ok("userMappref", pref);
    }

    private JsonObject setMapPref(Backend.Request r, Store.User me) {
        String value = r.text("user_map_disabled");
        if (value.equals("1") || value.equalsIgnoreCase("true")) {
            me.mapDisabled = true;
        } else if (value.equals("0") || value.equalsIgnoreCase("false")) {
            me.mapDisabled = false;
        } else {
            return Reply.refused("user_map_disabled must be 0 or 1");
        }
        return Reply.ok();
    }

    private JsonObject updatePhoto(Backend.Request r, Store.User me) {
        byte[] jpeg;
        try {
            // android.util.Base64.DEFAULT wraps lines, which the MIME decoder skips.
            jpeg = Base64.getMimeDecoder().decode(r.text("b64image"));
        } catch (IllegalArgumentException e) {
            return Reply.refused("b64image is not Base64");
        }
        if (jpeg.length < 4 || (jpeg[0] & 0xff) != 0xFF || (jpeg[1] & 0xff) != 0xD8) {
            return Reply.refused("b64image is not a JPEG");
        }
        String url = photoBase + store.addPhoto(me.id, jpeg);
        me.photo = url;
        return Reply.msg(0, "", 0, url);
    }
}
