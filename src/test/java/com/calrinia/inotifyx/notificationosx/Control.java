/*
 * Finds the control centre's overlay among the windows Host lists, opens it by dragging down from
 * its top strip, and feeds hand-built touch sequences straight into a view. Each gesture ends with
 * Host.idle, so animations and posted work finish before a test reads the result.
 */
package com.calrinia.inotifyx.notificationosx;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * The control centre tests' part of the user: the control centre's overlay window, pulled down
 * from its strip at the top of the screen.
 */
public final class Control {

    private Control() {
    }

    /** The control centre's window: the one holding the brightness slider. */
    public static ViewGroup window() {
        for (View window : Host.windows()) {
            // The first window holding the brightness slider wins, and the cast relies on that
            // window being a ViewGroup, since it has a child to find.
            if (window.findViewById(R.id.seekbar_bright_ness) != null) return (ViewGroup) window;
        }
        throw new AssertionError("no control centre window");
    }

    /** Flings the control centre down from its strip and lets its rows settle. */
    public static ViewGroup open() {
        ViewGroup window = window();
        // Starts 20 px in from the right edge and 10 px down, inside the top strip, and drags
        // straight down to y 400.
        Centre.drag(window, window.getWidth() - 20, 10, window.getWidth() - 20, 400);
        Host.idle(3000);
        return window;
    }

    /** A quick swipe along the view's middle from y0 to y1, too quick to count as a press and hold. */
    public static void swipe(View view, float y0, float y1) {
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y0, 0));
        for (int i = 1; i <= 5; i++) {
            // All events share one down time, so they form a single gesture. Five moves 10 ms
            // apart each cover a fifth of the way: y0 0 and y1 500 give 100, 200, 300, 400 and
            // 500. The up comes at 60 ms.
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, x, y1, 0));
        Host.idle(500);
    }
}
