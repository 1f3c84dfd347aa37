/*
 * Walks every overlay window's view tree depth first. It collects each group whose first child is
 * the status bar background and which holds a carrier name view.
 */
package com.calrinia.inotifyx.notificationosx.Activity;

import android.view.View;
import android.view.ViewGroup;

import com.calrinia.inotifyx.notificationosx.Host;
import com.calrinia.inotifyx.notificationosx.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings screens' tests look at the status bars StatusBarView2 drives (view_status_bar:
 * its background image first, then the time and the carrier name) in the overlay windows.
 */
final class ScreensHelper {

    private ScreensHelper() {
    }

    static List<ViewGroup> statusBars() {
        List<ViewGroup> bars = new ArrayList<>();
        for (View window : Host.windows()) {
            collect(window, bars);
        }
        return bars;
    }

    /**
     * Plain views are leaves. A matched group is not searched further, so a bar nested inside
     * another bar is never listed twice.
     */
    private static void collect(View view, List<ViewGroup> bars) {
        if (!(view instanceof ViewGroup)) return;
        ViewGroup group = (ViewGroup) view;
        if (group.getChildCount() > 0 && group.getChildAt(0).getId() == R.id.iv_bg_status_bar
                && group.findViewById(R.id.tv_carrie_name) != null) {
            bars.add(group);
            return;
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            collect(group.getChildAt(i), bars);
        }
    }
}
