/*
 * Checks the splash screen's two paths. On first use it shows a start text and waits until it is
 * tapped, then opens the intro. On later launches the text is gone and MainActivity opens after
 * about four seconds. A later launch torn down early must open nothing.
 */
package com.calrinia.inotifyx.notificationosx.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.calrinia.inotifyx.notificationosx.Host;
import com.calrinia.inotifyx.notificationosx.R;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Records started activities. getNextStartedActivity takes them off in order and returns null
     * when none is left.
     */
    private final ShadowApplication system = shadowOf(app);

    @Test
    public void firstLaunchWaitsForStartTextLaterLaunchOpensMainAfter4s() throws Exception {
        // Frames (the looping splash animation) run as the clock goes, not ahead of it.
        ShadowChoreographer.setPaused(true);
        Activity first = launch();
        View startText = first.findViewById(R.id.tv_start);
        assertEquals(View.VISIBLE, startText.getVisibility());
        // Well past the later-launch delay, yet nothing starts on first use without the tap.
        Host.idle(4500);
        assertNull(system.getNextStartedActivity());

        startText.performClick();
        assertEquals(SlideIntroActivity.class.getName(), system.getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());

        // The first run's tap leaves first use over, so this launch takes the timed path.
        Activity later = launch();
        assertEquals(View.GONE, later.findViewById(R.id.tv_start).getVisibility());
        // Nothing opens at 3900 ms, and MainActivity opens after another 200 ms, so the delay
        // falls between 3.9 and 4.1 seconds.
        Host.idle(3900);
        assertNull(system.getNextStartedActivity());
        Host.idle(200);
        assertEquals(MainActivity.class.getName(), system.getNextStartedActivity().getComponent().getClassName());
        assertTrue(later.isFinishing());
    }

    @Test
    public void leavingALaterLaunchBeforeTheSplashEndsOpensNothing() {
        // Marks first use over directly, so the timed path runs.
        Hawk.put("FirstUse", false);
        ShadowChoreographer.setPaused(true);
        // The activity is paused, stopped and destroyed at once. The 4500 ms idle afterwards shows
        // that no pending start survives.
        Robolectric.buildActivity(SplashScreenActivity.class).setup().pause().stop().destroy();
        Host.idle(4500);
        assertNull(system.getNextStartedActivity());
    }

    /** Launches the app as the launcher does: the manifest's launch intent for the package. */
    private Activity launch() throws Exception {
        // Uses the manifest's launcher entry rather than naming a class, so the test also checks
        // which activity launches first.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
