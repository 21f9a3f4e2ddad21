package dw.chat.model;

import java.io.Serializable;

/**
 * One room entry from a chat.roomlist reply, filled by Gson with its default naming, so each field
 * name must equal its JSON key exactly. It is Serializable so that it can travel inside
 * RoomListResponse.
 */
public class RoomData implements Serializable {
    private int room_id;
    private String room_name;
    private long room_last_message;
    private int partner_id;
    private String user_name;
    private String user_photo;

    public String getUser_name() {
        return user_name;
    }

    public String getRoom_name() {
        return room_name;
    }

    public long getRoom_last_message() {
        return room_last_message;
    }

    public String getUser_photo() {
        return user_photo;
    }

    public int getPartner_id() {
        return partner_id;
    }
}
