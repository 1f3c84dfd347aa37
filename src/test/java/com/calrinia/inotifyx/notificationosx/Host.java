/*
 * Stands in for the device around the app under Robolectric. It seeds settings, advances the
 * paused main looper, starts services through their lifecycle, delivers local broadcasts and lists
 * the views added through the window manager. Tests call deviceDefaults before starting a service,
 * then idle after each action so posted work and delayed callbacks have run before they assert.
 */
package com.calrinia.inotifyx.notificationosx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/**
 * The system's part that the tests and the start need: a device's default settings, the main
 * looper run with time for the app's worker threads (Glide, the weather query) to post back,
 * services started as the system starts them, and the overlay windows added through WindowManager.
 */
public final class Host {

    private Host() {
    }

    /** Settings every device has and Robolectric leaves unset. */
    public static void deviceDefaults() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Brightness 128 on the 0 to 255 scale in manual mode (0), with auto-rotation on (1).
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 128);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 1);
    }

    /** Runs the main looper for the given time of the app's clock, in small steps. */
    public static void idle(long millis) {
        // Moves the looper clock in 50 ms steps, so 3000 ms is 60 steps and due timers fire in
        // order. A request under 50 still takes one full step, and 0 takes none.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // The short real sleep gives background threads time to run and post back between
                // steps.
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs whatever is due now without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs create and then onStartCommand with flags 0 and start id 1, as for a first start, and
     * returns the live instance.
     */
    public static <T extends Service> T startService(Class<T> type) {
        return Robolectric.buildService(type, new Intent(RuntimeEnvironment.getApplication(), type))
                .create().startCommand(0, 1).get();
    }

    public static void broadcast(Intent intent) {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(intent);
        // LocalBroadcastManager hands delivery to the main looper, so this idle lets the receivers
        // run before the method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static List<View> windows() {
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.WINDOW_SERVICE);
        // Reads the views held by the Robolectric shadow of the window manager, that is, those
        // added and not yet removed.
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }
}
