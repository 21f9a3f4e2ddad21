/*
 * One chat message as parsed by Gson from a chat.list reply. The field names must equal the JSON
 * keys, because Gson is used with its default naming. It is Serializable so that lists of it
 * travel inside ChatListResponse.
 */
package dw.chat.model;

import java.io.Serializable;

public class MessageData implements Serializable {
    private int user_id;
    private String user_name;
    private int user_gender;
    private String user_photo;
    private String chat_message;
    private long chat_message_create_date;

    public int getUser_id() {
        return user_id;
    }

    public String getChat_message() {
        return chat_message;
    }

    public String getUser_name() {
        return user_name;
    }

    public int getUser_gender() {
        return user_gender;
    }

    public String getUser_photo() {
        return user_photo;
    }
}
