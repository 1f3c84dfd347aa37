/*
 * Feeds a RecyclerView from one mixed list, items, where String markers stand for the date header,
 * day-group headers, an ad slot and a remove-all row, and NotificationItem objects stand for
 * notification rows. Incoming notifications are filtered into allItems, sorted by rebuildList into
 * buckets by local calendar day, and flattened into items. getItemViewType maps items to five view
 * types, which onCreateViewHolder inflates and onBindViewHolder wires up. Removing one row, a
 * group or everything edits items in place, records post times in dismissedIds so later
 * setNotifications calls skip them, hands the removed items to MainApplication and broadcasts
 * CLEAR_NOTIFICATION locally. A NativeAd is recreated at construction, after remove-all and every
 * 30 minutes, and its loaded state decides whether the empty layout keeps its ad and remove-all
 * rows.
 */
package com.calrinia.inotifyx.notificationosx.adapter;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.calrinia.inotifyx.notificationosx.Application.MainApplication;
import com.calrinia.inotifyx.notificationosx.MyLinearLayoutManager;
import com.calrinia.inotifyx.notificationosx.NotificationItem;
import com.calrinia.inotifyx.notificationosx.R;
import com.calrinia.inotifyx.notificationosx.core.AdDisplayHelper;
import com.calrinia.inotifyx.notificationosx.core.AdListener;
import com.facebook.ads.NativeAd;
import com.orhanobut.hawk.Hawk;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class NotifyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Flattened display list. Index 0 is "TimeAndDate", and a built list ends with "Remove all"
     * when it has more than that header. Other Strings are group headers or the "NativeAd" slot,
     * and every non-String is a NotificationItem.
     */
    private ArrayList<Object> items = new ArrayList();
    /**
     * Holds only the rows removed by the latest removal. It is cleared at the start of each one
     * and passed by reference to MainApplication.setSavedNotificationList.
     */
    private ArrayList<NotificationItem> removedItems = new ArrayList();
    /**
     * Day buckets filled by rebuildList, indexed by how many local calendar days before
     * lastUpdateTime an item was posted.
     */
    private ArrayList<NotificationItem> todayItems = new ArrayList();
    private ArrayList<NotificationItem> yesterdayItems = new ArrayList();
    private ArrayList<NotificationItem> twoDaysAgoItems = new ArrayList();
    private ArrayList<NotificationItem> threeDaysAgoItems = new ArrayList();
    private ArrayList<NotificationItem> fourDaysAgoItems = new ArrayList();
    private ArrayList<NotificationItem> fiveDaysAgoItems = new ArrayList();
    private ArrayList<NotificationItem> sixDaysAgoItems = new ArrayList();
    private ArrayList<NotificationItem> sevenDaysAgoItems = new ArrayList();
    /**
     * Items more than seven days old, and items with a post time after the current local day,
     * since a negative difference matches no day bucket.
     */
    private ArrayList<NotificationItem> olderItems = new ArrayList();
    /**
     * Filtered source for rebuildList: it drops null items, null content and the literal content
     * "null".
     */
    private ArrayList<NotificationItem> allItems = new ArrayList();
    private Context context;
    private BroadcastReceiver notifyReceiver;
    private boolean is24HourFormat = false;
    /**
     * Time of the last rebuildList. Row labels are formatted against it, so they match the
     * grouping even if the day changes before the next rebuild.
     */
    private long lastUpdateTime;
    private MainApplication application;
    /**
     * Post times of notifications the user removed. setNotifications skips any incoming item whose
     * post time is listed here.
     */
    ArrayList<Long> dismissedIds = new ArrayList<>();
    TextView emptyView;
    RecyclerView recyclerView;
    /**
     * When true, the top date header is bound with zero height.
     */
    boolean collapsed = false;
    MyLinearLayoutManager layoutManager;

    public NotifyAdapter(Context context, ArrayList<NotificationItem> items, TextView emptyView, RecyclerView recyclerView, boolean collapsed,
                         MyLinearLayoutManager layoutManager) {
        this.recyclerView = recyclerView;
        this.context = context;
        this.collapsed = collapsed;
        this.layoutManager = layoutManager;
        // Must run before rebuildList or buildEmptyList, because buildEmptyList and the removal
        // paths read nativeAd.isAdLoaded().
        loadAdWithRefresh();
        // Same filter as setNotifications, without the dismissedIds check, since nothing has been
        // dismissed yet.
        if (items != null) {
            for (NotificationItem item : items) {
                if (item != null && item.getContent() != null && !"null".equals(item.getContent())) {
                    allItems.add(item);
                }
            }
        }
        // Tests the list passed in, not the filtered allItems. A non-empty input whose entries are
        // all filtered out still goes through rebuildList and gets header, ad slot and remove-all
        // rows.
        if (items != null && !items.isEmpty()) {
            rebuildList();
        } else {
            buildEmptyList();
        }
        // Must be set before updateEmptyView at the end of the constructor. Neither list builder
        // touches it.
        this.emptyView = emptyView;
        application = MainApplication.getInstance();
        // Reads the persisted 24-hour setting, defaulting to 12-hour. The receiver registered next
        // overrides it later.
        is24HourFormat = Hawk.get("State24HourFormat", false);
        registerNotifyReceiver();
        updateEmptyView();
    }

    /**
     * Type codes: 4 is the top date header, 0 a group header, 1 a notification row, 2 the ad slot,
     * and 3 the final remove-all row.
     */
    @Override
    public int getItemViewType(int position) {
        if (items != null && !items.isEmpty()) {
            Log.e("getItemViewType", "listNotify: " + items.size());
            Object item = items.get(position);
            // Row 0 is always treated as the date header, whatever it holds.
            if (position == 0) {
                return 4;
            } else if (position > 0 && position < items.size() - 1 && items.get(position) != null) {
                Log.e("getItemViewType", "listNotify: " + items.size());
                if (item instanceof String) {
                    if (((String) item).equals("NativeAd")) {
                        return 2;
                    } else {
                        return 0;
                    }
                } else {
                    return 1;
                }
            } else if (position == items.size() - 1 && item instanceof String && ((String) item).equals("Remove all")) {
                return 3;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        if (items != null && !items.isEmpty()) {
            Log.e("getItemCount", "size: " + items.size());
            return items.size();
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates one layout per type code from getItemViewType and caches its child views in the
        // matching holder.
        switch (viewType) {
            case 0: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notifi_0, parent, false);
                PostedTimeViewHolder viewHolder = new PostedTimeViewHolder(v);
                viewHolder.timeText = (TextView) v.findViewById(R.id.tv_time_posted);
                viewHolder.animationView = (LottieAnimationView) v.findViewById(R.id.animation_view);
                // 0.01 is the resting frame. The header's tap timeout returns the animation to
                // this same frame.
                viewHolder.animationView.setProgress(0.01f);
                return viewHolder;
            }
            case 1: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notify_1, parent, false);
                NotifyViewHolder viewHolder = new NotifyViewHolder(v);
                viewHolder.appNameText = (TextView) v.findViewById(R.id.tv_app_name);
                viewHolder.contentText = (TextView) v.findViewById(R.id.tv_content);
                viewHolder.timeText = (TextView) v.findViewById(R.id.tv_time_posted);
                viewHolder.swipeLayout = (SwipeRevealLayout) v.findViewById(R.id.swipe_layout_notify);
                viewHolder.displayLayout = (RelativeLayout) v.findViewById(R.id.swipe_layout_display);
                viewHolder.iconView = (ImageView) v.findViewById(R.id.iv_icon_app);
                viewHolder.clearButton = (RelativeLayout) v.findViewById(R.id.rl_clear_notify);
                return viewHolder;
            }
            case 2: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ad_native_lock_screen, parent, false);
                AdViewHolder viewHolder = new AdViewHolder(v);
                return viewHolder;
            }
            case 3: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notify_2, parent, false);
                RemoveAllViewHolder viewHolder = new RemoveAllViewHolder(v);
                viewHolder.removeAllText = (TextView) v.findViewById(R.id.tv_remove_all);
                return viewHolder;
            }
            case 4: {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_time, parent, false);
                TimeHeaderViewHolder viewHolder = new TimeHeaderViewHolder(v);
                return viewHolder;
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        Log.e("NotifyAdapter", "ViewType: " + holder.getItemViewType());
        switch (holder.getItemViewType()) {
            case 0: {
                final PostedTimeViewHolder vh = (PostedTimeViewHolder) holder;
                vh.itemView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        Log.e("NotifyAdapter", "onTouch: viewHolder0");
                        releaseScrollLock();
                        return false;
                    }
                });
                // Type 0 guarantees a String here: the group label, such as "Yesterday", "Older"
                // or a weekday name.
                String timeText = (String) items.get(position);
                vh.timeText.setText(timeText);
                vh.animationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // First tap plays the animation and marks the header expanded. If no second
                        // tap comes within 3000 ms, the animation goes back to its start frame and the
                        // flag is cleared. A second tap inside that window removes the whole group.
                        if (!vh.expanded) {
                            vh.animationView.playAnimation();
                            vh.expanded = true;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (vh.expanded) {
                                        vh.animationView.setProgress(0.01f);
                                        vh.expanded = false;
                                    }
                                }
                            }, 3000);
                        } else {
                            removeNotificationGroupAt(position);
                        }
                    }
                });
                break;
            }
            case 1: {
                final NotifyViewHolder vh = (NotifyViewHolder) holder;
                final NotificationItem item = (NotificationItem) items.get(position);
                vh.appNameText.setText(item.getAppName());
                if (item.getContent() == null) {
                    vh.contentText.setText("");
                } else {
                    vh.contentText.setText(item.getContent());
                }
                // Formats against lastUpdateTime, not the current clock, so the label's day
                // wording agrees with the group the row sits in.
                String time = formatPostedTime(item.getPostTime(), lastUpdateTime, is24HourFormat);
                vh.timeText.setText(time);
                vh.iconView.setImageDrawable(item.getIcon());
                vh.displayLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.e("swipeRevealLayout", "swipeRevealLayout");
                        onItemSwipe();
                    }
                });
                vh.displayLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        Log.e("NotifyAdapter", "onTouch: viewHolder1");
                        releaseScrollLock();
                        return false;
                    }
                });
                // Holders are recycled, so a swipe layout left open by a previous row is closed
                // before this row is shown.
                vh.swipeLayout.close(true);
                vh.swipeLayout.setSwipeListener(new SwipeRevealLayout.SwipeListener() {
                    @Override
                    public void onClosed(SwipeRevealLayout swipeRevealLayout) {
                    }

                    @Override
                    public void onSlide(SwipeRevealLayout swipeRevealLayout, float v) {
                        onItemSwipe();
                    }

                    @Override
                    public void onOpened(SwipeRevealLayout swipeRevealLayout) {
                    }
                });

                // Match the clear button's height to the displayed row once it is laid out
                vh.contentText.post(new Runnable() {
                    @Override
                    public void run() {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) vh.clearButton.getLayoutParams();
                        int height = vh.displayLayout.getHeight();
                        layoutParams.height = height;
                        vh.clearButton.setLayoutParams(layoutParams);
                        Log.e("onBindViewHolder", " heigth: " + height);
                    }
                });
                vh.clearButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeNotificationAt(position);
                    }
                });
                // Tapping the outer row only fires the notification's PendingIntent. It does not
                // remove the row.
                vh.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (item.getPendingIntent() != null) {
                                item.getPendingIntent().send();
                            }
                        } catch (PendingIntent.CanceledException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Tapping the visible body fires the PendingIntent, removes the row and broadcasts
                // ClosePanelNotify. All three happen only when an intent exists. A canceled intent
                // only logs the stack trace and leaves the row in place.
                vh.displayLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.e("NotifyLockScreenAdapter", "NotifyLockScreenAdapter");
                        try {
                            PendingIntent pendingIntent = item.getPendingIntent();
                            if (pendingIntent != null) {
                                pendingIntent.send();
                                removeNotificationAt(position);
                                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ClosePanelNotify"));
                            }
                        } catch (PendingIntent.CanceledException e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            }
            case 2: {
                final AdViewHolder adHolder = (AdViewHolder) holder;
                // Each bind asks AdDisplayHelper for an ad under the "n_lock" key and, once it
                // loads, renders it into adWrapper with layout_ad_notification. Clicking the ad
                // broadcasts ClosePanelNotify.
                AdDisplayHelper.loadNativeAd(context, "n_lock", new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        AdDisplayHelper.showNativeAd(context, "n_lock",
                                adHolder.adWrapper, R.layout.layout_ad_notification);
                    }

                    @Override
                    public void onError() {
                        super.onError();
                        Log.e("setAdListener", "onError");
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ClosePanelNotify"));
                    }
                });
                break;
            }
            case 3: {
                RemoveAllViewHolder removeAllHolder = (RemoveAllViewHolder) holder;
                removeAllHolder.itemView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        releaseScrollLock();
                        return false;
                    }
                });
                // Four rows or fewer means no notifications are left, as in buildEmptyList's
                // ["TimeAndDate", "Earlier Today", "NativeAd", "Remove all"]. Then the row is
                // shown only when the ad is loaded. INVISIBLE keeps its space in the layout.
                if (items.size() <= 4) {
                    if (nativeAd.isAdLoaded()) {
                        removeAllHolder.itemView.setVisibility(View.VISIBLE);
                    } else {
                        removeAllHolder.itemView.setVisibility(View.INVISIBLE);
                    }
                }
                removeAllHolder.removeAllText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.e("Remove All", "Remove all: ");
                        removeAllNotifications();
                    }
                });
                break;
            }
            case 4: {
                TimeHeaderViewHolder timeHeaderViewHolder = (TimeHeaderViewHolder) holder;
                timeHeaderViewHolder.itemView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        releaseScrollLock();
                        return false;
                    }
                });
                // Collapsed mode hides the date header by setting its height to 0 rather than
                // removing it from items, so positions stay the same.
                if (collapsed) {
                    RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) timeHeaderViewHolder.itemView.getLayoutParams();
                    p.height = 0;
                    timeHeaderViewHolder.itemView.setLayoutParams(p);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Empty hook, called while a row's swipe layout slides. A subclass can override it.
     */
    public void onItemSwipe() {
    }

    /**
     * Buckets by the difference in local calendar days, not by elapsed time. Example: today the
     * 1st, posted the 30th of the month before gives 2, so the item goes to twoDaysAgoItems. Items
     * that fit no day bucket go to olderItems, shown last.
     */
    public void rebuildList() {
        items.clear();
        todayItems.clear();
        yesterdayItems.clear();
        twoDaysAgoItems.clear();
        threeDaysAgoItems.clear();
        fourDaysAgoItems.clear();
        fiveDaysAgoItems.clear();
        sixDaysAgoItems.clear();
        sevenDaysAgoItems.clear();
        olderItems.clear();
        // Captures the reference time once, so every item in this pass is bucketed against the
        // same local day.
        Calendar calendar = Calendar.getInstance();
        lastUpdateTime = calendar.getTimeInMillis();
        long today = localDay(lastUpdateTime);
        for (int i = 0; i < allItems.size(); i++) {
            long notifyDate = localDay(allItems.get(i).getPostTime());
            // Example: today's local day 19000 and an item posted on day 18997 give 3, so the item
            // goes to threeDaysAgoItems. Within a bucket, items keep their allItems order.
            if (today - notifyDate == 0) {
                todayItems.add(allItems.get(i));
            } else if (today - notifyDate == 1) {
                yesterdayItems.add(allItems.get(i));
            } else if (today - notifyDate == 2) {
                twoDaysAgoItems.add(allItems.get(i));
            } else if (today - notifyDate == 3) {
                threeDaysAgoItems.add(allItems.get(i));
            } else if (today - notifyDate == 4) {
                fourDaysAgoItems.add(allItems.get(i));
            } else if (today - notifyDate == 5) {
                fiveDaysAgoItems.add(allItems.get(i));
            } else if (today - notifyDate == 6) {
                sixDaysAgoItems.add(allItems.get(i));
            } else if (today - notifyDate == 7) {
                sevenDaysAgoItems.add(allItems.get(i));
            } else {
                olderItems.add(allItems.get(i));
            }
        }
        //Add date
        items.add("TimeAndDate");
        //Add notifications
        if (todayItems.size() > 0) {
            items.add("Earlier Today");
            for (int i = 0; i < todayItems.size(); i++) {
                items.add(todayItems.get(i));
            }
        }
        //Add ad
        items.add("NativeAd");
        if (yesterdayItems.size() > 0) {
            items.add("Yesterday");
            for (int i = 0; i < yesterdayItems.size(); i++) {
                items.add(yesterdayItems.get(i));
            }
        }
        if (twoDaysAgoItems.size() > 0) {
            // The weekday label comes from the first item. All items in a bucket share one local
            // day, so any of them would give the same name.
            String date = (String) DateFormat.format("EEEE", twoDaysAgoItems.get(0).getPostTime());
            items.add(date);
            for (int i = 0; i < twoDaysAgoItems.size(); i++) {
                items.add(twoDaysAgoItems.get(i));
            }
        }
        if (threeDaysAgoItems.size() > 0) {
            String date = (String) DateFormat.format("EEEE", threeDaysAgoItems.get(0).getPostTime());
            items.add(date);
            for (int i = 0; i < threeDaysAgoItems.size(); i++) {
                items.add(threeDaysAgoItems.get(i));
            }
        }
        if (fourDaysAgoItems.size() > 0) {
            String date = (String) DateFormat.format("EEEE", fourDaysAgoItems.get(0).getPostTime());
            items.add(date);
            for (int i = 0; i < fourDaysAgoItems.size(); i++) {
                items.add(fourDaysAgoItems.get(i));
            }
        }
        if (fiveDaysAgoItems.size() > 0) {
            String date = (String) DateFormat.format("EEEE", fiveDaysAgoItems.get(0).getPostTime());
            items.add(date);
            for (int i = 0; i < fiveDaysAgoItems.size(); i++) {
                items.add(fiveDaysAgoItems.get(i));
            }
        }
        if (sixDaysAgoItems.size() > 0) {
            String date = (String) DateFormat.format("EEEE", sixDaysAgoItems.get(0).getPostTime());
            items.add(date);
            for (int i = 0; i < sixDaysAgoItems.size(); i++) {
                items.add(sixDaysAgoItems.get(i));
            }
        }
        if (sevenDaysAgoItems.size() > 0) {
            String date = (String) DateFormat.format("EEEE", sevenDaysAgoItems.get(0).getPostTime());
            items.add(date);
            for (int i = 0; i < sevenDaysAgoItems.size(); i++) {
                items.add(sevenDaysAgoItems.get(i));
            }
        }
        if (olderItems.size() > 0) {
            items.add("Older");
            for (int i = 0; i < olderItems.size(); i++) {
                items.add(olderItems.get(i));
            }
        }
        items.add("Remove all");
        Log.e("setList1", "size: " + items.size());
    }

    /**
     * With a loaded ad, keeps four rows so the ad and remove-all rows still show. Without one,
     * only the date header remains, which makes updateEmptyView show the empty view.
     */
    private void buildEmptyList() {
        items.clear();
        if (nativeAd.isAdLoaded()) {
            items.add("TimeAndDate");
            items.add("Earlier Today");
            items.add("NativeAd");
            items.add("Remove all");
        } else {
            items.add("TimeAndDate");
        }
        Log.e("setList2", "size: " + items.size());
    }

    /**
     * Uses the same calendar-day difference as rebuildList. A negative difference returns an empty
     * string.
     */
    private String formatPostedTime(long postedTime, long currentTime, boolean is24HourFormat) {
        long today = localDay(currentTime);
        long notifyDate = localDay(postedTime);
        SimpleDateFormat simpleDateFormat;
        // "hh:mm a" gives a 12-hour time with AM/PM, for example 09:05 PM. "HH:mm" gives 21:05.
        if (!is24HourFormat) {
            simpleDateFormat = new SimpleDateFormat("hh:mm a");
        } else {
            simpleDateFormat = new SimpleDateFormat("HH:mm");
        }
        String time = "";
        // Same day gives the time only. One day gives "Yesterday, " plus the time. Two days or
        // more, including items in the "Older" group, gives the weekday name plus the time, for
        // example "Monday, 21:05".
        if (today - notifyDate == 0) {
            time += simpleDateFormat.format(postedTime);
        } else if (today - notifyDate == 1) {
            time += "Yesterday, " + simpleDateFormat.format(postedTime);
        } else if (today - notifyDate >= 2) {
            time += DateFormat.format("EEEE", postedTime) + ", " + simpleDateFormat.format(postedTime);
        }
        return time;
    }

    // Days since 1 January 1970 in the device's time zone, so that differences hold across months.
    private static long localDay(long time) {
        // Adds the zone offset in effect at that instant before dividing. Example at UTC+2: 23:30
        // UTC on day N is N×86,400,000 + 84,600,000 ms. Adding 7,200,000 and dividing by
        // 86,400,000 gives N+1, the local date.
        return (time + TimeZone.getDefault().getOffset(time)) / DateUtils.DAY_IN_MILLIS;
    }

    /**
     * Replaces the whole data set and always ends with notifyDataSetChanged and an empty-view
     * update, so callers need not notify the adapter themselves.
     */
    public void setNotifications(ArrayList<NotificationItem> items) {
        allItems.clear();
        if (items != null && !items.isEmpty()) {
            try {
                for (NotificationItem item : items) {
                    // Dismissal is matched by post time alone. Once one is dismissed, every
                    // incoming notification with the same post time is skipped as well.
                    if (item != null && item.getContent() != null && !"null".equals(item.getContent()) && !dismissedIds.contains(item.getPostTime())) {
                        allItems.add(item);
                    }
                }
                rebuildList();
            } catch (Exception e) {
                e.printStackTrace();
                buildEmptyList();
            }
        } else {
            buildEmptyList();
        }
        Log.e("updateListNotify", "listSBN: " + allItems.size());
        notifyDataSetChanged();
        updateEmptyView();
    }

    /**
     * The owner must call unregisterNotifyReceiver when done, because LocalBroadcastManager keeps
     * the receiver registered, and the ad refresh scheduled, until then.
     */
    private void registerNotifyReceiver() {
        notifyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    // A broadcast without the "OnOff" extra switches back to 12-hour format. Every
                    // row is rebound so the visible times change.
                    is24HourFormat = intent.getBooleanExtra("OnOff", false);
                    notifyDataSetChanged();
                }
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(notifyReceiver, new IntentFilter("24_HOURS_FORMAT"));
    }

    /**
     * Stops the pending ad refresh and unregisters the 24-hour-format receiver.
     */
    public void unregisterNotifyReceiver() {
        adHandler.removeCallbacks(adRefresh);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(notifyReceiver);
    }

    /**
     * Removes one notification row, then cleans up around it. It may drop a group header left with
     * no notifications, or clear the whole list when too few rows remain.
     */
    private void removeNotificationAt(int position) {
        if (!items.isEmpty() && position < items.size()) {
            removedItems.clear();
            // Header, ad and remove-all rows are Strings and are ignored here.
            if (!(items.get(position) instanceof String)) {
                NotificationItem item = (NotificationItem) items.get(position);
                dismissedIds.add(item.getPostTime());
                removedItems.add(item);
                application.setSavedNotificationList(removedItems);
                // Delivered at once: removing the last row goes on to removeAllNotifications, which
                // clears removedItems before a queued broadcast would be read.
                LocalBroadcastManager.getInstance(context).sendBroadcastSync(new Intent("CLEAR_NOTIFICATION"));
                items.remove(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, items.size());
                // After the removal, position points at the row that followed. Row 0 is always a
                // String, so position is at least 1 and position - 1 is valid.
                if (position < items.size()) {
                    Object nextItem = items.get(position);
                    Object prevItem = items.get(position - 1);
                    // A String next means the removed row was the last of its group. Example: in
                    // ["TimeAndDate", "NativeAd", "Yesterday", a, "Older", b, "Remove all"],
                    // removing a leaves "Older" next and "Yesterday" before, so the third branch
                    // drops the now-empty "Yesterday" header.
                    if (nextItem instanceof String) {
                        // Example: ["TimeAndDate", "Earlier Today", x, "NativeAd", "Remove all"]
                        // minus x leaves four rows. With no ad loaded, everything below the date
                        // header is cleared.
                        if (items.size() <= 4 && !nativeAd.isAdLoaded()) {
                            removeAllNotifications();
                        } else if (nextItem.equals("Remove all") && items.size() < 4) {
                            removeAllNotifications();
                        } else if (!nextItem.equals("NativeAd") && prevItem instanceof String) {
                            items.remove(position - 1);
                            notifyItemRemoved(position - 1);
                            notifyItemRangeChanged(position - 1, items.size());
                        }
                    }
                }
            }
        }
        updateEmptyView();
    }

    // Removes a group header and its notifications up to the next header
    private void removeNotificationGroupAt(int position) {
        removedItems.clear();
        if (!items.isEmpty() && position < items.size()) {
            items.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, items.size());
            Log.e("clearListNotification", "size: " + items.size());
            int removedCount = 0;
            // Notifications are removed until the first String. The ad slot is removed and skipped
            // past, so clearing today's group also drops the ad row and goes on into the next
            // marker.
            while (position < items.size()) {
                Object nextItem = items.get(position);
                Log.e("clearListNotification", "dem: " + removedCount);
                if (nextItem instanceof String) {
                    // The remove-all row is removed only when fewer than three rows remain.
                    // Example: ["TimeAndDate", "Earlier Today", "NativeAd", "Remove all"] loses
                    // its header and ad, and then the remove-all row, leaving just the date
                    // header.
                    if (nextItem.equals("Remove all")) {
                        if (items.size() < 3) {
                            items.remove(position);
                            notifyItemRemoved(position);
                            notifyItemRangeChanged(position, items.size());
                        }
                    } else if (nextItem.equals("NativeAd")) {
                        items.remove(position);
                        notifyItemRemoved(position);
                        notifyItemRangeChanged(position, items.size());
                        removedCount++;
                        continue;
                    }
                    // Reached at the next header or the remove-all row. The group's items are
                    // saved and announced at this point with an asynchronous broadcast.
                    application.setSavedNotificationList(removedItems);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("CLEAR_NOTIFICATION"));
                    updateEmptyView();
                    return;
                }
                NotificationItem item = (NotificationItem) nextItem;
                dismissedIds.add(item.getPostTime());
                removedItems.add(item);
                items.remove(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, items.size());
                removedCount++;
            }
        }
    }

    /**
     * Clears every row below the date header and gathers the removed notifications for
     * MainApplication and the CLEAR_NOTIFICATION broadcast.
     */
    private void removeAllNotifications() {
        removedItems.clear();
        Object item = null;
        // Always removes index 1 until only row 0 is left, so the date header survives and the
        // loop ends at one row.
        while (items.size() > 1) {
            item = items.get(1);
            if (item instanceof String || item == null) {
                items.remove(1);
                notifyItemRemoved(1);
                notifyItemRangeChanged(1, items.size());
            } else {
                dismissedIds.add(((NotificationItem) item).getPostTime());
                removedItems.add((NotificationItem) item);
                items.remove(1);
                notifyItemRemoved(1);
                notifyItemRangeChanged(1, items.size());
            }
        }
        application.setSavedNotificationList(removedItems);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("CLEAR_NOTIFICATION"));
        updateEmptyView();
        // Replaces the ad and restarts its 30-minute refresh timer.
        loadAdWithRefresh();
    }

    private void updateEmptyView() {
        Log.e("checkNoNotification", "listNotify: " + items.toString());
        // One row or none means only the date header is left, so the empty view is shown.
        if (items.size() <= 1) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    class AdViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        RelativeLayout adWrapper;

        public AdViewHolder(View view) {
            super(view);
            itemView = view;
            adWrapper = (RelativeLayout) view.findViewById(R.id.ad_layout_wrapper);
        }
    }

    /**
     * Field initializers run before the constructor body wherever they are declared. adHandler and
     * adRefresh therefore exist when the constructor calls loadAdWithRefresh.
     */
    NativeAd nativeAd;
    Handler adHandler = new Handler();
    /**
     * Each run makes a fresh ad request and rebinds all rows, so rows that read
     * nativeAd.isAdLoaded() get the latest state.
     */
    Runnable adRefresh = new Runnable() {
        @Override
        public void run() {
            loadAdWithRefresh();
            notifyDataSetChanged();
        }
    };

    /**
     * Replaces nativeAd with a new, not yet loaded NativeAd, then schedules itself again in 30
     * minutes (1,800,000 ms), in place of any refresh already scheduled; unregisterNotifyReceiver
     * cancels it. notifyDataSetChanged rebinds the rows that read isAdLoaded(). adHandler is bound
     * to the Looper of the thread that built the adapter, so that thread must have one.
     */
    private void loadAdWithRefresh() {
        nativeAd = new NativeAd(context, "YOUR_PLACEMENT_ID");
        nativeAd.loadAd();
        adHandler.removeCallbacks(adRefresh);
        adHandler.postDelayed(adRefresh, 30 * 60 * 1000);
    }

    class TimeHeaderViewHolder extends RecyclerView.ViewHolder {
        View itemView;

        public TimeHeaderViewHolder(View view) {
            super(view);
            itemView = view;
        }
    }

    /**
     * The header holder for day groups. The expanded flag belongs to the holder, not the row, so
     * it moves with the holder when it is recycled.
     */
    class PostedTimeViewHolder extends RecyclerView.ViewHolder {
        TextView timeText;
        View itemView;
        LottieAnimationView animationView;
        /**
         * True between the first tap and either the 3000 ms timeout or the second tap that removes
         * the group.
         */
        boolean expanded = false;

        public PostedTimeViewHolder(View view) {
            super(view);
            itemView = view;
        }
    }

    class RemoveAllViewHolder extends RecyclerView.ViewHolder {
        TextView removeAllText;
        View itemView;

        public RemoveAllViewHolder(View view) {
            super(view);
            itemView = view;
        }
    }

    class NotifyViewHolder extends RecyclerView.ViewHolder {
        TextView appNameText;
        TextView contentText;
        TextView timeText;
        View itemView;
        SwipeRevealLayout swipeLayout;
        RelativeLayout displayLayout;
        ImageView iconView;
        RelativeLayout clearButton;


        public NotifyViewHolder(View view) {
            super(view);
            itemView = view;
        }
    }

    /**
     * Called from the touch listeners of the header, notification and remove-all rows. Those
     * listeners return false so the touch still reaches the rows' click and swipe handling.
     */
    public void releaseScrollLock() {
        // Acts only when the layout manager reports it cannot scroll vertically. It then calls
        // setScrollEnabled(true) and setAutoMeasureEnabled(false).
        if (!layoutManager.canScrollVertically()) {
            layoutManager.setScrollEnabled(true);
            layoutManager.setAutoMeasureEnabled(false);
        }
    }

}
