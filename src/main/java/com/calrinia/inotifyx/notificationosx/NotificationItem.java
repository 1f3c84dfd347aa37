/*
 * Plain holder built once per active notification each time MyNotifyService rebuilds its list; it
 * has no setters, so any change produces new items.
 */
package com.calrinia.inotifyx.notificationosx;

import android.app.PendingIntent;
import android.graphics.drawable.Drawable;

/**
 * One posted notification as the panel and the lock screen show it. The key is the
 * StatusBarNotification key; the post time also serves as the id of a dismissed row.
 */
public class NotificationItem {

    private String key;
    /**
     * The app's label, or its package name when the package cannot be looked up; icon is then
     * null.
     */
    private String appName;
    private Drawable icon;
    /**
     * title may be null; content may be the string "null" when the notification has no text.
     */
    private String title;
    private String content;
    /**
     * Milliseconds, as StatusBarNotification.getPostTime gives them.
     */
    private long postTime;
    /**
     * The notification's contentIntent, null when it sets none.
     */
    private PendingIntent pendingIntent;

    public NotificationItem(String key, String appName, Drawable icon, String title, String content,
                            long postTime, PendingIntent pendingIntent) {
        this.key = key;
        this.appName = appName;
        this.icon = icon;
        this.title = title;
        this.content = content;
        this.postTime = postTime;
        this.pendingIntent = pendingIntent;
    }

    public String getKey() {
        return key;
    }

    public String getAppName() {
        return appName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getPostTime() {
        return postTime;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }
}
