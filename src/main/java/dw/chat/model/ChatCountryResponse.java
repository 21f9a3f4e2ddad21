package dw.chat.model;

import dw.msg.Msg;

import java.io.Serializable;

/**
 * chatCountryData is the country room's latest message; it has no setter, so only deserialization
 * fills it. msg.iextra is nonzero when there is such a message.
 */
public class ChatCountryResponse implements Serializable {
    private MessageData chatCountryData;
    private Msg msg;

    public MessageData getChatCountryData() {
        return chatCountryData;
    }

    public Msg getMsg() {
        return msg;
    }

    public void setMsg(Msg msg) {
        this.msg = msg;
    }
}
