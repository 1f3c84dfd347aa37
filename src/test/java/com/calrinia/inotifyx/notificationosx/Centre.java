/*
 * Plays the device and the user for the notification centre tests. installApp adds a launchable
 * package, and post feeds a notification to the listener service. window finds the centre's
 * overlay, and drag and openPanel replay finger gestures. texts and gridApps read back what the
 * views or the adapter hold. post and drag advance time through Host between steps, so callers see
 * the UI after it has settled.
 */
package com.calrinia.inotifyx.notificationosx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.calrinia.inotifyx.notificationosx.Service.MyNotifyService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The notification centre tests' part of the system and the user: launcher apps on the device,
 * the centre's overlay window, a finger dragging across a view, and the texts a list shows.
 */
public final class Centre {

    private Centre() {
    }

    /** Installs an app with a launcher activity and the given label. */
    public static void installApp(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.name = label;
        // The label goes into both name and nonLocalizedLabel, so it can be read without a string
        // resource.
        info.applicationInfo.nonLocalizedLabel = label;
        // The launcher activity is named pkg plus ".Main", for example com.example.player.Main.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        // MAIN with LAUNCHER is what a query for launchable apps matches, so the app shows up in
        // such lists.
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(info);
        packages.addActivityIfNotPresent(main);
        packages.addIntentFilterForActivity(main, filter);
    }

    /** Another app posts a notification; the system tells the listener as it does on a device. */
    public static void post(MyNotifyService listener, String pkg, int id, String text) {
        Context context = RuntimeEnvironment.getApplication();
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(android.R.drawable.ic_dialog_info).setWhen(System.currentTimeMillis())
                .setContentTitle("Ann").setContentText(text)
                .setContentIntent(PendingIntent.getActivity(context, id, new Intent(), PendingIntent.FLAG_IMMUTABLE))
                .build();
        // Adds the notification to the listener's active list and returns its key, which is used
        // to find the matching StatusBarNotification.
        String key = shadowOf(listener).addActiveNotification(pkg, id, notification);
        for (StatusBarNotification sbn : listener.getActiveNotifications()) {
            // The key picks the notification just added out of any that are already active, and
            // only that one is passed to onNotificationPosted.
            if (sbn.getKey().equals(key)) listener.onNotificationPosted(sbn);
        }
        // Lets the listener's posted UI work run before the caller checks the centre.
        Host.idle(100);
    }

    /** The notification centre's window: the one holding the pull-down panel. */
    public static ViewGroup window() {
        for (View window : Host.windows()) {
            // Returns the first window holding the pull-down toolbar; any other overlay is
            // skipped.
            if (window.findViewById(R.id.sliding_down_toolbar_layout) != null) return (ViewGroup) window;
        }
        // Fails the test outright when no window holds the centre's panel.
        throw new AssertionError("no notification centre window");
    }

    /** Drags a finger across the view from (x0, y0) to (x1, y1) in five quick moves, then lifts it. */
    public static void drag(View view, float x0, float y0, float x1, float y1) {
        drag(view, x0, y0, x1, y1, 0);
    }

    /** The same drag, holding the finger still at the end for holdMillis before lifting it. */
    public static void drag(View view, float x0, float y0, float x1, float y1, long holdMillis) {
        // One down time is shared by every event, so the view treats all of them as a single
        // stroke.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 5; i++) {
            Host.idle(20);
            // Each move goes a fifth of the way, 20 ms apart. From y 10 to 1910, the steps land at
            // 390, 770, 1150, 1530 and 1910.
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
        }
        // A hold ends with a still move at the end point, so the view sees the time pass with the
        // finger down before the lift.
        if (holdMillis > 0) {
            Host.idle(holdMillis);
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x1, y1, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
        // Idles 500 ms after the lift so the view's response settles before the caller looks.
        Host.idle(500);
    }

    /** Pulls the notification centre down from its strip at the top of the screen. */
    public static ViewGroup openPanel() {
        // Drags at x 20 from 10 px below the top to 10 px above the bottom, so the drag spans
        // almost the full screen height.
        drag(window(), 20, 10, 20, RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels - 10);
        return window();
    }

    /** Texts of the shown views with this id under root, top to bottom. */
    public static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<>();
        collect(root, id, texts);
        return texts;
    }

    /** Names of the apps the grid's adapter holds, the cells the grid shows when it is shown. */
    public static List<String> gridApps(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Builds each cell from the adapter with no recycled view, so the names are read even
            // when the grid has not been laid out.
            names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_app_name)).getText().toString());
        }
        return names;
    }

    private static void collect(View view, int id, List<String> texts) {
        // A view that is not visible skips its whole subtree, so only shown texts are listed.
        // Parents are checked before their children, which keeps layout order.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view.getId() == id && view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, texts);
        }
    }
}
