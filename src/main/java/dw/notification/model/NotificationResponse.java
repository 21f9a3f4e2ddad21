/*
 * Top-level reply of notification.list, holding the entries plus a Msg status. On a local failure
 * only msg is set and the list stays null.
 */
package dw.notification.model;

import dw.msg.Msg;

import java.io.Serializable;
import java.util.List;

public class NotificationResponse implements Serializable {
    private List<NotificationData> notificationList;
    private Msg msg;

    public List<NotificationData> getNotificationList() {
        return notificationList;
    }

    public Msg getMsg() {
        return msg;
    }

    public void setMsg(Msg msg) {
        this.msg = msg;
    }
}
