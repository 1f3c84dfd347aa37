/*
 * Builds a notification list screen around a RecyclerView, and moves a clock header and a
 * status-bar backdrop as the list scrolls. The constructor only stores the time, the date and the
 * orientation. initView must run before setupScrollListeners: it loads the list from the
 * application instance, inflates the layout, wires the adapter and loads the blurred status-bar
 * image. Each scroll event records the offset in a static field, shifts the time area by it,
 * toggles the backdrop and decides whether the header counts as pinned before reporting to the
 * listener. When a portrait scroll settles with no finger down, the list snaps forward past the
 * header or back to the top.
 */
package com.calrinia.inotifyx.notificationosx.myView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.orhanobut.hawk.Hawk;
import com.calrinia.inotifyx.notificationosx.Application.MainApplication;
import com.calrinia.inotifyx.notificationosx.MyLinearLayoutManager;
import com.calrinia.inotifyx.notificationosx.NotificationItem;
import com.calrinia.inotifyx.notificationosx.R;
import com.calrinia.inotifyx.notificationosx.adapter.NotifyAdapter;
import com.calrinia.inotifyx.notificationosx.textView.CustomTextView;

import java.util.ArrayList;

public class NotificationListView {

    View rootView;
    RecyclerView recyclerView;
    NotifyAdapter adapter;
    Context context;
    ArrayList<NotificationItem> notifications;
    CustomTextView emptyText;
    RelativeLayout timeArea, statusBarArea;
    TextView timeText, dateText;
    ImageView statusBarBg;
    MyLinearLayoutManager layoutManager;
    /**
     * Static, so every instance shares it. Only onScrolled writes it, and only when the first
     * visible item is 0 in portrait or 1 in landscape, so otherwise it keeps its last value. The
     * idle snap logic reads it.
     */
    private static int lastScrollOffset = 0;
    /**
     * Set by the touch listener, so snapping at idle is skipped while a finger is still down.
     */
    boolean touching = false;
    boolean landscape = false;
    int counter = 0;
    String time, date;
    /**
     * Recomputed by isHeaderVisible on every scroll event; while true, the forward snap is
     * suppressed.
     */
    boolean pinned = false;
    OnScrollPositionListener listener;

    public NotificationListView(Context context, String time, String date, boolean landscape) {
        this.context = context;
        this.time = time;
        this.date = date;
        this.landscape = landscape;
    }

    public void setOnScrollPositionListener(OnScrollPositionListener listener) {
        this.listener = listener;
    }

    public void initView() {
        loadNotifications();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the XML root's layout params are not applied until the
        // caller attaches the view.
        rootView = inflater.inflate(R.layout.view_list_notification, null);
        recyclerView = rootView.findViewById(R.id.rycycler_view_notify);
        emptyText = rootView.findViewById(R.id.tv_no_notification);
        timeArea = rootView.findViewById(R.id.rl_time_area);
        statusBarArea = rootView.findViewById(R.id.background_status_bar_area);
        statusBarBg = rootView.findViewById(R.id.iv_bg_status_bar);


        layoutManager = new MyLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        layoutManager.setScrollEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets the same list instance that loadNotifications just fetched, which is
        // why that call comes first.
        adapter = new NotifyAdapter(context, notifications, emptyText, recyclerView, landscape, layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.getLayoutManager().setAutoMeasureEnabled(false);

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRootClick();
            }
        });
        loadBlurBackground();
    }

    public void setupScrollListeners() {
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Log.e("ListNotificationView", "onGlobalLayout: " + recyclerView.getHeight());
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Snapping happens only in portrait, only once scrolling is idle and only after
                // the finger is lifted.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !landscape && !touching) {
                    float yHeightTimeAnchor = dpToPx(116, context);
                    Handler handler = new Handler();
                    int scrollOffset = lastScrollOffset;
                    Log.e("ListNotificationView", "onScrollStateChanged: " + yHeightTimeAnchor + ", " + scrollOffset+", "+pinned);
                    // Example at density 2: the anchor is 232px and the window is 232 to 322px. At
                    // an offset of 260 while unpinned, the list scrolls by 332 - 260 = 72px,
                    // landing at 166dp. Below 232 it scrolls back by the whole offset to 0. Above
                    // the window, or when pinned, it does nothing.
                    if (scrollOffset >= yHeightTimeAnchor && scrollOffset <= yHeightTimeAnchor + dpToPx(45, context) && !pinned) {

                        // scroll down auto
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                recyclerView.smoothScrollBy(0, (int) dpToPx(166, context) - scrollOffset);
                            }
                        }, 50);
                    } else if (scrollOffset < yHeightTimeAnchor) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                recyclerView.smoothScrollBy(0, -scrollOffset, new DecelerateInterpolator(1.5f));
                            }
                        }, 50);

                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateTimeAndDate(time, date);
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                Log.e("ListNotificationView", "onScrolled: " + layoutManager.findFirstCompletelyVisibleItemPosition());
                // In landscape the stored offset is shifted by 78dp. At density 2, a computed
                // offset of 200 gives 200 - 156 = 44, and below 78dp the result goes negative.
                if (firstVisibleItemPosition == 0 && !landscape) {
                    // Người dùng đang ở vị trí đầu tiên của danh sách
                    lastScrollOffset = recyclerView.computeVerticalScrollOffset();
                    Log.e("ListNotificationView", "onScrolled: firstVisibleItemPosition = " + firstVisibleItemPosition);
                } else if (firstVisibleItemPosition == 1 && landscape) {
                    lastScrollOffset = (int) (recyclerView.computeVerticalScrollOffset() - dpToPx(78, context));
                    Log.e("ListNotificationView", "onScrolled: firstVisibleItemPosition = " + firstVisibleItemPosition + ", , " + lastScrollOffset + ", " + dpToPx(64, context) + ", " + (lastScrollOffset - dpToPx(78, context)));
                }

                Log.e("ListNotificationView", "onScrolled: firstVisibleItemPosition = " + firstVisibleItemPosition);
                Log.e("ListNotificationView", "onScrolled: onScrolled = " + recyclerView.computeVerticalScrollOffset());


                // A negative offset leaves the time area where it was, but the status bar and
                // pinned state are still updated from it.
                if (lastScrollOffset >= 0) {
                    timeArea.setTranslationY(-lastScrollOffset);
                    timeArea.setAlpha(1);
                }
                updateStatusBarAlpha(lastScrollOffset);
                pinned = isHeaderVisible(lastScrollOffset, firstVisibleItemPosition);
                // Called without a null check, so setOnScrollPositionListener must be called
                // before the first scroll event.
                listener.onScrollPositionChanged(lastScrollOffset, pinned);
            }
        });

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.e("ListNotificationView", "onTouch: " + event.getAction());
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    touching = false;
                } else {
                    touching = true;

                }
                // Returning false lets the RecyclerView still handle the event. ACTION_UP and
                // ACTION_CANCEL clear the touching flag; every other action sets it.
                return false;
            }
        });

        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Khi kích thước RecyclerView thay đổi
                Log.e("mRecyclerView", "onGlobalLayout");
            }
        });


    }
    public View getRootView() {
        return rootView;
    }


    public void onRootClick() {

    }

    public void updateNotifications(ArrayList<NotificationItem> items) {
        this.adapter.setNotifications(items);
    }

    public void loadNotifications() {
        this.notifications = MainApplication.getInstance().getListNotification();
    }

    public void unregisterNotifyReceiver() {
        this.adapter.unregisterNotifyReceiver();
    }

    /**
     * Reads the views from the first attached child, which after scrolling may not be adapter
     * position 0. The stored time and date change only when a child exists. onScrolled calls this
     * on every event with the stored values.
     */
    public void updateTimeAndDate(String time, String date) {
        if (recyclerView.getChildAt(0) != null) {
            this.time = time;
            this.date = date;
            View itemView = recyclerView.getChildAt(0);
            timeText = itemView.findViewById(R.id.tv_time);
            dateText = itemView.findViewById(R.id.tv_date);
            if (timeText != null) {
                timeText.setText(time);
            }
            if (dateText != null) {
                dateText.setText(date);
            }
        }
    }


    /**
     * Example: 116dp at density 2.625 gives 304.5px. Callers truncate or compare the float result
     * directly.
     */
    public static float dpToPx(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Changes only the alpha of the first attached child, so its space in the layout stays taken.
     * In landscape it does nothing.
     */
    public void fadeOutFirstItem() {
        if (recyclerView.getChildAt(0) != null && !landscape) {
            recyclerView.getChildAt(0).setAlpha(0.0f);
        }
    }

    public void showFirstItem() {
        if (recyclerView.getChildAt(0) != null && !landscape) {
            recyclerView.getChildAt(0).setAlpha(1.0f);
        }
    }

    /**
     * The backdrop is all or nothing. It shows only when the offset is strictly greater than 35dp
     * in landscape or 90dp in portrait.
     */
    private void updateStatusBarAlpha(int scrollOffset) {
        Log.e("ListNotificationView", "showHideBgStatusBar: " + scrollOffset);
        if (landscape) {
            if (scrollOffset > dpToPx(35, context)) {
                statusBarArea.setAlpha(1);
            } else {
                statusBarArea.setAlpha(0);
            }
        } else {
            if (scrollOffset > dpToPx(90, context)) {
                statusBarArea.setAlpha(1);
            } else {
                statusBarArea.setAlpha(0);
            }
        }
    }

    /**
     * In landscape only the offset matters, with pinned meaning more than 30dp. In portrait
     * scrollY is ignored and pinned means any first position other than 0, including -1 when no
     * item is visible.
     */
    private boolean isHeaderVisible(int scrollY, int firstVisibleItemPosition) {
        Log.e("ListNotificationView", "scrollY: " + scrollY+", "+dpToPx(30, context)+", "+ dpToPx(165, context));
        if (landscape) {
            if (scrollY > dpToPx(30, context)){
                return true;
            } else {
                // Header không hiển thị hoàn toàn
                return false;
            }
        } else if (firstVisibleItemPosition == 0) {
            // Header không hiển thị hoàn toàn
            return false;
        }
        return true;
    }

    /**
     * The image source is whatever Hawk stores under an orientation-specific key, or null if
     * nothing is stored. Both callbacks return false, so Glide applies its default handling to
     * success and failure.
     */
    private void loadBlurBackground() {
        if (landscape) {
            Glide.with(context).load((Object) Hawk.get("blurLandBgStatusbar", null)).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            }).into(statusBarBg);
        } else {
            Glide.with(context).load((Object) Hawk.get("blurPortBgStatusbar", null)).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            }).into(statusBarBg);
        }
    }

    /**
     * offset is the shared lastScrollOffset, and isPinned is the value from isHeaderVisible for
     * the same event.
     */
    public interface OnScrollPositionListener {
        void onScrollPositionChanged(int offset, boolean isPinned);
    }
}
