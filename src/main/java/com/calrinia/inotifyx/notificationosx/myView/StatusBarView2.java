/*
 * Drives a status-bar strip inside a supplied view by reading phone, Wi-Fi, battery, location,
 * rotation and clock state from system services, settings and Hawk storage, then showing that
 * state as icons and text. The constructor registers three local broadcast receivers for time
 * format, background color and carrier name. findViews() must then bind the widgets before
 * refresh() or any update method runs. refresh() sets the initial state and registers the system
 * receivers, the rotation observer and two telephony listeners, whose callbacks update the same
 * views and the shared flags isWifiConnected, isMobileDataEnabled and isCharging.
 * updateBackground() chooses a stored color or image, and its brightness decides the icon tint
 * when colorizing is on; unregisterReceivers() removes every receiver, observer and listener.
 */
package com.calrinia.inotifyx.notificationosx.myView;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calrinia.inotifyx.notificationosx.R;
import com.orhanobut.hawk.Hawk;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;

public class StatusBarView2 {

    Context context;
    View view;
    /**
     * All widget fields stay null until findViews() binds them from the supplied view, so every
     * method that touches them depends on that call.
     */
    TextView timeText, batteryPercentageText, carrierNameText, mobileDataText;
    ImageView signalIcon, wifiIcon, orientationLockIcon, locationIcon, bluetoothIcon, batteryPercentageIcon, moonIcon, chargeIcon, statusBarBackground;
    ProgressBar batteryProgress;
    Animation fadeInAnimation, fadeOutAnimation;

    /**
     * Each receiver is kept in a field so that unregisterReceivers() can pass back the same
     * instance that was registered.
     */
    BroadcastReceiver locationReceiver, airplaneReceiver, wifiReceiver, timeFormatReceiver, timeTickReceiver, colorReceiver, batteryReceiver, carrierNameReceiver;

    /**
     * Holds the last string built by updateTimeText(); callers copy it into timeText themselves.
     */
    String timeString;
    /**
     * Set from the active subscription count on API 22 and above; a value of 2 makes
     * updateCarrierNames() shorten each name.
     */
    int simCount;
    /**
     * Rebuilt on each updateCarrierNames() call; updateCarrierText() only ever shows the first
     * entry.
     */
    ArrayList<String> carrierNames = new ArrayList<>();

    /**
     * These flags are shared between callbacks: updateMobileDataLayout() chooses its case from
     * isWifiConnected and isMobileDataEnabled, and applyIconTint() reads isCharging to decide the
     * charge indicator.
     */
    boolean isWifiConnected, isLandscape, isMobileDataEnabled, isCharging, isBackgroundDark;
    boolean useBackupBackground = false;
    Bitmap backgroundBitmap = null;

    /**
     * When false, applyIconTint() leaves icon and text colors untouched and adjusts only the
     * charge indicator.
     */
    boolean colorizeIcons = false;

    /**
     * Obtained once here and used by listenDataState() and unregisterReceivers(); the other
     * methods fetch their own TelephonyManager.
     */
    TelephonyManager telephonyManager;
    ContentObserver rotationObserver;
    /**
     * signalListener is created only when refresh() finds a SIM, so it can still be null at
     * teardown; stateListener is created on every refresh() path.
     */
    PhoneStateListener signalListener, stateListener;

    /**
     * isLandscape chooses which stored background image updateBackground() loads, and colorize
     * sets colorizeIcons.
     */
    public StatusBarView2(Context context, View view, boolean isLandscape, boolean colorize) {
        this.context = context;
        this.view = view;
        this.isLandscape = isLandscape;
        this.colorizeIcons = colorize;

        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The local receivers are registered here, before any view exists. An
        // UPDATE_STATUS_BAR_COLOR broadcast before findViews() would reach null views.
        registerTimeFormatReceiver();
        registerColorReceiver();
        registerCarrierNameReceiver();
        useBackupBackground = Hawk.get("useBackupBG", false);
    }


    /**
     * Must run before refresh(), the receivers' callbacks or any update method, because all of
     * them dereference these widget fields.
     */
    public void findViews() {
        chargeIcon = (ImageView) view.findViewById(R.id.iv_charge);
        signalIcon = (ImageView) view.findViewById(R.id.iv_signal_mobile);
        wifiIcon = (ImageView) view.findViewById(R.id.iv_wifi);
        moonIcon = (ImageView) view.findViewById(R.id.iv_moon);
        orientationLockIcon = (ImageView) view.findViewById(R.id.iv_orientation_lock);
        locationIcon = (ImageView) view.findViewById(R.id.iv_location);
        bluetoothIcon = (ImageView) view.findViewById(R.id.iv_blue_tooth);
        batteryPercentageIcon = (ImageView) view.findViewById(R.id.iv_battery_percentage);
        timeText = (TextView) view.findViewById(R.id.tv_time);
        batteryPercentageText = (TextView) view.findViewById(R.id.tv_battery_percentage);
        batteryProgress = (ProgressBar) view.findViewById(R.id.progress_battery);
        statusBarBackground = (ImageView) view.findViewById(R.id.iv_bg_status_bar);
        mobileDataText = (TextView) view.findViewById(R.id.tv_mobile_data);
        carrierNameText = (TextView) view.findViewById(R.id.tv_carrie_name);

        fadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in_background);
        fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out_background);
    }

    /**
     * Each call registers the receivers and the rotation observer again and re-attaches the signal
     * and data listeners. The guards only avoid building a second object; unregisterReceivers()
     * releases them all.
     */
    public void refresh() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // With a SIM present, the signal listener is attached and its callback chooses the bar
        // icon; without one, the icon is removed and the carrier text reads "No sim".
        if (tm.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
            signalIcon.setVisibility(View.VISIBLE);
            if (signalListener == null) signalListener = new SignalStrengthListener(context);
            tm.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        } else {
            signalIcon.setVisibility(View.GONE);
            carrierNameText.setText("No sim");
        }
        // Airplane mode overrides the SIM branch above: the signal slot shows the airplane
        // drawable even with no SIM. In both branches the icon is tinted with the time text's
        // current color.
        if (isAirplaneModeOn()) {
            carrierNameText.setVisibility(View.GONE);
            signalIcon.setVisibility(View.VISIBLE);
            signalIcon.setImageResource(R.drawable.ic_stt_airplane);
            signalIcon.setColorFilter(timeText.getCurrentTextColor());
        } else {
            carrierNameText.setVisibility(View.VISIBLE);
            signalIcon.setImageResource(R.drawable.ic_stt_carrie_1);
            signalIcon.setColorFilter(timeText.getCurrentTextColor());
            // Rebuilds carrierNames and writes the first entry to carrierNameText, which can
            // replace the "No sim" text set above.
            updateCarrierNames();
        }


        // The receivers are registered before the initial reads below, so a change that arrives
        // during refresh still reaches the views.
        registerTimeTickReceiver();
        registerLocationReceiver();
        registerRotationObserver();
        registerWifiReceiver();
        registerBatteryReceiver();
        registerAirplaneReceiver();
        listenDataState();

        // The stored 24-hour preference defaults to false, which gives the 12-hour pattern.
        updateTimeText(Hawk.get("State24HourFormat", false));
        timeText.setText(timeString);

        updateRotationIcon();
        updateWifiState();
        getWifiSignalLevel();
        updateLocationIcon();
        // With a stored image this load finishes asynchronously, so the icon tint may change after
        // refresh() returns.
        updateBackground();

        // Runs last, after updateWifiState() has set isWifiConnected, so the layout decision here
        // sees both flags.
        checkMobileData();
    }

    /**
     * Reacts to the local "24_HOURS_FORMAT" broadcast. It takes the format from the intent's
     * "OnOff" extra rather than from Hawk, where the minute tick reads it.
     */
    private void registerTimeFormatReceiver() {
        timeFormatReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    boolean is24HoursFormat = intent.getBooleanExtra("OnOff", false);
                    updateTimeText(is24HoursFormat);
                    timeText.setText(timeString);
                }
            }
        };

        LocalBroadcastManager.getInstance(context).registerReceiver(timeFormatReceiver, new IntentFilter("24_HOURS_FORMAT"));
    }

    /**
     * A local "UPDATE_STATUS_BAR_COLOR" broadcast re-reads the stored color or image, exactly as
     * reloadColor() does.
     */
    private void registerColorReceiver() {
        colorReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateBackground();
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(colorReceiver, new IntentFilter("UPDATE_STATUS_BAR_COLOR"));
    }

    /**
     * A local "UPDATE_CARRIE_NAME" broadcast reapplies the displayed name from the cached
     * carrierNames without querying subscriptions again.
     */
    private void registerCarrierNameReceiver() {
        carrierNameReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateCarrierText();
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(carrierNameReceiver, new IntentFilter("UPDATE_CARRIE_NAME"));
    }


    int maxSignalLevel = 6;

    /**
     * ACTION_TIME_TICK is sent once a minute and reaches only receivers registered in code, as
     * this one is. The 24-hour preference is read from Hawk on each tick.
     */
    public void registerTimeTickReceiver() {
        if (timeTickReceiver == null) {
            timeTickReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0) {
                        updateTimeText(Hawk.get("State24HourFormat", false));
                        timeText.setText(timeString);
                    }
                }
            };
        }
        context.registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    /**
     * PROVIDERS_CHANGED_ACTION arrives when location providers are switched; the callback re-reads
     * LOCATION_MODE instead of using intent extras.
     */
    public void registerLocationReceiver() {
        if (locationReceiver == null) {
            locationReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                        updateLocationIcon();
                    }
                }
            };
        }
        context.registerReceiver(locationReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called on a thread that
     * has one; onChange then runs on that thread. The observer watches ACCELEROMETER_ROTATION and
     * its descendant URIs.
     */
    public void registerRotationObserver() {
        ContentResolver resolver = context.getContentResolver();
        if (rotationObserver == null) rotationObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                updateRotationIcon();
            }
        };
        resolver.registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, rotationObserver);
    }


    /**
     * Fires on RSSI and Wi-Fi state changes. The callback queries the live connection state rather
     * than reading the intent's extras.
     */
    public void registerWifiReceiver() {
        if (wifiReceiver == null) {
            wifiReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (isWifiConnected()) {
                        isWifiConnected = true;
                        wifiIcon.setVisibility(View.VISIBLE);
                        updateWifiIcon(getWifiSignalLevel());
                    } else {
                        isWifiConnected = false;
                        wifiIcon.setVisibility(View.GONE);
                    }
                    // Passing null makes updateMobileDataWidth() hide mobileDataText, so every
                    // Wi-Fi event collapses the mobile data label until the data listener or
                    // checkMobileData() passes a name again.
                    updateMobileDataLayout(null);
                }
            };
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        context.registerReceiver(wifiReceiver, filter);
    }

    /**
     * Maps the current connection's RSSI into five buckets, 0 to 4, with higher meaning stronger;
     * updateWifiIcon() turns the bucket into an icon.
     */
    public int getWifiSignalLevel() {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int rssi = wifiManager.getConnectionInfo().getRssi();
        int level = WifiManager.calculateSignalLevel(rssi, 5);
        Log.e("getSignalWifi", "getSignalWifi: " + level);
        return level;
    }

    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current battery
     * state at once. A full battery counts as charging. EXTRA_SCALE is not read, so the raw level
     * goes straight to the progress bar.
     */
    public void registerBatteryReceiver() {
        if (batteryReceiver == null) {
            batteryReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                    isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                            status == BatteryManager.BATTERY_STATUS_FULL;
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    batteryProgress.setProgress(level);
                    if (isCharging) {
                        // While charging the bar is green and the charge icon widens to 8dp;
                        // otherwise its width is set to 0, which hides it without changing its
                        // visibility.
                        batteryProgress.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#24da45")));
                        ViewGroup.LayoutParams params = chargeIcon.getLayoutParams();
                        params.width = (int) dpToPx(8, StatusBarView2.this.context);
                        chargeIcon.setLayoutParams(params);
                    } else {
                        ViewGroup.LayoutParams params = chargeIcon.getLayoutParams();
                        params.width = 0;
                        chargeIcon.setLayoutParams(params);
                        // For example, level 20 turns the bar red, while level 21 copies the time
                        // text's color list so the bar matches the text.
                        if (level <= 20) {
                            batteryProgress.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#ff0000")));
                        } else if (level > 20) {
                            batteryProgress.setProgressTintList(timeText.getTextColors());
                        }
                    }
                    batteryProgress.setProgress(level);
                }
            };
        }
        context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * Mirrors the airplane branch of refresh(), but reads the setting again instead of the
     * intent's extra. Leaving airplane mode re-queries the carrier names.
     */
    public void registerAirplaneReceiver() {
        if (airplaneReceiver == null) {
            airplaneReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.e("stateAirModeListener", "result: " + isAirplaneModeOn());
                    if (isAirplaneModeOn()) {
                        carrierNameText.setVisibility(View.GONE);
                        signalIcon.setImageResource(R.drawable.ic_stt_airplane);
                        signalIcon.setColorFilter(timeText.getCurrentTextColor());
                        signalIcon.setVisibility(View.VISIBLE);
                    } else {
                        carrierNameText.setVisibility(View.VISIBLE);
                        signalIcon.setImageResource(R.drawable.ic_stt_carrie_1);
                        signalIcon.setColorFilter(timeText.getCurrentTextColor());
                        updateCarrierNames();
                    }
                }
            };
        }
        context.registerReceiver(airplaneReceiver, new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED));
    }


    /**
     * Any nonzero value counts as on, and a missing value reads as 0, which means off.
     */
    public boolean isAirplaneModeOn() {
        return Settings.System.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * DATA_CONNECTED sets the flag and, when the network type has a label, updates mobileDataText.
     * DATA_DISCONNECTED clears the flag. Any other state keeps the previous flag but still
     * recomputes the layout, and the SIM operator name passed along allows mobileDataText to be
     * shown.
     */
    public void listenDataState() {
        if (stateListener == null) stateListener = new PhoneStateListener() {
            @Override
            public void onDataConnectionStateChanged(int state) {

                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                Log.e("StatusBarViewX", "setMobileData: " + manager.getSimOperatorName() + ", " + manager.getSimSerialNumber());
                String carrierName = manager.getSimOperatorName();
                // With no SIM the callback changes nothing, not even the layout.
                if (manager.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {

                    switch (state) {
                        case TelephonyManager.DATA_DISCONNECTED:
                            Log.i("State: ", "Offline");
                            isMobileDataEnabled = false;
                            break;

                        case TelephonyManager.DATA_CONNECTED:
                            Log.i("State: ", "IDLE");

                            isMobileDataEnabled = true;
                            // A network type without a label leaves the previous text in place
                            // rather than blanking it.
                            if (!TextUtils.isEmpty(networkTypeName(manager)))
                                mobileDataText.setText(networkTypeName(manager));
                            break;

                        default:
                            break;
                    }
                    updateMobileDataLayout(carrierName);
                }
            }
        };

        telephonyManager.listen(stateListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
    }

    /**
     * Only three network types have labels, for example LTE becomes "4G"; every other type returns
     * null, which callers treat as having no label.
     */
    private String networkTypeName(TelephonyManager telephonyManager) {
        String networkTypeName = null;
        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_IDEN:
                networkTypeName = "2G";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                networkTypeName = "4G";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                networkTypeName = "3G";
                break;

            default:
                networkTypeName = null;
                break;
        }
        return networkTypeName;
    }

    public void updateLocationIcon() {
        int mode = 0;
        try {
            mode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        // A missing setting leaves mode at 0, which is LOCATION_MODE_OFF, so the icon is hidden.
        // Any other mode (sensors only, battery saving, high accuracy) shows it.
        if (mode == Settings.Secure.LOCATION_MODE_OFF) {
            locationIcon.setVisibility(View.GONE);
        } else {
            locationIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A value of 1 means auto-rotate is on, so the lock icon is hidden; any other value shows it.
     * If the setting is missing, the icon keeps its current state.
     */
    public void updateRotationIcon() {
        try {
            int autoRotate = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
            if (autoRotate == 1) {
                orientationLockIcon.setVisibility(View.GONE);
            } else {
                orientationLockIcon.setVisibility(View.VISIBLE);
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * calculateSignalLevel(rssi, 5) yields 0..4. Levels 1 and 2 both show the one-bar icon.
     */
    public void updateWifiIcon(int level) {
        if (level == 1 || level == 2) {
            wifiIcon.setImageResource(R.drawable.ic_stt_wifi_1);
        } else if (level == 3) {
            wifiIcon.setImageResource(R.drawable.ic_stt_wifi_2);
        } else if (level == 4) {
            wifiIcon.setImageResource(R.drawable.ic_stt_wifi_full);
        } else if (level == 0) {
            wifiIcon.setVisibility(View.GONE);
        }

    }


    /**
     * Sets only the flag; the following layout call sets the Wi-Fi icon's visibility, and its null
     * name hides the mobile data label.
     */
    public void updateWifiState() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        isWifiConnected = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
        updateMobileDataLayout(null);
    }

    /**
     * The state is read only when a SIM is present. getDeclaredMethod throws NoSuchMethodException
     * when the method is absent, and the catch below logs it, leaving the flag, the label and the
     * layout unchanged.
     */
    private void checkMobileData() {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
            try {
                // The mobile data state is read through reflection
                Class<?> telephonyManagerClass = manager.getClass();
                Method getMobileDataEnabledMethod = telephonyManagerClass.getDeclaredMethod("getDataEnabled");
                if (getMobileDataEnabledMethod != null) {
                    isMobileDataEnabled = (Boolean) getMobileDataEnabledMethod.invoke(manager);
                    mobileDataText.setText(networkTypeName(manager));
                    // A non-null name lets updateMobileDataWidth() show mobileDataText when data
                    // is on and Wi-Fi is off.
                    updateMobileDataLayout(manager.getSimOperatorName());
                    Log.e("checkMobileData", "result" + isMobileDataEnabled);
                }
            } catch (Exception e) {
                Log.e("MOBILE_DATA", "Error getting mobile data state", e);
            }
        }
    }

    public void reloadColor() {
        updateBackground();
    }

    /**
     * Alpha 0 makes the background transparent while it stays visible and keeps its space;
     * hideBackground() uses INVISIBLE instead.
     */
    public void dimBackground() {
        statusBarBackground.setAlpha(0);
    }

    /**
     * A stored color of 0 selects the image path: the stored landscape or portrait image is loaded
     * with Glide, a bundled drawable is used when that fails, and the loaded bitmap's brightness
     * sets the tint. Any other value paints a solid color and tints from that color.
     */
    public void updateBackground() {
        int color;
        try {
            color = Hawk.get("StatusBarColor", 0);
        } catch (ClassCastException e) {
            e.printStackTrace();
            // StatusBarColorSetting stores an int (0 for Default). A value stored in another form
            // is read again and parsed from its string form.
            color = Integer.parseInt(String.valueOf(Hawk.get("StatusBarColor", 0)));
        }

        if (color == 0) {
            if (this.isLandscape) {
                // The cast to Object selects Glide's load(Object) overload for the stored value.
                Glide.with(context).load((Object) Hawk.get("landBgStatusbar", null)).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        Log.e("setColorForStatusBar", "onLoadFailed");
                        // The fallback load is posted so that it starts after the failed request
                        // has finished with the same target, not inside its callback.
                        statusBarBackground.post(new Runnable() {
                            @Override
                            public void run() {
                                Glide.with(context).load(R.drawable.background_statusbar_land).into(statusBarBackground);
                            }
                        });
                        // Returning false keeps Glide's normal failure handling for the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (resource == null) {
                            Log.e("setColorForStatusBar", "resource: " + resource);
                            Glide.with(context).load(R.drawable.background_statusbar_land).into(statusBarBackground);

                        } else {
                            // The tint follows the average brightness of the decoded bitmap, and
                            // the result is kept in isBackgroundDark.
                            Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                            isBackgroundDark = isBitmapDark(bitmap);
                            applyIconTint(isBackgroundDark);
                        }

                        // Returning false lets Glide put the drawable into statusBarBackground
                        // itself.
                        return false;
                    }
                }).into(statusBarBackground);

            } else {
                Glide.with(context).load((Object) Hawk.get("portBgStatusbar", null)).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        statusBarBackground.post(new Runnable() {
                            @Override
                            public void run() {
                                Glide.with(context).load(R.drawable.background_statusbar_port).into(statusBarBackground);
                            }
                        });
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (resource == null) {
                            Glide.with(context).load(R.drawable.background_statusbar_port).into(statusBarBackground);
                        } else {
                            Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                            isBackgroundDark = isBitmapDark(bitmap);
                            applyIconTint(isBackgroundDark);
                        }

                        return false;
                    }
                }).into(statusBarBackground);
            }
        } else {
            // The image is cleared so that it does not cover the solid background color set next.
            statusBarBackground.setImageBitmap(null);
            // Masking keeps only the RGB bits, so the painted color is always opaque. For example,
            // 0x80FF8800 becomes "#FF8800", and opaque black 0xFF000000, being nonzero, gives
            // "#000000".
            String hex = String.format("#%06X", 0xFFFFFF & color);
            statusBarBackground.setBackgroundColor(Color.parseColor(hex));
            isBackgroundDark = isColorDark(color);
            applyIconTint(isBackgroundDark);
        }
    }

    private void updateCarrierText() {
        // An empty list leaves the current text unchanged.
        if (!carrierNames.isEmpty()) {
            // A custom name from CarrieNameSetting replaces the SIM's name.
            carrierNameText.setText(Hawk.get("CarrieName", carrierNames.get(0)));
        }
    }

    /**
     * Wi-Fi takes priority: when it is connected the mobile data label is hidden even if data is
     * on. For example, with Wi-Fi off, data on and a non-null name, the label is shown and the
     * Wi-Fi icon is hidden. The third branch covers Wi-Fi off with data off.
     */
    public void updateMobileDataLayout(String carrierName) {

        if (isWifiConnected) {
            wifiIcon.setVisibility(View.VISIBLE);
            updateMobileDataWidth(carrierName, false);
        } else if (!isWifiConnected && isMobileDataEnabled) {
            updateMobileDataWidth(carrierName, true);
            wifiIcon.setVisibility(View.GONE);
        } else if (!isMobileDataEnabled) {
            wifiIcon.setVisibility(View.GONE);
            updateMobileDataWidth(carrierName, false);
        }
    }

    /**
     * Time and carrier name alternate in the same place. Leaving time-only mode shows the carrier
     * only when airplane mode is off, and the signal icon is never touched.
     */
    public void setTimeOnlyMode(boolean timeonly) {

        if (timeonly) {
            carrierNameText.setVisibility(View.GONE);
            timeText.setVisibility(View.VISIBLE);
        } else {
            if (!isAirplaneModeOn()) {
                carrierNameText.setVisibility(View.VISIBLE);
            }
            timeText.setVisibility(View.GONE);
        }
    }

    /**
     * mobileDataText is shown only with a non-null carrier name and mobile data on; every other
     * combination collapses it to zero width.
     */
    private void updateMobileDataWidth(String carrierName, boolean hasMobileData) {
        if (carrierName != null) {
            if (!hasMobileData) {
                hideView(mobileDataText);
            } else {
                showView(mobileDataText);
            }
        } else {
            hideView(mobileDataText);
        }
    }

    /**
     * The layout params must be RelativeLayout.LayoutParams. A width of 0 collapses the view while
     * it stays in the layout, unlike GONE.
     */
    private void hideView(View view) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.width = 0;
        view.setLayoutParams(params);
    }

    private void showView(View view) {
        // Only iv_signal_mobile_2 gets a fixed 20dp width; this class only passes mobileDataText,
        // so the wrap-content branch is the one taken here.
        if (view.getId() == R.id.iv_signal_mobile_2) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            params.width = (int) dpToPx(20, context);
            view.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            view.setLayoutParams(params);
        }
    }

    /**
     * The result goes only into timeString. For example, 21:07 with the 12-hour pattern gives
     * "9:07".
     */
    public void updateTimeText(boolean is24H) {
        Date currentDate = new Date();
        if (is24H) {
            timeString = (String) DateFormat.format("k:mm", currentDate);
        } else {
            timeString = (String) DateFormat.format("h:mm", currentDate);
        }
        // Drops a leading zero, e.g. "09:05" becomes "9:05". A lone hour 0 (the midnight hour
        // in 24-hour mode, "0:05") stays.
        if (timeString.charAt(0) == '0' && timeString.charAt(1) != ':') {
            timeString = timeString.substring(1);
        }
    }

    /**
     * Names come from the active subscriptions on API 22 and above, or from the network operator
     * name below that. On API 22 and above each name is lowercased and then given a capital first
     * letter; with two SIMs it is cut to four characters, so "ABC NET" becomes "Abc net" and then
     * "Abc ". Every path ends by writing the first name to the view.
     */
    public void updateCarrierNames() {

        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (manager.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
            signalIcon.setVisibility(View.VISIBLE);
            try {
                SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                ArrayList<SubscriptionInfo> sInfosList = new ArrayList<>();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    // A null subscription list makes addAll throw; the catch below then shows "No sim".
                    sInfosList.addAll(subscriptionManager.getActiveSubscriptionInfoList());
                    simCount = sInfosList.size();
                    if (sInfosList != null) {

                        carrierNames.clear();
                        for (SubscriptionInfo info : sInfosList) {

                            // String.valueOf(Object) turns a null carrier name into the text
                            // "null", which is then capitalized like any other name.
                            String carrieName = String.valueOf(info.getCarrierName()).toLowerCase();
                            if (!TextUtils.isEmpty(carrieName)) {
                                String firstCharacter = carrieName.substring(0, 1).toUpperCase();
                                carrieName = firstCharacter + carrieName.substring(1);
                            }

                            // With two SIMs the names are shortened to fit
                            if (simCount == 2) {
                                carrieName = carrieName.substring(0, Math.min(4, carrieName.length()));
                            }
                            carrierNames.add(carrieName);

                            Log.e("StatusBarViewX", "getCarrieName: " + info.getNumber() + ", " + sInfosList.size());
                        }
                    } else {
                        carrierNames.clear();
                        carrierNames.add("No Sim");
                    }
                } else {
                    // On older releases there is only one name; it keeps its own case apart from
                    // the first letter, and an empty name becomes "No sim".
                    String carrieName = manager.getNetworkOperatorName();

                    if (!TextUtils.isEmpty(carrieName)) {
                        String firstCharacter = carrieName.substring(0, 1).toUpperCase();
                        carrieName = firstCharacter + carrieName.substring(1);
                    } else {
                        carrieName = "No sim";
                    }

                    carrierNames.clear();
                    carrierNames.add(carrieName);
                }
            } catch (Exception e) {
                carrierNames.clear();
                carrierNames.add("No sim");
            }
        } else {
            signalIcon.setVisibility(View.GONE);
            carrierNames.clear();
            carrierNames.add("No sim");
        }
        updateCarrierText();
    }

    /**
     * When colorizing, a dark background gets white icons and text and a light one gets black. The
     * charge indicator is then set whether or not colorizing is on.
     */
    public void applyIconTint(boolean isDark) {
        if (colorizeIcons) {
            if (isDark) {
                signalIcon.setColorFilter(Color.parseColor("#FFFFFF"));
                wifiIcon.setColorFilter(Color.parseColor("#FFFFFF"));
                orientationLockIcon.setColorFilter(Color.parseColor("#FFFFFF"));
                locationIcon.setColorFilter(Color.parseColor("#FFFFFF"));
                batteryPercentageIcon.setColorFilter(Color.parseColor("#FFFFFF"));
                timeText.setTextColor(Color.parseColor("#FFFFFF"));

                carrierNameText.setTextColor(Color.parseColor("#FFFFFF"));
                batteryProgress.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#FFFFFF")));

                chargeIcon.setColorFilter(Color.parseColor("#FFFFFF"));

                mobileDataText.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                signalIcon.setColorFilter(Color.parseColor("#000000"));
                wifiIcon.setColorFilter(Color.parseColor("#000000"));
                orientationLockIcon.setColorFilter(Color.parseColor("#000000"));
                locationIcon.setColorFilter(Color.parseColor("#000000"));
                batteryPercentageIcon.setColorFilter(Color.parseColor("#000000"));
                timeText.setTextColor(Color.parseColor("#000000"));

                carrierNameText.setTextColor(Color.parseColor("#000000"));
                batteryProgress.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#000000")));

                chargeIcon.setColorFilter(Color.parseColor("#000000"));

                mobileDataText.setTextColor(Color.parseColor("#000000"));
            }
        }

        // The green tint set while charging replaces the white or black bar tint chosen above.
        // When not charging, the bar keeps whatever tint it had, including that white or black.
        if (isCharging) {
            batteryProgress.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#24da45")));
            ViewGroup.LayoutParams params = chargeIcon.getLayoutParams();
            params.width = (int) dpToPx(8, context);
            chargeIcon.setLayoutParams(params);
        } else {
            ViewGroup.LayoutParams params = chargeIcon.getLayoutParams();
            params.width = 0;
            chargeIcon.setLayoutParams(params);

        }
    }

    /**
     * Luma uses weights of 0.299, 0.587 and 0.114; darkness is 1 minus luma/255, and a color
     * counts as dark when darkness is at least 0.15. Alpha is ignored. For example, gray 200 gives
     * 0.216, which is dark; gray 220 gives 0.137, which is light; white gives 0, which is light.
     */
    public boolean isColorDark(int color) {
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        Log.e("StatusBarViewX", "isColorDark1: " + darkness);
        return !(darkness < 0.15);
    }

    /**
     * Sums every pixel's channels into long accumulators and tests the mean color with
     * isColorDark(). Transparent pixels still count by their RGB. For example, one black and one
     * white pixel average to 127, a darkness of 0.50, which is dark. The work grows with the pixel
     * count because each pixel is read with getPixel.
     */
    public boolean isBitmapDark(Bitmap bitmap) {
        long redBucket = 0;
        long greenBucket = 0;
        long blueBucket = 0;
        long pixelCount = 0;

        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int color = bitmap.getPixel(x, y);
                redBucket += Color.red(color);
                greenBucket += Color.green(color);
                blueBucket += Color.blue(color);
                pixelCount++;
            }
        }

        int averageColor = Color.rgb(
                (int) (redBucket / pixelCount),
                (int) (greenBucket / pixelCount),
                (int) (blueBucket / pixelCount));
        Log.e("StatusBarViewX", "isColorDark2: " + redBucket + "," + greenBucket + "," + blueBucket + "," + averageColor);
        isColorDark(averageColor);

        return isColorDark(averageColor);
    }

    /**
     * Scales by the display density, so 8dp at density 3.0 gives 24px; callers truncate the result
     * to int.
     */
    public static float dpToPx(float dps, Context context) {
        return dps * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Removes the receivers, the rotation observer and the phone listeners.
     * context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered, so this must follow refresh().
     */
    public void unregisterReceivers() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(timeFormatReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(colorReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(carrierNameReceiver);

        context.unregisterReceiver(airplaneReceiver);
        context.unregisterReceiver(locationReceiver);
        context.unregisterReceiver(batteryReceiver);
        context.unregisterReceiver(timeTickReceiver);
        context.unregisterReceiver(wifiReceiver);
        context.getContentResolver().unregisterContentObserver(rotationObserver);
        // signalListener is null when refresh() never found a SIM, so it is detached only if it
        // exists.
        if (signalListener != null) telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
        telephonyManager.listen(stateListener, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * INVISIBLE hides the background but keeps its space in the layout.
     */
    public void hideBackground() {
        statusBarBackground.setVisibility(View.INVISIBLE);
    }

    /**
     * Runs the same query as updateWifiState() but changes no state; the Wi-Fi receiver uses it to
     * set the field that has the same name.
     */
    public boolean isWifiConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
    }

    /**
     * Writes straight to the outer instance's views. Each signal update also calls
     * updateCarrierNames() again, so the carrier text is refreshed together with the bars.
     */
    public class SignalStrengthListener extends PhoneStateListener {
        int strengthPercent;

        Context context;

        public SignalStrengthListener(Context context) {
            this.context = context;
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            updateCarrierNames();
            // GSM signal strength (0..31) as a percentage. GSM reports 99 (unknown) on LTE or CDMA;
            // from API 23 the level (0..4) of the network in use then gives 0, 24, 48, 72 or 96.
            int gsmStrength = signalStrength.getGsmSignalStrength();
            if (gsmStrength == 99 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                strengthPercent = signalStrength.getLevel() * 24;
            } else {
                strengthPercent = (int) Math.round(gsmStrength / 31.0 * 100.0);
            }
            signalIcon.setVisibility(View.VISIBLE);
            // For example, a GSM value of 20 gives round(64.5) = 65, which shows three bars. From
            // getLevel(), the levels 4, 3, 2, 1 and 0 give 96 (full), 72 (three bars), 48 (two
            // bars), 24 (one bar) and 0, which hides the icon.
            if (strengthPercent > 75) {
                signalIcon.setImageResource(R.drawable.ic_stt_carrie_full);

            } else if (strengthPercent > 50 && strengthPercent <= 75) {
                signalIcon.setImageResource(R.drawable.ic_stt_carrie_3);
            } else if (strengthPercent >= 25 && strengthPercent <= 50) {
                signalIcon.setImageResource(R.drawable.ic_stt_carrie_2);
            } else if (strengthPercent > 0 && strengthPercent <= 25) {
                Log.d(getClass().getCanonicalName(), "Signal GSM : Very week");
                signalIcon.setImageResource(R.drawable.ic_stt_carrie_1);
            } else if (strengthPercent == 0) {
                signalIcon.setVisibility(View.GONE);
            }
        }
    }
}
