/*
 * Feeds a lock-screen RecyclerView with notification rows followed by a native-ad slot.
 * Notifications are filtered by post time, content and previously removed post times, and a
 * trailing null entry marks where the ad row goes. Tapping a row fires its PendingIntent, while
 * tapping its close area asks MyNotifyService to clear. Either path then calls removeNotification,
 * which hands the item to MainApplication and broadcasts CLEAR_NOTIFICATION. The constructor
 * starts a per-minute time-tick receiver that refreshes the "ago" labels, plus a repeating ad
 * reload, and both keep running until unregisterReceivers is called.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.calrinia.inotifyx.notificationosx.Application.MainApplication;
import com.calrinia.inotifyx.notificationosx.NotificationItem;
import com.calrinia.inotifyx.notificationosx.R;
import com.calrinia.inotifyx.notificationosx.Service.MyNotifyService;
import com.calrinia.inotifyx.notificationosx.core.AdDisplayHelper;
import com.calrinia.inotifyx.notificationosx.core.AdListener;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.Calendar;

public class LockScreenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * swipeLayout is not looked up here; onCreateViewHolder assigns it after construction, and
     * onBindViewHolder calls close on it.
     */
    public static class NotifyViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView iconView;
        TextView titleView;
        TextView contentView;
        TextView timeView;
        RelativeLayout notifyLayout;
        RelativeLayout closeNotificationLayout;
        RelativeLayout closeContainer;
        SwipeRevealLayout swipeLayout;

        public NotifyViewHolder(View v) {
            super(v);
            rootView = v;
            iconView = rootView.findViewById(R.id.iv_icon_notification);
            timeView = rootView.findViewById(R.id.tv_time_posted);
            contentView = rootView.findViewById(R.id.tv_content);
            titleView = rootView.findViewById(R.id.tv_title_notification);
            notifyLayout = rootView.findViewById(R.id.rl_notify);
            closeNotificationLayout = rootView.findViewById(R.id.rl_close_notification);
            closeContainer = rootView.findViewById(R.id.layoutClose);
        }
    }

    /**
     * adWrapper is the container into which AdDisplayHelper.showAd places the ad layout.
     */
    class AdViewHolder extends RecyclerView.ViewHolder {
        View adView;
        RelativeLayout adWrapper;

        public AdViewHolder(View v) {
            super(v);
            adView = v;
            adWrapper = (RelativeLayout) v.findViewById(R.id.ad_layout_wrapper);
        }
    }

    NativeAd nativeAd;
    /**
     * Backing list for the RecyclerView; a null entry is an ad placeholder, and each non-null
     * entry is a notification row.
     */
    ArrayList<NotificationItem> items = new ArrayList<NotificationItem>();
    /**
     * Collects every item that passes the filter in the constructor or updateList; this class
     * appends to it and never clears it.
     */
    ArrayList<NotificationItem> shownItems = new ArrayList<NotificationItem>();
    ArrayList<NotificationItem> removedItems = new ArrayList<NotificationItem>();
    /**
     * Post times of removed notifications; the filters exclude any item whose post time appears
     * here, including a different item posted at the same millisecond.
     */
    ArrayList<Long> removedIds = new ArrayList<>();

    Context context;
    BroadcastReceiver timeTickReceiver;
    BroadcastReceiver clearReceiver;
    MainApplication app;
    Handler adHandler = new Handler();
    /**
     * Reloads the ad and then rebinds every row, so ad rows bind again and call
     * AdDisplayHelper.loadAd.
     */
    Runnable adReload = new Runnable() {
        @Override
        public void run() {
            loadNativeAd();
            LockScreenAdapter.this.notifyDataSetChanged();
        }
    };

    /**
     * Keeps items posted at or after timeToShow, with non-null content other than the literal
     * string "null". For example, with timeToShow 1000 an item posted at 999 gives -1 and is
     * dropped. removedIds is still empty at this point.
     */
    public LockScreenAdapter(Context context, ArrayList<NotificationItem> data, long timeToShow) {
        this.items = new ArrayList<NotificationItem>();
        this.context = context;
        if (data != null) {
            for (NotificationItem item : data) {
                if (item != null && item.getContent() != null && item.getPostTime() - timeToShow >= 0 && !"null".equals(item.getContent()) && !removedIds.contains(item.getPostTime())) {
                    this.items.add(item);
                    this.shownItems.add(item);
                }
            }
        }
        // Appending the null after the filtered items places the single ad row last.
        items.add(null);
        app = MainApplication.getInstance();
        registerTimeTickReceiver();
        loadNativeAd();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry maps to view type 1 (ad), and any other entry maps to 0 (notification).
        return items.get(position) == null ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View v;
        switch (viewType) {
            case 0: // normal item
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notify_lock_screen, parent, false);
                SwipeRevealLayout swipeLayout = (SwipeRevealLayout) v.findViewById(R.id.swipe_layout);
                Log.e("onCreateViewHolder", "" + v);
                viewHolder = new NotifyViewHolder(v);
                ((NotifyViewHolder) viewHolder).swipeLayout = swipeLayout;
                break;
            case 1: // ad item
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ad_native_lock_screen, parent, false);
                viewHolder = new AdViewHolder(v);
                break;
            // Returns null for any type other than 0 or 1, which getItemViewType never produces.
            default:
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        switch (holder.getItemViewType()) {
            case 0: // normal item
                final NotifyViewHolder notifyViewHolder = (NotifyViewHolder) holder;
                // Recycled holders may have been left swiped open, so each bind resets the row to
                // closed.
                notifyViewHolder.swipeLayout.close(true);
                notifyViewHolder.iconView.setImageDrawable(items.get(position).getIcon());
                notifyViewHolder.titleView.setText(items.get(position).getTitle());
                // Computed at bind time, so the label only updates when the row is rebound, for
                // example on a time tick.
                String formattedTime = formatTimeAgo(items.get(position).getPostTime(), currentTimeMillis());
                notifyViewHolder.timeView.setText(formattedTime);
                notifyViewHolder.contentView.setText(items.get(position).getContent());
                notifyViewHolder.closeNotificationLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intentCommand = new Intent(context, MyNotifyService.class);
                        intentCommand.putExtra("command", "ClearNotification");
                        context.startService(intentCommand);
                        // position is the value captured at bind time. The size check and the null
                        // check guard against the list having shrunk, or an ad slot having moved
                        // into this index, since then.
                        if (position < items.size()) {
                            if (items.get(position) == null) {
                                return;
                            }
                            if (!TextUtils.isEmpty(items.get(position).getKey())) {
                                removeNotification(items.get(position).getKey());
                            }
                        }
                    }
                });
                // Match the close button's height to the laid-out notification row
                notifyViewHolder.contentView.post(new Runnable() {
                    // Posted so it runs after layout, when notifyLayout has a real height to copy.
                    public void run() {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) notifyViewHolder.closeNotificationLayout.getLayoutParams();
                        lp.height = notifyViewHolder.notifyLayout.getHeight();
                        notifyViewHolder.closeNotificationLayout.setLayoutParams(lp);
                    }
                });
                notifyViewHolder.notifyLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.e("NotifyLockScreenAdapter", "NotifyLockScreenAdapter");
                        try {
                            if (position < items.size()) {
                                if (items.get(position) != null) {
                                    if (items.get(position).getPendingIntent() != null) {
                                        // If send throws CanceledException, control jumps to the
                                        // catch block, so the row is neither removed nor is
                                        // OpenLockScreen broadcast.
                                        items.get(position).getPendingIntent().send();
                                    }
                                    removeNotification(items.get(position).getKey());
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("OpenLockScreen"));
                                }
                            }
                        } catch (PendingIntent.CanceledException e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case 1: // ad item
                final AdViewHolder adHolder = (AdViewHolder) holder;
                // Each bind of an ad row starts a new load for the "n_notify" placement and, once
                // loaded, shows it inside adWrapper using layout_ad_notification.
                AdDisplayHelper.loadAd(context, "n_notify", new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        AdDisplayHelper.showAd(context, "n_notify", adHolder.adWrapper, R.layout.layout_ad_notification);
                    }

                    @Override
                    public void onError() {
                        super.onError();
                        Log.e("setAdListener", "onError");
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        // An ad click broadcasts ClosePanelNotify locally.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ClosePanelNotify"));
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Finds the first non-null item whose key equals id, by a linear scan. Example: with items [A,
     * B, null], removing B's key gives position 1 and leaves [A, null]. An empty id or an unknown
     * key changes nothing.
     */
    public void removeNotification(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        int position = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) != null && id.equals(items.get(i).getKey())) {
                position = i;
                break;
            }
        }
        if (position >= 0) {
            // A fresh one-element list is built each time, so setSavedNotificationList receives
            // only the latest removed item.
            removedItems = new ArrayList<>();
            removedItems.add(items.get(position));
            // Recording the post time makes later updateList calls filter this notification out
            // even if it is still in the incoming data.
            removedIds.add(items.get(position).getPostTime());
            app.setSavedNotificationList(removedItems);
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("CLEAR_NOTIFICATION"));
            items.remove(position);
            notifyItemRemoved(position);
            // Rebinds the rows from the removed position onward so their click listeners capture
            // their new positions.
            notifyItemRangeChanged(position, items.size());
            Log.e("removeNotification", "position: " + items.size());
        }
    }

    /**
     * Rebuilds the list from data with the same filter as the constructor, now also applying
     * removedIds. With null or empty data, only the ad placeholder remains.
     */
    public void updateList(long timeToShow, ArrayList<NotificationItem> data) {
        this.items.clear();
        if (data != null && !data.isEmpty()) {
            for (NotificationItem item : data) {
                if (item != null && item.getContent() != null && item.getPostTime() - timeToShow >= 0 && !"null".equals(item.getContent()) && !removedIds.contains(item.getPostTime())) {
                    this.items.add(item);
                    this.shownItems.add(item);
                }
            }
            Log.e("updateList", "updateList: " + this.items.size());
        }
        items.add(null);
        notifyDataSetChanged();
    }

    /**
     * Each call appends one more null, and therefore one more ad row.
     */
    public void addAdPlaceholder() {
        items.add(null);
        notifyDataSetChanged();
    }

    public void registerTimeTickReceiver() {
        timeTickReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // ACTION_TIME_TICK is sent once a minute; rebinding all rows refreshes every "ago"
                // label.
                if (intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0) {
                    LockScreenAdapter.this.notifyDataSetChanged();
                }
            }
        };
        // TIME_TICK can only be received by a receiver registered at runtime like this one, and it
        // stays registered until unregisterReceivers runs.
        context.registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    /**
     * Cancels any pending ad reload, then unregisters the tick receiver and clearReceiver.
     */
    public void unregisterReceivers() {
        adHandler.removeCallbacks(adReload);
        context.unregisterReceiver(timeTickReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(clearReceiver);
    }

    private long currentTimeMillis() {
        return Calendar.getInstance().getTimeInMillis();
    }

    private String formatTimeAgo(long notifyTime, long currentTime) {
        String timeAgo = "";
        // Integer division floors each unit. For example, 125 s gives "2m ago", 7200 s gives "2h
        // ago" and 90000 s gives "1d ago". A post time in the future gives a negative value, which
        // takes the seconds branch. Ages of 31 days or more fall through to the empty string.
        long secondsAgo = (currentTime - notifyTime) / 1000;
        if (secondsAgo < 60) {
            timeAgo = secondsAgo + "s ago";
            return timeAgo;
        }
        if (secondsAgo >= 60 && secondsAgo < 3600) {
            timeAgo = secondsAgo / 60 + "m ago";
            return timeAgo;
        }
        if (secondsAgo >= 3600 && secondsAgo < 86400) {
            timeAgo = secondsAgo / 3600 + "h ago";
            return timeAgo;
        }
        if (secondsAgo >= 86400 && secondsAgo < 31 * 86400) {
            timeAgo = secondsAgo / 86400 + "d ago";
            return timeAgo;
        }

        return timeAgo;
    }

    /**
     * Also removes the ad placeholder, leaving the list completely empty.
     */
    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    // Load facebook native ads
    private void loadNativeAd() {
        // Each call replaces nativeAd with a new instance and starts loading it.
        nativeAd = new NativeAd(context, "YOUR_NATIVE_AD_PLACEMENT_ID");
        nativeAd.loadAd();
        // Every call schedules its own rerun 180000 ms (3 minutes) later on the Handler of the
        // thread that built the adapter. One call therefore starts a reload cycle, which also
        // rebinds the whole list, until unregisterReceivers cancels it.
        adHandler.postDelayed(adReload, 180000L);
    }
}
