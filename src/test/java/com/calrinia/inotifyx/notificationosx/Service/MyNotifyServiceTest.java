/*
 * Follows one notification from the listener service into the opened control centre and back out.
 * Once posted through Centre.post, it should appear in MainApplication's list and in the centre's
 * rows, under the label that installApp gave its app. A right-to-left drag on its row reveals a
 * clear button that cancels it. Both services are started and the listener connected before the
 * 2500 ms idle, so the centre exists when openPanel runs.
 */
package com.calrinia.inotifyx.notificationosx.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.calrinia.inotifyx.notificationosx.Application.MainApplication;
import com.calrinia.inotifyx.notificationosx.Centre;
import com.calrinia.inotifyx.notificationosx.Host;
import com.calrinia.inotifyx.notificationosx.NotificationItem;
import com.calrinia.inotifyx.notificationosx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MyNotifyServiceTest {

    @Test
    public void postedNotificationShowsInTheCentreAndClearingItCancelsIt() {
        Centre.installApp("com.example.chat", "Chat");
        Host.deviceDefaults();
        Host.startService(ShowNotifyService.class);
        MyNotifyService listener = Robolectric.buildService(MyNotifyService.class).create().get();
        listener.onListenerConnected();
        Host.idle(2500);
        ViewGroup centre = Centre.openPanel();

        Centre.post(listener, "com.example.chat", 7, "See you at six");
        // Index 0 holds the only notification posted in this test.
        NotificationItem item = MainApplication.getInstance().getListNotification().get(0);
        // The app name comes from the installed label "Chat", not from the package name.
        assertEquals(Arrays.asList("Chat", "See you at six"), Arrays.asList(item.getAppName(), item.getContent()));
        assertEquals(Collections.singletonList("See you at six"), Centre.texts(centre, R.id.tv_content));
        assertEquals(Collections.singletonList("Chat"), Centre.texts(centre, R.id.tv_app_name));

        View row = centre.findViewById(R.id.swipe_layout_notify);
        View clear = centre.findViewById(R.id.rl_clear_notify);
        // The clear button stays hidden until the row is swiped.
        assertFalse(clear.isShown());
        // Drags from 10 px short of the row's right edge across to x 10, at a fixed y of 20.
        Centre.drag(row, row.getWidth() - 10, 20, 10, 20);
        assertTrue(clear.isShown());
        clear.performClick();
        Host.idle(500);

        // Clearing must empty the listener's active list as well as the rows.
        assertEquals(0, listener.getActiveNotifications().length);
        assertTrue(Centre.texts(centre, R.id.tv_content).isEmpty());
    }
}
