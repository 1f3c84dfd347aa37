/*
 * Runs a full-screen overlay panel that reads and toggles device settings: Wi-Fi, Bluetooth,
 * airplane mode, mobile data, rotation lock, Do Not Disturb, location, flashlight, night tint,
 * brightness and volume. It also sends play, pause, next and previous commands to a chosen music
 * app, and animates the panel open and closed. The constructor fixes the window parameters, then
 * bindViews must look up every view, and setListeners syncs the tiles, registers receivers and
 * observers, attaches handlers and builds the animations; unregisterReceivers undoes the
 * registrations. touchOwnerId lets one control own a touch at a time, and isExpanded, isAnimating,
 * isPartlyHidden and isSliding gate gestures and observers.
 */
package com.calrinia.inotifyx.notificationosx.myView;

import android.Manifest;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.media.MediaBrowserCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.orhanobut.hawk.Hawk;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calrinia.inotifyx.notificationosx.Activity.ChooseMusicActivity;
import com.calrinia.inotifyx.notificationosx.Layout.SquareLinearLayout;
import com.calrinia.inotifyx.notificationosx.R;
import com.calrinia.inotifyx.notificationosx.views.verticalseekbar.VerticalSeekBar;
import com.github.florent37.viewanimator.AnimationBuilder;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Owns no view of its own: rootView, nightShiftOverlay and containerView come from the caller, and
 * layoutParams with windowManager resize rootView's window.
 */
public class ControlCenterView implements MediaPlayer.OnCompletionListener {
    /**
     * Hidden when opening starts and shown again as soon as closing starts; nothing else in this
     * class changes it.
     */
    View containerView;
    /**
     * True only after the last open stage ends while isControlShown holds; the close chain clears
     * it. While true, a downward fling cannot reopen, the ACTION_UP shrink is skipped, and the
     * volume and brightness observers stop refreshing their cached levels.
     */
    private boolean isExpanded;
    /**
     * Set when the zero-length first open stage stops and cleared when the rows finish settling,
     * about 1.6 s later; while set, a fling cannot open the panel and ACTION_UP does not shrink
     * the window.
     */
    private boolean isAnimating;
    /**
     * Set when the close chain's last slide ends and cleared when a close or open starts; a
     * fling-up close is ignored while it is set.
     */
    private boolean isPartlyHidden;
    /**
     * True from the start of closeAnim until row 3 finishes sliding up, which blocks another
     * fling-up close meanwhile.
     */
    private boolean isSliding;
    /**
     * Set by openControlCenter and not cleared in this class; until then the open and close chains
     * skip the background fades, and the open chain does not mark the panel expanded.
     */
    private boolean isControlShown;
    boolean useBackupBackground;
    /**
     * Brightness as a percentage from 0 to 100, the unit setBrightness takes; the system value is
     * this times 2.55.
     */
    private float brightnessLevel;
    /**
     * Music stream volume in the stream's own index steps, cached so restoreSavedState can reapply
     * it.
     */
    private float volumeLevel;

    private ImageView playButton;
    private ImageView previousButton;
    private ImageView nextButton;
    private ImageView pauseButton;
    private ImageView musicSettingButton;
    private TextView songNameText;
    /**
     * Last result of isWifiConnected(); it tracks the connection, while isWifiOn tracks what the
     * Wi-Fi tile last asked for.
     */
    private boolean isWifiConnected;
    private View statusBarView;
    /**
     * Built and initialised in bindViews; its receivers are released from unregisterReceivers.
     */
    private StatusBarView statusBarController;

    /**
     * Each receiver and observer below is registered from setListeners and released in
     * unregisterReceivers.
     */
    private BroadcastReceiver musicReceiver;
    private BroadcastReceiver interruptionReceiver;
    private BroadcastReceiver musicAppReceiver;
    private BroadcastReceiver wifiReceiver;
    private BroadcastReceiver bluetoothReceiver;
    private BroadcastReceiver airModeReceiver;
    private BroadcastReceiver locationReceiver;
    private ContentObserver rotationObserver;
    private ContentObserver volumeObserver;
    private ContentObserver brightnessObserver;
    private PhoneStateListener dataStateListener;

    /**
     * Tile state flags. The click handler flips a flag and then applies it, and the is...()
     * readers, receivers and listeners overwrite them from system state.
     */
    boolean isAirplaneOn;
    boolean isBluetoothOn;
    boolean isDoNotDisturbOn;
    boolean isFlashOn;
    boolean isLocationOn;
    boolean isMobileDataOn;
    boolean isNightShiftOn;
    boolean isRotationLocked;
    boolean isWifiOn;

    boolean stateFlagThree;
    boolean stateFlagTwo;
    private AudioManager audioManager;
    AnimationBuilder brightnessFinishAnim;
    /**
     * Pixel offset that moves the enlarged brightness slider from its laid-out spot onto the small
     * one; computed once after layout and reused when the slider collapses back.
     */
    private int brightnessTranslateX;
    private int brightnessTranslateY;
    AnimationBuilder contentMoveUpAnim;
    /**
     * Display size in pixels, read once in the constructor; the window is this tall while a touch
     * is in progress.
     */
    private int screenHeight;
    private int screenWidth;
    /**
     * Same offset for the enlarged volume slider.
     */
    private int volumeTranslateX;
    private int volumeTranslateY;
    Camera camera;
    String defaultMusicPackage;
    String musicServiceName;
    View nightShiftOverlay;
    TelephonyManager telephonyManager;
    private float brightnessTargetScaleX;
    private float brightnessTargetScaleY;
    AnimationBuilder brightnessRevertAnim;
    AnimationBuilder brightnessGrowAnim;
    // Id of the view that currently owns the touch; 0 when no control is being touched.
    int touchOwnerId;
    boolean stateFlagOne;
    /**
     * closeAnim is the builder; closeAnimator holds the animator from its first start, which later
     * closes cancel and restart instead of building a new one.
     */
    AnimationBuilder closeAnim;
    ViewAnimator closeAnimator;
    /**
     * Started once when it is built in createAnimations and again on every openControlCenter.
     */
    ViewAnimator openAnim;
    AnimationBuilder rowsHideAnim;
    /**
     * Created and connected only when both a music package and a service name are stored;
     * otherwise null, which unregisterReceivers checks before disconnecting.
     */
    private MediaBrowserCompat musicBrowser;
    View rootView;

    /**
     * Multiplies by the display density, so at density 3.0, 24 dp gives 72.0 px. The result is a
     * float, and callers truncate it where an int is needed.
     */
    public static float dpToPx(float dp, Context context) {
        return context.getResources().getDisplayMetrics().density * dp;
    }

    /**
     * Public entry point that closes the panel the same way a swipe or a tile action does.
     */
    public void hideControlCenter() {
        closeControlCenter();
    }

    /**
     * Only onFling acts on the gesture; the other callbacks just log and return false.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        GestureListener() {
        }

        public boolean onDown(MotionEvent e) {
            Log.e("ControlCenterView", "onDown: " + e.getAction());
            return false;
        }

        public void onShowPress(MotionEvent e) {
            Log.e("ControlCenterView", "onShowPress: " + e.getAction());
        }

        public boolean onSingleTapUp(MotionEvent e) {
            Log.e("ControlCenterView", "onSingleTapUp: " + e.getAction());
            return false;
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Log.e("ControlCenterView", "onScroll: " + e1.getY() + ", " + e2.getY());
            return false;
        }

        public void onLongPress(MotionEvent e) {
            Log.e("ControlCenterView", "onLongPress: " + e.getAction());
        }

        /**
         * A swipe counts when the finger travels more than 50 px vertically at over 200 px/s. For
         * example, down at y 600 and up at y 480 at -900 px/s is an upward swipe of 120 px and
         * closes the panel unless it is partly hidden or sliding; the mirror case opens it when it
         * is neither expanded nor animating.
         */
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Log.e("ControlCenterView", "onFling: " + (e1.getY() - e2.getY()) + ", " + Math.abs(velocityY));
            // The window goes to full height in portrait before the decision, so an opening panel
            // has room to draw; the close chain later shrinks it back to the strip.
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            windowManager.updateViewLayout(rootView, layoutParams);
            // Any exception thrown by the check or by the open and close calls is swallowed, so
            // the fling is simply dropped.
            try {
                // Swipes are ignored while either enlarged slider is scaled away from 1, whether
                // growing under a press or enlarged, so dragging a slider does not close the
                // panel.
                if (brightnessLayout2.getScaleX() == 1.0f && volumeLayout2.getScaleX() == 1.0f) {
                    if (e1.getY() - e2.getY() > 50.0f && Math.abs(velocityY) > 200.0f) {
                        if (!isPartlyHidden && !isSliding) {
                            closeControlCenter();
                        }
                    } else if (e2.getY() - e1.getY() > 50.0f && Math.abs(velocityY) > 200.0f && !isExpanded && !isAnimating) {
                        openControlCenter();
                    }
                }
            } catch (Exception e) {
            }
            return false;
        }
    }

    /**
     * Only gathers system services and stored settings; no view is touched until bindViews, and
     * the window parameters are sized to the full screen here.
     */
    public ControlCenterView(View rootView, View nightShiftOverlay, View containerView, Context context) {
        // The callback must exist before the music browser is built below, since the browser
        // receives it.
        this.musicConnectionCallback = new MediaBrowserCompat.ConnectionCallback() {
            public void onConnected() {
                super.onConnected();
                Log.e("MediaBrowserCompat", "onConnected");
            }

            public void onConnectionSuspended() {
                super.onConnectionSuspended();
                Log.e("MediaBrowserCompat", "onConnectionSuspended");
            }

            public void onConnectionFailed() {
                super.onConnectionFailed();
                Log.e("MediaBrowserCompat", "onConnectionFailed");
            }
        };
        this.rootView = rootView;
        this.nightShiftOverlay = nightShiftOverlay;
        this.context = context;
        this.containerView = containerView;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        isAirplaneOn = false;
        isMobileDataOn = false;
        isBluetoothOn = false;
        isWifiOn = false;
        isRotationLocked = false;
        isDoNotDisturbOn = false;
        isNightShiftOn = false;
        isLocationOn = false;
        isFlashOn = false;
        stateFlagOne = false;
        stateFlagTwo = false;
        stateFlagThree = false;
        isControlShown = false;
        if (this.camera != null) {
            this.camera.release();
            this.camera = null;
            this.camera = Camera.open();
        }
        // Both values come from Hawk; the browser is built and connected only when neither is null
        // or empty.
        this.defaultMusicPackage = Hawk.get("DefaultMusicApp", null);
        this.musicServiceName = Hawk.get("ServiceName", null);
        if (!TextUtils.isEmpty(this.defaultMusicPackage) && !TextUtils.isEmpty(this.musicServiceName)) {
            this.musicBrowser = new MediaBrowserCompat(context, new ComponentName(this.defaultMusicPackage, this.musicServiceName), this.musicConnectionCallback, null);
            this.musicBrowser.connect();
        }
        this.player = new MediaPlayer();
        this.player.setOnCompletionListener(this);
        this.useBackupBackground = Hawk.get("useBackupBG", false);
        // readScreenMetrics must run first, because createWindowLayoutParams sizes the window from
        // screenWidth and screenHeight.
        readScreenMetrics();
        createWindowLayoutParams();
    }

    /**
     * Looks up every view used later; setListeners and createAnimations dereference these fields,
     * so this must run before them.
     */
    public void bindViews() {
        this.contentLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_content);
        this.row1Layout = (RelativeLayout) this.rootView.findViewById(R.id.row_1);
        this.row2Layout = (RelativeLayout) this.rootView.findViewById(R.id.row_2);
        this.row3Layout = (RelativeLayout) this.rootView.findViewById(R.id.row_3);
        this.rowChild2Layout = (RelativeLayout) this.rootView.findViewById(R.id.row_child_2);
        this.connectionAreaLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_connection_area);
        this.musicPlayerLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_music_player_1);
        this.rotationLockLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_lock_rotation);
        this.doNotDisturbLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_disturb);
        this.nightShiftLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_night_shift);
        this.locationLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_location);
        this.flashLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_flash_1);
        this.alarmLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_alarm);
        this.calculatorLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_caculator);
        this.cameraLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_camera);
        this.brightnessLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_bright_ness);
        this.brightnessLayout2 = (RelativeLayout) this.rootView.findViewById(R.id.rl_bright_ness_2);
        this.volumeLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_volume);
        this.volumeLayout2 = (RelativeLayout) this.rootView.findViewById(R.id.rl_volume_2);
        this.statusBarLayout = (RelativeLayout) this.rootView.findViewById(R.id.rl_status_bar);
        this.ivBackground = (ImageView) this.rootView.findViewById(R.id.iv_background);
        this.ivBackground3 = (ImageView) this.rootView.findViewById(R.id.iv_background_3);
        this.airModeLayout = (SquareLinearLayout) this.rootView.findViewById(R.id.air_mode_1);
        this.dataConnectionLayout = (SquareLinearLayout) this.rootView.findViewById(R.id.data_connection_1);
        this.wifiButton = (SquareLinearLayout) this.rootView.findViewById(R.id.wifi_connection_1);
        this.bluetoothButton = (SquareLinearLayout) this.rootView.findViewById(R.id.bluetooth_connection_1);
        this.playButton = (ImageView) this.rootView.findViewById(R.id.iv_play_1);
        this.previousButton = (ImageView) this.rootView.findViewById(R.id.iv_prev_1);
        this.nextButton = (ImageView) this.rootView.findViewById(R.id.iv_next_1);
        this.pauseButton = (ImageView) this.rootView.findViewById(R.id.iv_pause_1);
        this.musicSettingButton = (ImageView) this.rootView.findViewById(R.id.iv_music_setting_1);
        this.songNameText = (TextView) this.rootView.findViewById(R.id.tv_name_song);
        // The song title starts from the last stored name, or "No music" when none was saved.
        this.songNameText.setText(Hawk.get("nameSong", "No music"));
        this.ivBrightness1 = (ImageView) this.rootView.findViewById(R.id.iv_bright_ness_1);
        this.ivBrightness2 = (ImageView) this.rootView.findViewById(R.id.iv_bright_ness_2);
        this.ivBrightness3 = (ImageView) this.rootView.findViewById(R.id.iv_bright_ness_3);
        this.brightnessSeekBar = (VerticalSeekBar) this.rootView.findViewById(R.id.seekbar_bright_ness);
        this.brightnessProgress2 = (ProgressBar) this.rootView.findViewById(R.id.progress_bar_bright_ness_2);
        this.brightnessProgress = (ProgressBar) this.rootView.findViewById(R.id.progress_bar_bright_ness);
        this.ivVolume1 = (ImageView) this.rootView.findViewById(R.id.iv_volume_1);
        this.ivVolume2 = (ImageView) this.rootView.findViewById(R.id.iv_volume_2);
        this.ivVolume3 = (ImageView) this.rootView.findViewById(R.id.iv_volume_3);
        this.volumeSeekBar = (VerticalSeekBar) this.rootView.findViewById(R.id.seekbar_volume);
        this.volumeProgress = (ProgressBar) this.rootView.findViewById(R.id.progress_bar_volume);
        this.volumeProgress2 = (ProgressBar) this.rootView.findViewById(R.id.progress_bar_volume_2);
        this.statusBarView = this.rootView.findViewById(R.id.view_status_bar);
        // The status bar part gets its own view and is initialised here; unregisterReceivers later
        // releases it.
        this.statusBarController = new StatusBarView(this.context, this.statusBarView, false, false);
        this.statusBarController.initViews();
        this.statusBarController.initStatusBar();
    }

    /**
     * Must run after bindViews. It loads the background, adds one-shot layout listeners that need
     * measured positions, syncs every tile from the system or storage, registers receivers and
     * observers, wires clicks and touches, and builds the animations.
     */
    public void setListeners() {
        setBackgroundBlur();
        this.ivBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Runs on the first layout only: shrinks the window to the 24 dp strip and, if the stored
        // stateControlCenter says the panel was left expanded, closes it 500 ms later.
        this.contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                ControlCenterView.this.updateWindowHeight(false);
                if (Hawk.get("stateControlCenter", false)) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            ControlCenterView.this.closeControlCenter();
                        }
                    }, 500);
                }
                ControlCenterView.this.contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        // Only logs positions; on API 16 and later it removes itself after the first pass.
        this.brightnessLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                Log.e("ControlCenterView", "rlBrightNess: " + ControlCenterView.this.computeTop(ControlCenterView.this.brightnessLayout) + ", " + ControlCenterView.this.computeLeft(ControlCenterView.this.brightnessLayout));
                Log.e("ControlCenterView", "rlBrightNess2: " + ControlCenterView.this.computeTop(ControlCenterView.this.brightnessLayout2) + ", " + ControlCenterView.this.computeLeft(ControlCenterView.this.brightnessLayout2));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ControlCenterView.this.brightnessLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        this.brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            // Fires for drags and for programmatic changes alike, so every progress change writes
            // the system brightness. setBrightness sets this bar to the value it already holds,
            // which ProgressBar does not report again, so the call does not repeat.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                ControlCenterView.this.setBrightness(progress);
            }
        });
        // After layout, applies the system brightness as a whole percentage so the seek bar and
        // both progress bars start in step; a system value of 128 gives 50.19, applied as 50, and
        // setBrightness(50) then writes 127 to the system.
        this.brightnessSeekBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                int brightness = (int) ControlCenterView.this.getBrightnessLevel();
                ControlCenterView.this.setBrightness(brightness);
                ControlCenterView.this.brightnessLevel = brightness;
                ControlCenterView.this.brightnessSeekBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        this.volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.e("ControlCenterView", "onStartTrackingTouch: " + seekBar.getProgress());
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.e("ControlCenterView", "onStopTrackingTouch: " + seekBar.getProgress());
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.e("ControlCenterView", "onProgressChanged: " + progress);
                ControlCenterView.this.setVolume(progress);
            }
        });
        // Same one-shot sync for volume, using the current music stream index.
        this.volumeSeekBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                ControlCenterView.this.setVolume((int) ControlCenterView.this.getVolumeLevel());
                ControlCenterView.this.volumeSeekBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        // Hides the enlarged brightness slider and moves it, with a zero-length animation, onto
        // the small one. The offset is small position minus enlarged position in root coordinates,
        // so small left 40 and enlarged left 300 give translateX -260.
        this.brightnessLayout2.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                ControlCenterView.this.brightnessLayout2.setAlpha(0.0f);
                Log.e("ControlCenterView", "rlBrightNess2: " + ControlCenterView.this.computeTop(ControlCenterView.this.brightnessLayout2) + ", " + ControlCenterView.this.computeLeft(ControlCenterView.this.brightnessLayout2));
                ControlCenterView.this.brightnessTranslateX = ControlCenterView.this.computeLeft(ControlCenterView.this.brightnessLayout) - ControlCenterView.this.computeLeft(ControlCenterView.this.brightnessLayout2);
                ControlCenterView.this.brightnessTranslateY = ControlCenterView.this.computeTop(ControlCenterView.this.brightnessLayout) - ControlCenterView.this.computeTop(ControlCenterView.this.brightnessLayout2);
                Log.e("ControlCenterView", "translate: " + ControlCenterView.this.brightnessTranslateX + ", " + ControlCenterView.this.brightnessTranslateY);
                ViewAnimator.animate(ControlCenterView.this.brightnessLayout2).translationY(ControlCenterView.this.brightnessTranslateY).translationX(ControlCenterView.this.brightnessTranslateX).duration(0L).start();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ControlCenterView.this.brightnessLayout2.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        // Same placement for the enlarged volume slider, stored in volumeTranslateX and
        // volumeTranslateY for the collapse animation.
        this.volumeLayout2.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                ControlCenterView.this.volumeLayout2.setAlpha(0.0f);
                Log.e("ControlCenterView", "rlBrightNess2: " + ControlCenterView.this.computeTop(ControlCenterView.this.volumeLayout2) + ", " + ControlCenterView.this.computeLeft(ControlCenterView.this.volumeLayout2));
                ControlCenterView.this.volumeTranslateX = ControlCenterView.this.computeLeft(ControlCenterView.this.volumeLayout) - ControlCenterView.this.computeLeft(ControlCenterView.this.volumeLayout2);
                ControlCenterView.this.volumeTranslateY = ControlCenterView.this.computeTop(ControlCenterView.this.volumeLayout) - ControlCenterView.this.computeTop(ControlCenterView.this.volumeLayout2);
                ViewAnimator.animate(ControlCenterView.this.volumeLayout2).translationY(ControlCenterView.this.volumeTranslateY).translationX(ControlCenterView.this.volumeTranslateX).duration(0L).start();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ControlCenterView.this.volumeLayout2.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        // Long press opens the system Wi-Fi page, frees touch ownership and both seek bars so the
        // next touch starts unowned, then closes the panel. Returning true keeps the click from
        // also toggling Wi-Fi.
        this.wifiButton.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                ControlCenterView.this.context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                ControlCenterView.this.touchOwnerId = 0;
                ControlCenterView.this.volumeSeekBar.setEnabled(true);
                ControlCenterView.this.brightnessSeekBar.setEnabled(true);
                ControlCenterView.this.closeControlCenter();
                return true;
            }
        });
        // Same for Bluetooth, opening the Bluetooth settings page.
        this.bluetoothButton.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                ControlCenterView.this.context.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                ControlCenterView.this.touchOwnerId = 0;
                ControlCenterView.this.volumeSeekBar.setEnabled(true);
                ControlCenterView.this.brightnessSeekBar.setEnabled(true);
                ControlCenterView.this.closeControlCenter();
                return true;
            }
        });
        // Opens sound settings; if no activity handles it, a toast is shown instead.
        this.doNotDisturbLayout.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                try {
                    ControlCenterView.this.context.startActivity(new Intent(Settings.ACTION_SOUND_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(ControlCenterView.this.context, "Sound Setting not found", Toast.LENGTH_LONG).show();
                }
                // Ownership is reset whether or not the settings page could be opened, as the
                // panel closes either way.
                ControlCenterView.this.touchOwnerId = 0;
                ControlCenterView.this.volumeSeekBar.setEnabled(true);
                ControlCenterView.this.brightnessSeekBar.setEnabled(true);
                ControlCenterView.this.closeControlCenter();
                return true;
            }
        });
        // One listener serves every tile, keyed by view id. Toggles flip their flag before
        // applying it, so each setter receives the new desired state; Wi-Fi, Bluetooth, rotation
        // and Do Not Disturb also mark the tile selected right away, ahead of any system
        // confirmation.
        View.OnClickListener clickListener = new View.OnClickListener() {
            public void onClick(View view) {
                switch (view.getId()) {
                    // Airplane mode marks its tile inside setAirplaneMode only when it writes the
                    // setting directly; otherwise the airplane receiver updates it.
                    case R.id.air_mode_1:
                        ControlCenterView.this.isAirplaneOn = !ControlCenterView.this.isAirplaneOn;
                        ControlCenterView.this.setAirplaneMode(ControlCenterView.this.isAirplaneOn);
                        return;
                    // Mobile data gets its tile state from the phone state listener or from
                    // setMobileData's read-back.
                    case R.id.data_connection_1:
                        ControlCenterView.this.isMobileDataOn = !ControlCenterView.this.isMobileDataOn;
                        ControlCenterView.this.setMobileData(ControlCenterView.this.isMobileDataOn);
                        return;
                    case R.id.wifi_connection_1:
                        ControlCenterView.this.isWifiOn = !ControlCenterView.this.isWifiOn;
                        ControlCenterView.this.wifiButton.setSelected(ControlCenterView.this.isWifiOn);
                        ControlCenterView.this.setWifiEnabled(ControlCenterView.this.isWifiOn);
                        return;
                    case R.id.bluetooth_connection_1:
                        ControlCenterView.this.isBluetoothOn = !ControlCenterView.this.isBluetoothOn;
                        ControlCenterView.this.bluetoothButton.setSelected(ControlCenterView.this.isBluetoothOn);
                        ControlCenterView.this.setBluetoothEnabled(ControlCenterView.this.isBluetoothOn);
                        return;
                    case R.id.rl_lock_rotation:
                        ControlCenterView.this.isRotationLocked = !ControlCenterView.this.isRotationLocked;
                        ControlCenterView.this.rotationLockLayout.setSelected(ControlCenterView.this.isRotationLocked);
                        ControlCenterView.this.setRotationLock(ControlCenterView.this.isRotationLocked);
                        return;
                    case R.id.rl_disturb:
                        ControlCenterView.this.isDoNotDisturbOn = !ControlCenterView.this.isDoNotDisturbOn;
                        ControlCenterView.this.doNotDisturbLayout.setSelected(ControlCenterView.this.isDoNotDisturbOn);
                        ControlCenterView.this.setDoNotDisturb(ControlCenterView.this.isDoNotDisturbOn);
                        return;
                    // Location is not switched here: openLocationSettings opens the system page
                    // and closes the panel.
                    case R.id.rl_location:
                        ControlCenterView.this.isLocationOn = !ControlCenterView.this.isLocationOn;
                        ControlCenterView.this.openLocationSettings(ControlCenterView.this.isLocationOn);
                        return;
                    case R.id.rl_alarm:
                        ControlCenterView.this.openAlarm();
                        return;
                    case R.id.rl_night_shift:
                        ControlCenterView.this.isNightShiftOn = !ControlCenterView.this.isNightShiftOn;
                        ControlCenterView.this.setNightShift(ControlCenterView.this.isNightShiftOn);
                        return;
                    case R.id.iv_slide_down:
                        ControlCenterView.this.closeControlCenter();
                        return;
                    case R.id.night_shift:
                        ControlCenterView.this.isNightShiftOn = !ControlCenterView.this.isNightShiftOn;
                        ControlCenterView.this.setNightShift(ControlCenterView.this.isNightShiftOn);
                        return;
                    case R.id.tv_night_shift:
                        ControlCenterView.this.isNightShiftOn = !ControlCenterView.this.isNightShiftOn;
                        ControlCenterView.this.setNightShift(ControlCenterView.this.isNightShiftOn);
                        return;
                    case R.id.iv_night_shift:
                        ControlCenterView.this.isNightShiftOn = !ControlCenterView.this.isNightShiftOn;
                        ControlCenterView.this.setNightShift(ControlCenterView.this.isNightShiftOn);
                        return;
                    case R.id.rl_flash_1:
                        ControlCenterView.this.isFlashOn = !ControlCenterView.this.isFlashOn;
                        ControlCenterView.this.setFlashlight(ControlCenterView.this.isFlashOn);
                        return;
                    case R.id.rl_caculator:
                        ControlCenterView.this.openCalculator();
                        return;
                    case R.id.rl_camera:
                        ControlCenterView.this.openCamera();
                        return;
                    // Play depends on ensureMusicServiceRunning. When it returns false, either no
                    // app is chosen (it has already opened the chooser, and defaultMusicPackage is
                    // null so the delayed send does nothing) or the service was not found running
                    // and has just been started; the play command then goes out 1500 ms later.
                    // When it returns true, the command is sent at once.
                    case R.id.iv_play_1:
                        if (!ControlCenterView.this.ensureMusicServiceRunning()) {
                            // Give the just started music service time to come up before sending play.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    if (ControlCenterView.this.defaultMusicPackage != null) {
                                        Log.e("postDelayed", "postDelayed");
                                        Intent sendIntent = new Intent("com.android.music.musicservicecommand");
                                        sendIntent.putExtra("command", "play");
                                        sendIntent.setPackage(ControlCenterView.this.defaultMusicPackage);
                                        ControlCenterView.this.context.sendBroadcast(sendIntent);
                                    }
                                }
                            }, 1500);
                            return;
                        } else if (ControlCenterView.this.defaultMusicPackage != null) {
                            Intent i = new Intent("com.android.music.musicservicecommand");
                            i.putExtra("command", "play");
                            i.setPackage(ControlCenterView.this.defaultMusicPackage);
                            ControlCenterView.this.context.sendBroadcast(i);
                            Log.e("running", "running");
                            return;
                        } else {
                            return;
                        }
                    // Previous, next and pause send the same command broadcast without the service
                    // check, addressed with setPackage to the stored package.
                    case R.id.iv_prev_1:
                        Intent sendIntent = new Intent("com.android.music.musicservicecommand");
                        sendIntent.putExtra("command", "previous");
                        sendIntent.setPackage(ControlCenterView.this.defaultMusicPackage);
                        ControlCenterView.this.context.sendBroadcast(sendIntent);
                        return;
                    case R.id.iv_next_1:
                        sendIntent = new Intent("com.android.music.musicservicecommand");
                        sendIntent.putExtra("command", "next");
                        sendIntent.setPackage(ControlCenterView.this.defaultMusicPackage);
                        ControlCenterView.this.context.sendBroadcast(sendIntent);
                        return;
                    case R.id.iv_pause_1:
                        sendIntent = new Intent("com.android.music.musicservicecommand");
                        sendIntent.putExtra("command", "pause");
                        sendIntent.setPackage(ControlCenterView.this.defaultMusicPackage);
                        ControlCenterView.this.context.sendBroadcast(sendIntent);
                        return;
                    // Re-reads the stored package rather than using defaultMusicPackage. With none
                    // stored it opens the chooser; otherwise it refreshes the button icon and
                    // launches the app, falling back to the chooser when the package has no launch
                    // intent, as for an uninstalled app. The panel closes in every case.
                    case R.id.iv_music_setting_1:
                        String pName = Hawk.get("DefaultMusicApp", null);
                        if (pName == null || pName.isEmpty()) {
                            Intent choose = new Intent(ControlCenterView.this.context, ChooseMusicActivity.class);
                            choose.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ControlCenterView.this.context.startActivity(choose);
                        } else {
                            PackageManager pm = ControlCenterView.this.context.getPackageManager();
                            ControlCenterView.this.setAppIcon(pName);
                            Intent appIntent = pm.getLaunchIntentForPackage(pName);
                            if (appIntent != null) {
                                ControlCenterView.this.context.startActivity(appIntent);
                            } else {
                                Intent chooseMusicApp = new Intent(ControlCenterView.this.context, ChooseMusicActivity.class);
                                chooseMusicApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                ControlCenterView.this.context.startActivity(chooseMusicApp);
                            }
                        }
                        ControlCenterView.this.closeControlCenter();
                        return;
                    default:
                        return;
                }
            }
        };
        // The initial sync runs before any receiver is registered or click listener attached, so
        // the tiles start from the current system state.
        this.wifiButton.setSelected(isWifiConnected());
        this.bluetoothButton.setSelected(isBluetoothOn());
        this.airModeLayout.setSelected(isAirplaneOn());
        this.dataConnectionLayout.setSelected(isMobileDataOn());
        // Reading the lock and passing it back rewrites accelerometer_rotation with its current
        // value and sets the tile background to match.
        setRotationLock(isRotationLocked());
        checkLocationState();
        updateDndState();
        readAirplaneState();
        // Night Shift and the flashlight are restored from their saved preferences, not read from
        // the system. Their flags follow, so the first tap switches a restored state off.
        this.isNightShiftOn = Hawk.get("onOffNightShift", false);
        this.isFlashOn = Hawk.get("onOffFlashLight", false);
        setNightShift(this.isNightShiftOn);
        setFlashlight(this.isFlashOn);
        // Registered after the initial sync; each later broadcast or settings change re-reads the
        // system and updates its tile or cache.
        registerWifiReceiver();
        registerBluetoothReceiver();
        registerAirplaneReceiver();
        registerPhoneStateListener();
        registerRotationObserver();
        registerLocationReceiver();
        registerVolumeObserver();
        registerBrightnessObserver();
        registerLocalMusicReceiver();
        registerMusicReceiver();
        registerDndReceiver();
        // Seeds the second volume bar and the first brightness bar; the remaining bars are filled
        // by the layout listeners above through setVolume and setBrightness.
        this.volumeProgress2.setProgress((int) getVolumeLevel());
        this.brightnessProgress.setProgress((int) getBrightnessLevel());
        this.airModeLayout.setOnClickListener(clickListener);
        this.dataConnectionLayout.setOnClickListener(clickListener);
        this.wifiButton.setOnClickListener(clickListener);
        this.bluetoothButton.setOnClickListener(clickListener);
        this.rotationLockLayout.setOnClickListener(clickListener);
        this.doNotDisturbLayout.setOnClickListener(clickListener);
        this.nightShiftLayout.setOnClickListener(clickListener);
        this.locationLayout.setOnClickListener(clickListener);
        this.flashLayout.setOnClickListener(clickListener);
        this.alarmLayout.setOnClickListener(clickListener);
        this.calculatorLayout.setOnClickListener(clickListener);
        this.cameraLayout.setOnClickListener(clickListener);
        this.playButton.setOnClickListener(clickListener);
        this.pauseButton.setOnClickListener(clickListener);
        this.previousButton.setOnClickListener(clickListener);
        this.nextButton.setOnClickListener(clickListener);
        this.musicSettingButton.setOnClickListener(clickListener);
        // Each slider gets the icons shown before and after enlarging, its small in-panel layout,
        // and its enlarged overlay layout.
        bindSeekBarTouch(this.brightnessSeekBar, this.ivBrightness2, this.ivBrightness3, this.brightnessLayout, this.brightnessLayout2);
        bindSeekBarTouch(this.volumeSeekBar, this.ivVolume2, this.ivVolume3, this.volumeLayout, this.volumeLayout2);
        // Shortcut tiles each scale themselves when pressed.
        bindRowTouch(this.doNotDisturbLayout);
        bindRowTouch(this.locationLayout);
        bindRowTouch(this.rotationLockLayout);
        bindRowTouch(this.nightShiftLayout);
        bindRowTouch(this.flashLayout);
        bindRowTouch(this.alarmLayout);
        bindRowTouch(this.calculatorLayout);
        bindRowTouch(this.cameraLayout);
        // The four connection switches share one press animation on the whole connection area, and
        // the music buttons below share one on the music card.
        bindSwitchTouch(this.wifiButton);
        bindSwitchTouch(this.dataConnectionLayout);
        bindSwitchTouch(this.bluetoothButton);
        bindSwitchTouch(this.airModeLayout);
        bindButtonTouch(this.playButton);
        bindButtonTouch(this.nextButton);
        bindButtonTouch(this.previousButton);
        bindButtonTouch(this.pauseButton);
        bindButtonTouch(this.musicSettingButton);
        // Must come after bindViews, since every builder captures views. Building openAnim also
        // starts it, so the open chain runs once here; isControlShown is still false, so it ends
        // without fading the backgrounds or marking the panel expanded.
        createAnimations();
        // Touching the background collapses an enlarged brightness or volume slider.
        this.ivBackground.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                ControlCenterView.this.touchOwnerId = 0;
                // Touching the background while a slider is at scale 2 collapses it. The panel and
                // the other enlarged slider become visible again before the collapse runs, and
                // the other seek bar is re-enabled at the end.
                if (ControlCenterView.this.brightnessLayout2.getScaleX() == 2.0f) {
                    ControlCenterView.this.contentLayout.setVisibility(View.VISIBLE);
                    ControlCenterView.this.volumeLayout2.setVisibility(View.VISIBLE);
                    // The slider returns to its stored offsets, undoing the zero translation it
                    // had while enlarged, and its before-icon fades back in as the after-icon
                    // fades out.
                    ViewAnimator.animate(ControlCenterView.this.brightnessLayout2).scaleX(ControlCenterView.this.brightnessLayout2.getScaleX(), 1.0f).scaleY(ControlCenterView.this.brightnessLayout2.getScaleY(), 1.0f).translationX(ControlCenterView.this.brightnessTranslateX).translationY(ControlCenterView.this.brightnessTranslateY).duration(200L).andAnimate(ControlCenterView.this.ivBrightness2).fadeIn().duration(200L).andAnimate(ControlCenterView.this.ivBrightness3).fadeOut().duration(200L).onStart(new AnimationListener.Start() {
                        public void onStart() {
                            ViewAnimator.animate(ControlCenterView.this.contentLayout).fadeIn().duration(300L).onStop(new AnimationListener.Stop() {
                                public void onStop() {
                                    ControlCenterView.this.brightnessLayout2.setAlpha(0.0f);
                                    ControlCenterView.this.brightnessLayout.setAlpha(1.0f);
                                    ControlCenterView.this.volumeSeekBar.setEnabled(true);
                                }
                            }).start();
                        }
                    }).start();
                } else if (ControlCenterView.this.volumeLayout2.getScaleX() == 2.0f) {
                    ControlCenterView.this.contentLayout.setVisibility(View.VISIBLE);
                    ControlCenterView.this.brightnessLayout2.setVisibility(View.VISIBLE);
                    ViewAnimator.animate(ControlCenterView.this.volumeLayout2).scaleX(ControlCenterView.this.volumeLayout2.getScaleX(), 1.0f).scaleY(ControlCenterView.this.volumeLayout2.getScaleY(), 1.0f).translationX(ControlCenterView.this.volumeTranslateX).translationY(ControlCenterView.this.volumeTranslateY).duration(200L).andAnimate(ControlCenterView.this.ivVolume2).fadeIn().duration(200L).andAnimate(ControlCenterView.this.ivVolume3).fadeOut().duration(200L).onStart(new AnimationListener.Start() {
                        public void onStart() {
                            ViewAnimator.animate(ControlCenterView.this.contentLayout).fadeIn().duration(300L).onStop(new AnimationListener.Stop() {
                                public void onStop() {
                                    ControlCenterView.this.volumeLayout2.setAlpha(0.0f);
                                    ControlCenterView.this.volumeLayout.setAlpha(1.0f);
                                    ControlCenterView.this.brightnessSeekBar.setEnabled(true);
                                }
                            }).start();
                        }
                    }).start();
                }
                return false;
            }
        });
        // Every touch on the root view resizes the window and then goes to the detector, so
        // onFling sees the whole gesture. Any non-UP event makes the window full height; UP
        // shrinks it to the strip unless the panel is expanded or animating.
        GestureDetector gestureDetector = new GestureDetector(context, new GestureListener());
        this.rootView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                Log.e("ControlCenterView", "onTouch: ACTION_UP");
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!ControlCenterView.this.isAnimating && !ControlCenterView.this.isExpanded) {
                        Log.e("ControlCenterView", "onTouch: ACTION_UP");
                        ControlCenterView.this.updateWindowHeight(false);
                    }
                } else {
                    Log.e("ControlCenterView", "onTouch: " + event.getAction());
                    Log.e("ControlCenterView", "onTouch: " + ControlCenterView.this.isExpanded + ", " + ControlCenterView.this.isAnimating);
                    ControlCenterView.this.updateWindowHeight(true);
                }
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    // Full screen while touched, otherwise shrink the overlay to a 24dp strip.
    private void updateWindowHeight(boolean enabled) {
        // Both branches skip the update when the height already matches, and call updateViewLayout
        // only once the root view is attached to a window, which a non-null window token shows.
        if (enabled) {
            if (this.layoutParams.height != this.screenHeight) {
                this.layoutParams.height = this.screenHeight;
                // Portrait is requested while the window is full height and released in the strip
                // state.
                this.layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                if (this.rootView.getWindowToken() != null) {
                    this.windowManager.updateViewLayout(this.rootView, this.layoutParams);
                }
            }
        } else if (this.layoutParams.height != dpToPx(24.0f, this.context)) {
            this.layoutParams.height = (int) dpToPx(24.0f, this.context);
            this.layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            if (this.rootView.getWindowToken() != null) {
                this.windowManager.updateViewLayout(this.rootView, this.layoutParams);
            }
        }
    }

    /**
     * Builds and starts the open chain, and builds the close chain, fade helpers and brightness
     * slider scale builders. A builder can be started repeatedly, and each later start reuses the
     * views and values captured here.
     */
    private void createAnimations() {
        // Open stage one, zero length: row 1 and the status bar at 0, and row 3, row 2, the row-2
        // child and the content offset down by 20, 10, 7 and 0 dp. Its onStart makes both enlarged
        // sliders visible again and snaps every tile to 0.9 scale.
        this.openAnim = ViewAnimator.animate(this.row1Layout, this.statusBarLayout).translationY(0.0f).duration(0L).andAnimate(this.row3Layout).dp().translationY(20.0f).duration(0L).andAnimate(this.row2Layout).dp().translationY(10.0f).andAnimate(this.rowChild2Layout).dp().translationY(7.0f).duration(0L).andAnimate(this.contentLayout).dp().translationY(0.0f).onStart(new AnimationListener.Start() {
            public void onStart() {
                ControlCenterView.this.volumeLayout2.setVisibility(View.VISIBLE);
                ControlCenterView.this.brightnessLayout2.setVisibility(View.VISIBLE);
                ControlCenterView.this.animatePress(ControlCenterView.this.connectionAreaLayout);
                ControlCenterView.this.animatePress(ControlCenterView.this.musicPlayerLayout);
                ControlCenterView.this.animatePress(ControlCenterView.this.rotationLockLayout);
                ControlCenterView.this.animatePress(ControlCenterView.this.doNotDisturbLayout);
                ControlCenterView.this.animatePress(ControlCenterView.this.nightShiftLayout);
                ControlCenterView.this.animatePress(ControlCenterView.this.locationLayout);
                ControlCenterView.this.animatePress(ControlCenterView.this.flashLayout);
                ControlCenterView.this.animatePress(ControlCenterView.this.alarmLayout);
                ControlCenterView.this.animatePress(ControlCenterView.this.calculatorLayout);
                ControlCenterView.this.animatePress(ControlCenterView.this.cameraLayout);
                ControlCenterView.this.animatePress(ControlCenterView.this.brightnessLayout);
                ControlCenterView.this.animatePress(ControlCenterView.this.volumeLayout);
            }
        }).onStop(new AnimationListener.Stop() {
            // Stage two: the content drops 20 dp in 200 ms while the tiles spring back from 0.9
            // and the rows fade in, then contentMoveUpAnim lifts it back; isAnimating stays set
            // until the rows settle.
            public void onStop() {
                ControlCenterView.this.isAnimating = true;
                ControlCenterView.this.isExpanded = false;
                ControlCenterView.this.isPartlyHidden = false;
                Log.e("ControlCenterView", "onStop: moveDown");
                ViewAnimator.animate(ControlCenterView.this.contentLayout).dp().translationY(20.0f).duration(200L).onStop(new AnimationListener.Stop() {
                    // Keeping the started animator lets stopAnimations cancel it if the panel is
                    // closed mid-open.
                    public void onStop() {
                        ControlCenterView.this.contentMoveUpAnimator = ControlCenterView.this.contentMoveUpAnim.start();
                    }
                }).onStart(new AnimationListener.Start() {
                    public void onStart() {
                        ControlCenterView.this.statusBarFadeInAnim.start();
                        if (ControlCenterView.this.isControlShown) {
                            ViewAnimator.animate(ControlCenterView.this.ivBackground, ControlCenterView.this.ivBackground3).fadeIn().duration(300L).start();
                        }
                        ControlCenterView.this.animateRelease(ControlCenterView.this.connectionAreaLayout);
                        ControlCenterView.this.animateRelease(ControlCenterView.this.musicPlayerLayout);
                        ControlCenterView.this.animateRelease(ControlCenterView.this.rotationLockLayout);
                        ControlCenterView.this.animateRelease(ControlCenterView.this.doNotDisturbLayout);
                        ControlCenterView.this.animateRelease(ControlCenterView.this.nightShiftLayout);
                        ControlCenterView.this.animateRelease(ControlCenterView.this.locationLayout);
                        ControlCenterView.this.animateRelease(ControlCenterView.this.flashLayout);
                        ControlCenterView.this.animateRelease(ControlCenterView.this.alarmLayout);
                        ControlCenterView.this.animateRelease(ControlCenterView.this.calculatorLayout);
                        ControlCenterView.this.animateRelease(ControlCenterView.this.cameraLayout);
                        ControlCenterView.this.animateRelease(ControlCenterView.this.brightnessLayout);
                        ControlCenterView.this.animateRelease(ControlCenterView.this.volumeLayout);
                    }
                }).start();
            }
        }).start();
        // Staggered fade builder: each row starts 100 ms after the one above and fades in over
        // 1000 ms with deceleration, and when row 3 ends all three rows are set transparent.
        this.row1FadeInAnim = ViewAnimator.animate(this.row1Layout).interpolator(new DecelerateInterpolator(2.0f)).fadeIn().duration(1000L).onStart(new AnimationListener.Start() {
            public void onStart() {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        ViewAnimator.animate(ControlCenterView.this.row2Layout).interpolator(new DecelerateInterpolator(2.0f)).fadeIn().duration(1000L).onStart(new AnimationListener.Start() {
                            public void onStart() {
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        ViewAnimator.animate(ControlCenterView.this.row3Layout).interpolator(new DecelerateInterpolator(2.0f)).fadeIn().duration(1000L).start().onStop(new AnimationListener.Stop() {
                                            public void onStop() {
                                                ControlCenterView.this.row1Layout.setAlpha(0.0f);
                                                ControlCenterView.this.row2Layout.setAlpha(0.0f);
                                                ControlCenterView.this.row3Layout.setAlpha(0.0f);
                                            }
                                        });
                                    }
                                }, 100);
                            }
                        }).start();
                    }
                }, 100);
            }
        });
        // Fade-in builder used in stage two: the status bar in 100 ms, then rows 1 to 3 over 200,
        // 300 and 400 ms, accelerating, so lower rows finish last.
        this.statusBarFadeInAnim = ViewAnimator.animate(this.statusBarLayout).fadeIn().duration(100L).andAnimate(this.row1Layout).interpolator(new AccelerateInterpolator(2.0f)).fadeIn().duration(200L).andAnimate(this.row2Layout).interpolator(new AccelerateInterpolator(2.0f)).fadeIn().duration(300L).andAnimate(this.row3Layout).interpolator(new AccelerateInterpolator(2.0f)).fadeIn().duration(400L);
        // Lifts the content from 20 dp to 0 in 600 ms. Its onStart launches the row settle, with
        // row 2 and its child over 1000 ms and row 3 over 1400 ms, so the open ends about 200 +
        // 1400 ms after stage one.
        this.contentMoveUpAnim = ViewAnimator.animate(this.contentLayout).interpolator(new DecelerateInterpolator(1.0f)).translationY(dpToPx(20.0f, this.context), 0.0f).duration(600L).onStart(new AnimationListener.Start() {
            public void onStart() {
                Log.e("ControlCenterView", "onStop: moveUp");
                // Reassigned on every open so stopAnimations cancels the most recent run.
                ControlCenterView.this.row2MoveDownAnim = ViewAnimator.animate(ControlCenterView.this.row2Layout).interpolator(new DecelerateInterpolator(1.5f)).translationY(ControlCenterView.dpToPx(10.0f, ControlCenterView.this.context), 0.0f).duration(1000L).andAnimate(ControlCenterView.this.rowChild2Layout).interpolator(new DecelerateInterpolator(1.5f)).translationY(ControlCenterView.dpToPx(7.0f, ControlCenterView.this.context), 0.0f).duration(1000L).andAnimate(ControlCenterView.this.row3Layout).interpolator(new DecelerateInterpolator(2.0f)).translationY(ControlCenterView.dpToPx(20.0f, ControlCenterView.this.context), 0.0f).duration(1400L).onStop(new AnimationListener.Stop() {
                    public void onStop() {
                        // The expanded flag and its stored copy are set only for an open that
                        // openControlCenter requested.
                        if (ControlCenterView.this.isControlShown) {
                            ControlCenterView.this.isExpanded = true;
                            Hawk.put("stateControlCenter", ControlCenterView.this.isExpanded);
                        }
                        ControlCenterView.this.isAnimating = false;
                    }
                }).start();
            }
        });
        // Close chain. It hides both enlarged sliders and starts rowsHideAnim. Row 2 and
        // row 3 then follow one after the other.
        this.closeAnim = ViewAnimator.animate(this.row1Layout, this.statusBarLayout).dp().translationY(-40.0f).duration(400L).onStart(new AnimationListener.Start() {
            public void onStart() {
                // isSliding blocks a second fling-up close until the slide ends.
                ControlCenterView.this.isSliding = true;
                ControlCenterView.this.isPartlyHidden = false;
                // The enlarged sliders drop out of layout while closed; openAnim's onStart makes
                // them visible again.
                ControlCenterView.this.brightnessLayout2.setVisibility(View.GONE);
                ControlCenterView.this.volumeLayout2.setVisibility(View.GONE);
                ControlCenterView.this.rowsHideAnim.start();
                // Row 2 slides up 35 dp over 500 ms, and row 3 starts with row 2 and slides 27 dp
                // over 700 ms, so row 3 ends last and its end finishes the chain.
                ViewAnimator.animate(ControlCenterView.this.row2Layout).dp().translationY(-35.0f).duration(500L).onStart(new AnimationListener.Start() {
                    public void onStart() {
                        ViewAnimator.animate(ControlCenterView.this.row3Layout).dp().translationY(-27.0f).duration(700L).start().onStop(new AnimationListener.Stop() {
                            public void onStop() {
                                // End of close: stateControlCenter is stored as false, so the next
                                // first layout does not auto-close, and the window shrinks to the
                                // 24 dp strip.
                                ControlCenterView.this.isPartlyHidden = true;
                                ControlCenterView.this.isSliding = false;
                                ControlCenterView.this.isExpanded = false;
                                Hawk.put("stateControlCenter", ControlCenterView.this.isExpanded);
                                ControlCenterView.this.updateWindowHeight(false);
                            }
                        });
                    }
                }).start();
            }
        });
        // Fades the status bar and rows out over 100 to 300 ms, and fades both backgrounds over
        // 600 ms once the panel has been shown.
        this.rowsHideAnim = ViewAnimator.animate(this.statusBarLayout).fadeOut().duration(100L).andAnimate(this.row1Layout).fadeOut().duration(100L).andAnimate(this.row2Layout).fadeOut().duration(200L).andAnimate(this.row3Layout).fadeOut().duration(300L).onStart(new AnimationListener.Start() {
            public void onStart() {
                if (ControlCenterView.this.isControlShown) {
                    ViewAnimator.animate(ControlCenterView.this.ivBackground, ControlCenterView.this.ivBackground3).duration(600L).fadeOut().start();
                }
            }
        });
        // Scale builders for the enlarged brightness layout. brightnessRevertAnim reads the
        // layout's current scale and the target scale fields now, when it is built, not when it
        // runs.
        this.brightnessGrowAnim = ViewAnimator.animate(this.brightnessLayout2).scale(1.0f, 1.08f).interpolator(new DecelerateInterpolator(1.5f)).duration(500L);
        this.brightnessRevertAnim = ViewAnimator.animate(this.brightnessLayout2).scaleX(this.brightnessLayout2.getScaleX(), this.brightnessTargetScaleX).scaleY(this.brightnessLayout2.getScaleY(), this.brightnessTargetScaleY).duration(1000L).onStart(new AnimationListener.Start() {
            public void onStart() {
                ViewAnimator.animate(ControlCenterView.this.contentLayout).fadeOut().duration(200L).start();
            }
        });
        this.brightnessFinishAnim = ViewAnimator.animate(this.brightnessLayout2).scaleX(1.0f).scaleY(1.0f).duration(500L).onStart(new AnimationListener.Start() {
            public void onStart() {
                ViewAnimator.animate(ControlCenterView.this.contentLayout).fadeIn().duration(200L).start();
            }
        });
    }

    /**
     * Snaps a view to 0.9 scale at once; the open chain's second stage restores 1.0 through
     * animateRelease.
     */
    private ViewAnimator animatePress(View view) {
        return ViewAnimator.animate(view).scale(1.0f, 0.9f).duration(0L).start();
    }

    /**
     * Grows a view from 0.9 back to 1.0 over 400 ms.
     */
    private ViewAnimator animateRelease(View view) {
        return ViewAnimator.animate(view).scale(0.9f, 1.0f).duration(400L).start();
    }

    /**
     * Hides containerView, marks the panel shown and starts opening from full opacity.
     */
    public void openControlCenter() {
        this.containerView.setVisibility(View.GONE);
        this.isControlShown = true;
        this.contentLayout.setAlpha(1.0f);
        this.openAnim.start();
        // Posted so it runs after the current event, once opening has started; it reapplies the
        // music icon and the cached brightness and volume, which the observers kept current while
        // the panel was not expanded.
        new Handler().post(new Runnable() {
            public void run() {
                ControlCenterView.this.restoreSavedState();
            }
        });
    }

    public void closeControlCenter() {
        Log.e("ControlCenterView", "closeControlcenter: ");
        // containerView becomes visible again as soon as closing starts.
        this.containerView.setVisibility(View.VISIBLE);
        // The open-stage animations are cancelled first so rows still settling do not fight the
        // slide up.
        stopAnimations();
        // The first close keeps the animator returned by start(); later closes cancel and restart
        // that same animator. rowsHideAnim is started on both paths.
        if (this.closeAnimator != null) {
            this.closeAnimator.cancel();
            this.closeAnimator.start();
            this.rowsHideAnim.start();
        } else {
            this.closeAnimator = this.closeAnim.start();
            this.rowsHideAnim.start();
        }
    }

    /**
     * Each animator is cancelled only if it has been assigned.
     */
    public void stopAnimations() {
        if (this.row2MoveDownAnim != null) {
            Log.e("ControlCenterView", "stopAnimation: rlRow2MoveDown");
            this.row2MoveDownAnim.cancel();
        }
        if (this.contentMoveUpAnimator != null) {
            Log.e("ControlCenterView", "stopAnimation: rlRowChild2MoveDown");
            this.contentMoveUpAnimator.cancel();
        }
        if (this.row3MoveDownAnim != null) {
            Log.e("ControlCenterView", "stopAnimation: rlRow3MoveDown");
            this.row3MoveDownAnim.cancel();
        }
    }

    /**
     * Sums getLeft up the parent chain until a view whose parent is the hierarchy's root view,
     * giving the left edge relative to that root. A view at 12 inside a parent at 30 under the
     * root gives 42. Translations are not counted, so the result stays the same after the enlarged
     * slider is moved.
     */
    private int computeLeft(View current) {
        if (current.getParent() == current.getRootView()) {
            return current.getLeft();
        }
        return current.getLeft() + computeLeft((View) current.getParent());
    }

    /**
     * Same walk for the top edge.
     */
    private int computeTop(View current) {
        if (current.getParent() == current.getRootView()) {
            return current.getTop();
        }
        return current.getTop() + computeTop((View) current.getParent());
    }

    /**
     * Read once, in the constructor; these values are not refreshed later.
     */
    private void readScreenMetrics() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        this.screenHeight = displayMetrics.heightPixels;
        this.screenWidth = displayMetrics.widthPixels;
    }

    private void createWindowLayoutParams() {
        // Starts at full screen size; updateWindowHeight later switches the height between
        // screenHeight and the 24 dp strip, and onFling can set MATCH_PARENT.
        this.layoutParams = new WindowManager.LayoutParams(this.screenWidth, this.screenHeight, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, 1000, PixelFormat.TRANSLUCENT);
        // x and y are offsets from the top-right corner.
        this.layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        this.layoutParams.x = 0;
        this.layoutParams.y = 0;
    }

    // A press held without moving the seek bar enlarges the slider to full size.
    private void bindSeekBarTouch(final VerticalSeekBar seekBar, final ImageView ivBefore, final ImageView ivAfter, final View smallSliderLayout, final View enlargedSliderLayout) {
        // One-element arrays give the anonymous listener mutable per-slider state: isPressed while
        // a press is in progress, initProgress sampled shortly after it starts, isLocked while the
        // slider is enlarging, and isStop while touches must be consumed.
        final boolean[] isPressed = new boolean[]{false};
        // buildPressAnim starts its animation at once, so it is cancelled at the end of this
        // method before any touch arrives.
        final ViewAnimator pressAnim = buildPressAnim(enlargedSliderLayout, 1.0f, 1.08f);
        final int[] initProgress = new int[]{0};
        final boolean[] isLocked = new boolean[]{false};
        final boolean[] isStop = new boolean[]{false};
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                Log.e("ControlCenterView", "createOnTouchSeekbar: " + event.getAction() + ", " + ControlCenterView.this.touchOwnerId);
                // A touch is handled only when no control owns the gesture or this seek bar
                // already does, and taking ownership disables the other seek bar. Events refused
                // here still return isStop.
                if (ControlCenterView.this.touchOwnerId == v.getId() || ControlCenterView.this.touchOwnerId == 0) {
                    ControlCenterView.this.touchOwnerId = v.getId();
                    if (ControlCenterView.this.touchOwnerId == ControlCenterView.this.brightnessSeekBar.getId()) {
                        ControlCenterView.this.volumeSeekBar.setEnabled(false);
                    } else {
                        ControlCenterView.this.brightnessSeekBar.setEnabled(false);
                    }
                    // ACTION_UP releases ownership, also after a tap with no ACTION_MOVE.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        ControlCenterView.this.touchOwnerId = 0;
                        ControlCenterView.this.volumeSeekBar.setEnabled(true);
                        ControlCenterView.this.brightnessSeekBar.setEnabled(true);
                        isPressed[0] = false;
                        pressAnim.cancel();
                        // Lifted during the small press growth (scale above 1, up to 1.1) and not
                        // locked: spring back to 1, then show the small slider again. A lift at
                        // 1.05 runs 1.05 to 1 in 200 ms.
                        if (enlargedSliderLayout.getScaleX() > 1.0f && enlargedSliderLayout.getScaleX() <= 1.1d && !isLocked[0]) {
                            ControlCenterView.this.buildReleaseAnim(enlargedSliderLayout, enlargedSliderLayout.getScaleX(), 1.0f).onStop(new AnimationListener.Stop() {
                                public void onStop() {
                                    enlargedSliderLayout.setAlpha(0.0f);
                                    smallSliderLayout.setAlpha(1.0f);
                                }
                            }).start();
                        } else if (enlargedSliderLayout.getScaleX() >= 2.0f && !isLocked[0]) {
                            // Lifted while enlarged (scale 2 or more): the slider stays big, and
                            // 500 ms later isStop clears so the seek bar handles touches again.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    isStop[0] = false;
                                }
                            }, 500);
                        } else if (enlargedSliderLayout.getScaleX() == 1.0f) {
                            // Lifted before any growth, so only the alphas are swapped back.
                            Log.e("ControlCenterView", "ACTION_UP: " + enlargedSliderLayout.getScaleX());
                            enlargedSliderLayout.setAlpha(0.0f);
                            smallSliderLayout.setAlpha(1.0f);
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE && enlargedSliderLayout.getScaleX() < 1.08d && !isPressed[0] && !isLocked[0]) {
                        // The first move while the slider is small, unpressed and unlocked starts
                        // the press growth to 1.08 over 500 ms.
                        Log.e("ControlCenterView", "ACTION_MOVE: " + enlargedSliderLayout.getScaleX());
                        isPressed[0] = true;
                        // When growth starts, the enlarged copy replaces the small slider, and 220
                        // ms later the progress is sampled.
                        pressAnim.onStart(new AnimationListener.Start() {
                            public void onStart() {
                                if (enlargedSliderLayout.getScaleX() < 1.1d) {
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            initProgress[0] = seekBar.getProgress();
                                        }
                                    }, 220);
                                    enlargedSliderLayout.setAlpha(1.0f);
                                    smallSliderLayout.setAlpha(0.0f);
                                }
                            }
                        }).onStop(new AnimationListener.Stop() {
                            public void onStop() {
                                // Held still: the progress still equals the 220 ms sample when
                                // growth ends, 500 ms after it began. The slider then locks, grows
                                // to scale 2 at zero translation in 200 ms, swaps icons and fades
                                // the content; at the end the content and the other enlarged
                                // slider become invisible and the lock clears. A drag from 40 to
                                // 55 in that time instead springs back to 1.
                                if (seekBar.getProgress() == initProgress[0] && isPressed[0]) {
                                    isLocked[0] = true;
                                    isStop[0] = true;
                                    ViewAnimator.animate(enlargedSliderLayout).scaleY(2.0f).scaleX(2.0f).duration(200L).translationY(0.0f).translationX(0.0f).interpolator(new DecelerateInterpolator(2.0f)).andAnimate(enlargedSliderLayout, ivAfter).fadeIn().andAnimate(ivBefore).fadeOut().onStop(new AnimationListener.Stop() {
                                        public void onStop() {
                                            ControlCenterView.this.contentLayout.setVisibility(View.INVISIBLE);
                                            isLocked[0] = false;
                                            if (enlargedSliderLayout.getId() == R.id.rl_bright_ness_2) {
                                                ControlCenterView.this.volumeLayout2.setVisibility(View.INVISIBLE);
                                            } else if (enlargedSliderLayout.getId() == R.id.rl_volume_2) {
                                                ControlCenterView.this.brightnessLayout2.setVisibility(View.INVISIBLE);
                                            }
                                        }
                                    }).andAnimate(ControlCenterView.this.contentLayout).fadeOut().duration(100L).start();
                                } else {
                                    ControlCenterView.this.buildReleaseAnim(enlargedSliderLayout, enlargedSliderLayout.getScaleX(), 1.0f).start();
                                }
                            }
                        }).start();
                    }
                }
                Log.e("ControlCenterView", "isStop: " + isStop[0]);
                // Returning true consumes the event, so the seek bar's own touch handling, and
                // with it any progress change, is skipped while the slider is being enlarged.
                return isStop[0];
            }
        });
        // Cancels the press animation that buildPressAnim started and resets the small slider's
        // scale.
        pressAnim.cancel();
        smallSliderLayout.setScaleX(1.0f);
        smallSliderLayout.setScaleY(1.0f);
    }

    /**
     * Tile press feedback: the first move grows the tile to 1.15 over 500 ms, and if the finger is
     * still down when that ends it shrinks back to 1. Row ids are never the seek bar ids, so both
     * seek bars stay disabled while a tile owns the touch.
     */
    private void bindRowTouch(final View view) {
        final boolean[] isPressed = new boolean[]{false};
        final ViewAnimator scaleUp = buildPressAnim(view, 1.0f, 1.15f);
        final ViewAnimator scaleDown = buildReleaseAnim(view, 1.15f, 1.0f);
        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                Log.e("onTouchListener", "scale:" + view.getScaleX() + ", " + event.getAction() + ", " + view.getId());
                if (ControlCenterView.this.touchOwnerId == 0 || ControlCenterView.this.touchOwnerId == view.getId()) {
                    ControlCenterView.this.touchOwnerId = view.getId();
                    if (!(ControlCenterView.this.touchOwnerId == R.id.seekbar_bright_ness || ControlCenterView.this.touchOwnerId == R.id.seekbar_volume)) {
                        ControlCenterView.this.volumeSeekBar.setEnabled(false);
                        ControlCenterView.this.brightnessSeekBar.setEnabled(false);
                    }
                    // Ownership and the seek bars are released only here, on ACTION_UP, whether
                    // or not a move started the press.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        ControlCenterView.this.touchOwnerId = 0;
                        ControlCenterView.this.volumeSeekBar.setEnabled(true);
                        ControlCenterView.this.brightnessSeekBar.setEnabled(true);
                        Log.e("onTouchListener", "scale:" + view.getScaleX() + ", " + event.getAction() + ", " + view.getId());
                        isPressed[0] = false;
                        scaleUp.cancel();
                        // Lifting mid-growth springs back from the scale reached, for example 1.12
                        // to 1 in 200 ms.
                        if (view.getScaleX() > 1.0f) {
                            ControlCenterView.this.buildReleaseAnim(view, view.getScaleX(), 1.0f).start();
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE && view.getScaleX() < 1.15d && !isPressed[0]) {
                        isPressed[0] = true;
                        Log.e("onTouchListener", "scale:" + view.getScaleX() + ", " + event.getAction() + ", " + view.getId());
                        scaleUp.onStop(new AnimationListener.Stop() {
                            public void onStop() {
                                // Posted with zero delay, so the shrink starts on a later
                                // message-loop pass, after the growth's own end callback has
                                // returned.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        if (isPressed[0]) {
                                            scaleDown.start();
                                        }
                                    }
                                }, 0);
                            }
                        }).start();
                    }
                }
                // Returning false lets the tile's click and long-click listeners still receive the
                // touch.
                return false;
            }
        });
        scaleDown.cancel();
        scaleUp.cancel();
        view.setScaleX(1.0f);
        view.setScaleY(1.0f);
    }

    /**
     * Same press feedback as bindRowTouch, but every switch animates the shared connection area
     * and stops at 1.08. Each switch still keeps its own isPressed flag and animator pair.
     */
    private void bindSwitchTouch(final View view) {
        final boolean[] isPressed = new boolean[]{false};
        final ViewAnimator scaleUp = buildPressAnim(this.connectionAreaLayout, 1.0f, 1.08f);
        final ViewAnimator scaleDown = buildReleaseAnim(this.connectionAreaLayout, 1.08f, 1.0f);
        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (ControlCenterView.this.touchOwnerId == 0 || ControlCenterView.this.touchOwnerId == view.getId()) {
                    ControlCenterView.this.touchOwnerId = view.getId();
                    if (!(ControlCenterView.this.touchOwnerId == R.id.seekbar_bright_ness || ControlCenterView.this.touchOwnerId == R.id.seekbar_volume)) {
                        ControlCenterView.this.volumeSeekBar.setEnabled(false);
                        ControlCenterView.this.brightnessSeekBar.setEnabled(false);
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        ControlCenterView.this.touchOwnerId = 0;
                        ControlCenterView.this.volumeSeekBar.setEnabled(true);
                        ControlCenterView.this.brightnessSeekBar.setEnabled(true);
                        isPressed[0] = false;
                        scaleUp.cancel();
                        if (ControlCenterView.this.connectionAreaLayout.getScaleX() > 1.0f) {
                            ControlCenterView.this.buildReleaseAnim(ControlCenterView.this.connectionAreaLayout, ControlCenterView.this.connectionAreaLayout.getScaleX(), 1.0f).start();
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE && ControlCenterView.this.connectionAreaLayout.getScaleX() < 1.08d && !isPressed[0]) {
                        isPressed[0] = true;
                        scaleUp.onStop(new AnimationListener.Stop() {
                            public void onStop() {
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        if (isPressed[0]) {
                                            scaleDown.start();
                                        }
                                    }
                                }, 0);
                            }
                        }).start();
                    }
                }
                return false;
            }
        });
        scaleDown.cancel();
        scaleUp.cancel();
        this.connectionAreaLayout.setScaleX(1.0f);
        this.connectionAreaLayout.setScaleY(1.0f);
    }

    /**
     * Same again for the music buttons, animating the shared music card.
     */
    private void bindButtonTouch(final View view) {
        final boolean[] isPressed = new boolean[]{false};
        final ViewAnimator scaleUp = buildPressAnim(this.musicPlayerLayout, 1.0f, 1.08f);
        final ViewAnimator scaleDown = buildReleaseAnim(this.musicPlayerLayout, 1.08f, 1.0f);
        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                Log.e("onTouchListener", "scale:" + view.getScaleX() + ", " + event.getAction());
                if (ControlCenterView.this.touchOwnerId == 0 || view.getId() == ControlCenterView.this.touchOwnerId) {
                    ControlCenterView.this.touchOwnerId = view.getId();
                    if (!(ControlCenterView.this.touchOwnerId == R.id.seekbar_bright_ness || ControlCenterView.this.touchOwnerId == R.id.seekbar_volume)) {
                        ControlCenterView.this.volumeSeekBar.setEnabled(false);
                        ControlCenterView.this.brightnessSeekBar.setEnabled(false);
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        ControlCenterView.this.touchOwnerId = 0;
                        ControlCenterView.this.volumeSeekBar.setEnabled(true);
                        ControlCenterView.this.brightnessSeekBar.setEnabled(true);
                        isPressed[0] = false;
                        scaleUp.cancel();
                        if (ControlCenterView.this.musicPlayerLayout.getScaleX() > 1.0f) {
                            ControlCenterView.this.buildReleaseAnim(ControlCenterView.this.musicPlayerLayout, ControlCenterView.this.musicPlayerLayout.getScaleX(), 1.0f).start();
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE && ControlCenterView.this.musicPlayerLayout.getScaleX() < 1.08d && !isPressed[0]) {
                        isPressed[0] = true;
                        scaleUp.onStop(new AnimationListener.Stop() {
                            public void onStop() {
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        if (isPressed[0]) {
                                            scaleDown.start();
                                        }
                                    }
                                }, 0);
                            }
                        }).start();
                    }
                }
                return false;
            }
        });
        scaleDown.cancel();
        scaleUp.cancel();
        this.musicPlayerLayout.setScaleX(1.0f);
        this.musicPlayerLayout.setScaleY(1.0f);
    }

    /**
     * Scales from startRatio to endRatio and fades to 0.9 alpha over 500 ms. It starts
     * immediately, which is why each bind method cancels the animators it built.
     */
    private ViewAnimator buildPressAnim(View view, float startRatio, float endRatio) {
        return ViewAnimator.animate(view).scale(startRatio, endRatio).interpolator(new DecelerateInterpolator(1.5f)).alpha(0.9f).duration(500L).start();
    }

    /**
     * Returns a 200 ms scale animation from startRatio to endRatio, already started.
     */
    private ViewAnimator buildReleaseAnim(View view, float startRatio, float endRatio) {
        return ViewAnimator.animate(view).scale(startRatio, endRatio).interpolator(new DecelerateInterpolator(1.5f)).interpolator(new OvershootInterpolator(2.0f)).duration(200L).start();
    }

    // value is a percentage; the system setting ranges from 0 to 255.
    public void setBrightness(float value) {
        // Percent to system units: 40 gives 102.0 and 100 gives 255.0; the int cast below
        // truncates, so 33 gives 84.
        float brightnessLevelSys = 2.55f * value;
        ContentResolver cr = this.context.getContentResolver();
        try {
            // Without manual mode, automatic brightness would override the written value.
            Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            Settings.System.putInt(cr, "screen_brightness", (int) brightnessLevelSys);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this.context, "Please allows iNotify can write settings", Toast.LENGTH_LONG).show();
        }
        Log.e("ControlCenterView", "setBrightness : " + value);
        // The cache and all three bars update even when the write fails.
        this.brightnessLevel = value;
        this.brightnessSeekBar.setProgress((int) value);
        this.brightnessProgress.setProgress((int) value);
        this.brightnessProgress2.setProgress((int) value);
        // The icons take one tint when brightness is above 0 and another at 0.
        if (this.brightnessProgress.getProgress() > 0) {
            this.ivBrightness1.setColorFilter(Color.parseColor("#85000000"));
            this.ivBrightness2.setColorFilter(Color.parseColor("#85000000"));
            return;
        }
        this.ivBrightness1.setColorFilter(Color.parseColor("#FFFFFF"));
        this.ivBrightness2.setColorFilter(Color.parseColor("#FFFFFF"));
    }

    /**
     * value is a music stream index; it is applied to the stream first, then to the bars and the
     * cache. Setting volumeSeekBar to the value it already shows triggers no further change
     * callback.
     */
    public void setVolume(float value) {
        this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) value, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        this.volumeProgress2.setProgress((int) value);
        this.volumeProgress.setProgress((int) value);
        this.volumeSeekBar.setProgress((int) value);
        this.volumeLevel = value;
        if (value > 0.0f) {
            this.ivVolume1.setColorFilter(Color.parseColor("#85000000"));
            this.ivVolume2.setColorFilter(Color.parseColor("#85000000"));
            return;
        }
        this.ivVolume1.setColorFilter(Color.parseColor("#FFFFFF"));
        this.ivVolume2.setColorFilter(Color.parseColor("#FFFFFF"));
    }

    /**
     * Reapplies cached values rather than reading the system, so setBrightness and setVolume write
     * them back to the system as well.
     */
    private void restoreSavedState() {
        setAppIcon(Hawk.get("DefaultMusicApp", null));
        setBrightness(this.brightnessLevel);
        setVolume(this.volumeLevel);
    }

    public float getVolumeLevel() {
        // Reads the music stream index and caches it; the volume observer calls this only for the
        // cache update.
        float result = ((AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
        Log.e("ControlCenterView", "getCurrentVolume: " + result);
        this.volumeLevel = result;
        return result;
    }

    public float getBrightnessLevel() {
        // Reset to 0 first, so a missing setting leaves the cache at 0. A system value of 255
        // gives 100, and 128 gives about 50.2.
        this.brightnessLevel = 0.0f;
        try {
            this.brightnessLevel = Settings.System.getInt(this.context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 2.55f;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return this.brightnessLevel;
    }

    private boolean hasModifyPhoneStatePermission() {
        // Checks whether this process or its caller holds MODIFY_PHONE_STATE; airplane mode and
        // mobile data use it to choose between writing directly and opening settings.
        return this.context.checkCallingOrSelfPermission(Manifest.permission.MODIFY_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Writes airplane_mode_on directly only below API 23 with that permission, then marks the
     * tile. Otherwise it opens the airplane settings page and closes the panel. A
     * SecurityException also opens the page but leaves the panel open.
     */
    public void setAirplaneMode(boolean value) {
        try {
            if (hasModifyPhoneStatePermission()) {
                int i = value ? 1 : 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    this.context.startActivity(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    closeControlCenter();
                } else {
                    Settings.Global.putString(this.context.getContentResolver(), "airplane_mode_on", String.valueOf(i));
                    Log.e("onOffAirMode", "onOffAirMode: " + i);
                    this.airModeLayout.setSelected(value);
                }
            } else {
                this.context.startActivity(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                closeControlCenter();
            }
        } catch (SecurityException e) {
            this.context.startActivity(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    private void readAirplaneState() {
        // Reads the global airplane_mode_on, and a missing value counts as off.
        this.isAirplaneOn = Settings.Global.getInt(this.context.getContentResolver(), "airplane_mode_on", 0) != 0;
    }

    /**
     * The radio switch runs on a new thread, off the UI thread; the tile was already marked by the
     * click, and the Wi-Fi receiver re-marks it from the connection state when the broadcast
     * arrives.
     */
    public void setWifiEnabled(final boolean state) {
        new Thread(new Runnable() {
            public void run() {
                ((WifiManager) ControlCenterView.this.context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(state);
            }
        }).start();
    }

    /**
     * From API 23 it only opens the data usage page and closes the panel. Below that, with
     * MODIFY_PHONE_STATE, it calls setDataEnabled on TelephonyManager through reflection and marks
     * the tile from a fresh read; without the permission it opens the page but keeps the panel
     * open.
     */
    public void setMobileData(boolean pmobileDataEnabled) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            openDataUsageSettings();
            closeControlCenter();
        } else if (hasModifyPhoneStatePermission()) {
            TelephonyManager telephonyService = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
            // Nothing is changed when there is no SIM.
            if (telephonyService.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
                try {
                    // Looked up with getDeclaredMethod, so it must be declared on the runtime
                    // TelephonyManager class itself; a missing method or failed call is logged and
                    // nothing changes.
                    Method setDataEnabled = telephonyService.getClass().getDeclaredMethod("setDataEnabled", boolean.class);
                    if (setDataEnabled != null) {
                        Log.e("onOffMobileData", "onOffMobileData: " + pmobileDataEnabled);
                        setDataEnabled.invoke(telephonyService, pmobileDataEnabled);
                        this.dataConnectionLayout.setSelected(isMobileDataOn());
                    }
                } catch (Exception ex) {
                    Log.e("MOBILE_DATA", "Error setting mobile data state", ex);
                }
            }
        } else {
            openDataUsageSettings();
        }
    }

    /**
     * locked maps to accelerometer_rotation 0 and unlocked to 1. From API 23 nothing happens, not
     * even the tile background, unless the app may write system settings.
     */
    public void setRotationLock(boolean locked) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(this.context)) {
                if (locked) {
                    this.rotationLockLayout.setBackgroundResource(R.drawable.bg_item_lock_rotation_on);
                } else {
                    this.rotationLockLayout.setBackgroundResource(R.drawable.bg_item_lock_rotation_off);
                }
                Settings.System.putInt(this.context.getContentResolver(), "accelerometer_rotation", !locked ? 1 : 0);
            }
            return;
        }
        if (locked) {
            this.rotationLockLayout.setBackgroundResource(R.drawable.bg_item_lock_rotation_on);
        } else {
            this.rotationLockLayout.setBackgroundResource(R.drawable.bg_item_lock_rotation_off);
        }
        Settings.System.putInt(this.context.getContentResolver(), "accelerometer_rotation", !locked ? 1 : 0);
    }

    public void setBluetoothEnabled(boolean enabled) {
        try {
            // getDefaultAdapter is null on a device without Bluetooth; the exception that follows,
            // like any failure to switch, falls back to the Bluetooth settings page.
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (enabled) {
                mBluetoothAdapter.enable();
            } else {
                mBluetoothAdapter.disable();
            }
        } catch (Exception e) {
            this.context.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            closeControlCenter();
        }
    }

    /**
     * On sets the filter that lets only alarms through and off restores all notifications, each
     * with its tile background.
     */
    public void setDoNotDisturb(boolean enabled) {
        try {
            if (!enabled) {
                ((NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE)).setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
                this.doNotDisturbLayout.setBackgroundResource(R.drawable.bg_item_donot_disturb_off);
            } else {
                ((NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE)).setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALARMS);
                this.doNotDisturbLayout.setBackgroundResource(R.drawable.bg_item_donot_disturb_on);
            }
        } catch (NoSuchMethodError e) {
            // Interruption filters are not available; fall back to the sound settings.
            try {
                this.context.startActivity(new Intent(Settings.ACTION_SOUND_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                closeControlCenter();
            } catch (Exception e2) {
                e2.printStackTrace();
                Toast.makeText(this.context, "Your device not support", Toast.LENGTH_SHORT).show();
                closeControlCenter();
            }
        } catch (SecurityException e3) {
            // Changing the filter without notification policy access throws, so the user is sent
            // to that access page.
            e3.printStackTrace();
            this.context.startActivity(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            closeControlCenter();
        }
    }

    public void setNightShift(boolean enabled) {
        // Stored before any view change, so the state survives a restart; setListeners restores it
        // from this key.
        Hawk.put("onOffNightShift", enabled);
        if (enabled) {
            this.nightShiftLayout.setBackgroundResource(R.drawable.bg_item_night_shift_on);
            // The tint comes from the caller's overlay view, and ivBackground3 is made fully
            // opaque with night shift on and transparent with it off.
            this.ivBackground3.setAlpha(1.0f);
            this.nightShiftOverlay.setBackgroundColor(Color.parseColor("#16ffd200"));
            return;
        }
        this.nightShiftLayout.setBackgroundResource(R.drawable.bg_item_night_shift_off);
        this.ivBackground3.setAlpha(0.0f);
        this.nightShiftOverlay.setBackgroundColor(Color.parseColor("#00ffd200"));
    }

    public void openLocationSettings(boolean enable) {
        // Opens the location settings page whatever enable holds, logs location_mode and closes
        // the panel.
        this.context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Log.e("onOffLocation", "result: " + Settings.Secure.getString(this.context.getContentResolver(), "location_mode"));
        closeControlCenter();
    }

    /**
     * Reopens the camera on each call: an existing instance is released and a fresh one opened.
     * The state is stored before the flash mode is set.
     */
    public void setFlashlight(boolean enabled) {
        try {
            if (this.camera != null) {
                this.camera.release();
                this.camera = Camera.open();
            } else {
                try {
                    // If opening fails, camera stays null, getParameters below throws, and the
                    // outer catch logs it.
                    this.camera = Camera.open();
                } catch (Exception e) {
                }
            }
            Camera.Parameters p = this.camera.getParameters();
            Hawk.put("onOffFlashLight", enabled);
            if (enabled) {
                // Torch mode with a running preview keeps the flash lit.
                p.setFlashMode("torch");
                this.camera.setParameters(p);
                this.camera.startPreview();
                this.flashLayout.setBackgroundResource(R.drawable.bg_item_flash_light_on);
                return;
            }
            // Turning off stops the preview and releases the camera.
            p.setFlashMode("off");
            this.camera.setParameters(p);
            this.camera.stopPreview();
            this.camera.release();
            this.flashLayout.setBackgroundResource(R.drawable.bg_item_flash_light_off);
        } catch (Exception e2) {
            Log.e("onOffFlashLight", "onOffFlashLight: " + e2.getMessage());
        }
    }

    public void openAlarm() {
        // The panel closes only when the alarm activity starts; otherwise a toast is shown and the
        // panel stays open.
        try {
            Intent alarm = new Intent("android.intent.action.SET_ALARM");
            alarm.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(alarm);
            closeControlCenter();
        } catch (Exception e) {
            Toast.makeText(this.context, "Alarm App not found", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    // Launches the first installed package whose name contains "calcul".
    public void openCalculator() {
        ArrayList calculatorApps = new ArrayList<>();
        PackageManager packageManager = this.context.getPackageManager();
        // Matches on the package name, ignoring case, not on the app label; a package ending in
        // .calculator2 would match. Candidates keep the order getInstalledPackages returns.
        for (PackageInfo p : packageManager.getInstalledPackages(0)) {
            if (p.packageName.toLowerCase().contains("calcul")) {
                HashMap nameAndPackage = new HashMap<>();
                nameAndPackage.put("appName", p.applicationInfo.loadLabel(packageManager));
                nameAndPackage.put("packageName", p.packageName);
                calculatorApps.add(nameAndPackage);
            }
        }
        // With no match or no launch intent nothing starts, yet the panel still closes.
        if (calculatorApps.size() >= 1) {
            Intent launchIntent = packageManager.getLaunchIntentForPackage((String) ((HashMap) calculatorApps.get(0)).get("packageName"));
            if (launchIntent != null) {
                this.context.startActivity(launchIntent);
            }
        }
        closeControlCenter();
    }

    public void openCamera() {
        // Opens the still-image camera; the panel closes whether or not an app handled the intent.
        Intent cameraIntent = new Intent("android.media.action.STILL_IMAGE_CAMERA");
        cameraIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            this.context.startActivity(cameraIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this.context, "Camera App not found", Toast.LENGTH_LONG).show();
        }
        closeControlCenter();
    }

    /**
     * Refreshes the music views from storage first, then registers for the common music
     * broadcasts. The receiver is created once but registered on every call.
     */
    public void registerMusicReceiver() {
        updateMusicInfo();
        IntentFilter iF = new IntentFilter();
        iF.addAction("com.android.music.musicservicecommand");
        iF.addAction("com.android.music.metachanged");
        iF.addAction("com.android.music.playbackcomplete");
        iF.addAction("com.android.music.playstatechanged");
        iF.addAction("com.android.music.queuechanged");
        iF.addAction("com.android.music.updateprogress");
        if (this.musicReceiver == null) {
            this.musicReceiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    Bundle b = intent.getExtras();
                    if (b != null) {
                        try {
                            String track = b.getString("track");
                            // A missing playing extra reads as false, so such a broadcast shows
                            // the play button.
                            boolean playing = b.getBoolean("playing");
                            if (track != null) {
                                Hawk.put("nameSong", track);
                            }
                            // Storing first lets updateMusicInfo, and the song title in bindViews,
                            // read the same values.
                            Hawk.put("isPlayMusic", playing);
                            ControlCenterView.this.updateMusicInfo();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
        }
        this.context.registerReceiver(this.musicReceiver, iF);
    }

    /**
     * Shows exactly one of play and pause from the stored isPlayMusic flag, and reloads the icon
     * from the stored package each time.
     */
    private void updateMusicInfo() {
        String pName = Hawk.get("DefaultMusicApp", null);
        Log.e("ControlCenterView", "setStateForView: " + pName);
        setAppIcon(pName);
        this.songNameText.setText(Hawk.get("nameSong", "No music"));
        if (Hawk.get("isPlayMusic", false)) {
            this.playButton.setVisibility(View.GONE);
            this.pauseButton.setVisibility(View.VISIBLE);
            return;
        }
        this.playButton.setVisibility(View.VISIBLE);
        this.pauseButton.setVisibility(View.GONE);
    }

    /**
     * Only on API 23 and later. Just ALARMS and ALL change the tile and its flag; other
     * filters leave them as they are.
     */
    public void updateDndState() {
        NotificationManager notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (notificationManager.getCurrentInterruptionFilter() == NotificationManager.INTERRUPTION_FILTER_ALARMS) {
                this.isDoNotDisturbOn = true;
                this.doNotDisturbLayout.setBackgroundResource(R.drawable.bg_item_donot_disturb_on);
            } else if (notificationManager.getCurrentInterruptionFilter() == NotificationManager.INTERRUPTION_FILTER_ALL) {
                this.isDoNotDisturbOn = false;
                this.doNotDisturbLayout.setBackgroundResource(R.drawable.bg_item_donot_disturb_off);
            }
        }
    }

    /**
     * The tile reflects a Wi-Fi connection, not the radio state, so Wi-Fi switched on but not
     * connected shows unselected.
     */
    public boolean isWifiConnected() {
        ConnectivityManager connManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        this.isWifiConnected = networkInfo.isConnected();
        return networkInfo.isConnected();
    }

    /**
     * No adapter counts as off.
     */
    public boolean isBluetoothOn() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            this.isBluetoothOn = false;
        } else {
            this.isBluetoothOn = mBluetoothAdapter.isEnabled();
        }
        return this.isBluetoothOn;
    }

    public boolean isAirplaneOn() {
        // Reads airplane_mode_on from the system table, with a missing value as off.
        this.isAirplaneOn = Settings.System.getInt(this.context.getContentResolver(), "airplane_mode_on", 0) != 0;
        return this.isAirplaneOn;
    }

    /**
     * With no SIM, or if the reflective getDataEnabled call fails, the previous cached flag is
     * returned unchanged.
     */
    public boolean isMobileDataOn() {
        TelephonyManager telephonyService = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyService.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
            try {
                Method method = telephonyService.getClass().getDeclaredMethod("getDataEnabled");
                if (method != null) {
                    this.isMobileDataOn = (Boolean) method.invoke(telephonyService);
                    Log.e("checkMobileData", "result" + this.isMobileDataOn);
                }
            } catch (Exception ex) {
                Log.e("MOBILE_DATA", "Error getting mobile data state", ex);
            }
        }
        return this.isMobileDataOn;
    }

    public boolean isRotationLocked() {
        try {
            // accelerometer_rotation 1 means auto-rotate, so the lock is off; any other value
            // counts as locked, and a missing setting keeps the previous flag.
            if (Settings.System.getInt(this.context.getContentResolver(), "accelerometer_rotation") == 1) {
                this.isRotationLocked = false;
            } else {
                this.isRotationLocked = true;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return this.isRotationLocked;
    }

    /**
     * Returns false when no music app is chosen (after closing the panel and opening the chooser)
     * or when the service class is not in the running list, and true otherwise. With an app chosen
     * it starts the service either way; a SecurityException launches the app instead and closes
     * the panel.
     */
    private boolean ensureMusicServiceRunning() {
        if (this.defaultMusicPackage == null || this.musicServiceName == null) {
            closeControlCenter();
            this.context.startActivity(new Intent(this.context, ChooseMusicActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return false;
        }
        boolean serviceRunning = false;
        for (ActivityManager.RunningServiceInfo serviceInfo : ((ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)) {
            // Matching is by class name only, without checking the package.
            if (this.musicServiceName.equals(serviceInfo.service.getClassName())) {
                serviceRunning = true;
                break;
            }
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(this.defaultMusicPackage, this.musicServiceName));
        try {
            this.context.startService(intent);
        } catch (SecurityException e) {
            this.context.startActivity(this.context.getPackageManager().getLaunchIntentForPackage(this.defaultMusicPackage));
            closeControlCenter();
        }
        return serviceRunning;
    }

    /**
     * 0 or a missing setting shows the tile off, and any other mode (1 to 3) shows it on.
     */
    public void checkLocationState() {
        int locationMode = 0;
        try {
            locationMode = Settings.Secure.getInt(this.context.getContentResolver(), "location_mode");
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
            this.locationLayout.setBackgroundResource(R.drawable.bg_item_gps_off);
        } else {
            this.locationLayout.setBackgroundResource(R.drawable.bg_item_gps_on);
        }
        Log.e("ControlCenterView", "checkStateLocation: " + locationMode);
    }

    /**
     * Both actions re-check the connection state, so the tile follows connects and drops as well
     * as radio changes.
     */
    public void registerWifiReceiver() {
        if (this.wifiReceiver == null) {
            this.wifiReceiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    ControlCenterView.this.wifiButton.setSelected(ControlCenterView.this.isWifiConnected());
                }
            };
        }
        IntentFilter iF = new IntentFilter();
        iF.addAction("android.net.wifi.RSSI_CHANGED");
        iF.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        this.context.registerReceiver(this.wifiReceiver, iF);
    }

    /**
     * Each adapter state change re-reads isBluetoothOn(), which also refreshes the cached flag.
     */
    public void registerBluetoothReceiver() {
        BluetoothAdapter.getDefaultAdapter();
        if (this.bluetoothReceiver == null) {
            this.bluetoothReceiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    ControlCenterView.this.bluetoothButton.setSelected(ControlCenterView.this.isBluetoothOn());
                }
            };
        }
        this.context.registerReceiver(this.bluetoothReceiver, new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"));
    }

    /**
     * Re-reads the setting on each airplane broadcast; the first read is only for the log.
     */
    public void registerAirplaneReceiver() {
        if (this.airModeReceiver == null) {
            this.airModeReceiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    Log.e("stateAirModeListener", "result: " + ControlCenterView.this.isAirplaneOn());
                    ControlCenterView.this.airModeLayout.setSelected(ControlCenterView.this.isAirplaneOn());
                }
            };
        }
        this.context.registerReceiver(this.airModeReceiver, new IntentFilter("android.intent.action.AIRPLANE_MODE"));
    }

    public void registerPhoneStateListener() {
        // Connecting and suspended states are ignored.
        this.telephonyManager.listen(this.dataStateListener = new PhoneStateListener() {
            public void onDataConnectionStateChanged(int state) {
                TelephonyManager telephonyService = (TelephonyManager) ControlCenterView.this.context.getSystemService(Context.TELEPHONY_SERVICE);
                // Without a SIM the state change is ignored.
                if (telephonyService.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
                    switch (state) {
                        case TelephonyManager.DATA_DISCONNECTED:
                            Log.i("State: ", "Offline");
                            ControlCenterView.this.isMobileDataOn = false;
                            ControlCenterView.this.dataConnectionLayout.setSelected(ControlCenterView.this.isMobileDataOn);
                            return;
                        case TelephonyManager.DATA_CONNECTED:
                            Log.i("State: ", "IDLE");
                            ControlCenterView.this.isMobileDataOn = true;
                            ControlCenterView.this.dataConnectionLayout.setSelected(ControlCenterView.this.isMobileDataOn);
                            return;
                        default:
                            return;
                    }
                }
            }
        }, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
    }

    public void registerRotationObserver() {
        // The observer sets the tile's selected state, while setRotationLock sets its background;
        // both follow the same setting.
        this.context.getContentResolver().registerContentObserver(Settings.System.getUriFor("accelerometer_rotation"), true, this.rotationObserver = new ContentObserver(new Handler()) {
            public void onChange(boolean selfChange) {
                ControlCenterView.this.rotationLockLayout.setSelected(ControlCenterView.this.isRotationLocked());
            }
        });
    }

    public void registerVolumeObserver() {
        // Watches the whole system settings table with descendants, so any system setting change,
        // not only volume, re-reads the music volume into the cache. The UI is not touched;
        // restoreSavedState applies the cache on the next open.
        this.context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, this.volumeObserver = new ContentObserver(new Handler()) {
            public void onChange(boolean selfChange) {
                Log.e("ControlCenterView", "volumeChangeListener: " + ControlCenterView.this.isExpanded);
                if (!ControlCenterView.this.isExpanded) {
                    ControlCenterView.this.getVolumeLevel();
                }
            }
        });
    }

    public void registerBrightnessObserver() {
        // Same broad watch for brightness; the refresh is skipped while the panel is expanded,
        // when setBrightness keeps the cache itself.
        this.context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, this.brightnessObserver = new ContentObserver(new Handler()) {
            public void onChange(boolean selfChange) {
                Log.e("ControlCenterView", "brightNessChangeListener: " + ControlCenterView.this.isPartlyHidden + ControlCenterView.this.isExpanded);
                if (!ControlCenterView.this.isExpanded) {
                    ControlCenterView.this.getBrightnessLevel();
                }
            }
        });
    }

    public void registerLocationReceiver() {
        // A new receiver is built on every call, unlike the other register methods, which reuse
        // theirs.
        this.locationReceiver = new BroadcastReceiver() {
            public void onReceive(final Context context, Intent intent) {
                // Only high-accuracy mode triggers anything: a local UPDATE_WEATHER broadcast 8 s
                // later. A missing setting reads as 0 and is ignored.
                if (intent.getAction().matches("android.location.PROVIDERS_CHANGED")) {
                    int locationModeStatus = 0;
                    try {
                        locationModeStatus = Settings.Secure.getInt(context.getContentResolver(), "location_mode");
                    } catch (Settings.SettingNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (locationModeStatus != Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
                        return;
                    }
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("UPDATE_WEATHER"));
                        }
                    }, 8000);
                }
            }
        };
        this.context.registerReceiver(this.locationReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));
    }

    private void registerLocalMusicReceiver() {
        if (this.musicAppReceiver == null) {
            this.musicAppReceiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    // Re-reads the chosen package and service when a local MUSIC_APP broadcast
                    // arrives, so later music commands go to the new app.
                    ControlCenterView.this.defaultMusicPackage = Hawk.get("DefaultMusicApp", null);
                    ControlCenterView.this.musicServiceName = Hawk.get("ServiceName", null);
                }
            };
        }
        LocalBroadcastManager.getInstance(this.context).registerReceiver(this.musicAppReceiver, new IntentFilter("MUSIC_APP"));
    }

    public void registerDndReceiver() {
        IntentFilter iF = new IntentFilter();
        iF.addAction("android.app.action.INTERRUPTION_FILTER_CHANGED");
        this.interruptionReceiver = new BroadcastReceiver() {
            // Any filter change re-runs updateDndState.
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("android.app.action.INTERRUPTION_FILTER_CHANGED")) {
                    ControlCenterView.this.updateDndState();
                }
            }
        };
        this.context.registerReceiver(this.interruptionReceiver, iF);
    }

    /**
     * Releases what the constructor and setListeners took: the receivers, the observers, the phone
     * listener, the status bar, the media player and the music browser. The owner calls it when it is destroyed.
     */
    public void unregisterReceivers() {
        // setListeners must have run first: unregisterReceiver throws IllegalArgumentException for
        // a receiver that is not registered.
        this.context.unregisterReceiver(this.wifiReceiver);
        this.context.unregisterReceiver(this.bluetoothReceiver);
        this.context.unregisterReceiver(this.airModeReceiver);
        this.context.unregisterReceiver(this.locationReceiver);
        this.context.unregisterReceiver(this.musicReceiver);
        this.context.unregisterReceiver(this.interruptionReceiver);
        LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this.musicAppReceiver);
        this.telephonyManager.listen(this.dataStateListener, PhoneStateListener.LISTEN_NONE);
        this.context.getContentResolver().unregisterContentObserver(this.rotationObserver);
        this.context.getContentResolver().unregisterContentObserver(this.volumeObserver);
        this.context.getContentResolver().unregisterContentObserver(this.brightnessObserver);
        this.statusBarController.unregisterReceivers();
        // After release the player cannot be used again.
        this.player.release();
        if (this.musicBrowser != null) {
            this.musicBrowser.disconnect();
        }
    }

    public void onCompletion(MediaPlayer mp) {
    }

    /**
     * A null name leaves the icon unchanged; a package that is not installed clears it, since
     * drawable stays null.
     */
    private void setAppIcon(String pName) {
        if (pName != null) {
            PackageManager packageManager = this.context.getPackageManager();
            Drawable drawable = null;
            try {
                drawable = packageManager.getApplicationIcon(pName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            this.musicSettingButton.setImageDrawable(drawable);
        }
    }

    // Loads the stored blurred background, falling back to the bundled one.
    private void setBackgroundBlur() {
        Log.e("ControlCenterView", "setBackground: " + String.valueOf((Object) Hawk.get("blurPortBgNotifyArea")));
        // The stored value goes to Glide as is, whatever its type. A failed load, or a ready
        // resource that is null, falls back to the bundled blurred background.
        Glide.with(this.context).load((Object) Hawk.get("blurPortBgNotifyArea")).listener(new RequestListener<Drawable>() {
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // The fallback load is posted to the image view so it starts after this failure
                // callback returns.
                ControlCenterView.this.ivBackground.post(new Runnable() {
                    @Override
                    public void run() {
                        Glide.with(ControlCenterView.this.context).load(R.drawable.background_blur_port).into(ControlCenterView.this.ivBackground);
                    }
                });
                // Returning false lets Glide go on with its default failure handling for the
                // target.
                return false;
            }

            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (resource == null) {
                    Glide.with(ControlCenterView.this.context).load(R.drawable.background_blur_port).into(ControlCenterView.this.ivBackground);
                }
                return false;
            }
        }).into(this.ivBackground);
    }

    private void openDataUsageSettings() {
        try {
            Intent intent = new Intent("android.intent.action.MAIN", null);
            // Targets the data usage screen inside the system Settings app by explicit component;
            // if that screen is missing, the failure is only logged.
            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$DataUsageSummaryActivity"));
            // NEW_TASK is needed because context need not be an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.context.startActivity(intent);
        } catch (Exception e) {
            Log.v("onOffMobileData", "Data settings usage Activity is not present");
        }
    }

    /**
     * Created in the constructor with this class as its completion listener and released in
     * unregisterReceivers.
     */
    MediaPlayer player;
    MediaBrowserCompat.ConnectionCallback musicConnectionCallback;
    RelativeLayout contentLayout;
    RelativeLayout row1Layout;
    RelativeLayout row2Layout;
    RelativeLayout row3Layout;
    RelativeLayout rowChild2Layout;
    RelativeLayout connectionAreaLayout;
    RelativeLayout musicPlayerLayout;
    RelativeLayout rotationLockLayout;
    RelativeLayout doNotDisturbLayout;
    RelativeLayout nightShiftLayout;
    RelativeLayout locationLayout;
    RelativeLayout flashLayout;
    RelativeLayout alarmLayout;
    RelativeLayout calculatorLayout;
    RelativeLayout cameraLayout;
    /**
     * Small brightness slider laid out inside the panel.
     */
    RelativeLayout brightnessLayout;
    /**
     * Enlarged overlay copy of the brightness slider: transparent and moved over the small one
     * after layout, scaled to 2 when held still, and collapsed back by a background touch.
     */
    RelativeLayout brightnessLayout2;
    /**
     * Small volume slider laid out inside the panel.
     */
    RelativeLayout volumeLayout;
    /**
     * Enlarged overlay copy of the volume slider, handled the same way as the brightness copy.
     */
    RelativeLayout volumeLayout2;
    RelativeLayout statusBarLayout;
    SquareLinearLayout airModeLayout;
    SquareLinearLayout dataConnectionLayout;
    SquareLinearLayout wifiButton;
    SquareLinearLayout bluetoothButton;
    /**
     * ivBrightness1 and ivBrightness2 are tinted by level; ivBrightness2 and ivBrightness3 are the
     * before and after icons that swap when the slider enlarges.
     */
    ImageView ivBrightness1;
    ImageView ivBrightness2;
    ImageView ivBrightness3;
    /**
     * Disabled while the volume slider or any tile owns the touch.
     */
    VerticalSeekBar brightnessSeekBar;
    ProgressBar brightnessProgress;
    ProgressBar brightnessProgress2;
    ImageView ivVolume1;
    ImageView ivVolume2;
    ImageView ivVolume3;
    VerticalSeekBar volumeSeekBar;
    ProgressBar volumeProgress;
    ProgressBar volumeProgress2;
    /**
     * Blurred background; touching it collapses an enlarged slider.
     */
    ImageView ivBackground;
    /**
     * Made opaque or transparent by night shift, and also faded in and out with ivBackground by
     * the open and close chains.
     */
    ImageView ivBackground3;
    /**
     * Most recent row settle run, cancelled by stopAnimations.
     */
    ViewAnimator row2MoveDownAnim;
    ViewAnimator row3MoveDownAnim;
    /**
     * Content lift animator from the last open; stopAnimations cancels it.
     */
    ViewAnimator contentMoveUpAnimator;
    AnimationBuilder statusBarFadeInAnim;
    AnimationBuilder row1FadeInAnim;
    Context context;
    /**
     * Shared by onFling and updateWindowHeight; each change is pushed with updateViewLayout.
     */
    WindowManager.LayoutParams layoutParams;
    WindowManager windowManager;
}
