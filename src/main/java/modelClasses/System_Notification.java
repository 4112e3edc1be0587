/*
 * Holds three values that tie a shown system notification to its removal: the notification's int
 * id, the action String used to remove it and the delay before that happens.
 */
package modelClasses;

import java.io.Serializable;

/**
 * A system notification shown to the driver and the broadcast action that removes it after the time out.
 */
public class System_Notification implements Serializable {

    private int notificationId;
    /**
     * Null until set.
     */
    private String actionDeleteNotification;
    /**
     * A long count of seconds that defaults to 0. Nothing here rejects negative values.
     */
    private long timeOutAfterSeconds;

    public System_Notification() {
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public String getActionDeleteNotification() {
        return actionDeleteNotification;
    }

    public void setActionDeleteNotification(String actionDeleteNotification) {
        this.actionDeleteNotification = actionDeleteNotification;
    }

    public long getTimeOutAfterSeconds() {
        return timeOutAfterSeconds;
    }

    public void setTimeOutAfterSeconds(long timeOutAfterSeconds) {
        this.timeOutAfterSeconds = timeOutAfterSeconds;
    }

}
