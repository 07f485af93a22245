// Stand-in for JPush's NotificationMessage (cn.jpush.android.api). Nothing is pushed.
package cn.jpush.android.api;

/** A notification the user opened; notificationExtras is its extras as a JSON string. */
public class NotificationMessage {
    public String notificationExtras;

    @Override
    public String toString() {
        return "NotificationMessage{notificationExtras=" + notificationExtras + "}";
    }
}
