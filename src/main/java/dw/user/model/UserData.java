/*
 * Full user record, shared by the registration, login, profile, list and location responses in
 * this package. Most fields are reachable only through getters named after the snake_case fields.
 * The isfavorite flag is the one field with a setter, so callers can change a record's favorite
 * state after it is built. Numeric flags and codes are ints rather than booleans or enums, and
 * callers interpret their values.
 */
package dw.user.model;

import java.io.Serializable;
import java.util.List;

public class UserData implements Serializable {

    private int user_id;
    private String user_token;
    private String user_name;
    private String user_country;
    private String user_city;
    private String user_photo;
    /**
     * Latitude and longitude are held as strings, so callers must parse them before any numeric
     * use.
     */
    private String user_lat;
    private String user_lon;
    /**
     * Int flag rather than boolean; setIsfavorite stores whatever int it is given, without range
     * checks.
     */
    private int isfavorite;
    private int user_os_type;
    private String user_text;
    private int favoritecount;
    private long user_last_activity;
    private int user_weight;
    private int user_height;
    private int age;
    private int user_enabled;
    private int user_inactive;
    private int user_gender;
    private String user_birthdate;
    /**
     * Integer error codes for this record; getErrors returns this same list, so changes a caller
     * makes to it change the record too.
     */
    private List<Integer> errors;

    public int getUser_id() {
        return user_id;
    }

    public String getUser_token() {
        return user_token;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_country() {
        return user_country;
    }

    public String getUser_city() {
        return user_city;
    }

    public String getUser_photo() {
        return user_photo;
    }

    public String getUser_lat() {
        return user_lat;
    }

    public String getUser_lon() {
        return user_lon;
    }

    public int getIsfavorite() {
        return isfavorite;
    }

    public void setIsfavorite(int isfavorite) {
        this.isfavorite = isfavorite;
    }

    public String getUser_text() {
        return user_text;
    }

    public int getFavoritecount() {
        return favoritecount;
    }

    public long getUser_last_activity() {
        return user_last_activity;
    }

    public int getUser_weight() {
        return user_weight;
    }

    public int getUser_height() {
        return user_height;
    }

    public int getAge() {
        return age;
    }

    public int getUser_enabled() {
        return user_enabled;
    }

    public int getUser_inactive() {
        return user_inactive;
    }

    public int getUser_gender() {
        return user_gender;
    }

    public List<Integer> getErrors() {
        return errors;
    }

}
