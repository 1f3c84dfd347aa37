/*
 * Each post or removal rebuilds the whole list from getActiveNotifications instead of patching it,
 * so the shared list matches the system's current set and the passed notification goes unused.
 * Clearing arrives two ways, a local "CLEAR_NOTIFICATION" broadcast and a start command, and both
 * cancel every item of the saved list. The receiver lives from onCreate to onDestroy.
 */
package com.calrinia.inotifyx.notificationosx.Service;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.calrinia.inotifyx.notificationosx.Application.MainApplication;
import com.calrinia.inotifyx.notificationosx.NotificationItem;

import java.util.ArrayList;

/**
 * Copies the device's active notifications into MainApplication's list and tells the notification
 * centre and the lock screen with "NotificationPosted". Items the user cleared there are stored
 * with setSavedNotificationList and cancelled here by their key.
 */
public class MyNotifyService extends NotificationListenerService {

    BroadcastReceiver clearReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        clearReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                clearNotifications();
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(clearReceiver, new IntentFilter("CLEAR_NOTIFICATION"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // LockScreenAdapter's close button sends "ClearNotification".
        if (intent != null && "ClearNotification".equals(intent.getStringExtra("command"))) {
            clearNotifications();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(clearReceiver);
        super.onDestroy();
    }

    @Override
    public void onListenerConnected() {
        // getActiveNotifications only answers once the listener is connected, so the first full
        // copy is made here.
        super.onListenerConnected();
        updateNotifications();
        // Sent after the "NotificationPosted" that updateNotifications sends, as a separate signal
        // for the initial fill.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ALL_NOTIFICATION"));
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // The sbn argument is not used here or in onNotificationRemoved: the list is rebuilt from
        // the full current set.
        updateNotifications();
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        updateNotifications();
    }

    /**
     * setListNotification ignores an empty list, so when the last notification goes the stored
     * list is emptied in place; the receivers then show no rows.
     */
    private void updateNotifications() {
        StatusBarNotification[] active = getActiveNotifications();
        // A null answer leaves the stored list as it was and sends no broadcast.
        if (active == null) return;
        PackageManager pm = getPackageManager();
        ArrayList<NotificationItem> items = new ArrayList<>();
        for (StatusBarNotification sbn : active) {
            // The package name stands in until the label is found.
            String appName = sbn.getPackageName();
            Drawable icon = null;
            try {
                ApplicationInfo info = pm.getApplicationInfo(sbn.getPackageName(), 0);
                appName = pm.getApplicationLabel(info).toString();
                icon = pm.getApplicationIcon(info);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("MyNotifyService", "appInfo: " + e.getMessage());
            }
            Bundle extras = sbn.getNotification().extras;
            // EXTRA_TITLE may be missing; the title then stays null.
            CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
            // A missing text becomes "null", which the adapters filter out.
            items.add(new NotificationItem(sbn.getKey(), appName, icon, title == null ? null : title.toString(),
                    String.valueOf(extras.get(Notification.EXTRA_TEXT)), sbn.getPostTime(), sbn.getNotification().contentIntent));
        }
        MainApplication app = MainApplication.getInstance();
        if (items.isEmpty()) {
            app.getListNotification().clear();
        } else {
            app.setListNotification(items);
        }
        Log.e("MyNotifyService", "notifications: " + items.size());
        // Sent on every post and removal, even when the resulting list is the same.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("NotificationPosted"));
    }

    private void clearNotifications() {
        ArrayList<NotificationItem> saved = MainApplication.getInstance().getSavedNotificationList();
        // Nothing saved yet means nothing to cancel.
        if (saved == null) return;
        for (NotificationItem item : saved) {
            // Each cancel makes the system call onNotificationRemoved, which rebuilds the list and
            // broadcasts again.
            cancelNotification(item.getKey());
        }
    }
}
