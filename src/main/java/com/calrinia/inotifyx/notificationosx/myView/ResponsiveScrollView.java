/*
 * A NestedScrollView that detects when scrolling has stopped by polling. After
 * startScrollMonitoring, it reads scrollY every 100ms until two reads in a row match, then
 * notifies the listener once and stops polling.
 */
package com.calrinia.inotifyx.notificationosx.myView;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.util.Log;

public class ResponsiveScrollView extends NestedScrollView {

    private OnScrollStoppedListener scrollStoppedListener;
    private int scrollCheckInterval = 100; // Kiểm tra mỗi 100ms
    private int lastScrollY;

    public ResponsiveScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnScrollStoppedListener {
        void onScrollStopped();
    }

    public void setOnScrollStoppedListener(OnScrollStoppedListener listener) {
        this.scrollStoppedListener = listener;
    }

    /**
     * The owner must call this each time monitoring should begin. Calling it again while a check
     * is pending queues the same runnable twice, and both copies run.
     */
    public void startScrollMonitoring() {
        lastScrollY = getScrollY();
        postDelayed(scrollChecker, scrollCheckInterval);
    }

    private Runnable scrollChecker = new Runnable() {
        @Override
        public void run() {
            Log.e("ResponsiveScrollView", "run: ");
            int scrollY = getScrollY();
            // Polling ends here whether or not a listener is set. If the view moved, the new
            // position becomes the baseline for the next check.
            if (lastScrollY - scrollY == 0) {
                // Đã dừng lại
                if (scrollStoppedListener != null) {
                    scrollStoppedListener.onScrollStopped();
                }
            } else {
                // Vẫn đang cuộn
                lastScrollY = getScrollY();
                postDelayed(scrollChecker, scrollCheckInterval);
            }
        }
    };
}
