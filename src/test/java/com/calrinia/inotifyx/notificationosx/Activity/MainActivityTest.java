/*
 * Checks that MainActivity starts its three services in order and that its 24-hour switch changes
 * the status bar clock. The default time zone is forced to one where it is mid-afternoon, so the
 * two formats differ, and it is restored after each test.
 */
package com.calrinia.inotifyx.notificationosx.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrinia.inotifyx.notificationosx.Host;
import com.calrinia.inotifyx.notificationosx.R;
import com.calrinia.inotifyx.notificationosx.Service.LockScreenService;
import com.calrinia.inotifyx.notificationosx.Service.ShowNotifyService;
import com.calrinia.inotifyx.notificationosx.Service.UtilityService;
import com.orhanobut.hawk.Hawk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Zone in force before the test. restoreZone puts it back because setDefault changes it for
     * the whole JVM.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void startsServicesAnd24HourSwitchChangesStatusBarClock() {
        // A zone where it is now 15:xx (16:xx if the hour turns meanwhile): 12- and 24-hour differ.
        int utcHour = (int) (new Date().getTime() / 3600000 % 24);
        // Hours to add to UTC to reach 15, kept in 0..23 even when the difference is negative. At
        // 20 UTC, (15 - 20) % 24 is -5, plus 24 is 19, and mod 24 is 19.
        int offset = ((15 - utcHour) % 24 + 24) % 24;
        // Offsets above 12 become negative so the zone stays within 12 hours. For example, 19
        // becomes -5, giving 20 - 5 = 15 local time.
        TimeZone.setDefault(new SimpleTimeZone((offset > 12 ? offset - 24 : offset) * 3600000, "Afternoon"));
        Host.deviceDefaults();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> started = new ArrayList<>();
        Intent intent;
        // Drains the started-service queue in order until it returns null, so the list comparison
        // also checks the order of starting.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            started.add(intent.getComponent().getClassName());
        }
        assertEquals(Arrays.asList(ShowNotifyService.class.getName(), LockScreenService.class.getName(),
                UtilityService.class.getName()), started);

        Host.startService(ShowNotifyService.class);
        // The 12-hour text has no leading zero, so "3:07" matches the whole pattern and "15:07"
        // does not.
        assertClock("[1-9]:\\d\\d");
        main.findViewById(R.id.sw_24_hour).performClick();
        Host.idle(100);
        assertEquals(true, Hawk.get("State24HourFormat"));
        // Same hour in 24-hour form. The Hawk check above shows the switch stored the choice.
        assertClock("1[56]:\\d\\d");
    }

    private void assertClock(String pattern) {
        List<ViewGroup> bars = ScreensHelper.statusBars();
        assertTrue(bars.size() > 0);
        for (ViewGroup bar : bars) {
            String time = ((TextView) bar.findViewById(R.id.tv_time)).getText().toString();
            assertTrue(time, time.matches(pattern));
        }
    }
}
