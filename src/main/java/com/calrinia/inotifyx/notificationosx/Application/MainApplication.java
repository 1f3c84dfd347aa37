/*
 * Holds the app's process-wide state and starts shared libraries when the process starts. onCreate
 * initializes the core module, crash reporting, Hawk storage and the default font, creates empty
 * notification, calendar and contact lists, and registers ad test devices. The data lives in
 * static fields reached through getInstance, so any component can set or read the current
 * notifications, contacts, calendar events, saved notifications and weather. The three list
 * setters, for notifications, contacts and calendar events, ignore null or empty input and keep
 * the previous list.
 */
package com.calrinia.inotifyx.notificationosx.Application;

import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.orhanobut.hawk.Hawk;
import com.calrinia.inotifyx.notificationosx.ContactInfo;
import com.calrinia.inotifyx.notificationosx.R;
import com.calrinia.inotifyx.notificationosx.CalendarEvent;
import com.calrinia.inotifyx.notificationosx.NotificationItem;
import com.calrinia.inotifyx.notificationosx.core.CoreInitializer;
import com.crashlytics.android.Crashlytics;
import com.facebook.ads.AdSettings;

import java.util.ArrayList;

import io.fabric.sdk.android.Fabric;
import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

import zh.wang.android.yweathergetter4a.WeatherInfo;

public class MainApplication extends MultiDexApplication {

    /**
     * savedNotificationList is not created in onCreate, so it stays null until
     * setSavedNotificationList is called.
     */
    private static ArrayList<NotificationItem> notificationList, savedNotificationList;
    private static ArrayList<ContactInfo> myContactList;
    private static ArrayList<CalendarEvent> calendarEvents;

    /**
     * Set in onCreate; getInstance returns null before the Application has been created.
     */
    private static MainApplication instance;

    private static WeatherInfo weatherInfo;

    private static NotificationItem currentNotification = null;

    @Override
    public void onCreate() {

        super.onCreate();

        CoreInitializer.init(this);

        Fabric.with(this, new Crashlytics());

        // Built here because activities read Hawk. The Application's onCreate runs
        // before any activity is created.
        Hawk.init(this).build();

        instance = this;

        // Created here so the getters do not return null; getListNotification and getMyListContact
        // call size() on these lists for their log lines.
        notificationList = new ArrayList<>();
        calendarEvents = new ArrayList<>();
        myContactList = new ArrayList<>();

        // Sets the default typeface asset path, and the attribute that lets a layout choose a
        // different font for a single view.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().setDefaultFontPath("fonts/helveticaneuelight.ttf").setFontAttrId(R.attr.fontPath).build());

        Log.e("MainApplication", "MainApplication");

        addTestDevices();
    }

    /**
     * Replaces the list with a fresh copy, so a list returned earlier by getListNotification keeps
     * its old items, unlike setCalendarEvents. Null or empty input keeps the current list.
     */
    public void setListNotification(ArrayList<NotificationItem> list) {
        if (list != null && !list.isEmpty()) {
            notificationList = new ArrayList<>();
            for (NotificationItem notificationItem : list) {
                notificationList.add(notificationItem);
            }
            Log.e("setListNotification", "MainApplication: " + notificationList.size());
        }

    }

    public ArrayList<NotificationItem> getListNotification() {
        Log.e("getListNotification", "MainApplication: " + notificationList.size());
        return notificationList;
    }

    /**
     * Follows the same rule as setListNotification: it builds a new list holding all the given
     * contacts, and ignores null or empty input.
     */
    public void setMyListContact(ArrayList<ContactInfo> list) {
        Log.e("setMyListContact", "setMyListContact");
        if (list != null && !list.isEmpty()) {

            Log.e("setMyListContact", "size: " + list.size());
            myContactList = new ArrayList<>();
            myContactList.addAll(list);
        }
    }

    public ArrayList<ContactInfo> getMyListContact() {

        Log.e("getMyListContact", "myListContact: " + myContactList.size());
        return myContactList;
    }

    /**
     * Stores the reference as given, null included.
     */
    public void setCurrentNotification(NotificationItem notificationItem) {
        MainApplication.currentNotification = notificationItem;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes made by the caller show through
     * getSavedNotificationList.
     */
    public void setSavedNotificationList(ArrayList<NotificationItem> savedNotificationList) {
        MainApplication.savedNotificationList = savedNotificationList;
    }

    public ArrayList<NotificationItem> getSavedNotificationList() {
        return savedNotificationList;
    }

    public static MainApplication getInstance() {
        return instance;
    }

    public void setWeatherInfo(WeatherInfo value) {
        weatherInfo = value;
    }

    public WeatherInfo getWeatherInfo() {

        return weatherInfo;
    }

    /**
     * Clears and refills the existing list in place. Lists returned earlier by getCalendarEvents
     * see the new items. Null or empty input is ignored.
     */
    public void setCalendarEvents(ArrayList<CalendarEvent> list) {

        if (list != null && !list.isEmpty()) {
            calendarEvents.clear();
            for (CalendarEvent calendarEvent : list) {
                calendarEvents.add(calendarEvent);
            }

        }
    }

    public ArrayList<CalendarEvent> getCalendarEvents() {
        return calendarEvents;
    }

    /**
     * Registers twelve device hashes with the ad SDK's AdSettings; called at the end of onCreate.
     */
    public void addTestDevices() {

        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH_1");
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH_2");
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH_3");
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH_4");
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH_5");
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH_6");
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH_7");
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH_8");
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH_9");
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH_10");
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH_11");
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH_12");
    }
}
