package com.calrinia.inotifyx.notificationosx.myView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ContentResolver;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.calrinia.inotifyx.notificationosx.Centre;
import com.calrinia.inotifyx.notificationosx.Control;
import com.calrinia.inotifyx.notificationosx.Host;
import com.calrinia.inotifyx.notificationosx.R;
import com.calrinia.inotifyx.notificationosx.Service.ShowNotifyService;
import com.orhanobut.hawk.Hawk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ControlCenterViewTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void deviceWithControlCentreOn() {
        Host.deviceDefaults();
        Hawk.put("StateSmartControl", true);
    }

    private ViewGroup openControlCentre() {
        Host.startService(ShowNotifyService.class);
        Host.idle(2500);
        return Control.open();
    }

    @Test
    public void rotationLockTileShowsAndSwitchesTheRotationLock() throws Exception {
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0);
        ViewGroup centre = openControlCentre();
        View tile = centre.findViewById(R.id.rl_lock_rotation);
        assertEquals(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels, centre.getHeight());
        assertEquals(1f, centre.findViewById(R.id.iv_background).getAlpha(), 0f);
        assertTrue(tile.isShown());
        assertEquals(R.drawable.bg_item_lock_rotation_on, shadowOf(tile.getBackground()).getCreatedFromResId());

        tile.performClick();
        Host.idle(100);
        assertEquals(1, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION));
        assertFalse(tile.isSelected());
        assertEquals(R.drawable.bg_item_lock_rotation_off, shadowOf(tile.getBackground()).getCreatedFromResId());

        tile.performClick();
        Host.idle(100);
        assertEquals(0, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION));
        assertTrue(tile.isSelected());
        assertEquals(R.drawable.bg_item_lock_rotation_on, shadowOf(tile.getBackground()).getCreatedFromResId());
    }

    @Test
    public void draggingBrightnessSliderUpSetsScreenBrightness() throws Exception {
        ViewGroup centre = openControlCentre();
        SeekBar slider = centre.findViewById(R.id.seekbar_bright_ness);
        Control.swipe(slider, slider.getHeight() - 5, slider.getHeight() / 4f);
        assertEquals(75, slider.getProgress());
        assertEquals(191, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(75, ((ProgressBar) centre.findViewById(R.id.progress_bar_bright_ness)).getProgress());
    }

    @Test
    public void pullingDownAgainAfterAFlingUpReopensTheControlCentre() throws Exception {
        ViewGroup centre = openControlCentre();
        Centre.drag(centre, 2, centre.getHeight() - 5, 2, centre.getHeight() / 4f);
        Host.idle(3000);
        assertEquals(0f, centre.findViewById(R.id.row_1).getAlpha(), 0f);

        Control.open();
        assertEquals(1f, centre.findViewById(R.id.row_1).getAlpha(), 0f);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void firstTapTurnsOffNightShiftTorchAndDoNotDisturbThatWereOnAtStart() throws Exception {
        Hawk.put("onOffNightShift", true);
        Hawk.put("onOffFlashLight", true);
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        shadowOf(notifications).setNotificationPolicyAccessGranted(true);
        notifications.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALARMS);
        ViewGroup centre = openControlCentre();
        centre.findViewById(R.id.rl_night_shift).performClick();
        centre.findViewById(R.id.rl_flash_1).performClick();
        centre.findViewById(R.id.rl_disturb).performClick();
        assertFalse(Hawk.get("onOffNightShift", true));
        assertFalse(Hawk.get("onOffFlashLight", true));
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, notifications.getCurrentInterruptionFilter());
    }

    @Test
    public void tappingATileOrLongPressingDoNotDisturbLeavesTheSlidersUsable() throws Exception {
        ViewGroup centre = openControlCentre();
        SeekBar slider = centre.findViewById(R.id.seekbar_bright_ness);
        touch(centre.findViewById(R.id.rl_lock_rotation), MotionEvent.ACTION_DOWN);
        touch(centre.findViewById(R.id.rl_lock_rotation), MotionEvent.ACTION_UP);
        assertTrue(slider.isEnabled());

        touch(centre.findViewById(R.id.rl_disturb), MotionEvent.ACTION_DOWN);
        centre.findViewById(R.id.rl_disturb).performLongClick();
        assertTrue(slider.isEnabled());
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, 5, 0));
    }
}
