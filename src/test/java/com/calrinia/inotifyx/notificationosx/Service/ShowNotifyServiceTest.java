/*
 * Exercises ShowNotifyService as a whole: the windows it adds at start, the lists the centre loads
 * on opening, app and contact search, the recents row and teardown, plus the StatusBarView2 status
 * bar on its own. The window tests install apps, seed settings, start the service and idle 2500 ms
 * before looking up the centre. Search is typed through append on the search field, and 100 ms of
 * looper time passes before the grid is read. The status bar tests build a StatusBarView2 on an
 * inflated layout with no service, changing the default time zone or the phone's signal strength
 * around it.
 */
package com.calrinia.inotifyx.notificationosx.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrinia.inotifyx.notificationosx.AppInfo;
import com.calrinia.inotifyx.notificationosx.Application.MainApplication;
import com.calrinia.inotifyx.notificationosx.Centre;
import com.calrinia.inotifyx.notificationosx.ContactInfo;
import com.calrinia.inotifyx.notificationosx.Host;
import com.calrinia.inotifyx.notificationosx.NotificationItem;
import com.calrinia.inotifyx.notificationosx.R;
import com.calrinia.inotifyx.notificationosx.adapter.AppAdapter;
import com.calrinia.inotifyx.notificationosx.adapter.ListContactAdapter;
import com.calrinia.inotifyx.notificationosx.myView.StatusBarView2;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ShowNotifyServiceTest {

    @Test
    public void windowsAddedOpeningLoadsListsAndSearchFiltersAppsAndContacts() {
        // Package names are the lowercased labels, so Chat becomes com.example.chat.
        for (String app : new String[]{"Chat", "Maps", "Camera"}) Centre.installApp("com.example." + app.toLowerCase(), app);
        Host.deviceDefaults();
        Host.startService(ShowNotifyService.class);
        Host.idle(2500);
        ViewGroup centre = Centre.window();
        // Closed, the centre window is 160 by 24 px.
        assertEquals(Arrays.asList(160, 24), Arrays.asList(centre.getWidth(), centre.getHeight()));
        int windows = 0;
        // Windows 1 px wide or less are left out of this count.
        for (View window : Host.windows()) if (window.getWidth() > 1) windows++;
        assertEquals(9, windows);

        MainApplication app = MainApplication.getInstance();
        // Contacts and a notification are put into MainApplication before opening, so the open has
        // them to load.
        app.setMyListContact(new ArrayList<>(Arrays.asList(new ContactInfo("1", "Carl Chase", "555", null),
                new ContactInfo("2", "Anna Bell", "556", null), new ContactInfo("3", "Jessica Lee", "557", null))));
        app.setListNotification(new ArrayList<>(Collections.singletonList(new NotificationItem("k", "Mail", null,
                "Bob", "Meeting moved", System.currentTimeMillis(), null))));
        Centre.openPanel();
        assertEquals(Collections.singletonList("Meeting moved"), Centre.texts(centre, R.id.tv_content));

        EditText search = centre.findViewById(R.id.rl_search_bar).findViewById(R.id.et_search);
        GridView grid = centre.findViewById(R.id.gird_view_app);
        search.requestFocus();
        // append goes through the field's text watchers and input filters, just as typing would.
        search.append("ch");
        Host.idle(100);
        // "ch" matches only Chat among Chat, Maps and Camera.
        assertEquals(Collections.singletonList("Chat"), Centre.texts(grid, R.id.tv_app_name));
        grid.getChildAt(0).performClick();
        Host.idle(500);
        // Launching opens the app's package and closes the panel, leaving the toolbar at top 0.
        assertEquals("com.example.chat", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getPackage());
        assertEquals(0, centre.findViewById(R.id.toolbar).getTop());

        Centre.openPanel();
        search.requestFocus();
        search.append("ca");
        Host.idle(100);
        // "ca" picks Camera in the grid and, by name, Carl Chase and Jessica Lee, but not Anna
        // Bell.
        assertEquals(Collections.singletonList("Camera"), Centre.texts(grid, R.id.tv_app_name));
        assertEquals(Arrays.asList("Carl Chase", "Jessica Lee"), Centre.texts(centre, R.id.tv_name_contact));
        centre.findViewById(R.id.rl_close_notify).performClick();
        Host.idle(100);
        // Closing empties the field, and the grid falls back to recents, which hold only Chat from
        // the launch above.
        assertEquals("", search.getText().toString());
        assertEquals(Collections.singletonList("Chat"), Centre.gridApps(grid));
    }

    @Test
    public void searchAdaptersTakeNoAppListKeepRecentsAndListEachContactOnce() {
        // A null app list gives an empty adapter rather than a failure.
        AppAdapter apps = new AppAdapter(RuntimeEnvironment.getApplication(), null);
        assertEquals(0, apps.getCount());
        apps.setRecentApps(Collections.singletonList(new AppInfo("Chat", null, "com.example.chat")));
        // Null passed to setRecentApps or to filterApps leaves the recents already set, so one row
        // remains.
        apps.setRecentApps(null);
        apps.filterApps(null);
        assertEquals(1, apps.getCount());

        ArrayList<ContactInfo> contacts = new ArrayList<>(Collections.singletonList(new ContactInfo("2", "Anna Bell", "556", null)));
        // Two adapters are built on the same list. Filtering the second for "anna" must still give
        // one row, not one for each adapter built.
        new ListContactAdapter(RuntimeEnvironment.getApplication(), contacts, null);
        ListContactAdapter again = new ListContactAdapter(RuntimeEnvironment.getApplication(), contacts, null);
        again.filterContacts("anna");
        assertEquals(1, again.getItemCount());
    }

    @Test
    public void searchTakesOnlyLettersAndDigitsAndKeepsEightRecentApps() {
        // Nine apps, one more than the eight recents kept. Each lowercased name, searched alone,
        // matches only its own label.
        List<String> apps = Arrays.asList("Alpha", "Bravo", "Delta", "Echo", "Golf", "Hotel", "Kilo", "Lima", "Oscar");
        for (String app : apps) Centre.installApp("com.example." + app.toLowerCase(), app);
        Host.deviceDefaults();
        Host.startService(ShowNotifyService.class);
        Host.idle(2500);
        ViewGroup centre = Centre.window();
        EditText search = centre.findViewById(R.id.rl_search_bar).findViewById(R.id.et_search);
        GridView grid = centre.findViewById(R.id.gird_view_app);

        for (String app : apps) {
            Centre.openPanel();
            search.requestFocus();
            search.append(app.toLowerCase());
            Host.idle(100);
            // The only match is launched, which puts it into recents.
            grid.getChildAt(0).performClick();
            Host.idle(500);
        }
        Centre.openPanel();
        List<String> recent = Centre.gridApps(grid);
        assertEquals(8, recent.size());
        // Newest first: Oscar, launched last, leads, and Alpha, launched first, has fallen off.
        assertEquals("Oscar", recent.get(0));
        assertFalse(recent.contains("Alpha"));

        search.requestFocus();
        // Each append is kept only if every character is a letter or digit: "o" stays, "#" and " "
        // go, "s" stays, "c-" goes whole, taking its "c" with it, and "4" stays, giving "os4".
        for (String typed : new String[]{"o", "#", " ", "s", "c-", "4"}) search.append(typed);
        assertEquals("os4", search.getText().toString());
    }

    @Test
    public void backgroundUpdateKeepsOneSetOfWindowsAndDestroyLeavesNothingBehind() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is added so the service has a sensor to listen to, and teardown has a
        // listener to remove.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Host.deviceDefaults();
        ShowNotifyService service = Host.startService(ShowNotifyService.class);
        Host.idle(2500);
        // The window count right after start is the baseline the update must keep.
        assertEquals(10, Host.windows().size());
        int receivers = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
        // The receiver is called directly. Afterwards the window and receiver counts must equal
        // those before, so the update replaces what it rebuilds rather than adding to it.
        service.backgroundReceiver.onReceive(service, new Intent("UPDATE_BACKGROUND"));
        Host.idle(2500);
        assertEquals(10, Host.windows().size());
        assertEquals(receivers, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());

        service.onDestroy();
        // onDestroy must remove every window and sensor listener and stop the foreground state.
        assertTrue(Host.windows().isEmpty());
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void statusBarShowsHourZeroAtMidnightAndTheLteLevel() {
        TimeZone zone = TimeZone.getDefault();
        // A zone where it is now 00:30, in 24-hour mode.
        TimeZone.setDefault(new SimpleTimeZone((int) (1800000 - System.currentTimeMillis() % 86400000), "Midnight"));
        // In 24-hour mode midnight's hour should read 0, with no leading zero, as the pattern
        // below requires.
        Hawk.put("State24HourFormat", true);
        View view = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.view_status_bar_x, null);
        try {
            statusBar(view);
        } finally {
            TimeZone.setDefault(zone);
        }
        assertTrue(((TextView) view.findViewById(R.id.tv_time)).getText().toString().matches("0:\\d\\d"));
        // An LTE cell at −90 dBm RSRP should show the third carrier icon.
        lteSignal(-90);
        ImageView bars = view.findViewById(R.id.iv_signal_mobile);
        assertEquals(R.drawable.ic_stt_carrie_3, shadowOf(bars.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void statusBarTeardownReleasesItsReceiversObserverAndPhoneListeners() {
        Application app = RuntimeEnvironment.getApplication();
        Uri rotation = Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION);
        int receivers = shadowOf(app).getRegisteredReceivers().size();
        View view = LayoutInflater.from(app).inflate(R.layout.view_status_bar_x, null);
        // Tearing down must bring the receiver count back to its earlier value and leave no
        // rotation observer.
        statusBar(view).unregisterReceivers();
        assertEquals(receivers, shadowOf(app).getRegisteredReceivers().size());
        assertTrue(shadowOf(app.getContentResolver()).getContentObservers(rotation).isEmpty());
        ImageView bars = view.findViewById(R.id.iv_signal_mobile);
        // With the icon cleared, a later signal change must not set it again, which shows the
        // phone listener is gone.
        bars.setImageDrawable(null);
        lteSignal(-90);
        assertNull(bars.getDrawable());
    }

    /**
     * Shared by both status-bar tests, so each reads views of a bar that has been found and
     * refreshed once.
     */
    private static StatusBarView2 statusBar(View view) {
        StatusBarView2 bar = new StatusBarView2(RuntimeEnvironment.getApplication(), view, false, true);
        bar.findViews();
        bar.refresh();
        return bar;
    }

    private static void lteSignal(int rsrp) {
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // Replaces the shadow's signal strength with a single LTE cell of the given RSRP.
        // Listeners registered with the telephony manager are told of the change.
        shadowOf(phone).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                Collections.singletonList(CellSignalStrengthLteBuilder.newBuilder().setRsrp(rsrp).build())).build());
    }
}
