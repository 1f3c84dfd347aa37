/*
 * Calls come only when the panel's top has changed, so two calls in a row never carry the same
 * offset.
 */
package com.calrinia.inotifyx.notificationosx.Layout.ToolbarPanel;

import android.view.View;

/**
 * Told of every position change of a ToolbarPanelLayout's panel, dragged or animated. panel is the
 * moving child (its getTop() runs from 0, closed, to the layout's height, open), layout the
 * ToolbarPanelLayout itself and slideOffset the top as a fraction of the layout's height.
 */
public interface ToolbarPanelListener {
    void onPanelSlide(View panel, View layout, float slideOffset);
}
