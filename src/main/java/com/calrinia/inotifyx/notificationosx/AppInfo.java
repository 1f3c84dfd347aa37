/*
 * Plain holder set once by its constructor, with no setters, so a list entry changes only by being
 * replaced.
 */
package com.calrinia.inotifyx.notificationosx;

import android.graphics.drawable.Drawable;

/**
 * An installed app for the app search grid. getName returns the label.
 */
public class AppInfo {

    private String label;
    private Drawable icon;
    /**
     * Unique per installed app, unlike the label, which two apps may share.
     */
    private String packageName;

    public AppInfo(String label, Drawable icon, String packageName) {
        this.label = label;
        this.icon = icon;
        this.packageName = packageName;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getPackageName() {
        return packageName;
    }
}
