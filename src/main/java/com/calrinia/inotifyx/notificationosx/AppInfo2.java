/*
 * Plain holder set once by its constructor, with no setters, so a list entry changes only by being
 * replaced.
 */
package com.calrinia.inotifyx.notificationosx;

import android.graphics.drawable.Drawable;

/**
 * A music app for the music app chooser. The service name is the player's media service, or ""
 * when it has none. getLabel returns the app name.
 */
public class AppInfo2 {

    private String appName;
    private Drawable icon;
    private String packageName;
    /**
     * The constructor does not check it: an empty string, not null, is what marks a player without
     * a media service, so a test for none should use isEmpty.
     */
    private String serviceName;

    public AppInfo2(String appName, Drawable icon, String packageName, String serviceName) {
        this.appName = appName;
        this.icon = icon;
        this.packageName = packageName;
        this.serviceName = serviceName;
    }

    public String getLabel() {
        return appName;
    }

    public String getAppName() {
        return appName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getServiceName() {
        return serviceName;
    }
}
