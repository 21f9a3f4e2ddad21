package dw.notification.model;

import java.io.Serializable;

/**
 * One notification entry parsed by Gson from the notification.list reply, so each field name must
 * match its JSON key exactly. Only some fields have getters, and user_id is also settable.
 * notification_timestamp is the only long field.
 */
public class NotificationData implements Serializable {
    private int sender_user_id;
    private int user_gender;
    private int user_id;
    private long notification_timestamp;
    private int notification_type;
    private String user_name;
    private String user_photo;
    private String notification_extra;

    public String getUser_name() {
        return user_name;
    }

    public String getUser_photo() {
        return user_photo;
    }

    public int getSender_user_id() {
        return sender_user_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getNotification_type() {
        return notification_type;
    }

    public long getNotification_timestamp() {
        return notification_timestamp;
    }

}
