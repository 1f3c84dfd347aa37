/*
 * Runs the lock screen service with its Hawk switch on, then sends screen-off broadcasts to bring
 * up its overlay. It checks the clock, the date, the new notifications, the torch button and
 * swipe-to-unlock. Notifications go through a MyNotifyService built in the test: each is added to
 * the shadow's active list before onNotificationPosted, so the listener sees it as current.
 * Unlocks are counted from the UNLOCK broadcasts the application sent, and the overlay is found
 * among Host's windows by its torch button.
 */
package com.calrinia.inotifyx.notificationosx.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrinia.inotifyx.notificationosx.Centre;
import com.calrinia.inotifyx.notificationosx.Host;
import com.calrinia.inotifyx.notificationosx.R;
import com.orhanobut.hawk.Hawk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LockScreenServiceTest {

    /**
     * The same application that Host uses, so broadcasts sent here and the windows Host lists
     * belong together.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private LockScreenService service;

    @Before
    public void startLockScreen() {
        Host.deviceDefaults();
        // Set before the service starts, so the switch is already on for its start.
        Hawk.put("StateLockScreen", true);
        service = Host.startService(LockScreenService.class);
    }

    @Test
    public void screenOffShowsTimeAndNewNotificationsAndSlidingUpUnlocks() {
        Centre.installApp("com.example.chat", "Chat");
        MyNotifyService listener = Robolectric.buildService(MyNotifyService.class).create().get();
        listener.onListenerConnected();
        // Posted before the screen goes off, so it should not show on the lock screen.
        post(listener, 1, "Seen before locking");

        ViewGroup lock = screenOff();
        assertTrue(lock.isShown());
        // One or two digits for the hour with no leading zero, then two digits for the minutes.
        // 9:05 and 12:45 match; 09:05 does not.
        assertTrue(((TextView) lock.findViewById(R.id.tv_time)).getText().toString().matches("[1-9]\\d?:\\d\\d"));
        // The expected text is formatted from the test's own clock at assert time.
        assertEquals(DateFormat.format("EE, MMMM dd", new Date()).toString(), ((TextView) lock.findViewById(R.id.tv_date)).getText().toString());
        post(listener, 2, "See you at six");
        // Only the notification posted while locked should be listed.
        assertEquals(Collections.singletonList("See you at six"), Centre.texts(lock, R.id.tv_content));

        // Drags along the centre line from 10 px above the bottom to 10 px below the top.
        Centre.drag(lock, lock.getWidth() / 2f, lock.getHeight() - 10, lock.getWidth() / 2f, 10);
        // The window is hidden rather than removed, and the test keeps using this same lock view
        // after the next screen-off.
        assertEquals(View.INVISIBLE, lock.getVisibility());
        assertEquals(1, unlocks());

        // Locked again: shown again, with only what came since.
        assertTrue(screenOff().isShown());
        // Both notifications came before this lock, so the list should be empty.
        assertTrue(Centre.texts(lock, R.id.tv_content).isEmpty());
        Centre.drag(lock, lock.getWidth() / 2f, lock.getHeight() - 10, lock.getWidth() / 2f, 10);
        // The UNLOCK count is cumulative, so the second unlock makes it 2.
        assertEquals(2, unlocks());
    }

    @Test
    public void torchButtonSwitchesTheTorch() {
        ViewGroup lock = screenOff();
        View torch = lock.findViewById(R.id.rl_flash_light);
        ImageView icon = lock.findViewById(R.id.iv_flash_light);

        torch.performClick();
        // Each click flips the stored state and swaps the background and the icon tint together.
        assertEquals(true, Hawk.get("onOffFlashLight"));
        assertEquals(R.drawable.bg_flash_light_lock_screen_on, shadowOf(torch.getBackground()).getCreatedFromResId());
        // Relies on filters with the same colour and mode comparing equal.
        assertEquals(new PorterDuffColorFilter(Color.parseColor("#80000000"), PorterDuff.Mode.SRC_ATOP), icon.getColorFilter());

        torch.performClick();
        assertEquals(false, Hawk.get("onOffFlashLight"));
        assertEquals(R.drawable.bg_flash_light_lock_screen_off, shadowOf(torch.getBackground()).getCreatedFromResId());
        assertEquals(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP), icon.getColorFilter());
    }

    @Test
    public void removingAKeyNoLongerListedKeepsTheRowsAndDestroyEndsTheAdReload() {
        // Removing a key that no row holds must leave the row count unchanged.
        int rows = service.notificationAdapter.getItemCount();
        service.notificationAdapter.removeNotification("gone");
        assertEquals(rows, service.notificationAdapter.getItemCount());

        final int[] changes = {0};
        service.notificationAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        service.onDestroy();
        // After onDestroy, four minutes of looper time pass with no onChanged, which shows nothing
        // still scheduled notifies the adapter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertEquals(0, changes[0]);
    }

    private ViewGroup screenOff() {
        // Sent through the application, then a second of looper time lets the service show its
        // window.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Host.idle(1000);
        for (View window : Host.windows()) {
            if (window.findViewById(R.id.rl_flash_light) != null) return (ViewGroup) window;
        }
        throw new AssertionError("no lock screen window");
    }

    private void post(MyNotifyService listener, int id, String text) {
        Notification notification = new Notification.Builder(app).setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle("Ann").setContentText(text).build();
        // Identified by package and id, with the test process's own user handle and the current
        // time as post time.
        StatusBarNotification sbn = new StatusBarNotification("com.example.chat", "com.example.chat", id, null, 0, 0,
                notification, Process.myUserHandle(), null, System.currentTimeMillis());
        // Added to the active list first, so getActiveNotifications already holds it when
        // onNotificationPosted runs.
        shadowOf(listener).addActiveNotification(sbn);
        listener.onNotificationPosted(sbn);
        Host.idle(100);
    }

    private int unlocks() {
        int count = 0;
        // Counts every UNLOCK the application has broadcast since the test began.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("UNLOCK".equals(sent.getAction())) count++;
        }
        return count;
    }
}
