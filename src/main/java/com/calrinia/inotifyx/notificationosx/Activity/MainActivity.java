/*
 * Builds the settings screen afresh on each onCreate: it starts three services, ties five switches
 * to Hawk keys and three buttons to setting screens, then checks two permissions. Switch state
 * lives only in Hawk, so the activity keeps no fields and a rebuilt screen rereads every key.
 */
package com.calrinia.inotifyx.notificationosx.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.calrinia.inotifyx.notificationosx.R;
import com.calrinia.inotifyx.notificationosx.Service.LockScreenService;
import com.calrinia.inotifyx.notificationosx.Service.ShowNotifyService;
import com.calrinia.inotifyx.notificationosx.Service.UtilityService;
import com.orhanobut.hawk.Hawk;

/**
 * Starts the overlay and data services and holds the settings: each switch shows its stored
 * value, stores the new one and sends the broadcast its readers listen for. Missing overlay or
 * notification access sends the user to the system screen that grants it.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Calling startService on a service that is already running creates no second instance; it
        // only delivers another onStartCommand, so reopening this screen starts nothing twice.
        startService(new Intent(this, ShowNotifyService.class));
        startService(new Intent(this, LockScreenService.class));
        startService(new Intent(this, UtilityService.class));

        // LockScreenService reads the key at screen off; no broadcast exists for it.
        bindSwitch(R.id.sw_lock_screen, "StateLockScreen", false, null);
        bindSwitch(R.id.sw_control_center, "StateSmartControl", false, "SMART_CONTROL");
        bindSwitch(R.id.sw_24_hour, "State24HourFormat", false, "24_HOURS_FORMAT");
        bindSwitch(R.id.sw_battery_percentage, "StateBatteryPercentage", false, "BATTERY_PERCENTAGE");
        // UtilityPanel re-reads "isCelsius" on the broadcast.
        bindSwitch(R.id.sw_celsius, "isCelsius", true, "CHANGE_MEASURE_TEMPERATURE");

        openOnClick(R.id.bt_carrier_name, CarrieNameSetting.class);
        openOnClick(R.id.bt_status_bar_color, StatusBarColorSetting.class);
        openOnClick(R.id.bt_music_app, ChooseMusicActivity.class);

        openMissingPermissions();
    }

    /**
     * The receivers read the new state from the boolean extra "OnOff".
     */
    private void bindSwitch(int id, final String key, boolean defaultValue, final String action) {
        Switch stateSwitch = (Switch) findViewById(id);
        // The stored value is set before the listener is attached, so showing it neither writes
        // Hawk nor sends a broadcast.
        stateSwitch.setChecked(Hawk.get(key, defaultValue));
        stateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Hawk is written before the broadcast, so a receiver that reads the key on it
                // already finds the new value.
                Hawk.put(key, isChecked);
                if (action != null) {
                    // LocalBroadcastManager delivers only within this app's process.
                    LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(new Intent(action).putExtra("OnOff", isChecked));
                }
            }
        });
    }

    private void openOnClick(int id, final Class<?> activity) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The screen is opened with no extras.
                startActivity(new Intent(MainActivity.this, activity));
            }
        });
    }

    /**
     * The overlays need "draw over other apps" (asked for from API 23) and MyNotifyService needs
     * notification access. Both screens may open; the user comes back here after each.
     */
    private void openMissingPermissions() {
        // canDrawOverlays exists from API 23; on older versions no check is made and no screen
        // opens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            // The "package:" URI opens this app's own overlay switch rather than the list of all
            // apps.
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
        }
        // getEnabledListenerPackages lists the packages that hold notification access; while this
        // one is absent, the listener service gets no callbacks.
        if (!NotificationManagerCompat.getEnabledListenerPackages(this).contains(getPackageName())) {
            startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
        }
    }
}
