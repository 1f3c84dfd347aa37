/*
 * Tests the control centre window and its status bar through ShowNotifyService, with each test
 * reading state from Android's settings, NotificationManager, Hawk and the TelephonyManager
 * shadow. The setup sets device defaults and turns the StateSmartControl flag on before any
 * service starts. openControlCentre then starts the service and lets it settle before Control
 * opens the panel. Control.window gets the window without opening the panel, for the status-bar
 * tests. signal pushes a single cell reading into the phone shadow so the bar's telephony
 * listeners react.
 */
package com.calrinia.inotifyx.notificationosx.myView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.CellSignalStrength;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ControlCenterViewTest {

    /**
     * One resolver is shared by all tests, so settings written in a test are read back from the
     * same application.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void deviceWithControlCentreOn() {
        Host.deviceDefaults();
        // Written before each test so the service reads it when the test starts it.
        Hawk.put("StateSmartControl", true);
    }

    private ViewGroup openControlCentre() {
        Host.startService(ShowNotifyService.class);
        Host.idle(2500);
        return Control.open();
    }

    @Test
    public void rotationLockTileShowsAndSwitchesTheRotationLock() throws Exception {
        // Auto-rotation 0 means rotation is locked, so the tile must open in its "on" state.
        Settings.System.putInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0);
        ViewGroup centre = openControlCentre();
        View tile = centre.findViewById(R.id.rl_lock_rotation);
        // The open centre fills the full display height with a fully opaque background.
        assertEquals(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels, centre.getHeight());
        assertEquals(1f, centre.findViewById(R.id.iv_background).getAlpha(), 0f);
        assertTrue(tile.isShown());
        assertEquals(R.drawable.bg_item_lock_rotation_on, shadowOf(tile.getBackground()).getCreatedFromResId());

        // The first tap turns auto-rotation on (setting 1), which unlocks rotation and shows the
        // "off" background; the second tap restores both.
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
        // The drag starts 5 px above the slider's bottom edge and ends a quarter of its height
        // from the top, three quarters of the way up, which the assertion reads as progress 75.
        Control.swipe(slider, slider.getHeight() - 5, slider.getHeight() / 4f);
        assertEquals(75, slider.getProgress());
        // 191 equals 255 × 75 / 100 with the fraction dropped.
        assertEquals(191, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
        // The progress bar drawn behind the slider must follow the same value.
        assertEquals(75, ((ProgressBar) centre.findViewById(R.id.progress_bar_bright_ness)).getProgress());
    }

    @Test
    public void pullingDownAgainAfterAFlingUpReopensTheControlCentre() throws Exception {
        ViewGroup centre = openControlCentre();
        // An upward drag from near the bottom to a quarter of the height closes the centre, and
        // after 3 s the first row is fully transparent.
        Centre.drag(centre, 2, centre.getHeight() - 5, 2, centre.getHeight() / 4f);
        Host.idle(3000);
        assertEquals(0f, centre.findViewById(R.id.row_1).getAlpha(), 0f);

        Control.open();
        assertEquals(1f, centre.findViewById(R.id.row_1).getAlpha(), 0f);
        // Opening the centre again must restore the row without launching any activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void firstTapTurnsOffNightShiftTorchAndDoNotDisturbThatWereOnAtStart() throws Exception {
        Hawk.put("onOffNightShift", true);
        Hawk.put("onOffFlashLight", true);
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The shadow refuses interruption-filter changes without policy access, so access is
        // granted before setting alarms-only.
        shadowOf(notifications).setNotificationPolicyAccessGranted(true);
        notifications.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALARMS);
        ViewGroup centre = openControlCentre();
        centre.findViewById(R.id.rl_night_shift).performClick();
        centre.findViewById(R.id.rl_flash_1).performClick();
        centre.findViewById(R.id.rl_disturb).performClick();
        // The default of true makes the assertion fail if the key is missing, so it passes only if
        // the tap wrote false.
        assertFalse(Hawk.get("onOffNightShift", true));
        assertFalse(Hawk.get("onOffFlashLight", true));
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, notifications.getCurrentInterruptionFilter());
    }

    @Test
    public void tappingATileOrLongPressingDoNotDisturbLeavesTheSlidersUsable() throws Exception {
        ViewGroup centre = openControlCentre();
        SeekBar slider = centre.findViewById(R.id.seekbar_bright_ness);
        // A plain down and up on a tile, without a click, must not leave the brightness slider
        // disabled.
        touch(centre.findViewById(R.id.rl_lock_rotation), MotionEvent.ACTION_DOWN);
        touch(centre.findViewById(R.id.rl_lock_rotation), MotionEvent.ACTION_UP);
        assertTrue(slider.isEnabled());

        touch(centre.findViewById(R.id.rl_disturb), MotionEvent.ACTION_DOWN);
        // A long press on Do Not Disturb follows a down event that gets no matching up event, and
        // the slider must still be usable.
        centre.findViewById(R.id.rl_disturb).performLongClick();
        assertTrue(slider.isEnabled());
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // The touch lands at (5, 5) in the view's coordinates, with no meta state, and down and
        // event times set to now.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, 5, 0));
    }

    @Test
    public void barShowsTheLteLevelAndBothSimBarsAgainAfterNoSignal() {
        Host.startService(ShowNotifyService.class);
        Host.idle(2500);
        // Control.window is used here without opening the panel, since only the bar's icons are
        // read.
        ViewGroup centre = Control.window();
        // After a GSM reading with RSSI -113 the second SIM icon is hidden; an LTE reading with
        // RSRP -90 shows it again with the carrie_3 bars.
        signal(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-113).build());
        assertEquals(View.GONE, centre.findViewById(R.id.iv_signal_mobile_2).getVisibility());
        signal(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-90).build());
        assertEquals(View.VISIBLE, centre.findViewById(R.id.iv_signal_mobile_2).getVisibility());
        ImageView bars = centre.findViewById(R.id.iv_signal_mobile);
        assertEquals(R.drawable.ic_stt_carrie_3, shadowOf(bars.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void barShowsMoonForPriorityOnlyLocationForSensorsOnlyAndDataOnTheDataSim() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(notifications).setNotificationPolicyAccessGranted(true);
        notifications.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_PRIORITY);
        // Two active subscriptions with the phone's operator matching the first, plus mobile data
        // on, put the data label on the first SIM only.
        shadowOf((SubscriptionManager) app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE)).setActiveSubscriptionInfoList(Arrays.asList(
                SubscriptionInfoBuilder.newBuilder().setId(1).setCarrierName("VODAFONE").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setCarrierName("Viettel").buildSubscriptionInfo()));
        phone().setSimOperatorName("VODAFONE");
        phone().setDataEnabled(true);
        Settings.Secure.putInt(resolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);

        Host.startService(ShowNotifyService.class);
        Host.idle(2500);
        ViewGroup centre = Control.window();
        assertEquals(View.VISIBLE, centre.findViewById(R.id.iv_moon).getVisibility());
        // The location change reaches the bar only through the PROVIDERS_CHANGED broadcast sent on
        // the next line.
        Settings.Secure.putInt(resolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_SENSORS_ONLY);
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        Host.idle(100);
        assertEquals(View.VISIBLE, centre.findViewById(R.id.iv_location).getVisibility());
        // The data label uses WRAP_CONTENT width on the data SIM and zero width on the other.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, centre.findViewById(R.id.tv_mobile_data).getLayoutParams().width);
        assertEquals(0, centre.findViewById(R.id.tv_mobile_data_2).getLayoutParams().width);
    }

    @Test
    public void barTeardownReleasesItsReceiversObserverAndPhoneListeners() {
        Application app = RuntimeEnvironment.getApplication();
        // The receiver count is taken before the bar is built, so after teardown it must match
        // exactly.
        int receivers = shadowOf(app).getRegisteredReceivers().size();
        StatusBarView bar = new StatusBarView(app, LayoutInflater.from(app).inflate(R.layout.control_center_view_2, null)
                .findViewById(R.id.view_status_bar), false, false);
        bar.initViews();
        bar.initStatusBar();
        // After teardown, nothing is observing the rotation setting, and neither the time-format
        // broadcast nor a new signal reading may change the blanked views.
        bar.unregisterReceivers();
        assertEquals(receivers, shadowOf(app).getRegisteredReceivers().size());
        assertTrue(shadowOf(resolver).getContentObservers(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION)).isEmpty());
        bar.timeText.setText("");
        Host.broadcast(new Intent("24_HOURS_FORMAT"));
        bar.signalMobileIcon.setImageDrawable(null);
        signal(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-90).build());
        assertEquals("", bar.timeText.getText().toString());
        assertNull(bar.signalMobileIcon.getDrawable());
    }

    private static ShadowTelephonyManager phone() {
        return shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE));
    }

    /**
     * The single cell reading is wrapped in a SignalStrength and set on the phone shadow, which
     * delivers it to any listener still registered.
     */
    private static void signal(CellSignalStrength cell) {
        phone().setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.singletonList(cell)).build());
    }
}
