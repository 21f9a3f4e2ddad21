/*
 * Profile fields for the current user, carried inside MeResponse. The field names are snake_case
 * and the getters repeat them verbatim, such as getUser_name. Name, place and photo are strings.
 * Activity time is a long, while weight, height, age and favorite count are ints. No setters
 * exist, so code outside this class cannot change an instance.
 */
package dw.user.model;

import java.io.Serializable;

public class MeData implements Serializable {

    private String user_name;
    private String user_country;
    private String user_city;
    private String user_photo;
    private long user_last_activity;
    private String user_text;
    private int user_weight;
    private int user_height;
    private int age;
    private int favoritecount;

    public String getUser_name() {
        return user_name;
    }

    public int getFavoritecount() {
        return favoritecount;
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

    public long getUser_last_activity() {
        return user_last_activity;
    }

    public int getAge() {
        return age;
    }

    public int getUser_weight() {
        return user_weight;
    }

    public int getUser_height() {
        return user_height;
    }
}
