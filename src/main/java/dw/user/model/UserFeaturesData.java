/*
 * Body and birth details from GetFeaturesResponse: a birthdate string, gender, weight and height
 * as ints, and a currentyear value carried in the same payload rather than taken from the device
 * clock, all exposed through getters only.
 */
package dw.user.model;

import java.io.Serializable;

public class UserFeaturesData implements Serializable{
    private String user_birthdate;
    private int user_gender;
    private int user_weight;
    private int user_height;
    private int currentyear;

    public String getUser_birthdate() {
        return user_birthdate;
    }

    public int getUser_gender() {
        return user_gender;
    }

    public int getUser_weight() {
        return user_weight;
    }

    public int getUser_height() {
        return user_height;
    }

    public int getCurrentyear() {
        return currentyear;
    }
}
