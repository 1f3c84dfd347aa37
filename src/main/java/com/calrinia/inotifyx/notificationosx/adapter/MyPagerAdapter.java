/*
 * Supplies a ViewPager with two fixed pages: page 0 is a UtilityPanel with weather, time, date and
 * calendar events, and page 1 is a NotificationListView. The constructor registers three local
 * broadcast receivers that refresh the adapter's state and push it into whichever pages exist.
 * Each page is built once on first request and then cached in pages. Scroll listeners must be set
 * before a page is first built, since they are handed over only then. unregisterReceivers expects
 * both pages to exist, because it calls into both views directly.
 */
package com.calrinia.inotifyx.notificationosx.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.orhanobut.hawk.Hawk;
import com.calrinia.inotifyx.notificationosx.Application.MainApplication;
import com.calrinia.inotifyx.notificationosx.CalendarEvent;
import com.calrinia.inotifyx.notificationosx.NotificationItem;
import com.calrinia.inotifyx.notificationosx.R;
import com.calrinia.inotifyx.notificationosx.myView.NotificationListView;
import com.calrinia.inotifyx.notificationosx.myView.UtilityPanel;

import zh.wang.android.yweathergetter4a.WeatherInfo;

import java.util.ArrayList;
import java.util.Date;

public class MyPagerAdapter extends PagerAdapter {

    private LayoutInflater inflater = null;
    /**
     * Cached page roots, in the order instantiateItem first builds them; pages.get(position)
     * relies on page 0 being added before page 1.
     */
    private ArrayList<ViewGroup> pages = new ArrayList<>();

    boolean landscape;
    Context context;
    MainApplication app;
    WeatherInfo weatherInfo;
    /**
     * The latest events from the calendar broadcast, handed to page 0 when it is built.
     */
    ArrayList<CalendarEvent> calendarEvents = new ArrayList<>();
    BroadcastReceiver weatherReceiver;
    BroadcastReceiver calendarReceiver;

    /**
     * Passed to the pages only when they are built; later changes to these fields do not reach a
     * page that already exists.
     */
    String timeText;
    String dateText;

    UtilityPanel.ScrollListener weatherListener;
    NotificationListView.OnScrollPositionListener notificationListener;

    NotificationListView notificationListView;
    BroadcastReceiver notificationReceiver;
    UtilityPanel utilityPanel;
    ArrayList<NotificationItem> notifications;

    public MyPagerAdapter(Context context, boolean landscape, String timeText, String dateText) {

        this.context = context;
        this.landscape = landscape;
        this.timeText = timeText;
        this.dateText = dateText;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Log.e("MyPagerAdapter", "" + inflater);
        // The weather present at construction seeds page 0; the weather receiver refreshes it
        // later.
        app = MainApplication.getInstance();
        weatherInfo = app.getWeatherInfo();

        registerWeatherReceiver();
        registerCalendarReceiver();
        registerNotificationReceiver();
    }

    public void setNotificationListener(NotificationListView.OnScrollPositionListener scrollPositionListener) {
        notificationListener = scrollPositionListener;
    }

    public void setWeatherListener(UtilityPanel.ScrollListener scrollListener) {
        weatherListener = scrollListener;
    }


    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager call instantiateItem again after notifyDataSetChanged,
        // which here returns the cached views.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    @Override
    public Object instantiateItem(ViewGroup collection, int position) {

        // Inflated on every call, but once both pages are cached this root is dropped in favour of
        // the cached one.
        ViewGroup root = (ViewGroup) LayoutInflater.from(this.context).inflate(R.layout.item_pager_adapter_notify, null);
        RelativeLayout.LayoutParams params;

        // In both orientations the page content fills the root.
        if (landscape)
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        else
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // Both pages are built once and reused afterwards.
        if (pages.size() == 2)
            root = pages.get(position);
        else {
            // A new page is made only for positions 0 and 1, the two that getCount allows.
            if (position == 0) {
                utilityPanel = new UtilityPanel(context, weatherInfo, timeText, dateText, calendarEvents, landscape);
                utilityPanel.initViews();
                utilityPanel.setListeners();
                utilityPanel.setScrollListener(weatherListener);
                utilityPanel.showWeather();
                root.addView(utilityPanel.getRootView(), params);

            } else if (position == 1) {
                notificationListView = new NotificationListView(context, timeText, dateText, landscape);
                notificationListView.setOnScrollPositionListener(notificationListener);
                notificationListView.initView();
                notificationListView.setupScrollListeners();
                root.addView(notificationListView.getRootView(), params);
            }

            pages.add(root);
        }

        // Removing first lets a cached root that is already in the pager be added again; addView
        // fails for a view that still has a parent.
        collection.removeView(root);
        collection.addView(root);
        return root;
    }


    @Override
    public float getPageWidth(int position) {
        return 1.0f;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        // Nothing is removed, so both pages stay attached to the pager and cached.
        Log.e("destroyItem", "destroyItem");
    }

    public void registerWeatherReceiver() {
        weatherReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The weather is read again from the application, not from the intent.
                weatherInfo = app.getWeatherInfo();
                boolean use24hFormat = Hawk.get("State24HourFormat", false);
                // This refreshes only the adapter's timeText and dateText fields, which pages
                // receive only when built.
                updateTime(use24hFormat);

                // Before page 0 exists, the new weather is only kept in weatherInfo, which page 0
                // picks up when it is built.
                if (utilityPanel != null)
                    utilityPanel.setWeather(weatherInfo);

                weatherInfo.getCurrentTemp();
                weatherInfo.getCurrentCode();
                weatherInfo.getAtmosphereHumidity();
                weatherInfo.getCurrentText();
            }
        };
        LocalBroadcastManager.getInstance(this.context).registerReceiver(weatherReceiver, new IntentFilter("WEATHER_INFO"));
    }

    public void registerCalendarReceiver() {
        calendarReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e("eventCalenderBR", "onReceive");
                if (intent != null) {
                    Log.e("eventCalenderBR", "intent");
                    // An intent without the "ListEventBundle" bundle changes nothing. With it, the
                    // "ListEvent" list replaces calendarEvents outright.
                    Bundle listCalendarBundle = intent.getBundleExtra("ListEventBundle");
                    if (listCalendarBundle != null) {
                        Log.e("eventCalenderBR", "bundle");
                        calendarEvents = listCalendarBundle.getParcelableArrayList("ListEvent");
                        if (utilityPanel != null)
                            utilityPanel.setEvents(calendarEvents);
                    }

                }
            }
        };
        LocalBroadcastManager.getInstance(this.context).registerReceiver(calendarReceiver, new IntentFilter("UPDATE_EVENT_CALENDER"));

    }

    public void updateTime(boolean use24hFormat) {

        Date newDate = new Date();

        if (use24hFormat) {
            String minutes = (String) DateFormat.format("mm", newDate);

            timeText = DateFormat.format("kk", newDate) + ":" + minutes;
        } else {

            String minutes = (String) DateFormat.format("mm", newDate);

            timeText = DateFormat.format("hh", newDate) + ":" + minutes + " " + DateFormat.format("a", newDate);
        }

        // One leading zero is dropped in both formats: "09:05" becomes "9:05", and "08:30 PM"
        // becomes "8:30 PM".
        if (timeText.charAt(0) == '0')
            timeText = timeText.substring(1);

        // Landscape gets short weekday and month names; portrait gets full names and a two-digit
        // day.
        if (landscape) {
            dateText = (String) DateFormat.format("EEE, d MMM", newDate);
        } else {
            dateText = (String) DateFormat.format("EEEE, dd MMMM", newDate);
        }
    }

    public void unregisterReceivers() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this.weatherReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this.calendarReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this.notificationReceiver);

        // These two calls need both pages built, since the fields are null until then.
        notificationListView.unregisterNotifyReceiver();
        utilityPanel.unregisterMeasureReceiver();
    }

    public void registerNotificationReceiver() {

        IntentFilter filter = new IntentFilter();
        filter.addAction("NotificationPosted");
        filter.addAction("UPDATE_NOTIFY_ADAPTER");
        // Both actions refresh the same way: the full list is read again from the application, not
        // from the intent.
        notificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                notifications = MainApplication.getInstance().getListNotification();
                Log.e("ListNotificationView", "size: " + notifications.size());
                // Before page 1 exists, the list is only kept in notifications.
                if (notificationListView != null)
                    notificationListView.updateNotifications(notifications);
            }
        };

        LocalBroadcastManager.getInstance(this.context).registerReceiver(notificationReceiver, filter);
    }

    /**
     * Alpha 1 (the service's time block shown) hides the panel's time area and fades the first
     * notification. Alpha 0 restores both.
     */
    public void applyTimeAndDateAlpha(int alpha) {
        // Any value other than 1, not just 0, takes the restore branch.
        if (alpha == 1) {
            if (notificationListView != null)
                notificationListView.fadeOutFirstItem();
            if (utilityPanel != null)
                utilityPanel.hideTimeArea();
        } else {
            if (notificationListView != null)
                notificationListView.showFirstItem();
            if (utilityPanel != null)
                utilityPanel.showTimeArea();

        }
    }

    public void setTimeAndDate(String time, String date) {
        // Each page is updated only if it is built. The values are not stored, so a page built
        // later starts from timeText and dateText.
        if (utilityPanel != null) {
            utilityPanel.setTimeAndDate(time, date);
        }

        if (notificationListView != null) {
            notificationListView.updateTimeAndDate(time, date);
        }
    }
}
