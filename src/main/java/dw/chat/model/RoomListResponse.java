package dw.chat.model;

import dw.msg.Msg;

import java.io.Serializable;
import java.util.List;

/**
 * The Gson target for a chat.roomlist reply, holding the room entries and a Msg status. It is
 * Serializable so that it fits a broadcast Intent extra.
 */
public class RoomListResponse implements Serializable {
    private List<RoomData> roomList;
    private Msg msg;

    public List<RoomData> getRoomList() {
        return roomList;
    }

    public Msg getMsg() {
        return msg;
    }

    /**
     * RoomList calls this to set error_code 2 when there is no parsed reply.
     */
    public void setMsg(Msg msg) {
        this.msg = msg;
    }
}
