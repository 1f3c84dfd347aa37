/*
 * RecyclerView asks canScrollVertically before moving its content by drag or fling, so
 * setScrollEnabled(false) freezes vertical scrolling until it is enabled again.
 */
package com.calrinia.inotifyx.notificationosx;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A LinearLayoutManager whose vertical scrolling can be turned off and on again.
 */
public class MyLinearLayoutManager extends LinearLayoutManager {

    private boolean scrollEnabled = true;

    public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean canScrollVertically() {
        // The super check keeps a horizontal manager from scrolling vertically even while enabled.
        return scrollEnabled && super.canScrollVertically();
    }
}
