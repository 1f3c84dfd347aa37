/*
 * Drives the control centre's ToolbarPanelLayout through a drag down and back up, then through
 * showPanel and closePanel. After each move it records the toolbar's top, the centre window's
 * height and how many UPDATE_NOTIFY_ADAPTER broadcasts have gone out. Opening should send one
 * broadcast and stretch the window to screen height. Closing should shrink it back to a 24 px
 * strip with the toolbar at top 0.
 */
package com.calrinia.inotifyx.notificationosx.Layout.ToolbarPanel;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;

import com.calrinia.inotifyx.notificationosx.Centre;
import com.calrinia.inotifyx.notificationosx.Host;
import com.calrinia.inotifyx.notificationosx.R;
import com.calrinia.inotifyx.notificationosx.Service.ShowNotifyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToolbarPanelLayoutTest {

    /**
     * Counts UPDATE_NOTIFY_ADAPTER broadcasts. Each test instance starts it at 0.
     */
    private int loads;

    /** The centre's listener loads its lists at the full height and shrinks to the strip at top 0. */
    @Test
    public void dragAndShowCloseReachTopZeroAndFullHeight() {
        Context context = RuntimeEnvironment.getApplication();
        // Registered before the service starts, so no load broadcast can be missed.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                loads++;
            }
        }, new IntentFilter("UPDATE_NOTIFY_ADAPTER"));
        int height = context.getResources().getDisplayMetrics().heightPixels;
        Host.deviceDefaults();
        Host.startService(ShowNotifyService.class);
        // 2500 ms lets the service add its windows and finish its start-up work before they are
        // looked up.
        Host.idle(2500);
        ViewGroup centre = Centre.window();
        ToolbarPanelLayout panel = centre.findViewById(R.id.sliding_down_toolbar_layout);
        View strip = panel.findViewById(R.id.toolbar);

        // Drags 300 ms from 10 px down to 10 px short of the bottom. The toolbar should reach the
        // screen's full height, with one load counted for the open.
        Centre.drag(centre, 20, 10, 20, height - 10, 300);
        assertEquals(Arrays.asList(height, height, 1), state(centre, strip));
        Centre.drag(centre, 20, height - 10, 20, 10, 300);
        // The reverse drag leaves the count at 1, so closing sends no load.
        assertEquals(Arrays.asList(0, 24, 1), state(centre, strip));

        panel.showPanel();
        Host.idle(500);
        // showPanel should reach the same open state as the drag, with a second load.
        assertEquals(Arrays.asList(height, height, 2), state(centre, strip));
        panel.closePanel();
        Host.idle(500);
        assertEquals(Arrays.asList(0, 24, 2), state(centre, strip));
    }

    private List<Integer> state(View centre, View strip) {
        return Arrays.asList(strip.getTop(), centre.getHeight(), loads);
    }
}
