/*
 * Read-only message record with a notification id, a title and the message text, all strings.
 */
package cn.galdelix.android.httpmodel;

/**
 * 消息
 */
public class Message {
    private String notification_id;
    private String message;
    private String title;

    public String getNotification_id() {
        return notification_id;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }
}
