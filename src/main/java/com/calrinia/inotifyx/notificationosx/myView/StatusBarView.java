/*
 * Drives a custom status bar drawn inside a given root view: it finds the icon and text views,
 * then keeps them in step with system state through broadcast receivers, a settings observer and
 * telephony listeners. Callers construct it, call initViews, then initStatusBar, and at the end
 * unregisterReceivers. The constructor already registers four local-broadcast receivers that write
 * to view fields, so initViews has to run before any of those broadcasts arrive. Shared fields
 * such as wifiConnected, mobileDataEnabled, carrierNames, simCount, statusBarDark and
 * batteryCharging carry state between callbacks, and the callbacks redraw from them. Icon colors
 * follow the bar background: a stored color or a loaded image is judged dark or light, and every
 * icon is tinted to match.
 */
package com.calrinia.inotifyx.notificationosx.myView;

import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import android.view.ViewTreeObserver;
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

/**
 * Not a View itself; it holds references to the views inside rootView and to every receiver and
 * listener it registers, so unregisterReceivers can release the same instances later. rootView
 * must contain every id looked up in initViews.
 */
public class StatusBarView {
    /**
     * True when the current bar background was judged dark by isColorDark or isBitmapDark. It is
     * set in updateStatusBarColor and its Glide callbacks, and the battery receiver reads it to
     * pick the bar tint when not charging.
     */
    boolean statusBarDark;
    Context context;
    View rootView;
    ImageView chargeIcon;
    /**
     * The second-SIM views are narrowed to zero width or hidden when fewer than two SIMs are
     * active or airplane mode is on.
     */
    ImageView signalMobileIcon,signalMobileIcon2;
    ImageView wifiIcon;
    ImageView moonIcon;
    ImageView orientationLockIcon;
    ImageView locationIcon;
    ImageView bluetoothIcon;
    ImageView batteryIcon;
    ImageView screenLockIcon;
    ProgressBar batteryProgress;
    TextView carrierNameText,carrierNameText2;
    TextView timeText;
    TextView batteryPercentText;
    TextView mobileDataText, mobileDataText2;
    ImageView alarmIcon;

    /**
     * Each receiver is kept in a field so the same instance can later be unregistered. The four
     * local ones are created in the constructor, and the system ones are created lazily, once, by
     * their register methods.
     */
    BroadcastReceiver wifiReceiver, timeTickReceiver,
            locationReceiver,batteryReceiver,bluetoothReceiver,airplaneReceiver
            ,batteryPercentReceiver,hourFormatReceiver,colorReceiver,interruptionReceiver,carrierNameReceiver;
    /**
     * statusBarBg2 receives the chosen image or solid color; statusBarBg1 starts transparent, and
     * hideBackground makes both of these transparent.
     */
    ImageView statusBarBg1, statusBarBg2, statusBarBg3;

    //dung cho telephoneManager

    TelephonyManager telephonyManager;
    /**
     * Its Handler binds callbacks to the looper of the thread that calls registerRotationObserver,
     * so that call should happen on the main thread, where the icon is changed.
     */
    ContentObserver rotationObserver;
    /**
     * mobileSignalListener is only created when a SIM is present at initStatusBar time, which is
     * why unregisterReceivers null-checks it.
     */
    PhoneStateListener mobileSignalListener, mobileDataListener;

    Animation fadeInAnim, fadeOutAnim;

    /**
     * Written by updateTime only; callers copy it into timeText afterwards, because updateTime
     * builds the string but does not show it.
     */
    String timeString;
    /**
     * When false, updateIconColor leaves the icon and text colors alone and only adjusts the
     * charging indicator.
     */
    boolean tintEnabled;
    boolean landscape;
    /**
     * Set by the battery receiver for both the charging and the full status; updateIconColor reads
     * it so the charge tint and charge icon width win over the general tint.
     */
    boolean batteryCharging;

    // store carrier names of all available sim cards
    ArrayList<String> carrierNames = new ArrayList<>();
    /**
     * Number of active subscriptions from the last updateCarrier on API 22 and later; on older
     * APIs it keeps its previous value, starting at 0. A value of 2 cuts names to four letters,
     * and 1 or less collapses the second slot.
     */
    int simCount;

    Bitmap backgroundBitmap = null;
    boolean useBackupBg = false;

    int defaultSignalLevel = 6;

    /**
     * Only stores the arguments and registers the in-app local-broadcast receivers, whose
     * callbacks write to view fields. System receivers and telephony listeners wait for
     * initStatusBar.
     */
    public StatusBarView(Context context, View rootView, boolean landscape, boolean tint){
        this.context = context;
        this.rootView = rootView;
        this.landscape = landscape;
        this.tintEnabled = tint;

        //khoi tao phoneTelephoneManager
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        registerBatteryPercentReceiver();
        registerHourFormatReceiver();
        registerColorReceiver();
        registerCarrierNameReceiver();

        useBackupBg = Hawk.get("useBackupBG", false);
    }


    //INIT UI
    public void initViews(){
        // Every id must exist in rootView's layout; a missing one leaves its field null, and the
        // first update that touches it fails.
        chargeIcon = (ImageView) rootView.findViewById(R.id.iv_charge);
        signalMobileIcon = (ImageView) rootView.findViewById(R.id.iv_signal_mobile);
        signalMobileIcon2 = (ImageView) rootView.findViewById(R.id.iv_signal_mobile_2);
        wifiIcon = (ImageView) rootView.findViewById(R.id.iv_wifi);
        moonIcon = (ImageView) rootView.findViewById(R.id.iv_moon);
        orientationLockIcon = (ImageView) rootView.findViewById(R.id.iv_orientation_lock);
        locationIcon = (ImageView) rootView.findViewById(R.id.iv_location);
        bluetoothIcon = (ImageView) rootView.findViewById(R.id.iv_blue_tooth);
        batteryIcon = (ImageView) rootView.findViewById(R.id.iv_battery_percentage);
        carrierNameText = (TextView) rootView.findViewById(R.id.tv_carrie_name);
        carrierNameText2 = (TextView) rootView.findViewById(R.id.tv_carrie_name_2);
        timeText = (TextView) rootView.findViewById(R.id.tv_time);
        batteryPercentText = (TextView) rootView.findViewById(R.id.tv_battery_percentage);
        batteryProgress = (ProgressBar) rootView.findViewById(R.id.progress_battery);
        statusBarBg1 = (ImageView) rootView.findViewById(R.id.iv_bg_status_bar1);
        statusBarBg2 = (ImageView) rootView.findViewById(R.id.iv_bg_status_bar2);
        statusBarBg3 = (ImageView) rootView.findViewById(R.id.iv_bg_status_bar3);
        screenLockIcon = (ImageView) rootView.findViewById(R.id.iv_screen_lock);
        alarmIcon = (ImageView) rootView.findViewById(R.id.iv_alarm);
        mobileDataText = (TextView) rootView.findViewById(R.id.tv_mobile_data);
        mobileDataText2 = (TextView) rootView.findViewById(R.id.tv_mobile_data_2);

        // statusBarBg1 starts invisible, while statusBarBg2 is the layer that updateStatusBarColor
        // fills.
        statusBarBg1.setAlpha(0f);

        fadeInAnim = AnimationUtils.loadAnimation(context, R.anim.fade_in_background);
        fadeOutAnim = AnimationUtils.loadAnimation(context, R.anim.fade_out_background);


    }

    /**
     * Must follow initViews, since every step writes to the view fields. It sets up the carrier
     * area, registers all system receivers and listeners, then reads the current state of each
     * feature once, because most receivers only fire on later changes.
     */
    public void initStatusBar(){
        //carrie network
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The signal listener is attached only when a SIM is present. Without one, the bars icon
        // is hidden and the first label reads No sim until updateCarrier rewrites it.
        if (telephonyManager.getSimState()!=TelephonyManager.SIM_STATE_ABSENT){
            signalMobileIcon.setVisibility(View.VISIBLE);
            carrierNameText.setVisibility(View.VISIBLE);
            // The instance is reused across calls so that the same object can be passed to listen
            // with LISTEN_NONE on teardown.
            if (mobileSignalListener == null) mobileSignalListener = new MobileSignalListener(context);
            telephonyManager.listen(mobileSignalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }else {
            signalMobileIcon.setVisibility(View.GONE);
            carrierNameText.setText("No sim");
        }

        // Airplane mode overrides the SIM branch above: both name labels and the second bars icon
        // go, and the first icon shows the airplane glyph in the carrier text color. The airplane
        // receiver applies the matching layout on later changes.
        if(isAirplaneModeOn())
        {
            carrierNameText.setVisibility(View.GONE);
            carrierNameText2.setVisibility(View.GONE);
            signalMobileIcon2.setVisibility(View.GONE);

            signalMobileIcon.setVisibility(View.VISIBLE);
            signalMobileIcon.setImageResource(R.drawable.ic_stt_airplane);
            signalMobileIcon.setColorFilter(carrierNameText.getCurrentTextColor());
        }
        else {
            carrierNameText2.setVisibility(View.VISIBLE);
            signalMobileIcon2.setVisibility(View.VISIBLE);

            carrierNameText.setVisibility(View.VISIBLE);
            signalMobileIcon.setVisibility(View.VISIBLE);
            // Starts from the one-bar glyph until the first signal-strength callback picks the
            // real level.
            signalMobileIcon.setImageResource(R.drawable.ic_stt_carrie_1);
            signalMobileIcon.setColorFilter(carrierNameText.getCurrentTextColor());
            // Fills carrierNames, sets the labels and may collapse the second slot when fewer than
            // two SIMs are active.
            updateCarrier();
        }

        //Dnd
        registerDndReceiver();
        // Each receiver is registered before the matching update call below reads the current
        // state, so a change that lands in between is still caught.
        registerTimeReceiver();
        registerLocationReceiver();
        registerRotationObserver();
        registerBluetoothReceiver();
        registerWifiReceiver();
        registerBatteryReceiver();
        registerAirplaneReceiver();
        registerDataListener();
        // The 24-hour choice comes from the Hawk key State24HourFormat, with 12-hour as the
        // default; the hour-format local broadcast later passes the choice directly.
        updateTime(Hawk.get("State24HourFormat", false));
        timeText.setText(timeString);
        updateDndIcon();
        updateAutoRotate();
        updateBluetooth();
        updateWifiState();
        getWifiSignalLevel();
        updateLocationIcon();
        // Sets the background and, through the dark check, the tint for all icons; updateIconColor
        // is reached either straight away or later from the Glide callbacks.
        updateStatusBarColor();
        updateMobileData();

    }


    /**
     * Maps signal strength to one of four bar glyphs, or hides the bars at zero, and applies the
     * same glyph to both SIM icons through the outer class's view fields.
     */
    public class MobileSignalListener extends PhoneStateListener {

        int signalPercent;
        Context listenerContext;

        public MobileSignalListener(Context context)
        {
            listenerContext = context;
        }
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            // Carrier names are refreshed on every strength change, so a change of SIM or of
            // operator name also shows up here.
            updateCarrier();

            // GSM reports 99 (unknown) on LTE or CDMA; from API 23 the level (0..4) of the network
            // in use then gives 0, 24, 48, 72 or 96.
            int gsmStrength = signalStrength.getGsmSignalStrength();
            if (gsmStrength == 99 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                signalPercent = signalStrength.getLevel() * 24;
            } else {
                // The classic GSM scale runs from 0 to 31, so a reading of 15 becomes round(15 /
                // 31.0 * 100) = 48 and falls in the two-bar band.
                signalPercent = (int) Math.round(gsmStrength / 31.0 * 100.0);
            }


            // Both icons are made visible first, because the zero case below is the only one that
            // hides them.
            signalMobileIcon.setVisibility(View.VISIBLE);
            signalMobileIcon2.setVisibility(View.VISIBLE);

            // Bands: above 75 is full, 51 to 75 three bars, 25 to 50 two bars, 1 to 24 one bar. A
            // level of 3 on API 23+ gives 72, which is three bars. Negative values match no band
            // and leave the glyph unchanged.
            if (signalPercent > 75){
                signalMobileIcon.setImageResource(R.drawable.ic_stt_carrie_full);
                signalMobileIcon2.setImageResource(R.drawable.ic_stt_carrie_full);

            }else if (signalPercent > 50 && signalPercent <= 75){
                signalMobileIcon.setImageResource(R.drawable.ic_stt_carrie_3);
                signalMobileIcon2.setImageResource(R.drawable.ic_stt_carrie_3);
            }
            else if (signalPercent >=25 && signalPercent <= 50){
                signalMobileIcon.setImageResource(R.drawable.ic_stt_carrie_2);
                signalMobileIcon2.setImageResource(R.drawable.ic_stt_carrie_2);
            }
            else if (signalPercent > 0 && signalPercent <= 25){
                Log.d(getClass().getCanonicalName(), "");
                signalMobileIcon.setImageResource(R.drawable.ic_stt_carrie_1);
                signalMobileIcon2.setImageResource(R.drawable.ic_stt_carrie_1);
            }
            else if (signalPercent == 0){
                signalMobileIcon.setVisibility(View.GONE);
                signalMobileIcon2.setVisibility(View.GONE);
            }

        }
    }


    /**
     * Buckets the current connection's RSSI into five levels, 0 to 4, with
     * WifiManager.calculateSignalLevel; setWifiIcon maps those levels to glyphs.
     */
    public int getWifiSignalLevel()
    {
        //wifi
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int rssi = wifiManager.getConnectionInfo().getRssi();
        int level = WifiManager.calculateSignalLevel(rssi, 5);
        //4 : full, 3: mid, 2: low, 1: one bar
        Log.e("getSignalWifi", "getSignalWifi: "+level);
        return level;
    }

    /**
     * Listens for both RSSI changes and Wi-Fi on/off changes. Each event re-checks connectivity
     * rather than reading the intent, then lets updateDataIcon rebalance the Wi-Fi and mobile-data
     * areas.
     */
    public void registerWifiReceiver(){
        if(wifiReceiver == null)
        {

            wifiReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.e("stateWifiListener", "stateWifiListener: "+isWifiConnected());

                    // The shared wifiConnected flag is written before updateDataIcon reads it.
                    // Visibility is set before setWifiIcon, because level 0 hides the icon again.
                    if (isWifiConnected()){
                        wifiConnected = true;
                        wifiIcon.setVisibility(View.VISIBLE);
                        int signalLevel = getWifiSignalLevel();
                        setWifiIcon(signalLevel);
                    }else {
                        wifiConnected = false;
                        wifiIcon.setVisibility(View.GONE);
                    }

                    // Passing null makes updateSignalArea collapse both mobile data labels instead
                    // of matching a SIM.
                    updateDataIcon(null);
                }
            };
        }

        // The filter is rebuilt on every call, while the receiver instance is reused so it can be
        // unregistered.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        context.registerReceiver(wifiReceiver ,intentFilter);

    }


    //wifi signal
    public void setWifiIcon(int level){
        // Levels 1 and 2 share the one-bar glyph, 3 gets the middle glyph and 4 the full one.
        // Level 0 hides the icon, and a later call with a higher level does not show it again, so
        // callers set VISIBLE first. Values outside 0 to 4 change nothing.
        if (level == 1 || level == 2){
            wifiIcon.setImageResource(R.drawable.ic_stt_wifi_1);
        }else if (level == 3){
            wifiIcon.setImageResource(R.drawable.ic_stt_wifi_2);
        }
        else if (level == 4){
            wifiIcon.setImageResource(R.drawable.ic_stt_wifi_full);
        }else if (level == 0){
            wifiIcon.setVisibility(View.GONE);
        }
    }

    //AUTO ROTATE
    public void updateAutoRotate(){
        // The lock icon shows whenever auto-rotate is off, meaning any value other than 1. If the
        // setting is missing, the exception is printed and the icon keeps its current visibility.
        try {
            int autoRotate = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
            if (autoRotate==1){
                orientationLockIcon.setVisibility(View.GONE);
            }else {
                orientationLockIcon.setVisibility(View.VISIBLE);
            }

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void registerRotationObserver(){
        ContentResolver contentResolver = context.getContentResolver();
        if (rotationObserver == null) rotationObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                updateAutoRotate();
            }
        };
        // Passes true for descendant notifications; the observer only needs this single URI and
        // simply re-reads the setting on each change.
        contentResolver.registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, rotationObserver);
    }

    //LOCATION
    public void updateLocationIcon(){
        // Starts at 0, which equals LOCATION_MODE_OFF, so a missing setting hides the icon.
        int locationMode = 0;
        try {
            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        // Any mode other than off, whether battery saving, sensors only or high accuracy, shows
        // the icon.
        if (locationMode == Settings.Secure.LOCATION_MODE_OFF){
            locationIcon.setVisibility(View.GONE);
        }else {
            locationIcon.setVisibility(View.VISIBLE);
        }
    }

    public void registerLocationReceiver(){
        if(locationReceiver == null)
        {
            locationReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Given the filter, only PROVIDERS_CHANGED_ACTION is expected. String.matches
                    // treats the action as a regular expression, and this dotted name still
                    // matches itself.
                    if (intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)){
                        updateLocationIcon();
                    }
                }
            };
        }
        context.registerReceiver(locationReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }


    //TIME RECEIVER
    public void registerTimeReceiver(){
        if(timeTickReceiver == null)
        {
            timeTickReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // compareTo returning 0 is a plain equality test on the action string.
                    // TIME_TICK arrives once a minute and can only reach receivers registered in
                    // code, as this one is.
                    if (intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0) {
                        // Reads the 24-hour choice from Hawk on each tick, so a format passed by
                        // the hour-format broadcast only lasts until the next tick unless it was
                        // also stored under that key.
                        updateTime(Hawk.get("State24HourFormat",false));
                        timeText.setText(timeString);
                    }
                }
            };
        }
        context.registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    /**
     * Builds hours and minutes from the current time and drops one leading zero, so 07:05 shows as
     * 7:05. The 12-hour form adds a space and a further formatted part after the minutes.
     */
    public void updateTime(boolean is24HourFormat){

        Date currentTime = new Date();
        if(is24HourFormat) {
            String minute = (String) DateFormat.format("mm", currentTime);  //24 hours
            timeString = DateFormat.format("kk", currentTime) + ":" + minute;
        }
        else {
            String minute = (String) DateFormat.format("mm", currentTime); // 12 hours
            timeString = DateFormat.format("hh", currentTime) + ":" + minute + " "
                    + DateFormat.format("", currentTime);
        }
        // Only the first character is checked, so 10:05 keeps both digits while 09:05 becomes
        // 9:05.
        if (timeString.charAt(0) == '0'){
            timeString = timeString.substring(1);
        }
    }

    /**
     * Seeds wifiConnected once at start-up; later changes arrive through the Wi-Fi receiver.
     */
    public void updateWifiState(){
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiConnected = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
        updateDataIcon(null);
    }

    /**
     * With one SIM or none, the second carrier label and the second bars icon are narrowed to zero
     * width on the next layout pass, through global layout listeners that remove themselves after
     * one call.
     */
    private void setNetworkArea(int simCount) {
        Log.e("StatusBarView", "setNetWorkArea: "+simCount);
        if (simCount<=1){
            carrierNameText2.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mobileDataText2.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    collapseWidth(carrierNameText2);
                }
            });

            signalMobileIcon2.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    signalMobileIcon2.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    collapseWidth(signalMobileIcon2);
                }
            });
        }
    }

    /**
     * Narrows a view to zero width instead of hiding it, so it stays in the layout but takes no
     * horizontal space. The cast requires the view's parent to be a RelativeLayout.
     */
    private void collapseWidth(View v){
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
        params.width = 0;
        v.setLayoutParams(params);
    }

    /**
     * Undoes collapseWidth: the second bars icon gets a fixed 20 dp, which is 40 px at density 2,
     * and any other view goes back to wrap-content.
     */
    private void restoreWidth(View v){
        if (v.getId() == R.id.iv_signal_mobile_2)
        {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
            params.width = (int) dpToPx(20,context);
            v.setLayoutParams(params);
        }
        else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
            params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            v.setLayoutParams(params);
        }

    }

    //carrie name
    public void updateCarrier(){
        // Rebuilds carrierNames from the active subscriptions on API 22 and later, or from the
        // network operator name before that. It then refreshes the labels and the width of the
        // second slot.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager.getSimState()!=TelephonyManager.SIM_STATE_ABSENT)
        {
            signalMobileIcon.setVisibility(View.VISIBLE);
            try {
                SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
                String name = "";
                ArrayList<SubscriptionInfo> activeSubscriptionInfoList = new ArrayList<>();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
                {
                    // A null list from the system makes addAll throw, and the catch below turns
                    // that into a single No sim entry. An empty list leaves carrierNames empty.
                    activeSubscriptionInfoList.addAll(subscriptionManager.getActiveSubscriptionInfoList());

                    simCount = activeSubscriptionInfoList.size();

                    if (activeSubscriptionInfoList != null){
                        carrierNames.clear();
                        for (SubscriptionInfo subscriptionInfo : activeSubscriptionInfoList){
                            // Lowercases the name and capitalises its first letter: SAMPLE TEL
                            // becomes Sample tel, and with two SIMs it is then cut to Samp.
                            name = String.valueOf(subscriptionInfo.getCarrierName()).toLowerCase();
                            if (!TextUtils.isEmpty(name)) name = name.substring(0,1).toUpperCase() + name.substring(1);

                            // shorten names when two sims share the status bar
                            if (simCount == 2){
                                name = name.substring(0, Math.min(4, name.length()));
                            }

                            carrierNames.add(name);

                            Log.e("StatusBarView", "getCarrieName: "+subscriptionInfo.getNumber()+", "+activeSubscriptionInfoList.size());
                        }


                    }
                    else {
                        carrierNames.clear();
                        carrierNames.add("No Sim");
                    }
                }
                else {
                    // Before API 22 only one name is available, and it comes from the registered
                    // network rather than from the SIM.
                    String carrierName = telephonyManager.getNetworkOperatorName();

                    if (!TextUtils.isEmpty(carrierName)){
                        carrierName = carrierName.substring(0,1).toUpperCase() + carrierName.substring(1);
                    }else {
                        carrierName = "No sim";
                    }

                    carrierNames.clear();
                    carrierNames.add(carrierName);
                }
            }catch (Exception e){


                // Any failure, such as a SecurityException when the phone-state permission is
                // missing, falls back to a single No sim label.
                carrierNames.clear();

                carrierNames.add("No sim");
            }
        }
        else {
            signalMobileIcon.setVisibility(View.GONE);
            carrierNames.clear();
            carrierNames.add("No sim");
        }

        updateCarrierText();

        // simCount is only refreshed in the API 22+ branch, so older devices pass its previous
        // value, 0 at first, and always collapse the second slot.
        setNetworkArea(simCount);
    }

    /**
     * A user override stored under the Hawk key CarrieName replaces the first SIM's name; the
     * second label always shows the detected name. An empty list, or a list of more than two
     * names, leaves the labels as they were.
     */
    private void updateCarrierText() {
        if (!carrierNames.isEmpty()){
            if (carrierNames.size() <= 1) {
                carrierNameText.setText(Hawk.get("CarrieName", carrierNames.get(0)));
            }

            else if (carrierNames.size() == 2)
            {
                carrierNameText.setText(Hawk.get("CarrieName", carrierNames.get(0)));
                carrierNameText2.setText(carrierNames.get(1));
            }
        }
    }

    /**
     * Reads whether mobile data is switched on by calling the hidden getDataEnabled method on the
     * TelephonyManager's runtime class, then updates the type label and the data areas. If the
     * method is absent or not accessible, the exception is logged and mobileDataEnabled keeps its
     * last value.
     */
    private void updateMobileData(){
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if ((telephonyManager.getSimState()!=TelephonyManager.SIM_STATE_ABSENT)){
            try {
                // hidden API, looked up by reflection
                Method m = telephonyManager.getClass().getDeclaredMethod("getDataEnabled");
                if (m!=null){
                    mobileDataEnabled = (Boolean) m.invoke(telephonyManager);

                    mobileDataText.setText(networkTypeLabel(telephonyManager));

                    // The SIM operator name is what updateSignalArea compares with carrierNames to
                    // decide which SIM's label to show.
                    updateDataIcon(telephonyManager.getSimOperatorName());

                    Log.e("checkMobileData", "result" + mobileDataEnabled);
                }
            } catch (Exception ex) {
                Log.e("MOBILE_DATA","Error getting mobile data state", ex);
            }
        }
    }

    /**
     * Shared by the Wi-Fi receiver, the data-connection listener and updateDataIcon; wifiConnected
     * takes priority whenever both flags are true.
     */
    boolean wifiConnected, mobileDataEnabled;

    /**
     * DATA_CONNECTED and DATA_DISCONNECTED set mobileDataEnabled. Other states, such as connecting
     * or suspended, keep the previous value but still redraw the data areas.
     */
    public void registerDataListener(){

        if (mobileDataListener == null) mobileDataListener = new PhoneStateListener() {
            @Override
            public void onDataConnectionStateChanged(int state) {

                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                Log.e("StatusBarView", "setMobileData: "+manager.getSimOperatorName()+", "+manager.getSimSerialNumber());
                String operatorName = manager.getSimOperatorName();

                // Nothing is updated while the SIM is absent, so the last state stays on screen.
                if (!(manager.getSimState()==TelephonyManager.SIM_STATE_ABSENT)){
                    switch (state) {

                        case TelephonyManager.DATA_DISCONNECTED:
                            Log.i("State: ", "Offline");
                            mobileDataEnabled = false;
                            break;
                        case TelephonyManager.DATA_CONNECTED:
                            Log.i("State: ", "IDLE");
                            mobileDataEnabled = true;

                            // networkTypeLabel returns null for types it does not list, and then
                            // the label keeps its current text.
                            if (!TextUtils.isEmpty(networkTypeLabel(manager))){
                                mobileDataText.setText(networkTypeLabel(manager));
                            }

                            break;
                        default:
                            break;

                    }


                    updateDataIcon(operatorName);
                }

            }
        };
        telephonyManager.listen(mobileDataListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
    }

    /**
     * Maps only the three listed network types to a label; any other type returns null.
     */
    private String networkTypeLabel(TelephonyManager manager) {
        String sNetworkType = null;

        // Determine network type
        switch (manager.getNetworkType()) {
            // 2G
            case TelephonyManager.NETWORK_TYPE_IDEN:
                sNetworkType = "";
                break;
            // 4G
            case TelephonyManager.NETWORK_TYPE_LTE:
                sNetworkType = "";
                break;
            // 3G
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                sNetworkType = "";
                break;

            default:
                break;
        }
        return sNetworkType;
    }

    /**
     * Chooses between the Wi-Fi icon and the mobile data label. With Wi-Fi connected, the Wi-Fi
     * icon shows and the data label collapses; with no Wi-Fi and data on, the label is restored
     * and Wi-Fi is hidden; otherwise both go. The three branches cover every combination of the
     * two flags.
     */
    public void updateDataIcon(String operatorName){
        if (wifiConnected){
            wifiIcon.setVisibility(View.VISIBLE);
            updateSignalArea(operatorName,false);
            // show network wifi and remove mobile
        }else if(!wifiConnected&&mobileDataEnabled){
            // show mobile and remove network wifi
            updateSignalArea(operatorName, true);

            wifiIcon.setVisibility(View.GONE);

        }else if (!mobileDataEnabled){
            // remove network wifi and remove mobile
            wifiIcon.setVisibility(View.GONE);
            updateSignalArea(operatorName, false);
        }
    }

    /**
     * A true off restores the label's width and a false one collapses it. A null operator name
     * collapses both labels whatever off is. With two names, an operator whose lowercase form
     * starts with the first stored name is SIM 1, so Sample Tel matches Samp, and anything else is
     * SIM 2. With one name the first label is used; with none, nothing changes.
     */
    private void updateSignalArea(String operatorName, boolean off) {
        if (!(operatorName==null)){
            if (carrierNames.size() == 2){
                    // carrierNames holds the names recased and cut to four letters
                    if (operatorName.toLowerCase().startsWith(carrierNames.get(0).toLowerCase())){
                        // sim 1
                        if (!off){
                            collapseWidth(mobileDataText);
                        }
                        else {
                            restoreWidth(mobileDataText);
                        }
                    }
                    else {
                        //sim 2
                        if (!off){
                            collapseWidth(mobileDataText2);
                        }
                        else {
                            restoreWidth(mobileDataText2);
                        }
                    }
            }
            else if (carrierNames.size() ==1){
                if (!off){
                    collapseWidth(mobileDataText);
                }else {
                    restoreWidth(mobileDataText);
                }
            }
        }
        else {
            collapseWidth(mobileDataText);
            collapseWidth(mobileDataText2);
        }
    }


    //BLUETOOTH
    public void updateBluetooth(){
        // Expects a Bluetooth adapter on the device; the icon simply mirrors whether the adapter
        // is enabled.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter.isEnabled()) {
            bluetoothIcon.setVisibility(View.VISIBLE);
        } else{
            bluetoothIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Every ACTION_STATE_CHANGED, including the turning-on and turning-off steps, re-reads
     * isEnabled instead of reading the state extra in the intent.
     */
    public void registerBluetoothReceiver(){

        if (bluetoothReceiver==null) {
            bluetoothReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    updateBluetooth();
                }
            };
        }
        context.registerReceiver(bluetoothReceiver,new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    //BATTERY RECEIVER
    public void registerBatteryReceiver(){

        // ACTION_BATTERY_CHANGED is sticky, so registering this receiver delivers the current
        // battery state at once. That is why initStatusBar has no separate battery update.
        if (batteryReceiver == null){
            batteryReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                    // A full status is treated like charging for both the charge icon and the
                    // tint.
                    batteryCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                            status == BatteryManager.BATTERY_STATUS_FULL;


                    // EXTRA_LEVEL is used directly as both the progress value and the percentage;
                    // a missing extra gives 0.
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    batteryProgress.setProgress(level);

                    if (batteryCharging){
                        // if charging
                        batteryProgress.setProgressTintList(ColorStateList.valueOf(Color.parseColor("")));

                        // show charging icon
                        ViewGroup.LayoutParams params = chargeIcon.getLayoutParams();
                        params.width = (int) dpToPx(8,StatusBarView.this.context);
                        chargeIcon.setLayoutParams(params);

                    }else {
                        // if not charging
                        // change color battery depend on percentage

                        // reset charging icon gone
                        ViewGroup.LayoutParams params = chargeIcon.getLayoutParams();
                        params.width = 0;
                        chargeIcon.setLayoutParams(params);

                        // At 20 or below, the low-battery tint wins whatever the background. Above
                        // 20 the tint depends on statusBarDark, and with a light background and
                        // tinting off the tint is left unchanged.
                        if (level<=20){
                            batteryProgress.setProgressTintList(ColorStateList.valueOf(Color.parseColor("")));
                        }
                        else if (level>20){
                            if (statusBarDark){
                                batteryProgress.setProgressTintList(ColorStateList.valueOf(Color.parseColor("")));
                            }
                            else if (!statusBarDark&&tintEnabled){
                                batteryProgress.setProgressTintList(ColorStateList.valueOf(Color.parseColor("")));

                            }
                        }
                    }

                    batteryProgress.setProgress(level);

                    String batteryPercent = level+"%";

                    // On every battery event, visibility follows the stored StateBatteryPercentage
                    // choice; the local BATTERY_PERCENTAGE broadcast can toggle it in between
                    // events.
                    if (Hawk.get("StateBatteryPercentage",false)){
                        batteryPercentText.setVisibility(View.VISIBLE);
                    }else {
                        batteryPercentText.setVisibility(View.GONE);
                    }

                    batteryPercentText.setText(batteryPercent);
                }


            };
        }

        context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    //BATTERY PERCENTAGE
    private void registerBatteryPercentReceiver(){
        // Handles the in-app BATTERY_PERCENTAGE local broadcast: its OnOff extra shows or hides
        // the percentage, and a missing extra hides it.
        batteryPercentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent != null) {
                    boolean isEnable = intent.getBooleanExtra("OnOff", false);
                    if(isEnable) {
                        batteryPercentText.setVisibility(View.VISIBLE);
                    }
                    else {
                        batteryPercentText.setVisibility(View.GONE);
                    }
                }
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(batteryPercentReceiver, new IntentFilter("BATTERY_PERCENTAGE"));
    }

    private void registerHourFormatReceiver(){
        // The in-app 24_HOURS_FORMAT broadcast carries the choice in OnOff and redraws the clock
        // at once instead of waiting for the next minute tick.
        hourFormatReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent != null) {

                    boolean is24HourFormat = intent.getBooleanExtra("OnOff", false);
                    updateTime(is24HourFormat);
                    timeText.setText(timeString);
                }
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(hourFormatReceiver, new IntentFilter("24_HOURS_FORMAT"));
    }

    // update color status bar
    private void registerColorReceiver(){
        // Re-runs the full background and tint update whenever the in-app UPDATE_STATUS_BAR_COLOR
        // broadcast arrives.
        colorReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateStatusBarColor();
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(colorReceiver, new IntentFilter("UPDATE_STATUS_BAR_COLOR"));
    }

    // update carrier name, set in CarrieNameSetting
    private void registerCarrierNameReceiver(){
        // Only redraws the labels from the stored carrierNames and the Hawk override; it does not
        // query the SIMs again.
        carrierNameReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateCarrierText();
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(carrierNameReceiver, new IntentFilter("UPDATE_CARRIE_NAME"));
    }

    /**
     * With tinting on, every listed icon and text is recolored in one pass for a dark or light
     * background. The second-SIM views and the alarm icon are not in that list.
     */
    public void updateIconColor(boolean dark){
        if (tintEnabled){
            if (dark){

                signalMobileIcon.setColorFilter(Color.parseColor(""));
                wifiIcon.setColorFilter(Color.parseColor(""));
                moonIcon.setColorFilter(Color.parseColor(""));
                orientationLockIcon.setColorFilter(Color.parseColor(""));
                locationIcon.setColorFilter(Color.parseColor(""));
                bluetoothIcon.setColorFilter(Color.parseColor(""));
                batteryIcon.setColorFilter(Color.parseColor(""));
                carrierNameText.setTextColor(Color.parseColor(""));
                timeText.setTextColor(Color.parseColor(""));
                batteryPercentText.setTextColor(Color.parseColor(""));
                batteryProgress.setProgressTintList(ColorStateList.valueOf(Color.parseColor("")));
                chargeIcon.setColorFilter(Color.parseColor(""));
                screenLockIcon.setColorFilter(Color.parseColor(""));
                mobileDataText.setTextColor(Color.parseColor(""));

            }
            else {
                signalMobileIcon.setColorFilter(Color.parseColor(""));
                wifiIcon.setColorFilter(Color.parseColor(""));
                moonIcon.setColorFilter(Color.parseColor(""));
                orientationLockIcon.setColorFilter(Color.parseColor(""));
                locationIcon.setColorFilter(Color.parseColor(""));
                bluetoothIcon.setColorFilter(Color.parseColor(""));
                batteryIcon.setColorFilter(Color.parseColor(""));
                carrierNameText.setTextColor(Color.parseColor(""));
                timeText.setTextColor(Color.parseColor(""));
                batteryPercentText.setTextColor(Color.parseColor(""));
                batteryProgress.setProgressTintList(ColorStateList.valueOf(Color.parseColor("")));
                chargeIcon.setColorFilter(Color.parseColor(""));
                screenLockIcon.setColorFilter(Color.parseColor(""));
                mobileDataText.setTextColor(Color.parseColor(""));
            }
        }

        // This block runs last in both cases, so the charge tint overrides the progress tint set
        // above, and the charge icon width is applied again.
        if (batteryCharging){
            batteryProgress.setProgressTintList(ColorStateList.valueOf(Color.parseColor("")));
            ViewGroup.LayoutParams params = chargeIcon.getLayoutParams();
            params.width =  (int) dpToPx(8,context);
            chargeIcon.setLayoutParams(params);
        }
        else {
            ViewGroup.LayoutParams params = chargeIcon.getLayoutParams();
            params.width = 0;
            chargeIcon.setLayoutParams(params);
        }
    }

    /**
     * Multiplies by the display density without rounding; callers truncate with an int cast, so 8
     * dp at density 1.75 gives 14 px.
     */
    public static float dpToPx(float dp, Context context){
        return context.getResources().getDisplayMetrics().density * dp;
    }

    /**
     * A stored StatusBarColor of 0 means no color was chosen: the background image stored for the
     * current orientation is loaded into statusBarBg2 and judged for darkness once loaded. Any
     * other value is painted as a solid color and judged directly. Either way the result lands in
     * statusBarDark and is passed to updateIconColor.
     */
    public void updateStatusBarColor(){

        String color;
        int colorHex = 0;

        try{
            // A value stored as another type makes the Integer read throw ClassCastException. The
            // fallback parses its string form, which must then be a plain decimal integer.
            colorHex = Hawk.get("StatusBarColor", 0);
        }
        catch (ClassCastException e){
            e.printStackTrace();
            colorHex = Integer.parseInt(String.valueOf(Hawk.get("StatusBarColor", 0)));

        }

        if (colorHex == 0){
            if (landscape){

                // The Glide load is asynchronous, so statusBarDark and the icon tint only change
                // when one of the callbacks below runs.
                Glide.with(context)
                        .load((Object) Hawk.get("landBgStatusbar"))
                        .listener(new RequestListener<Drawable>() {
                            // On failure, loading the bundled landscape background is posted to
                            // the view's queue rather than started inside this callback. The same
                            // resource is decoded here to judge its darkness right away.
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                                Log.e("setColorForStatusBar", "onLoadFailed");
                                statusBarBg2.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Glide.with(context)
                                                .load(R.drawable.background_statusbar_land)
                                                .into(statusBarBg2);
                                    }
                                });

                                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.background_statusbar_land);
                                statusBarDark = isBitmapDark(bitmap);

                                updateIconColor(statusBarDark);
                                // Returning false lets Glide continue with its normal failure
                                // handling for the target.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                if (resource == null){
                                    Log.e("setColorForStatusBar", "resource: "+resource);
                                    Glide.with(context)
                                            .load(R.drawable.background_statusbar_land)
                                            .into(statusBarBg2);

                                }else {

                                    // Requires that Glide delivered a BitmapDrawable, which is the
                                    // case for ordinary bitmap images.
                                    Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                                    statusBarDark = isBitmapDark(bitmap);
                                    updateIconColor(statusBarDark);
                                }
                                // Returning false lets Glide still place the drawable into
                                // statusBarBg2.
                                return false;
                            }
                        })
                        .into(statusBarBg2);
            }
            else {
                // Same flow as the landscape branch, using the portrait image key and the bundled
                // portrait background.
                Glide.with(context)
                        .load((Object) Hawk.get("portBgStatusbar"))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                                statusBarBg2.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Glide.with(context)
                                                .load(R.drawable.background_statusbar_port)
                                                .into(statusBarBg2);
                                    }
                                });

                                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.background_statusbar_port);
                                statusBarDark = isBitmapDark(bitmap);
                                updateIconColor(statusBarDark);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                if (resource == null){

                                    Glide.with(context)
                                            .load(R.drawable.background_statusbar_port)
                                            .into(statusBarBg2);


                                }else {
                                    Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                                    statusBarDark = isBitmapDark(bitmap);
                                    updateIconColor(statusBarDark);

                                }
                                return false;
                            }
                        })
                        .into(statusBarBg2);
            }
        }

        else {
            // Clears any earlier image so the solid background color set next is what shows.
            statusBarBg2.setImageBitmap(null);


            // Masking with 0xFFFFFF keeps only the red, green and blue bytes and drops alpha
            // before formatting.
            color =  String.format("", (0xFFFFFF & colorHex));
            statusBarBg2.setBackgroundColor(Color.parseColor(color));

            // The darkness test takes the full int, and isColorDark only reads its color channels.
            statusBarDark = isColorDark(colorHex);
            updateIconColor(statusBarDark);
        }
    }

    /**
     * Re-applies the airplane layout or the carrier layout on each airplane-mode change.
     */
    public void registerAirplaneReceiver(){
        if (airplaneReceiver == null){
            airplaneReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                                        if(isAirplaneModeOn())
                                        {
                                            carrierNameText.setVisibility(View.GONE);
                                            carrierNameText2.setVisibility(View.GONE);
                                            signalMobileIcon2.setVisibility(View.GONE);

                                            signalMobileIcon.setImageResource(R.drawable.ic_stt_airplane);
                                            signalMobileIcon.setColorFilter(carrierNameText.getCurrentTextColor());
                                            signalMobileIcon.setVisibility(View.VISIBLE);


                                        }
                                        else {

                                            // Leaving airplane mode restores both labels and the
                                            // second icon and resets the first icon to one bar.
                                            // updateCarrier then collapses the second slot again
                                            // if fewer than two SIMs are active, and the real
                                            // level arrives with the next signal callback.
                                            carrierNameText.setVisibility(View.VISIBLE);
                                            carrierNameText2.setVisibility(View.VISIBLE);

                                            signalMobileIcon2.setVisibility(View.VISIBLE);
                                            signalMobileIcon.setImageResource(R.drawable.ic_stt_carrie_1);
                                            signalMobileIcon.setColorFilter(carrierNameText.getCurrentTextColor());
                                            updateCarrier();
                                        }

                }
            };
        }

        context.registerReceiver(airplaneReceiver, new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED));
    }

    /**
     * Reads the flag with a default of 0, so a missing setting counts as off instead of throwing.
     */
    public boolean isAirplaneModeOn() {
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }

    // Releases what the constructor and initStatusBar registered. context.unregisterReceiver throws
    // for a receiver that is not registered, so this must follow initStatusBar().
    public void unregisterReceivers() {
        // The local receivers go first; they were registered in the constructor, so they exist
        // even if initStatusBar never ran.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(batteryPercentReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(hourFormatReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(colorReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(carrierNameReceiver);

        context.unregisterReceiver(interruptionReceiver);
        context.unregisterReceiver(timeTickReceiver);
        context.unregisterReceiver(locationReceiver);
        context.unregisterReceiver(bluetoothReceiver);
        context.unregisterReceiver(wifiReceiver);
        context.unregisterReceiver(batteryReceiver);
        context.unregisterReceiver(airplaneReceiver);
        context.getContentResolver().unregisterContentObserver(rotationObserver);
        // Telephony listeners are detached by listening again with LISTEN_NONE.
        if (mobileSignalListener != null) telephonyManager.listen(mobileSignalListener, PhoneStateListener.LISTEN_NONE);
        telephonyManager.listen(mobileDataListener, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * Makes both layers fully transparent without clearing their images, so a later setAlpha
     * brings them back as they were; statusBarBg3 is untouched.
     */
    public void hideBackground() {
        statusBarBg1.setAlpha(0f);
        statusBarBg2.setAlpha(0f);
    }

    /**
     * INVISIBLE keeps the clock's space in the layout, so neighbouring views do not shift, and the
     * minute tick keeps updating its text.
     */
    public void hideTime()
    {
        timeText.setVisibility(View.INVISIBLE);
    }

    /**
     * Below API 23 nothing happens. INTERRUPTION_FILTER_UNKNOWN, which is 0, matches neither
     * branch, so the moon also keeps its state then.
     */
    public void updateDndIcon(){
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // priority only (2), total silence (3) and alarms only (4) all show the moon
            if (notificationManager.getCurrentInterruptionFilter() >
                    NotificationManager.INTERRUPTION_FILTER_ALL){
                moonIcon.setVisibility(View.VISIBLE);
            }else if (notificationManager.getCurrentInterruptionFilter() == NotificationManager.INTERRUPTION_FILTER_ALL){
                moonIcon.setVisibility(View.GONE);
            }
        }
    }

    //DND
    public void registerDndReceiver(){
        // ACTION_INTERRUPTION_FILTER_CHANGED exists from API 23; the action check inside the
        // receiver repeats the filter.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED);
        if (interruptionReceiver == null) interruptionReceiver =  new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if (action.equals(NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED)){
                    updateDndIcon();

                }
            }
        };

        context.registerReceiver(interruptionReceiver,intentFilter);
    }


    /**
     * Darkness is 1 minus the weighted luminance 0.299 R + 0.587 G + 0.114 B over 255, and
     * anything at 0.15 or above counts as dark. White gives 0 and is light; pure red gives 1 -
     * 76.2 / 255, about 0.70, and is dark; a gray of 230 gives about 0.10 and is light. In effect,
     * only a luminance above about 216.8 counts as light.
     */
    public boolean isColorDark(int color) {
        double darkness = 1-(0.299 *
                Color.red(color) + 0.587*Color.green(color) + 0.114*Color.blue(color))/255;

        boolean isDark;
        if (darkness < 0.15){
            Log.e("StatusBarView", "not dark: "+darkness);
            isDark = false;
        }
        else {
            Log.e("StatusBarView", "dark: "+darkness);
            isDark = true;
        }
        return isDark;
    }

    /**
     * Averages the red, green and blue channels over every pixel and applies isColorDark to the
     * average color. Sums are kept in long, so even bitmaps over about 8.4 million pixels cannot
     * overflow. The bitmap needs at least one pixel, since the averages divide by the count, and
     * the cost grows with the image size.
     */
    public boolean isBitmapDark(Bitmap bitmap){

        long sumRed = 0;
        long sumBlue = 0;
        long sumGreen = 0;
        long totalPixel = 0;

        for (int x = 0 ;x < bitmap.getHeight();x++)
        {
            for (int y = 0; y < bitmap.getWidth();y++){
                // x runs over rows and y over columns, so getPixel receives the column first and
                // then the row, as it expects. Alpha is ignored, so transparent pixels count by
                // their stored color channels.
                int pixel = bitmap.getPixel(y,x);

                sumRed +=  Color.red(pixel);
                sumGreen += Color.green(pixel);
                sumBlue += Color.blue(pixel);
                totalPixel++;
            }
        }

        //calculate average of bitmap r,g,b values

        int avgRed = (int) (sumRed/totalPixel);
        int avgGreen = (int) (sumGreen/totalPixel);
        int avgBlue = (int) (sumBlue/totalPixel);

        int averageColor = Color.rgb(avgRed,avgGreen,avgBlue);

        Log.e("StatusBarView", "isColorDark2: "+sumRed+","+sumGreen+","+sumBlue+","+ averageColor);

        isColorDark(averageColor);
        return isColorDark(averageColor);
    }

    /**
     * Uses the per-type NetworkInfo lookup and returns true only while a Wi-Fi network is actually
     * connected, not merely switched on.
     */
    public boolean isWifiConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return networkInfo.isConnected();
    }
}
