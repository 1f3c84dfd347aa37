/*
 * Drives the app under Robolectric the way the launcher and the system would. start fires each
 * launch intent and then the tap list, and run moves the main looper forward in 250 ms steps.
 * After each step it drains the activity and service start queues of ShadowApplication into
 * startActivity and startService and drops finishing activities. The runner's state is shared by
 * all of these methods: activities is the back stack, and its last entry is the front screen that
 * taps go to. seen holds the service classes already created, and count numbers every PNG that
 * draw writes.
 */
package com.calrinia.inotifyx.notificationosx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: plays the Android system's part around the app under Robolectric, and nothing more.
 * It launches the manifest's launcher activity, lets the app's timers run, starts every activity
 * and service the app asks to start, and draws each activity window and each overlay window added
 * through WindowManager into target/screens/, printing one line per screen, service and window.
 * The user's part is only what start.taps names: view ids, tapped in turn on the front screen
 * (a ViewPager's id swipes it one page on), e.g. the start text, the intro's pages and its done
 * button. start.launches launches the app again afterwards, as a later launch.
 * Run: mvn test -Dtest=StartRunner [-Dstart.taps=tv_start,...] [-Dstart.launches=2]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

    private final File screens = new File("target/screens");
    /**
     * Holds Class objects, so a second start of the same service is only logged as a command and
     * the service is not created again.
     */
    private final List<Object> seen = new ArrayList<>();
    private final List<Activity> activities = new ArrayList<>();
    /**
     * Shared across screens and windows, so the two-digit file prefix follows drawing order over
     * the whole run.
     */
    private int count;

    @Test
    public void start() throws Exception {
        screens.mkdirs();
        Host.deviceDefaults();
        Application app = RuntimeEnvironment.getApplication();
        // Defaults to a single launch when the property is absent.
        int launches = Integer.getInteger("start.launches", 1);
        for (int launch = 1; launch <= launches; launch++) {
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            System.out.println("launch " + launch + ": " + intent.getComponent().getClassName());
            startActivity(intent);
            run(app, 6);
            // Taps apply only to the first launch; splitting an empty property gives one empty
            // string, which the next line skips.
            for (String tap : launch > 1 ? new String[0] : System.getProperty("start.taps", "").split(",")) {
                if (tap.isEmpty()) continue;
                Activity front = activities.get(activities.size() - 1);
                // The tap name is resolved as an id resource of the app's own package and looked
                // up on the front activity only.
                View view = front.findViewById(app.getResources().getIdentifier(tap, "id", app.getPackageName()));
                System.out.println("tap: " + tap + " on " + front.getClass().getSimpleName());
                // A pager is moved one page forward instead of being clicked, since a click would
                // not change its page.
                if (view instanceof ViewPager) {
                    ((ViewPager) view).setCurrentItem(((ViewPager) view).getCurrentItem() + 1);
                } else {
                    view.performClick();
                }
                run(app, 6);
            }
        }
        // Overlay views reach this loop only through Host.windows, after all launches and taps
        // have finished.
        for (View window : Host.windows()) {
            if (window.getClass().getSimpleName().equals("DecorView")) continue; // drawn as screens
            // Windows with an id are named after their resource entry name; unnamed ones fall back
            // to the class's simple name.
            String name = "window-" + (window.getId() == View.NO_ID
                    ? window.getClass().getSimpleName() : app.getResources().getResourceEntryName(window.getId()));
            System.out.println("window: " + name + " " + window.getWidth() + "x" + window.getHeight()
                    + " -> " + draw(window, name));
        }
    }

    /** Runs the main looper for the given seconds, following what the app starts. */
    private void run(Application app, int seconds) throws Exception {
        ShadowApplication shadowApp = shadowOf(app);
        // Each step is 250 ms of looper time, so 6 seconds gives 24 steps, each followed by
        // draining the start queues.
        for (int step = 0; step < seconds * 4; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(20); // Glide and the app's own threads post back to the main looper
            Intent intent;
            while ((intent = shadowApp.getNextStartedActivity()) != null) {
                startActivity(intent);
            }
            while ((intent = shadowApp.getNextStartedService()) != null) {
                startService(intent);
            }
            // Iterates over a copy because finishing activities are removed from the list inside
            // the loop.
            for (Activity activity : new ArrayList<>(activities)) {
                if (activity.isFinishing()) {
                    System.out.println("finished: " + activity.getClass().getSimpleName());
                    activities.remove(activity);
                }
            }
        }
        // Every activity still on the stack is drawn once per run call, so one screen can appear
        // in several numbered files.
        for (Activity activity : activities) {
            String name = activity.getClass().getSimpleName();
            System.out.println("screen: " + name + " -> " + draw(activity.getWindow().getDecorView(), name));
        }
    }

    private void startActivity(Intent intent) throws Exception {
        // Implicit intents and intents for other packages, such as system settings screens, are
        // logged and not launched.
        if (intent.getComponent() == null
                || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            System.out.println("system screen asked for (not part of the app): " + intent);
            return;
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start, resume and becoming visible, so its
        // window is laid out and can be drawn.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        activities.add(activity);
        System.out.println("activity started: " + type.getSimpleName());
    }

    private void startService(Intent intent) throws Exception {
        Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        if (seen.contains(type)) {
            System.out.println("service command: " + type.getSimpleName());
            return;
        }
        seen.add(type);
        // The command is delivered with flags 0 and start id 1.
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
        System.out.println("service started: " + type.getSimpleName());
    }

    private String draw(View view, String name) throws Exception {
        // A view with zero width or height is reported instead of drawn; count is not advanced, so
        // numbering stays gapless.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return "not laid out";
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // For example, the third drawing of a screen named MainActivity is written as
        // 03-MainActivity.png.
        File file = new File(screens, String.format("%02d-%s.png", ++count, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}
