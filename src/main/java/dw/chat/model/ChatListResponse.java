/*
 * The Gson target for a chat.list reply, holding the message list and a Msg status. It is
 * Serializable so that ChatList can put it into a broadcast Intent extra.
 */
package dw.chat.model;

import dw.msg.Msg;

import java.io.Serializable;
import java.util.List;

public class ChatListResponse implements Serializable {
    private List<MessageData> chatList;
    private Msg msg;

    public List<MessageData> getChatList() {
        return chatList;
    }

    public Msg getMsg() {
        return msg;
    }

    /**
     * ChatList uses this to attach error_code 2 when no usable reply exists.
     */
    public void setMsg(Msg msg) {
        this.msg = msg;
    }
}
