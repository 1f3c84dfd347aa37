/*
 * Runs as a sticky foreground service that draws a lock screen over other apps through
 * WindowManager: a full-screen root view with clock, notification list, camera and flashlight
 * buttons and a slide-up panel, plus a 200×35dp strip at top centre and four 24dp corner views. A
 * screen-off broadcast either builds and attaches these windows or resets the ones already
 * attached, then refills the adapter from the application-wide notification list. Sliding the
 * panel to the top hides the overlay, and the pendingUnlock flag decides whether that arrival also
 * sends "UNLOCK" and empties the list. Local broadcasts keep the list, the clock format and the
 * panel in step with the rest of the app, and a minute tick redraws the clock. initView must run
 * before any receiver fires and initWindowParams before addLockScreenViews, because the receivers
 * and the attach step use the views and params those two create.
 */
package com.calrinia.inotifyx.notificationosx.Service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calrinia.inotifyx.notificationosx.Activity.MainActivity;
import com.calrinia.inotifyx.notificationosx.Application.MainApplication;
import com.calrinia.inotifyx.notificationosx.Layout.ToolbarPanel.ToolbarPanelLayout;
import com.calrinia.inotifyx.notificationosx.Layout.ToolbarPanel.ToolbarPanelListener;
import com.calrinia.inotifyx.notificationosx.NotificationItem;
import com.calrinia.inotifyx.notificationosx.R;
import com.calrinia.inotifyx.notificationosx.adapter.LockScreenAdapter;
import com.calrinia.inotifyx.notificationosx.myView.StatusBarView2;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.Date;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class LockScreenService extends android.app.Service {
    private static String TAG = "LockScreenService";

    RelativeLayout contentLayout;

    RelativeLayout cameraLayout, flashLightLayout;
    ImageView cameraIcon;
    ImageView flashIcon;
    /**
     * Corner overlays inflated in initView and attached as separate 24dp windows, one per screen
     * corner.
     */
    private View edgeTopLeftView, edgeTopRightView, edgeBottomLeftView, edgeBottomRightView;
    private WindowManager windowManager;
    /**
     * One params object per overlay window, all built once by initWindowParams and reused each
     * time the views are attached.
     */
    WindowManager.LayoutParams rootParams, topRightParams, topLeftParams, bottomRightParams, bottomLeftParams, topCenterParams;
    private View rootView;
    private View cameraView;
    /**
     * Opened afresh on every flashlight toggle by setFlashLight and released when the torch is
     * switched off.
     */
    private Camera camera;
    /**
     * Flipped by the flashlight button before setFlashLight runs, and flipped back there if
     * switching fails, so it tracks the last torch state that succeeded.
     */
    private boolean flashOn;
    View notifyView;
    ToolbarPanelLayout toolbarPanel;
    RecyclerView notificationRecycler;

    LockScreenAdapter notificationAdapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Id of the view that owns the current scale gesture; 0 means none, so only one of the camera
     * and flashlight buttons reacts to a touch sequence at a time.
     */
    private int touchedViewId;
    ImageView backgroundImage1, backgroundImage2;

    TextView timeText, dateText;
    String minuteText, hour12Text, weekdayText, dayText, monthText, yearText, amPmText, hour24Text;

    BroadcastReceiver screenOffReceiver, screenOnReceiver, allNotificationReceiver, timeTickReceiver, formatReceiver, notificationPostedReceiver, openLockScreenReceiver;
    BroadcastReceiver callReceiver;

    StatusBarView2 statusBarView;
    private View statusBarLayout;
    boolean screenOn = true;
    /**
     * Starts as the list handed to the adapter in initView; receivers later point this field at
     * the list held by the application instance.
     */
    ArrayList<NotificationItem> notifications = new ArrayList<>();
    /**
     * Time of the latest screen-off, passed with every updateList call so the adapter gets the
     * same reference time until the next screen-off.
     */
    long lastUpdateTime = 0;
    /**
     * Set by each screen-off and toggled each time the panel reaches the top; only an arrival
     * while it is true sends "UNLOCK" and clears the list.
     */
    boolean pendingUnlock = false;
    /**
     * Set by a move event on the panel and cleared when the panel reaches the top; only while it
     * is true do the clock and list follow the panel.
     */
    boolean swiping = false;

    @Override
    public void onCreate() {
        super.onCreate();

        // Views are built first so the clock fields and the adapter exist before any receiver
        // registered below can deliver.
        initView();
        updateDateTimeFields();
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Roboto-RobotoRegular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("iNotify")
                .setContentIntent(pendingIntent).build();

        // The foreground notification uses id 1112, the same id onDestroy cancels, and tapping it
        // opens MainActivity.
        startForeground(1112, notification);

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        createAllNotificationReceiver();
        createScreenOffReceiver();
        createScreenOnReceiver();
        createTimeTickReceiver();
        createTimeFormatReceiver();
        createOpenLockScreenReceiver();
        createNotificationPostedReceiver();
        createCallReceiver();
        initWindowParams();

        if (camera != null) {
            camera.release();
            camera = Camera.open();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent
        // itself is not used.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        // All teardown shares one try block, so an exception in any step skips the steps after it
        // and is only printed.
        try {
            if (camera != null) camera.release();
            removeLockScreenViews();
            unregisterReceiver(screenOffReceiver);
            unregisterReceiver(screenOnReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(openLockScreenReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationPostedReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(allNotificationReceiver);
            notificationAdapter.unregisterReceivers();
            statusBarView.unregisterReceivers();
            LocalBroadcastManager.getInstance(this).unregisterReceiver(timeTickReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(formatReceiver);
            unregisterReceiver(timeTickReceiver);
            unregisterReceiver(callReceiver);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(1112);
            stopForeground(true);
            stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    public void initView() {
        // Every overlay is inflated with a null parent so each can be attached as its own
        // top-level window.
        rootView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_lock_screen, null);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.rl_content);
        statusBarLayout = (RelativeLayout) rootView.findViewById(R.id.rl_status_bar);
        cameraLayout = (RelativeLayout) rootView.findViewById(R.id.rl_camera);
        flashLightLayout = (RelativeLayout) rootView.findViewById(R.id.rl_flash_light);

        backgroundImage1 = (ImageView) rootView.findViewById(R.id.iv_background_1);
        backgroundImage2 = (ImageView) rootView.findViewById(R.id.iv_background_2);

        cameraView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_camera, null);

        edgeTopLeftView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_edge_top_left, null);
        edgeTopRightView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_edge_top_right, null);
        edgeBottomLeftView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_edge_bottom_left, null);
        edgeBottomRightView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_edge_bottom_right, null);

        toolbarPanel = (ToolbarPanelLayout) rootView.findViewById(R.id.sliding_layout);

        notifyView = rootView.findViewById(R.id.notify_view);
        // Clock and button icons are looked up inside notifyView, not the root, because they
        // belong to that included layout.
        timeText = (TextView) notifyView.findViewById(R.id.tv_time);
        dateText = (TextView) notifyView.findViewById(R.id.tv_date);
        flashIcon = (ImageView) notifyView.findViewById(R.id.iv_flash_light);
        cameraIcon = (ImageView) notifyView.findViewById(R.id.iv_camera);
        notificationRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerview_notify_lock_screen);

        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
            }
        });

        flashLightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped before the call; setFlashLight restores it if the torch
                // cannot be switched.
                flashOn = !flashOn;
                setFlashLight(flashOn);
            }
        });

        Log.e("includeView", "" + notifyView);

        // The adapter is given the same list object the service holds, plus the creation time as
        // its starting timestamp. A rebuild first releases the adapter and status bar it replaces.
        if (notificationAdapter != null) notificationAdapter.unregisterReceivers();
        if (statusBarView != null) statusBarView.unregisterReceivers();
        notificationAdapter = new LockScreenAdapter(this, notifications, System.currentTimeMillis());
        layoutManager = new LinearLayoutManager(this);
        notificationRecycler.setLayoutManager(layoutManager);
        notificationRecycler.setAdapter(notificationAdapter);

        statusBarView = new StatusBarView2(this, statusBarLayout, false, false);
        statusBarView.findViews();
        statusBarView.refresh();
        statusBarView.reloadColor();
        statusBarView.setTimeOnlyMode(false);
    }

    public void createScreenOnReceiver() {
        screenOnReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                screenOn = true;
            }
        };

        registerReceiver(screenOnReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
    }

    public void createScreenOffReceiver() {
        // Besides the system screen-off action, a broadcast with the plain action "SCREEN_OFF"
        // runs the same show-lock-screen path.
        IntentFilter filter = new IntentFilter();
        filter.addAction("SCREEN_OFF");
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        screenOn = false;
        screenOffReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Every screen-off arms the unlock flag and stamps the time used for the adapter's
                // list.
                pendingUnlock = true;
                lastUpdateTime = System.currentTimeMillis();
                // A null window token means the root view is not attached, so the views are
                // rebuilt, attached and given the current notifications.
                if (rootView.getWindowToken() == null) {

                    Log.e("createScreenOffReceiver", "lockScreenView: null");
                    initView();
                    addLockScreenViews();
                    // The application list replaces the field; a null list empties the adapter
                    // instead of being passed on.
                    notifications = MainApplication.getInstance().getListNotification();
                    if (notifications != null) {
                        Log.e("createScreenOffReceiver", "updateList" + notifications.size());
                        notificationAdapter.updateList(lastUpdateTime, notifications);
                    } else {
                        notificationAdapter.clearItems();
                    }
                } else {
                    Log.e("createScreenOffReceiver", "lockScreenView");
                    updateDateTimeFields();
                    showDateTime();
                    // Resetting the translations undoes any offset left by a partial slide of the
                    // panel.
                    contentLayout.setTranslationY(0);
                    notificationRecycler.setTranslationY(0);
                    if (notifications != null && !notifications.isEmpty()) {
                        Log.e("NotificationPostedBR", "updateList");
                        notificationAdapter.updateList(lastUpdateTime, notifications);
                    } else {
                        Log.e("NotificationPostedBR", "updateList2");
                        notificationAdapter.clearItems();
                    }

                    rootView.setVisibility(View.VISIBLE);
                    cameraView.setVisibility(View.VISIBLE);
                    // Re-showing the panel puts an already-attached lock screen back in its closed
                    // state after the views were made invisible.
                    toolbarPanel.showPanel();
                }
            }
        };
        registerReceiver(screenOffReceiver, filter);

    }

    public void addLockScreenViews() {
        // Buttons get their press animation each time the views are attached, since initView has
        // just created new ones.
        setScaleTouchEffect(cameraLayout);
        setScaleTouchEffect(flashLightLayout);

        updateDateTimeFields();
        showDateTime();
        loadBackgrounds();
        // The listener only records that a drag is under way and returns false, so the panel still
        // handles every event itself.
        toolbarPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    swiping = true;
                }
                return false;
            }
        });
        toolbarPanel.setToolbarPanelListener(new ToolbarPanelListener() {
            @Override
            public void onPanelSlide(View panel, View layout, float slideOffset) {
                // dragTranslate is the panel top as a fraction of screen height; with a 1920px
                // screen and the panel top at 960, it is 0.5.
                float heightPixels = Resources.getSystem().getDisplayMetrics().heightPixels;
                float dragTranslate = panel.getTop() / heightPixels;
                Log.e(TAG, "onPanelSlide: " + swiping);
                if (swiping) {
                    Log.e(TAG, "onPanelSlide: " + heightPixels + ", " + panel.getTop());
                    // While the panel top is within the screen, clock and list move up by the
                    // distance the panel has travelled: top 960 on a 1920px screen gives
                    // translation -960, and top 0 gives -1920.
                    if (-panel.getTop() + heightPixels >= 0) {
                        contentLayout.setTranslationY(-heightPixels + panel.getTop());
                        notificationRecycler.setTranslationY(-heightPixels + panel.getTop());
                    } else {
                        contentLayout.setTranslationY(0);
                        notificationRecycler.setTranslationY(0);
                    }
                }

                // The blurred layer fades in over the upper half of the slide: at 0.75 the alpha
                // is 0.5, at 0.5 it is 1.0; below 0.5 it is left as it was.
                if (dragTranslate >= 0.5) {
                    backgroundImage2.setAlpha((1 - dragTranslate) * 2);
                }

                // A top of 0 means the panel has slid fully up, so the overlay is hidden but stays
                // attached, which makes the next screen-off take the reset branch.
                if (panel.getTop() == 0) {
                    swiping = false;

                    rootView.setVisibility(View.INVISIBLE);
                    cameraView.setVisibility(View.INVISIBLE);
                    Log.e("clearNotification", "clearNotification: " + pendingUnlock);
                    // The flag alternates, so when a screen-off has armed it, the first full slide
                    // sends "UNLOCK" and clears the list, and the next arrival only re-arms it.
                    if (pendingUnlock) {
                        sendBroadcast(new Intent("UNLOCK"));
                        notificationAdapter.clearItems();
                        pendingUnlock = false;
                    } else {
                        pendingUnlock = true;
                    }
                }
            }
        });

        ViewGroup.LayoutParams layoutParams = toolbarPanel.getLayoutParams();
        Log.e(TAG, "paramsToolbarPanel: " + ((RelativeLayout.LayoutParams) layoutParams).height);

        // The panel is forced to fill the parent height, which the slide arithmetic above relies
        // on when it compares its top with screen height.
        if (layoutParams.height != WindowManager.LayoutParams.MATCH_PARENT) {
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            toolbarPanel.setLayoutParams(layoutParams);
        }

        try {
            // Windows are attached only when the "StateLockScreen" preference is true; otherwise
            // the root stays unattached and every screen-off repeats the rebuild branch.
            if (Hawk.get("StateLockScreen", false)) {
                windowManager.addView(rootView, rootParams);
                windowManager.addView(cameraView, topCenterParams);

                windowManager.addView(edgeTopLeftView, topLeftParams);
                windowManager.addView(edgeTopRightView, topRightParams);
                windowManager.addView(edgeBottomLeftView, bottomLeftParams);
                windowManager.addView(edgeBottomRightView, bottomRightParams);
            }
        } catch (SecurityException e) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(LockScreenService.this)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                }
            }

        }

        Handler handler = new Handler();
        // Posting defers showPanel until after this method returns and the newly added windows can
        // be laid out.
        handler.post(new Runnable() {
            @Override
            public void run() {
                toolbarPanel.showPanel();
            }
        });
    }

    public void createAllNotificationReceiver() {

        allNotificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Refreshes from the application list whenever an "ALL_NOTIFICATION" local
                // broadcast arrives; the list's size is read directly, so it needs a non-null
                // list.
                notifications = MainApplication.getInstance().getListNotification();
                Log.e("listSBN", "result: " + notifications.size());
                notificationAdapter.updateList(lastUpdateTime, notifications);
            }
        };

        LocalBroadcastManager.getInstance(this).registerReceiver(allNotificationReceiver, new IntentFilter("ALL_NOTIFICATION"));
    }

    public void createTimeTickReceiver() {
        timeTickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // ACTION_TIME_TICK fires once a minute and reaches only receivers registered in
                // code, which is why this one is registered at runtime.
                if (intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0) {
                    updateDateTimeFields();
                    showDateTime();
                }
            }
        };

        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    public void updateDateTimeFields() {
        Date date = new Date();
        // Patterns follow Android's DateFormat: EE is the short weekday, kk the hour 1–24, hh the
        // hour 01–12 and a the AM/PM marker.
        weekdayText = (String) DateFormat.format("EE", date);
        dayText = (String) DateFormat.format("dd", date);
        monthText = (String) DateFormat.format("MMMM", date);
        yearText = (String) DateFormat.format("yyyy", date);
        minuteText = (String) DateFormat.format("mm", date);
        hour24Text = (String) DateFormat.format("kk", date);
        hour12Text = (String) DateFormat.format("hh", date);
        amPmText = (String) DateFormat.format("a", date);
    }

    public void showDateTime() {

        String time = "";
        // The "State24HourFormat" preference chooses between the two hour fields; the AM/PM text
        // is only logged.
        if (Hawk.get("State24HourFormat", false)) {
            time = hour24Text + ":" + minuteText;
        } else {
            time = hour12Text + ":" + minuteText;
        }
        Log.e("LockScreenService", time + ", " + amPmText);
        // One leading zero is stripped, so "09:05" becomes "9:05" while "10:05" and "24:00" stay
        // as they are.
        if (time.charAt(0) == '0') time = time.substring(1);
        timeText.setText(time);
        // Produces text such as "Mon, March 05", since dd keeps its leading zero.
        dateText.setText(weekdayText + ", " + monthText + " " + dayText);
    }

    private void createTimeFormatReceiver() {
        formatReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A "24_HOURS_FORMAT" local broadcast redraws the clock at once so a format change
                // shows without waiting for the next minute tick.
                if (intent != null) {
                    updateDateTimeFields();
                    showDateTime();
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(formatReceiver, new IntentFilter("24_HOURS_FORMAT"));
    }

    public static float dpToPx(float value, Context context) {
        // Multiplies by the display density: 24dp at density 2.0 gives 48px, and callers cast the
        // result to int, dropping any fraction.
        return value * context.getResources().getDisplayMetrics().density;
    }

    public void createNotificationPostedReceiver() {
        notificationPostedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // On each "NotificationPosted" broadcast the field is pointed at the application
                // list; an empty or null list clears the adapter rather than passing it on.
                notifications = MainApplication.getInstance().getListNotification();
                if (notificationAdapter != null) {
                    if (notifications != null && !notifications.isEmpty()) {
                        Log.e("NotificationPostedBR", "updateList");
                        notificationAdapter.updateList(lastUpdateTime, notifications);
                    } else {
                        Log.e("NotificationPostedBR", "updateList2");
                        notificationAdapter.clearItems();
                    }
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationPostedReceiver, new IntentFilter("NotificationPosted"));
    }

    private void createOpenLockScreenReceiver() {
        openLockScreenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // An "OpenLockScreen" local broadcast slides the panel away, which starts the same
                // top-of-screen handling as a manual slide.
                toolbarPanel.hidePanel();
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(openLockScreenReceiver, new IntentFilter("OpenLockScreen"));
    }

    private void createCallReceiver() {
        // The receiver object is created only once, but registration below runs on every call.
        if (callReceiver == null) {
            callReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {


                    // An outgoing call hides the panel at once; for phone-state changes only the
                    // ringing state does, and other states are ignored.
                    if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
                        //Outgoing call
                        String outgoingNumber = intent.getExtras().getString("android.intent.extra.PHONE_NUMBER");
                        Log.e(TAG, "callStateListener1: " + outgoingNumber);
                        Handler handler = new Handler();
                        // Hiding is posted to the main looper rather than done inside onReceive.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                toolbarPanel.hidePanel();
                            }
                        });
                    } else {
                        // The "state" extra holds one of the TelephonyManager EXTRA_STATE values,
                        // compared here against the ringing constant.
                        String state = intent.getExtras().getString("state");
                        String incomingNumber = intent.getExtras().getString("incoming_number");
                        Log.e(TAG, "callStateListener2: " + state + ", " + incomingNumber);
                        if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                            Handler handler = new Handler();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    toolbarPanel.hidePanel();
                                }
                            });
                        }
                    }
                }
            };
        }

        //Register receiver
        IntentFilter filter = new IntentFilter("android.intent.action.PHONE_STATE");
        filter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        registerReceiver(callReceiver, filter);
    }

    /**
     * Only views that currently have a window token are removed, so this can run whether or not
     * the overlays were ever attached.
     */
    private void removeLockScreenViews() {
        if (rootView.getWindowToken() != null) {
            windowManager.removeView(rootView);
        }

        if (cameraView.getWindowToken() != null) {
            windowManager.removeView(cameraView);
        }

        if (edgeBottomLeftView.getWindowToken() != null) {
            windowManager.removeView(edgeBottomLeftView);
        }

        if (edgeBottomRightView.getWindowToken() != null) {
            windowManager.removeView(edgeBottomRightView);
        }

        if (edgeTopLeftView.getWindowToken() != null) {
            windowManager.removeView(edgeTopLeftView);
        }

        if (edgeTopRightView.getWindowToken() != null) {
            windowManager.removeView(edgeTopRightView);
        }
    }

    private void initWindowParams() {
        // TYPE_SYSTEM_ERROR places the overlay above normal app windows; NOT_FOCUSABLE lets key
        // input go to other windows, NOT_TOUCH_MODAL passes touches outside the window through,
        // and KEEP_SCREEN_ON holds the display on while it is shown.
        rootParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        rootParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        rootParams.x = 0;
        rootParams.y = 0;
        // The root window asks for portrait orientation while it is shown.
        rootParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // Each corner window is 24dp square, and its gravity pins it to its own corner.
        topLeftParams = new WindowManager.LayoutParams(
                (int) dpToPx(24, this),
                (int) dpToPx(24, this),
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        topLeftParams.gravity = Gravity.LEFT | Gravity.TOP;
        topRightParams = new WindowManager.LayoutParams(
                (int) dpToPx(24, this),
                (int) dpToPx(24, this),
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        topRightParams.gravity = Gravity.RIGHT | Gravity.TOP;
        bottomLeftParams = new WindowManager.LayoutParams(
                (int) dpToPx(24, this),
                (int) dpToPx(24, this),
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        bottomLeftParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
        bottomRightParams = new WindowManager.LayoutParams(
                (int) dpToPx(24, this),
                (int) dpToPx(24, this),
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        bottomRightParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;

        // The top-centre strip for the camera view is 200dp wide and 35dp tall.
        topCenterParams = new WindowManager.LayoutParams(
                (int) dpToPx(200, this),
                (int) dpToPx(35, this),
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        topCenterParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        topCenterParams.x = 0;
        topCenterParams.y = 0;
    }

    public void setFlashLight(boolean on) {
        try {
            // The camera is reopened on every toggle; if opening fails inside the inner catch,
            // camera stays null and getParameters throws, which the outer catch turns into a
            // reverted flashOn.
            if (camera != null) {
                camera.release();
                camera = Camera.open();
            } else {
                try {
                    camera = Camera.open();
                } catch (Exception e) {

                }
            }
            Camera.Parameters params = camera.getParameters();
            // The requested state is saved to the "onOffFlashLight" preference before the hardware
            // is touched, so it is stored even when switching then fails.
            Hawk.put("onOffFlashLight", on);


            if (on) {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(params);
                // Torch mode only lights once preview has started on this camera.
                camera.startPreview();
                flashLightLayout.setBackgroundResource(R.drawable.bg_flash_light_lock_screen_on);
                flashIcon.setColorFilter(Color.parseColor("#80000000"));
            } else {
                // Switch Flashlight off
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(params);
                camera.stopPreview();
                // Turning the torch off also releases the camera, so the next toggle opens it
                // again.
                camera.release();
                flashLightLayout.setBackgroundResource(R.drawable.bg_flash_light_lock_screen_off);
                flashIcon.setColorFilter(Color.parseColor("#FFFFFF"));
            }
        } catch (Exception e) {
            // The torch did not switch, so the state goes back to what it was.
            flashOn = !on;
            Log.e("onOffFlashLight", "onOffFlashLight: " + e.getMessage());
        }
    }

    private void loadBackgrounds() {

        Log.e("setBackground", "setBackground: " + Hawk.get("blurPortBgNotifyArea") + ", " + Hawk.get("portBgNotifyArea"));

        // Two layers are loaded from stored image paths: the blurred one into the second view and
        // the plain one into the first, each with a bundled drawable as fallback.
        Glide.with(this).load((Object) Hawk.get("blurPortBgNotifyArea")).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@android.support.annotation.Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // On failure the fallback load is posted to the view so it starts outside the
                // failed request's callback; returning false lets Glide still update the target as
                // usual.
                backgroundImage2.post(new Runnable() {
                    @Override
                    public void run() {
                        Glide.with(LockScreenService.this).load(R.drawable.background_blur_port).into(backgroundImage2);
                    }
                });
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (resource == null) {
                    Glide.with(LockScreenService.this).load(R.drawable.background_blur_port).into(backgroundImage2);
                }
                return false;
            }
        }).into(backgroundImage2);

        Glide.with(this).load((Object) Hawk.get("portBgNotifyArea")).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@android.support.annotation.Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                backgroundImage1.post(new Runnable() {
                    @Override
                    public void run() {
                        Glide.with(LockScreenService.this).load(R.drawable.background_full).into(backgroundImage1);
                    }
                });
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (resource == null) {
                    Glide.with(LockScreenService.this).load(R.drawable.background_full).into(backgroundImage1);
                }
                return false;
            }
        }).into(backgroundImage1);
        // The blurred layer starts fully transparent, and the panel slide fades it in.
        backgroundImage2.setAlpha(0f);
    }

    // Scales the view up while it is dragged and back down when released
    private void setScaleTouchEffect(final View target) {
        // A one-element array lets the touch listener and the delayed runnable share a pressed
        // flag they can both change.
        final boolean[] pressed = {false};
        // Both helpers call start() as they build, so the animations run right away and are
        // cancelled and the scale reset to 1 at the end of this method.
        final ViewAnimator scaleSlideUp = scaleUpAnimation(target, 1.0f, 1.15f);
        final ViewAnimator scaleSlideDown = scaleDownAnimation(target, 1.15f, 1.0f);
        target.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.e("onTouchListener", "scale:" + target.getScaleX() + ", " + event.getAction() + ", " + target.getId());
                // A touch is handled only when no other button owns the gesture or this button
                // already does.
                if ((touchedViewId == 0) || (touchedViewId == target.getId())) {
                    touchedViewId = target.getId();
                    // Releasing after a press cancels the grow animation and shrinks from whatever
                    // scale was reached back to 1.
                    if (event.getAction() == MotionEvent.ACTION_UP && pressed[0]) {
                        touchedViewId = 0;
                        Log.e("onTouchListener", "scale:" + target.getScaleX() + ", " + event.getAction() + ", " + target.getId());
                        pressed[0] = false;
                        scaleSlideUp.cancel();
                        if (target.getScaleX() > 1) {
                            scaleDownAnimation(target, target.getScaleX(), 1f).start();
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE && target.getScaleX() < 1.15 && !pressed[0]) {
                        pressed[0] = true;
                        Log.e("onTouchListener", "scale:" + target.getScaleX() + ", " + event.getAction() + ", " + target.getId());
                        scaleSlideUp.onStop(new AnimationListener.Stop() {
                            @Override
                            public void onStop() {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (pressed[0]) {
                                            scaleSlideDown.start();
                                        }
                                    }
                                }, 0);
                            }
                        }).start();
                    }
                    // Up or cancel always frees the gesture, even when no press animation ran.
                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                        touchedViewId = 0;
                }
                // Returning false leaves the event unconsumed, so the layout's click listener
                // still opens the camera or toggles the torch.
                return false;
            }
        });
        scaleSlideDown.cancel();
        scaleSlideUp.cancel();
        target.setScaleX(1.0f);
        target.setScaleY(1.0f);
    }

    private ViewAnimator scaleUpAnimation(View target, float from, float to) {
        // Grows over 500ms with a decelerating curve and also lowers alpha to 0.9.
        return ViewAnimator.animate(target)
                .scale(from, to)
                .interpolator(new DecelerateInterpolator(1.5f))
                .alpha(0.9f)
                .duration(500L)
                .start();
    }

    private ViewAnimator scaleDownAnimation(View target, float from, float to) {
        // Shrinks over 200ms with an overshoot curve, giving a short bounce when the button
        // returns to normal size.
        return ViewAnimator.animate(target)
                .scale(from, to)
                .interpolator(new DecelerateInterpolator(1.5f))
                .interpolator(new OvershootInterpolator(2))
                .duration(200L)
                .start();
    }

    public void openCamera() {
        Intent cameraIntent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
        // A service has no activity task, so the camera activity needs FLAG_ACTIVITY_NEW_TASK to
        // start.
        cameraIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(cameraIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Camera App not found", Toast.LENGTH_LONG).show();
        }
        // The panel is hidden whether or not a camera app was found.
        toolbarPanel.hidePanel();
    }
}
