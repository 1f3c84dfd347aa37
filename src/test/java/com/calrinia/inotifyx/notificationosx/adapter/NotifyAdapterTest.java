/*
 * Exercises NotifyAdapter inside the notification centre window that ShowNotifyService shows,
 * using Centre to post notifications and to open the panel. The first test drives a group header's
 * Lottie animation with looper time and checks that a first tap only plays it and that a tap
 * during playback clears the group. The second test loads two notifications from different days
 * straight into MainApplication and checks the sections, a row's PendingIntent and the adapter's
 * teardown.
 */
package com.calrinia.inotifyx.notificationosx.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.calrinia.inotifyx.notificationosx.Application.MainApplication;
import com.calrinia.inotifyx.notificationosx.Centre;
import com.calrinia.inotifyx.notificationosx.Host;
import com.calrinia.inotifyx.notificationosx.NotificationItem;
import com.calrinia.inotifyx.notificationosx.R;
import com.calrinia.inotifyx.notificationosx.Service.MyNotifyService;
import com.calrinia.inotifyx.notificationosx.Service.ShowNotifyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NotifyAdapterTest {

    @Test
    public void groupHeaderTapPlaysRevertsAfterThreeSecondsAndASecondTapClearsTheGroup() throws InterruptedException {
        // With the choreographer paused, animation frames move only as Host.idle advances the
        // clock, so the header's progress follows the test's own timing.
        ShadowChoreographer.setPaused(true);
        Host.deviceDefaults();
        Host.startService(ShowNotifyService.class);
        // Robolectric does not bind notification listeners, so the service is built and told it is
        // connected by hand.
        MyNotifyService listener = Robolectric.buildService(MyNotifyService.class).create().get();
        listener.onListenerConnected();
        Host.idle(2500);
        // Two posts from one package form a single group with one header to tap.
        Centre.post(listener, "com.example.chat", 1, "First");
        Centre.post(listener, "com.example.chat", 2, "Second");
        ViewGroup centre = Centre.openPanel();
        LottieAnimationView header = centre.findViewById(R.id.animation_view);

        header.performClick();
        assertTrue(header.isAnimating());
        // The real sleep gives the animation time to start before 1 s of looper time brings it
        // near the end.
        Thread.sleep(800);
        Host.idle(1000);
        assertTrue(header.getProgress() > 0.9f);
        Host.idle(2500);
        // 1000 + 2500 ms of looper time after the tap, the header is back at its start, and the
        // rows are still listed.
        assertTrue(header.getProgress() <= 0.01f);
        assertEquals(Arrays.asList("First", "Second"), Centre.texts(centre, R.id.tv_content));

        // The second tap lands 1 s into a new playback, before the revert, and that tap removes
        // the group's rows and cancels both notifications.
        header.performClick();
        Host.idle(1000);
        header.performClick();
        Host.idle(500);
        assertEquals(Collections.emptyList(), Centre.texts(centre, R.id.tv_content));
        assertEquals(0, listener.getActiveNotifications().length);
    }

    @Test
    public void olderNotificationsStayListedARowTapSendsItsOwnIntentAndTeardownEndsTheAdRefresh() {
        Application context = RuntimeEnvironment.getApplication();
        Host.deviceDefaults();
        Host.startService(ShowNotifyService.class);
        Host.idle(2500);
        long now = System.currentTimeMillis();
        // The second item is ten days old (10 × 86,400,000 ms), so it is listed under a separate
        // older section.
        MainApplication.getInstance().setListNotification(new ArrayList<>(Arrays.asList(
                new NotificationItem("a", "Mail", null, "Bob", "Meeting moved", now,
                        PendingIntent.getActivity(context, 1, new Intent("open.meeting"), PendingIntent.FLAG_IMMUTABLE)),
                new NotificationItem("b", "Mail", null, "Ann", "Old invoice", now - 10 * 86400000L,
                        PendingIntent.getActivity(context, 2, new Intent("open.invoice"), PendingIntent.FLAG_IMMUTABLE)))));
        ViewGroup centre = Centre.openPanel();
        RecyclerView list = notifyList(centre);
        // Top header, "Earlier Today", the new row, the ad, "Older", the old row, "Remove all"
        assertEquals(7, list.getAdapter().getItemCount());

        // Position 2 is the first notification row, after the top header and the "Earlier Today"
        // header.
        View row = list.getLayoutManager().findViewByPosition(2);
        assertEquals("Meeting moved", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        // Clearing earlier starts ensures that the next started activity can only come from the
        // row's own PendingIntent.
        shadowOf(context).clearNextStartedActivities();
        row.performClick();
        assertEquals("open.meeting", shadowOf(context).getNextStartedActivity().getAction());

        // A one-element array lets the anonymous observer increment a counter that the test can
        // read.
        final int[] changes = {0};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        // What the pager calls when the service is destroyed
        ((NotifyAdapter) list.getAdapter()).unregisterNotifyReceiver();
        // 31 minutes of looper time would trigger any periodic refresh the adapter still had
        // pending; each refresh would count as an onChanged call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        assertEquals(0, changes[0]);
    }

    /**
     * Depth-first search for the first RecyclerView whose adapter is a NotifyAdapter; returns null
     * when none exists in the tree.
     */
    private static RecyclerView notifyList(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof NotifyAdapter) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = notifyList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
