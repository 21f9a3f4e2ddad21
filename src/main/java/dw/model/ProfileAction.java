/*
 * Holds a user id and an action type in static fields shared across the process. user_id starts at
 * 0 and type at null until set.
 */
package dw.model;

/*
Ez a jelenleg megtekintett profilon vett akciók adatait tárolja
 */
public class ProfileAction {
    private static int user_id = 0;
    private static String type;

    public static int getUser_id() {
        return user_id;
    }

    public static void setUser_id(int user_id) {
        ProfileAction.user_id = user_id;
    }

    public static String getType() {
        return type;
    }

    public static void setType(String type) {
        ProfileAction.type = type;
    }
}
