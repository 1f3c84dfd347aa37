/*
 * Runs as a foreground service that puts overlay windows over other apps. These are a pull-down
 * panel with paged content and app and contact search, a control-center window, a top status bar,
 * a full-screen background window, a camera-area strip and four small corner views. onCreate loads
 * installed apps and contacts, registers broadcast receivers and then calls addViews, which
 * inflates every view, sizes the windows from the current screen and adds each view that is not
 * already attached. Rotation, configuration changes and background updates remove the windows with
 * removeWindowViews and run addViews again. Panel slide callbacks, pager callbacks and receivers
 * share fields such as screenOff, fullScreen, landscape, dataLoaded and the time and date text.
 */
package com.calrinia.inotifyx.notificationosx.Service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calrinia.inotifyx.notificationosx.AppInfo;
import com.calrinia.inotifyx.notificationosx.BackgroundUpdater;
import com.calrinia.inotifyx.notificationosx.ContactInfo;
import com.calrinia.inotifyx.notificationosx.R;
import com.calrinia.inotifyx.notificationosx.Activity.MainActivity;
import com.calrinia.inotifyx.notificationosx.Application.MainApplication;
import com.calrinia.inotifyx.notificationosx.Layout.ToolbarPanel.ToolbarPanelLayout;
import com.calrinia.inotifyx.notificationosx.Layout.ToolbarPanel.ToolbarPanelListener;
import com.calrinia.inotifyx.notificationosx.adapter.AppAdapter;
import com.calrinia.inotifyx.notificationosx.adapter.ListContactAdapter;
import com.calrinia.inotifyx.notificationosx.adapter.MyPagerAdapter;
import com.calrinia.inotifyx.notificationosx.myView.ControlCenterView;
import com.calrinia.inotifyx.notificationosx.myView.NotificationListView;
import com.calrinia.inotifyx.notificationosx.myView.ReceiverHolder;
import com.calrinia.inotifyx.notificationosx.myView.StatusBarView2;
import com.calrinia.inotifyx.notificationosx.myView.UtilityPanel;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Started with onStartCommand and never bound. It keeps all window views, their layout parameters
 * and the shared UI state in fields, and addViews replaces them on each rebuild.
 */
public class ShowNotifyService extends Service {

    /**
     * Receivers are kept in fields so that unregisterReceivers can release them. The
     * system-dialog, screen, package, time-tick, wallpaper and background receivers are created
     * only while their field is null, so a repeat register call reuses the same object. The
     * smart-control and 24-hour receivers are created anew on each call.
     */
    BroadcastReceiver smartControlReceiver, closePanelReceiver, extraReceiver,
            systemDialogReceiver, screenReceiver, packageReceiver,
            timeTickReceiver, format24HourReceiver, wallpaperReceiver, backgroundReceiver;
    ReceiverHolder notifyPanel;
    /**
     * statusBarTopPanel drives statusBarTopView, which is its own overlay window. statusBarPanel
     * drives statusBarBottomView, which sits inside the pull-down panel. addViews replaces both,
     * after unregistering the previous pair.
     */
    StatusBarView2 statusBarTopPanel, statusBarPanel;
    /**
     * Three stacked images in the panel. backgroundImage and blurBackground are filled by
     * updateBackground. blurBackground fades in for search mode and with the slide offset.
     * dimBackground gets a darker tint in search mode and a lighter one otherwise.
     */
    ImageView backgroundImage, blurBackground, dimBackground;
    GridView appGrid;
    MainApplication app;
    /**
     * Pixel size of the default display, set by updateScreenSize. It must be current before
     * createLayoutParams runs, because window sizes, the slide translation and the text ratios are
     * all derived from it.
     */
    int screenWidth, screenHeight;
    AppAdapter appGridAdapter;
    Animation fadeInAnimation, fadeOutAnimation;
    ViewAnimator showSearchAnimator, hideSearchAnimator;
    RelativeLayout contactLayout,appGridLayout;
    InputMethodManager inputMethodManager;
    /**
     * Fraction of the pager's horizontal scroll applied to the time and date text translation.
     * updateTimeRatio and updateDateRatio recompute them on every pager scroll-state change.
     */
    float timeRatio, dateRatio;
    /**
     * scrollPosition comes from the utility panel threshold callback and currentPage from
     * onPageSelected. updateTimeVisibility and updateStatusBarTimeMode both read them.
     */
    int scrollPosition, currentPage, resultSearchHeight;
    ViewPager viewPager;
    private WindowManager windowManager;
    MyPagerAdapter myPagerAdapter;
    RelativeLayout searchLayout, resultSearchDisplay, closeNotifyLayout, searchBarLayout,
            tab1Layout, tab2Layout, timeAndDateLayout, contentLayout, backgroundLayout;
    TextView cancelText, appNameText, contactText, noAppFoundText, timeTextView, dateTextView;
    EditText searchEditText;
    InputFilter searchFilter;
    ActivityManager activityManager;
    PackageManager packageManager, launcherPackageManager;
    private RecyclerView.LayoutManager layoutManager;
    RecyclerView contactRecyclerView;
    Toolbar toolbar;
    /**
     * Static lists. installedApps is rebuilt by loadInstalledApps at start and whenever a package
     * is added. recentApps grows in addRecentApp up to a cap and feeds the app grid while the
     * search text is empty.
     */
    static List<AppInfo> installedApps, recentApps;
    ArrayList<ContactInfo> contacts = new ArrayList<>();
    /**
     * systemDialogClosed is set on each close-system-dialogs broadcast. panelExpanded is cleared
     * when the panel closes and is read by the full-screen detector.
     */
    boolean systemDialogClosed = false;
    boolean panelExpanded = false;
    /**
     * Guards the refresh that runs when the panel first reaches fully open. It is cleared again
     * when the panel returns to top 0.
     */
    boolean dataLoaded = false;
    /**
     * Epoch seconds at onCreate. The open-panel handler compares the current time against it
     * before asking for a weather update.
     */
    long startTimeSeconds = 0;
    /**
     * Set by the full-screen detector's layout listener, and read by the UNLOCK branch of the
     * screen receiver to choose which status bar to show.
     */
    boolean fullScreen = false;
    boolean landscape = false;
    boolean isSearchActive = false;
    /**
     * False while addViews rebuilds the windows. It becomes true 2000 ms after the panel's first
     * layout. The wallpaper receiver acts only while it is true and clears it before updating, so
     * one rebuild runs per completed rebuild.
     */
    boolean wallpaperReady = false;
    /**
     * Rebuilt by createLayoutParams on every addViews. notifyView switches between notifyParams,
     * the collapsed strip, and panelParams, the full-screen window, as the panel opens and closes.
     */
    WindowManager.LayoutParams notifyParams, panelParams, controlCenterParams, cameraParams,
            statusBarParams, backgroundParams, edgeTopLeftParams, edgeTopRightParams,
            edgeBottomLeftParams, edgeBottomRightParams;
    /**
     * Last position reported by the notification list scroll listener. A value of 1 or more hides
     * the time and date block in portrait.
     */
    int scrollOffset;
    ListContactAdapter contactAdapter;
    NestedScrollView searchScrollView;
    OrientationEventListener orientationListener;
    View fullScreenDetector;
    private ToolbarPanelLayout toolbarPanel;
    private View notifyView, controlCenterView,
            lockScreenView, statusBarView, statusBarTopView, statusBarBottomView,
            backgroundView, cameraView,
            edgeTopLeftView, edgeTopRightView, edgeBottomLeftView, edgeBottomRightView;
    private ControlCenterView controlCenterPanel;
    private ControlCenterView landControlCenterPanel;
    /**
     * screenOff is true from a screen-off broadcast until the UNLOCK broadcast. One-shot layout
     * listeners read it so that views laid out while the screen is off stay hidden.
     */
    private boolean stateFlagOne = false, stateFlagTwo = false, screenOff;
    /**
     * Created on the first addViews and reused on later rebuilds. It removes itself after it first
     * runs and is added again to each new toolbarPanel.
     */
    private ViewTreeObserver.OnGlobalLayoutListener panelLayoutListener;
    /**
     * Flags reported by the utility panel and the notification list scroll listeners.
     * updateStatusBarTimeMode picks between them by currentPage.
     */
    boolean utilityShown, timeHidden;
    /**
     * orientation holds Surface.ROTATION_90 or ROTATION_270 as set by updateOrientation.
     * lastOrientation lets updateCameraRotation act only when that value changes. keyboardHeight
     * is written by observeKeyboardHeight.
     */
    int lastOrientation, orientation, keyboardHeight;
    /**
     * Built by updateTime, then pushed to the panel's text views and to myPagerAdapter.
     */
    String timeText, dateText;

    @Override
    public void onCreate() {
        super.onCreate();

        app = MainApplication.getInstance();
        packageManager = getPackageManager();
        startTimeSeconds = System.currentTimeMillis() / 1000;
        installedApps = new ArrayList<>();
        recentApps = new ArrayList<>();
        launcherPackageManager = getPackageManager();
        launcherPackageManager.getInstalledPackages(PackageManager.GET_META_DATA);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        installedApps = loadInstalledApps(this);
        Log.e("onCreate", "installedApps: " + installedApps.size());
        Intent intent = new Intent(this, MainActivity.class);
        // Tapping the foreground notification opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("iNotify")
                .setContentIntent(pendingIntent).build();
        // startForeground keeps the service in the foreground with this notification. onDestroy
        // cancels the same id.
        startForeground(1111, notification);

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        updateScreenSize();
        contacts = loadContacts();
        registerSmartControlReceiver();
        registerScreenReceiver();
        registerSystemDialogReceiver();
        // addViews calls this again. Each call removes the detector added by the previous call, so
        // only one detector window exists at a time.
        addFullScreenDetector();
        registerPackageReceiver();
        registerTimeTickReceiver();
        register24HourReceiver();
        registerWallpaperReceiver();
        registerBackgroundReceiver();
        addViews();
        loadAnimations();
        registerOrientationListener();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            Log.e("ShowNotifyService", "onDestroy");
            orientationListener.disable();
            removeWindowViews();
            if (fullScreenDetector != null)
                windowManager.removeView(fullScreenDetector);
            Log.e("removeAllView", "myPagerAdapter: " + myPagerAdapter.toString());
            unregisterReceivers();
            if (notifyPanel != null) notifyPanel.unregisterReceivers();
            statusBarTopPanel.unregisterReceivers();
            statusBarPanel.unregisterReceivers();
            myPagerAdapter.unregisterReceivers();
            (controlCenterPanel != null ? controlCenterPanel : landControlCenterPanel).unregisterReceivers();
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(1111);
            stopForeground(true);
            stopSelf();
        } catch (Exception e) {
            Log.e("onDestroy", e.toString());
            e.printStackTrace();
        }
        super.onDestroy();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        WindowManager displayWindow = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = displayWindow.getDefaultDisplay();
        Log.e("ShowNotifyService", "onConfigurationChanged: " + display.getRotation());
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            updateScreenSize();
            landscape = true;
            removeWindowViews();
            addViews();
            loadAnimations();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            removeWindowViews();
            updateScreenSize();
            landscape = false;
            addViews();
            loadAnimations();

        }
    }

    /**
     * Inflates all the overlay views, wires search, pager and panel listeners, replaces the
     * control center and status bar wrappers, and then adds each window whose view has no window
     * token. Callers remove the old windows first with removeWindowViews. Because every view is
     * newly inflated here, none has a token yet, so every window is added.
     */
    public void addViews() {
        // The wallpaper receiver ignores changes until the delayed runnable in panelLayoutListener
        // sets this back to true.
        wallpaperReady = false;
        Log.e("ShowNotifyService", "addView: ");

        // Reads screenWidth, screenHeight, landscape and orientation, so those fields must already
        // be current.
        createLayoutParams();

        notifyView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_slide_notification, null);
        lockScreenView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_lock_screen, null);
        statusBarView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_status_bar, null);
        statusBarTopView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_status_bar_x, null);
        backgroundView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_back_ground, null);

        // Portrait, and landscape at ROTATION_90, use view_camera. Landscape at ROTATION_270 uses
        // view_camera_270. updateCameraRotation later tells the two apart by the view id.
        if (!landscape)
            cameraView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.view_camera, null);
        else if (orientation == Surface.ROTATION_270)
            cameraView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.view_camera_270, null);
        else cameraView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_camera, null);

        edgeTopLeftView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_edge_top_left, null);
        edgeTopRightView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_edge_top_right, null);
        edgeBottomLeftView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_edge_bottom_left, null);
        edgeBottomRightView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_edge_bottom_right, null);


        contentLayout = (RelativeLayout) notifyView.findViewById(R.id.rl_content);
        backgroundLayout = (RelativeLayout) notifyView.findViewById(R.id.rl_background);
        statusBarBottomView = notifyView.findViewById(R.id.view_status_bar);
        toolbarPanel = (ToolbarPanelLayout) notifyView
                .findViewById(R.id.sliding_down_toolbar_layout);
        toolbar = (Toolbar) notifyView.findViewById(R.id.toolbar);
        viewPager = (ViewPager) notifyView.findViewById(R.id.view_pager);

        timeAndDateLayout = (RelativeLayout) notifyView.findViewById(R.id.rl_time_and_date);
        searchLayout = (RelativeLayout) notifyView.findViewById(R.id.rl_search);
        searchBarLayout = (RelativeLayout) notifyView.findViewById(R.id.rl_search_bar);
        cancelText = (TextView) notifyView.findViewById(R.id.tv_cancel);
        closeNotifyLayout = (RelativeLayout) notifyView.findViewById(R.id.rl_close_notify);
        // The clear button stays hidden until text is typed. The text watcher shows it for
        // non-empty text.
        closeNotifyLayout.setVisibility(View.GONE);
        searchEditText = (EditText) notifyView.findViewById(R.id.et_search);
        resultSearchDisplay = (RelativeLayout) notifyView.findViewById(R.id.rl_result_search_display);
        resultSearchHeight = resultSearchDisplay.getHeight();
        backgroundImage = (ImageView) notifyView.findViewById(R.id.iv_notify_background);
        blurBackground = (ImageView) notifyView.findViewById(R.id.iv_notify_background_2);
        dimBackground = (ImageView) notifyView.findViewById(R.id.iv_notify_background_3);
        timeTextView = (TextView) notifyView.findViewById(R.id.tv_time_notify);
        dateTextView = (TextView) notifyView.findViewById(R.id.tv_date_notify);

        searchScrollView = (NestedScrollView) resultSearchDisplay.findViewById(R.id.scroll_view_result_search);
        contactLayout = (RelativeLayout) resultSearchDisplay.findViewById(R.id.rl_list_contact);
        appGridLayout = (RelativeLayout) resultSearchDisplay.findViewById(R.id.rl_bg_app_grid);
        contactRecyclerView = (RecyclerView) resultSearchDisplay.findViewById(R.id.list_contact);
        noAppFoundText = (TextView) resultSearchDisplay.findViewById(R.id.tv_no_app_found);
        appNameText = (TextView) resultSearchDisplay.findViewById(R.id.tv_name_grid_view_app);
        layoutManager = new LinearLayoutManager(this);
        contactRecyclerView.setLayoutManager(layoutManager);
        // Starts with the contacts loaded in onCreate. The focus listener below replaces them with
        // a fresh app.getMyListContact() each time search opens.
        contactAdapter = new ListContactAdapter(this, contacts, contactRecyclerView);
        contactRecyclerView.setAdapter(contactAdapter);
        appGrid = (GridView) resultSearchDisplay.findViewById(R.id.gird_view_app);
        contactText = (TextView) resultSearchDisplay.findViewById(R.id.tv_contact);
        Log.e("addView", "installedApps: " + installedApps.size());
        appGridAdapter = new AppAdapter(ShowNotifyService.this, installedApps);
        appGrid.setAdapter(appGridAdapter);

        tab1Layout = (RelativeLayout) notifyView.findViewById(R.id.rl_tab_1);
        tab2Layout = (RelativeLayout) notifyView.findViewById(R.id.rl_tab_2);


        // One listener shared by the labels and the result area. Tapping any of them only hides
        // the keyboard.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        };

        appNameText.setOnClickListener(onClickListener);
        contactText.setOnClickListener(onClickListener);
        contactLayout.setOnClickListener(onClickListener);
        contactRecyclerView.setOnClickListener(onClickListener);
        resultSearchDisplay.setOnClickListener(onClickListener);

        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus enters search mode: the pager is hidden, the cancel label appears,
                // the show-search animation runs, the results area is shown and the contact list
                // is reloaded. Focus is then moved to cancelText.
                if (hasFocus) {
                    viewPager.setAlpha(0);
                    viewPager.setVisibility(View.GONE);

                    // The time block is made INVISIBLE only when scrolling has already faded it to
                    // alpha 0. The show-search animator fades it out in any case.
                    if (timeAndDateLayout.getAlpha() == 0)
                        timeAndDateLayout.setVisibility(View.INVISIBLE);
                    cancelText.setVisibility(View.VISIBLE);
                    showSearchMode();
                    resultSearchDisplay.setVisibility(View.VISIBLE);
                    Log.e("hasFocus", "rlResultSearchDisplay: "
                            + resultSearchDisplay.getHeight() + ", " + keyboardHeight);
                    contacts = app.getMyListContact();
                    contactAdapter.setContacts(contacts);
                    cancelText.requestFocus();
                }
            }
        });
        searchScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Only vertical scroll changes hide the keyboard. The touch listener below also
                // hides it on any touch.
                if (scrollY != oldScrollY) hideKeyboard();
            }
        });
        searchScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                // Returning false leaves the event unconsumed, so the scroll view still scrolls.
                return false;
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSearch();
            }
        });

        closeNotifyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the text watcher with empty text, which hides the result
                // sections and resets the grid to recent apps.
                searchEditText.setText("");
                appGridAdapter.notifyDataSetChanged();
            }
        });
        contactRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Log.e("ShowNotifyService", "listContact: " + contactRecyclerView.getHeight());
            }
        });

        createInputFilter();
        // The filter drops any inserted chunk that contains a non letter or digit character, so
        // the watcher only sees letters and digits.
        searchEditText.setFilters(new InputFilter[]{searchFilter});
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text hides the results and shows recent apps through filterApps(null).
                // Otherwise the lowercased query, such as "Ma" becoming "ma", filters both
                // adapters. The grid or the no-app label is chosen by hasVisibleApps. With no
                // matching contacts the contact section turns INVISIBLE, keeping its space,
                // instead of GONE.
                if (TextUtils.isEmpty(s.toString())) {
                    appGridLayout.setVisibility(View.GONE);
                    appNameText.setVisibility(View.GONE);
                    contactText.setVisibility(View.GONE);
                    closeNotifyLayout.setVisibility(View.GONE);
                    contactLayout.setVisibility(View.GONE);
                    appGridAdapter.setRecentApps(recentApps);
                    appGridAdapter.filterApps(null);
                } else {

                    appGridLayout.setVisibility(View.VISIBLE);
                    appNameText.setVisibility(View.VISIBLE);
                    contactText.setVisibility(View.VISIBLE);
                    closeNotifyLayout.setVisibility(View.VISIBLE);
                    contactLayout.setVisibility(View.VISIBLE);
                    appGridAdapter.filterApps(String.valueOf(s).toLowerCase());
                    contactAdapter.filterContacts(String.valueOf(s).toLowerCase());
                    if (appGridAdapter.hasVisibleApps()) {
                        appGrid.setVisibility(View.VISIBLE);
                        noAppFoundText.setVisibility(View.GONE);
                    } else {
                        appGrid.setVisibility(View.GONE);
                        noAppFoundText.setVisibility(View.VISIBLE);
                    }
                    if (contactAdapter.hasContacts()){
                        contactText.setVisibility(View.VISIBLE);
                        contactLayout.setVisibility(View.VISIBLE);
                    }else{
                        contactLayout.setVisibility(View.INVISIBLE);
                        contactText.setVisibility(View.INVISIBLE);
                    }

                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });



        // The 24-hour choice is read from Hawk with a default of false, so the 12-hour pattern is
        // used until the setting has been stored.
        updateTime(Hawk.get("State24HourFormat", false));
        // Runs once after the first layout, then removes itself. It sets the current text and
        // clears any translation left by pager scrolling.
        timeTextView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        timeTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        timeTextView.setText(timeText);
                        timeTextView.setTranslationX(0);
                    }
                });
        dateTextView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        dateTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // Also saves the time-and-date block height to Hawk under
                        // "HeightRlTimeAndDate" for other code to read.
                        getTimeAndDateHeight();
                        dateTextView.setText(dateText);
                        dateTextView.setTranslationX(0);

                    }
                });

        // timeText and dateText were set by updateTime just above. The adapter takes them at
        // construction.
        // A rebuild first releases the pages, control centre and status bars that it replaces.
        if (myPagerAdapter != null) myPagerAdapter.unregisterReceivers();
        myPagerAdapter = new MyPagerAdapter(this, landscape, timeText, dateText);
        viewPager.setAdapter(myPagerAdapter);
        // Tab states follow the page. Page 0 enables tab1 and disables tab2, and onPageSelected
        // switches them.
        tab1Layout.setEnabled(true);
        tab2Layout.setEnabled(false);
        myPagerAdapter.setNotificationListener(new NotificationListView.OnScrollPositionListener() {
            @Override
            public void onScrollPositionChanged(int position, boolean autoHideTime) {
                // The (int) cast on the alpha truncates, so any alpha below 1 is passed to
                // applyTimeAndDateAlpha as 0.
                scrollOffset = position;
                timeHidden = autoHideTime;
                updateStatusBarTimeMode();
                updateTimeVisibility();
                myPagerAdapter.applyTimeAndDateAlpha((int) timeAndDateLayout.getAlpha());
                Log.e("ListNotificationView", "onScroll: " + position + ", hideTime: " + autoHideTime);
            }
        });
        // setWeatherListener takes the utility panel scroll listener. Both listeners feed the
        // same visibility updates.
        myPagerAdapter.setWeatherListener(new UtilityPanel.ScrollListener() {
            @Override
            public void onScrolled(int y) {
                Log.e("onStopped", "scrollY: " + y);
            }

            @Override
            public void onScrolledThreshold(int position, boolean autoHideTime) {
                scrollPosition = position;
                utilityShown = autoHideTime;
                updateStatusBarTimeMode();
                updateTimeVisibility();
                myPagerAdapter.applyTimeAndDateAlpha((int) timeAndDateLayout.getAlpha());
                if (timeAndDateLayout.getVisibility() != View.VISIBLE)
                    timeAndDateLayout.setVisibility(View.VISIBLE);
                Log.e("UtilityView", "onScroll: " + position);
                Log.e("translation", "translation: " + timeAndDateLayout.getTranslationY());
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                updateTimeVisibility();
                updateStatusBarTimeMode();
                myPagerAdapter.applyTimeAndDateAlpha((int) timeAndDateLayout.getAlpha());
                if (positionOffset > 0) {
                    timeTextView.setTranslationX(-positionOffsetPixels * timeRatio);
                    dateTextView.setTranslationX(-positionOffsetPixels * dateRatio);
                    searchLayout.setTranslationX(-positionOffsetPixels);
                } else if (currentPage == 0) {
                    timeTextView.setTranslationX(0);
                    dateTextView.setTranslationX(0);
                } else {
                    timeTextView.setTranslationX(-screenWidth * timeRatio);
                    dateTextView.setTranslationX(-screenWidth * dateRatio);
                }
            }

            @Override
            public void onPageSelected(int position) {
                Log.e("onPageSelected", "potition: " + position);
                currentPage = position;
                if (position == 0) {
                    tab1Layout.setEnabled(true);
                    tab2Layout.setEnabled(false);
                } else {
                    tab1Layout.setEnabled(false);
                    tab2Layout.setEnabled(true);
                }
            }


            @Override
            public void onPageScrollStateChanged(int state) {
                Log.e("StateChanged", "state: " + state);
                // Both ratios are recomputed on every scroll-state change from the text widths
                // measured at that moment.
                updateTimeRatio();
                updateDateRatio();
            }
        });

        // Portrait and landscape use different control center layouts. The unused one is nulled,
        // so receivers can pick the live one by a null check.
        if (controlCenterPanel != null) controlCenterPanel.unregisterReceivers();
        if (landControlCenterPanel != null) landControlCenterPanel.unregisterReceivers();
        if (!landscape) {
            controlCenterView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.control_center_view_2, null);
            Log.e("ShowNotifyService", "ctrlCenterView2: " + controlCenterPanel);
            // The panel gets the control-center, background and notify views, so it can act on all
            // three windows.
            controlCenterPanel = new ControlCenterView(controlCenterView, backgroundView, notifyView, this);
            controlCenterPanel.bindViews();
            controlCenterPanel.setListeners();
            landControlCenterPanel = null;
        } else {
            controlCenterView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.control_center_view_2_land, null);
            Log.e("ShowNotifyService", "controlCenterView2Land: " + landControlCenterPanel);
            landControlCenterPanel = new ControlCenterView(controlCenterView, backgroundView, notifyView, this);
            landControlCenterPanel.bindViews();
            landControlCenterPanel.setListeners();
            controlCenterPanel = null;
        }

        // Both status bar wrappers are always created together, so checking statusBarPanel alone
        // is enough to release both.
        if (statusBarPanel != null) { statusBarTopPanel.unregisterReceivers(); statusBarPanel.unregisterReceivers(); }
        statusBarTopPanel = new StatusBarView2(this, statusBarTopView, landscape, true);
        statusBarTopPanel.findViews();
        statusBarTopPanel.refresh();
        statusBarTopPanel.reloadColor();
        // The top bar always shows time only. The in-panel bar is set here only in landscape; in
        // portrait updateStatusBarTimeMode decides its mode from scrolling.
        statusBarTopPanel.setTimeOnlyMode(true);
        statusBarPanel = new StatusBarView2(this, statusBarBottomView, landscape, false);
        statusBarPanel.findViews();
        statusBarPanel.refresh();
        statusBarPanel.dimBackground();
        if (landscape) statusBarPanel.setTimeOnlyMode(false);

        // Adding a fresh detector after the rebuild re-runs the full-screen check for the new
        // screen size.
        addFullScreenDetector();

        // A one-element array lets the anonymous listener below change its value. windowGrown[0]
        // is 0 while the overlay window is the collapsed strip and 1 once it has been grown to
        // full screen.
        final int[] windowGrown = {0};

        this.toolbarPanel.setToolbarPanelListener(new ToolbarPanelListener() {
            @Override
            public void onPanelSlide(View view, View v, float slideOffset) {
                if (!fullScreen) {
                    statusBarView.setVisibility(View.VISIBLE);
                }
                // view.getTop() is the panel edge, from 0 (closed) to screenHeight (open). The
                // content is shifted up by screenHeight minus top. For example, with screenHeight
                // 2000 and top 500 it sits at -1500, and at top 2000 at 0. panelPercent is
                // top/screenHeight rounded to two decimals.
                float panelPosition = (float) view.getTop() / screenHeight;
                float panelPercent = (float) (Math.round(panelPosition * 100.0) / 100.0);
                if (-view.getTop() + screenHeight >= 0) {
                    contentLayout.setTranslationY(-screenHeight + view.getTop());
                    backgroundLayout.setTranslationY(-screenHeight + view.getTop());
                } else {
                    contentLayout.setTranslationY(0);
                    backgroundLayout.setTranslationY(0);
                }
                if (panelPercent >= .5f) {
                    Log.e("ShowNotifyService", "onPanelSlide: " + panelPercent);
                    // From halfway open, blur alpha is 2 × (1 − percent). That gives 1 at 0.5, 0.5
                    // at 0.75, and 0 when fully open.
                    blurBackground.setAlpha(2f * (1 - panelPercent));
                }
                // The first slide event after a collapse grows the window from the notifyParams
                // strip to panelParams so the panel can cover the screen. An exception from the
                // update is caught, and the flag is set either way.
                if (windowGrown[0] == 0) {
                    try {
                        windowManager.updateViewLayout(notifyView, panelParams);
                        searchLayout.setTranslationX(0);
                    } catch (Exception e){

                    }
                    windowGrown[0] = 1;
                }
                // The control center window is hidden while the panel moves. It is shown again on
                // close only when the smart-control setting is on.
                controlCenterView.setVisibility(View.INVISIBLE);
                // Top 0 means fully closed. Search state is reset, the once-per-open load guard is
                // cleared, windowGrown[0] returns to 0, and the window shrinks back to the
                // notifyParams strip. The next drag therefore starts from the collapsed state.
                if (view.getTop() == 0) {
                    resetPanel();
                    panelExpanded = false;
                    dataLoaded = false;
                    windowGrown[0] = 0;
                    windowManager.updateViewLayout(notifyView, notifyParams);
                    viewPager.setCurrentItem(0);
                    searchLayout.setTranslationX(0);
                    if (Hawk.get("StateSmartControl", false))
                        controlCenterView.setVisibility(View.VISIBLE);
                } else if (view.getTop() == screenHeight) {
                    if (!dataLoaded) {
                        Log.e("ShowNotifyService", "onPanelSlide: " + dataLoaded);
                        addRecentApp();
                        appGridAdapter.setRecentApps(recentApps);
                        appGridAdapter.filterApps(null);
                        if (app.getWeatherInfo() != null) {
                            if ((System.currentTimeMillis() / 1000 - startTimeSeconds) >= 30 * 60) {
                                LocalBroadcastManager.getInstance(ShowNotifyService.this)
                                        .sendBroadcast(new Intent("UPDATE_WEATHER"));
                            }
                        }
                        LocalBroadcastManager.getInstance(ShowNotifyService.this)
                                .sendBroadcast(new Intent("UPDATE_CALENDAR"));
                        LocalBroadcastManager.getInstance(ShowNotifyService.this)
                                .sendBroadcast(new Intent("UPDATE_NOTIFY_ADAPTER"));
                        dataLoaded = true;
                    }
                    backgroundImage.setAlpha(1);
                }
            }
        });

        Log.e("viewNotifi", "onGlobalLayout: addOnGlobalLayoutListener");
        // Re-registered on each rebuild; the method first unregisters the receiver from the
        // previous call.
        registerClosePanelReceiver();
        if (panelLayoutListener == null) {
            // Runs after the panel's first layout. After 2000 ms it marks wallpaperReady, moves
            // the content and background up by screenHeight so they sit above the screen, shrinks
            // the window to the notifyParams strip if it is attached, and hides it again if the
            // screen went off in the meantime.
            panelLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    toolbarPanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    Log.e("ShowNotifyService", "addView: " + toolbarPanel.getHeight() + ", " + screenHeight);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            wallpaperReady = true;
                            backgroundLayout.setTranslationY(-screenHeight);
                            contentLayout.setTranslationY(-screenHeight);
                            if (notifyView.getWindowToken() != null)
                                windowManager.updateViewLayout(notifyView, notifyParams);
                            notifyView.setAlpha(1);
                            if (screenOff) notifyView.setVisibility(View.INVISIBLE);
                        }
                    }, 2000);
                }
            };

        }
        toolbarPanel.getViewTreeObserver().addOnGlobalLayoutListener(panelLayoutListener);

        // A one-shot check: views laid out while the screen is off are hidden straight away.
        controlCenterView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (screenOff)
                            controlCenterView.setVisibility(View.INVISIBLE);
                        controlCenterView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
        statusBarTopView.getViewTreeObserver().
                addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (screenOff) statusBarTopView.setVisibility(View.INVISIBLE);
                        statusBarTopView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });

        RelativeLayout.LayoutParams paramsToolbarPanel = (RelativeLayout.LayoutParams) toolbarPanel.getLayoutParams();
        Log.e("ShowNotifyService", "paramsToolbarPanel: " + paramsToolbarPanel.height);
        // The panel layout is forced to MATCH_PARENT height so that getTop can travel the full
        // screenHeight used in the slide math.
        if (paramsToolbarPanel.height != RelativeLayout.LayoutParams.MATCH_PARENT) {
            paramsToolbarPanel.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            toolbarPanel.setLayoutParams(paramsToolbarPanel);
        }

        // Adds a new listener to the freshly inflated backgroundView on each rebuild.
        observeKeyboardHeight();

        try {
            // A view is added only when it has no window token, that is, when it is not already
            // attached. notifyView starts with full-screen panelParams and is shrunk to the strip
            // by the delayed runnable above.
            if (statusBarTopView.getWindowToken() == null)
                windowManager.addView(statusBarTopView, statusBarParams);

            if (backgroundView.getWindowToken() == null)
                windowManager.addView(backgroundView, backgroundParams);
            if (controlCenterView.getWindowToken() == null)
                windowManager.addView(controlCenterView, controlCenterParams);
            if (notifyView.getWindowToken() == null)
                windowManager.addView(notifyView, panelParams);
            if (cameraView.getWindowToken() == null)
                windowManager.addView(cameraView, cameraParams);
            if (edgeTopLeftView.getWindowToken() == null)
                windowManager.addView(edgeTopLeftView, edgeTopLeftParams);
            if (edgeTopRightView.getWindowToken() == null)
                windowManager.addView(edgeTopRightView, edgeTopRightParams);
            if (edgeBottomLeftView.getWindowToken() == null)
                windowManager.addView(edgeBottomLeftView, edgeBottomLeftParams);
            if (edgeBottomRightView.getWindowToken() == null)
                windowManager.addView(edgeBottomRightView, edgeBottomRightParams);

            // The control center shows only when Hawk.get("StateSmartControl", false) returns true.
            if (Hawk.get("StateSmartControl", false))
                controlCenterView.setVisibility(View.VISIBLE);
            else controlCenterView.setVisibility(View.INVISIBLE);
            // Called after the views are attached, so the Glide requests load into views that are
            // already in windows.
            updateBackground();
        } catch (SecurityException e) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    final Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName()));
                }
            }
        }
    }

    public static float dpToPx(float dp, Context context) {
        // For example, at density 3 a value of 24 dp gives 72 px.
        return context.getResources().getDisplayMetrics().density * dp;
    }

    public void createInputFilter() {
        searchFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // A deletion calls the filter with an empty source, so end is 0 and the clear
                // button is hidden. The text watcher then shows it again if any text remains.
                if (end == 0)
                    closeNotifyLayout.setVisibility(View.GONE);

                // Reject the whole input if it contains anything but letters and digits
                for (int i = start; i < end; i++) {
                    if (!Character.isLetterOrDigit(source.charAt(i))) {
                        Log.e("createFilter", "" + start + "," + "," + end + "," + dstart + "," + dend);
                        source = "";
                        break;
                    }
                }

                // Returning the original source keeps the input unchanged. The empty string drops
                // the whole chunk, so pasting "a-b" inserts nothing while "ab" is kept.
                return source;
            }
        };
    }

    public void registerClosePanelReceiver() {
        if (closePanelReceiver != null)
            LocalBroadcastManager.getInstance(ShowNotifyService.this).unregisterReceiver(closePanelReceiver);
        closePanelReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // A local "ClosePanelNotify" broadcast closes the panel. The slide listener then
                // runs its fully-closed branch when the top reaches 0.
                toolbarPanel.closePanel();

            }
        };
        LocalBroadcastManager.getInstance(ShowNotifyService.this)
                .registerReceiver(closePanelReceiver, new IntentFilter("ClosePanelNotify"));
    }

    /**
     * Lists launcher activities through queryIntentActivities and keeps each package once under
     * its application label. If loading the label or icon throws, the package is skipped and left
     * out of seenPackages, so another launcher activity of the same package is tried. The result
     * is sorted by label, ignoring case.
     */
    public List<AppInfo> loadInstalledApps(Context context) {
        List<AppInfo> installedApps = new ArrayList<>();
        List<String> seenPackages = new ArrayList<>();

        PackageManager packageManager = context.getPackageManager();
        String ourPackage = context.getPackageName();
        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = context.getPackageManager()
                .queryIntentActivities(i, PackageManager.GET_META_DATA);
        // Several launcher activities can share one package. seenPackages keeps one entry per
        // package, and this app's own package is skipped.
        for (ResolveInfo ri : apps) {
            ApplicationInfo ai = ri.activityInfo.applicationInfo;
            if (!ai.packageName.equals(ourPackage) && !seenPackages.contains(ai.packageName)) {
                try {
                    installedApps.add(new AppInfo(ai.loadLabel(packageManager).toString(),
                            ai.loadIcon(packageManager), ai.packageName));
                    seenPackages.add(ai.packageName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Collections.sort(installedApps, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo o1, AppInfo o2) {
                // compareToIgnoreCase sorts "apple" before "Banana".
                return o1.getLabel().toString().compareToIgnoreCase(o2.getLabel().toString());
            }

            @Override
            public boolean equals(Object obj) {
                return false;
            }
        });

        return installedApps;
    }

    public void addRecentApp() {

        if (appGridAdapter != null) {
            AppInfo lastApp = appGridAdapter.getLastLaunched();
            if (lastApp != null)
                Log.e("getRecentApp", ": " + lastApp.getPackageName());
            if (lastApp != null) {
                if (recentApps.isEmpty()) recentApps.add(lastApp);
                else {
                    // The scan stops at the first matching package. A new package is added only on
                    // reaching the last index. For example, [A, B] with B is unchanged, while [A,
                    // B] with C becomes [A, B, C].
                    for (int i = 0; i < recentApps.size(); i++) {
                        if (!recentApps.get(i).getPackageName().equals(lastApp.getPackageName())) {
                            if (i == recentApps.size() - 1)
                                recentApps.add(lastApp);
                        } else break;
                    }
                    // Keeps at most 8 entries by removing the head, the oldest entry.
                    if (recentApps.size() > 8)
                        recentApps.remove(0);
                }
            }
            Log.e("getRecentApp", "size: " + recentApps.size());

        }
        Log.e("recentApps", "size: " + recentApps.size());

    }

    private void observeKeyboardHeight() {
        ViewTreeObserver viewTreeObserverBackground = backgroundView.getViewTreeObserver();
        viewTreeObserverBackground.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                final Rect r = new Rect();
                // For example, a root height of 2000 and a visible-frame bottom of 1200 give a
                // keyboard height of 800. With no keyboard the value is 0. The local screenHeight
                // shadows the field.
                backgroundView.getWindowVisibleDisplayFrame(r);

                final int screenHeight = backgroundView.getRootView().getHeight();

                // the keypadHeight = screen height - (visible rectangle bottom coordinate).
                int keypadHeight = screenHeight - r.bottom;
                keyboardHeight = keypadHeight;
                Log.e("detectActivityLaunch", String.valueOf(keypadHeight));
            }
        });
    }

    private void registerSmartControlReceiver() {
        smartControlReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    // A missing "OnOff" extra counts as off and hides the control center.
                    boolean state = intent.getBooleanExtra("OnOff", false);
                    if (state) controlCenterView.setVisibility(View.VISIBLE);
                    else controlCenterView.setVisibility(View.INVISIBLE);
                }
            }
        };
        LocalBroadcastManager.getInstance(ShowNotifyService.this)
                .registerReceiver(smartControlReceiver, new IntentFilter("SMART_CONTROL"));
    }

    private void registerWallpaperReceiver() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        if (wallpaperReceiver == null) {
            wallpaperReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.e("wallpaperChange", "wallpaperChange: " + wallpaperReady);
                    // Only the first wallpaper change after a finished rebuild is acted on. The
                    // flag is cleared before the update and set again by the runnable that
                    // addViews schedules.
                    if (wallpaperReady) {
                        wallpaperReady = false;
                        new BackgroundUpdater().updateBackground(ShowNotifyService.this);
                    }
                }
            };

        }
        this.registerReceiver(wallpaperReceiver, intentFilter);
    }

    /**
     * Rebuilds the overlay views for new background images. Screen size is refreshed first because
     * addViews sizes its windows from it.
     */
    private void registerBackgroundReceiver() {
        IntentFilter intentFilter = new IntentFilter("UPDATE_BACKGROUND");
        if (backgroundReceiver == null) {
            backgroundReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.e("ShowNotifyService", "onReceive: +wallpaperChangeListener2");
                    updateScreenSize();
                    removeWindowViews();
                    addViews();
                    loadAnimations();
                }
            };
        }
        // Registered with LocalBroadcastManager, so only "UPDATE_BACKGROUND" broadcasts sent
        // within this app reach it.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(backgroundReceiver, intentFilter);
    }

    private void unregisterReceivers() {
        // Each receiver is released the same way it was registered: through LocalBroadcastManager
        // for in-app actions, and through the service context for system broadcasts.
        LocalBroadcastManager.getInstance(ShowNotifyService.this).unregisterReceiver(smartControlReceiver);
        LocalBroadcastManager.getInstance(ShowNotifyService.this).unregisterReceiver(closePanelReceiver);
        LocalBroadcastManager.getInstance(ShowNotifyService.this).unregisterReceiver(extraReceiver);
        unregisterReceiver(systemDialogReceiver);
        unregisterReceiver(screenReceiver);
        unregisterReceiver(packageReceiver);
        unregisterReceiver(timeTickReceiver);
        unregisterReceiver(wallpaperReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(backgroundReceiver);
        LocalBroadcastManager.getInstance(ShowNotifyService.this).unregisterReceiver(format24HourReceiver);
    }


    /**
     * A view is removed only while it has a window token, so views that are not attached are
     * skipped.
     */
    private void removeWindowViews() {
        if (statusBarTopView.getWindowToken() != null)
            windowManager.removeView(statusBarTopView);
        if (notifyView.getWindowToken() != null)
            windowManager.removeView(notifyView);
        if (backgroundView.getWindowToken() != null)
            windowManager.removeView(backgroundView);
        if (controlCenterView.getWindowToken() != null)
            windowManager.removeView(controlCenterView);
        if (cameraView.getWindowToken() != null)
            windowManager.removeView(cameraView);
        if (edgeBottomLeftView.getWindowToken() != null)
            windowManager.removeView(edgeBottomLeftView);
        if (edgeBottomRightView.getWindowToken() != null)
            windowManager.removeView(edgeBottomRightView);
        if (edgeTopLeftView.getWindowToken() != null)
            windowManager.removeView(edgeTopLeftView);
        if (edgeTopRightView.getWindowToken() != null)
            windowManager.removeView(edgeTopRightView);
    }

    /**
     * Removes the same windows as removeWindowViews except the four corner views.
     */
    private void removeMainViews() {
        if (statusBarTopView.getWindowToken() != null)
            windowManager.removeView(statusBarTopView);
        if (notifyView.getWindowToken() != null)
            windowManager.removeView(notifyView);
        if (backgroundView.getWindowToken() != null)
            windowManager.removeView(backgroundView);
        if (controlCenterView.getWindowToken() != null)
            windowManager.removeView(controlCenterView);
        if (cameraView.getWindowToken() != null)
            windowManager.removeView(cameraView);
    }

    // A 1px-wide full-height overlay; its height tells whether the status bar is hidden
    private void addFullScreenDetector() {
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        params.gravity = Gravity.RIGHT | Gravity.TOP;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.width = 1;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.format = PixelFormat.TRANSPARENT;
        final View view = new View(this);
        // Only one detector is kept: the one an earlier call added is removed first.
        if (fullScreenDetector != null)
            windowManager.removeView(fullScreenDetector);
        fullScreenDetector = null;
        try {
            windowManager.addView(view, params);
            fullScreenDetector = view;
        } catch (Exception e) {
            // If the window cannot be added, the overlay-permission settings screen is opened.
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service.
            Intent intent = new Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION).setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        // If the detector is as tall as the screen, the status bar is treated as hidden:
        // fullScreen becomes true, and while the panel is not expanded the top bar and camera
        // strip are hidden. Otherwise it counts as not full screen only when the gap is at most 72
        // dp. At density 3 that is 216 px, so a gap of 63 qualifies and a larger gap leaves the
        // state unchanged.
        view.getViewTreeObserver().addOnGlobalLayoutListener
                (new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (screenHeight == view.getHeight()) {
                            fullScreen = true;
                            Log.e("checkFullScreen", "FullScreen");
                            if (!panelExpanded) {
                                statusBarTopView.setVisibility(View.GONE);
                                cameraView.setVisibility(View.GONE);
                            }
                        } else if (screenHeight != view.getHeight()) {
                            Log.e("checkFullScreen", "NotFullScreen");
                            int heightStatusBar = (int) dpToPx(72f, ShowNotifyService.this);
                            if (!(screenHeight - view.getHeight() > heightStatusBar)) {
                                fullScreen = false;
                                statusBarTopView.setVisibility(View.VISIBLE);
                                cameraView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
    }

    private ArrayList<ContactInfo> loadContacts() {
        //Get contact
        Log.e("ShowNotifyService", "getListContact: "
                + String.valueOf(Hawk.get("ListContact", new ArrayList<ContactInfo>())));
        return app.getMyListContact();
    }

    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Uses the search field's window token, because the keyboard is only ever opened for that
        // field.
        inputManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

    public void registerSystemDialogReceiver() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        if (systemDialogReceiver == null) {
            systemDialogReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {


                    String action = intent.getAction();
                    // Closes the panel and hides whichever control center exists. The top status
                    // bar is shown because the panel is being dismissed.
                    if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                        systemDialogClosed = true;
                        if (statusBarTopView != null)
                            statusBarTopView.setVisibility(View.VISIBLE);
                        if (toolbarPanel != null)
                            toolbarPanel.closePanel();
                        if (controlCenterPanel != null) controlCenterPanel.hideControlCenter();
                        if (landControlCenterPanel != null) landControlCenterPanel.hideControlCenter();
                    }
                }
            };
        }

        registerReceiver(systemDialogReceiver, intentFilter);
    }

    public void registerScreenReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // "UNLOCK" is a custom action added to the same filter as the system screen-off action. It
        // is what clears screenOff.
        intentFilter.addAction("UNLOCK");
        if (screenReceiver == null) {

            screenReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {

                    String action = intent.getAction();
                    // On screen off, screenOff is set so views laid out later stay hidden.
                    // Overlays are hidden only when Hawk.get("StateLockScreen", false) returns true.
                    if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                        screenOff = true;
                        if (Hawk.get("StateLockScreen", false)) {
                            Log.e("ShowNotifyService", "onReceive: " + controlCenterPanel);
                            if (controlCenterPanel != null) controlCenterPanel.closeControlCenter();
                            if (landControlCenterPanel != null)
                                landControlCenterPanel.closeControlCenter();
                            if (toolbarPanel != null)
                                toolbarPanel.closePanel();
                            statusBarTopView.setVisibility(View.GONE);
                            notifyView.setVisibility(View.GONE);
                            controlCenterView.setVisibility(View.GONE);
                        }
                    }
                    else if (action.equals("UNLOCK")){
                        // After unlock, the notify view always reappears, the control center
                        // follows the smart-control setting, and the top status bar is shown only
                        // when fullScreen is false.
                        screenOff = false;
                        notifyView.setVisibility(View.VISIBLE);
                        if (Hawk.get("StateSmartControl", false))
                            controlCenterView.setVisibility(View.VISIBLE);

                        if (fullScreen) {
                            Log.e("createScreenOffReceiver", "FullScreen");
                            statusBarView.setVisibility(View.GONE);
                        } else {
                            Log.e("createScreenOffReceiver", "NoFullScreen");
                            statusBarTopView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            };
        }
        registerReceiver(screenReceiver, intentFilter);
    }

    private void registerPackageReceiver() {
        if (packageReceiver == null) {
            packageReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Reassigns the static installedApps list. Adapters built earlier are not
                    // given the new list here.
                    installedApps = loadInstalledApps(ShowNotifyService.this);
                }
            };
            IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            // Package broadcasts carry a "package:" data URI, so the filter must declare that
            // scheme or it would not match.
            packageFilter.addDataScheme("package");
            // Registered only when the receiver is first created, so repeat calls do not register
            // it twice.
            this.registerReceiver(packageReceiver, packageFilter);
        }
    }

    public void registerTimeTickReceiver() {

        if (timeTickReceiver == null) {
            timeTickReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // The time tick arrives once a minute. Each tick reformats the text using the
                    // stored 24-hour setting and pushes it to both text views and to the pager
                    // adapter.
                    if ((action.compareTo(Intent.ACTION_TIME_TICK)) == 0) {
                        updateTime(Hawk.get("State24HourFormat", false));
                        if (timeTextView != null) timeTextView.setText(timeText);
                        if (dateTextView != null) dateTextView.setText(dateText);
                        if (myPagerAdapter != null) myPagerAdapter.setTimeAndDate(timeText, dateText);
                    }
                }
            };
        }

        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    private void register24HourReceiver() {
        format24HourReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The 24-hour setting comes from the broadcast extra, not from the stored
                // "State24HourFormat" preference. A missing extra means 12-hour.
                if (intent != null) {
                    boolean state = intent.getBooleanExtra("OnOff", false);
                    updateTime(state);
                    if (timeTextView != null) timeTextView.setText(timeText);
                    if (dateTextView != null) dateTextView.setText(dateText);
                    if (myPagerAdapter != null) myPagerAdapter.setTimeAndDate(timeText, dateText);
                }
            }
        };
        LocalBroadcastManager.getInstance(ShowNotifyService.this)
                .registerReceiver(format24HourReceiver, new IntentFilter("24_HOURS_FORMAT"));
    }

    public void updateTime(boolean state24Hours) {
        Date currentTime = new Date();
        // Android's DateFormat reads "k" as "H", so "k:mm" gives hours 0–23 and "h:mm" gives 1–12.
        if (state24Hours) {
            timeText = (String) DateFormat.format("k:mm", currentTime);
        } else {
            timeText = (String) DateFormat.format("h:mm", currentTime);
        }
        // A leading '0', if the pattern yields one, is removed; a lone hour 0 ("0:05") stays.
        if (timeText.charAt(0) == '0' && timeText.charAt(1) != ':') {
            timeText = timeText.substring(1);
        }
        // Landscape uses abbreviated day and month names with an unpadded day. Portrait uses full
        // names with a two-digit day.
        if (landscape) {
            dateText = (String) DateFormat.format("EEE, MMM d", currentTime);
        } else dateText = (String) DateFormat.format("EEEE, MMMM dd", currentTime);

    }

    /**
     * Each image falls back to a bundled drawable when loading fails or yields null. Returning
     * false lets Glide continue its own handling. The fallback is a new request into the same
     * view, which replaces the first; after a failure it is posted, as Glide starts no request
     * from inside its callbacks.
     */
    private void updateBackground() {
        Log.e("setBackground", "isLandScape: " + landscape);
        // Landscape and portrait read separate Hawk keys and fall back to separate bundled
        // drawables, so each orientation can have its own pair of images.
        if (landscape) {
            /**blurBackground
             */
            Glide.with(this).load((Object) Hawk.get("blurLandBgNotifyArea"))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            blurBackground.post(new Runnable() {
                                @Override
                                public void run() {
                                    Glide.with(ShowNotifyService.this)
                                            .load(R.drawable.background_blur_land)
                                            .into(blurBackground);
                                }
                            });
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                            if (resource == null) Glide.with(ShowNotifyService.this)
                                    .load(R.drawable.background_blur_land)
                                    .into(blurBackground);
                            return false;
                        }
                    })
                    .into(blurBackground);
            /**backgroundImage
             */
            Glide.with(this).load((Object) Hawk.get("landBgNotifyArea"))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            backgroundImage.post(new Runnable() {
                                @Override
                                public void run() {
                                    Glide.with(ShowNotifyService.this)
                                            .load(R.drawable.background_full_landscape)
                                            .into(backgroundImage);
                                }
                            });
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (resource == null) Glide.with(ShowNotifyService.this)
                                    .load(R.drawable.background_full_landscape)
                                    .into(backgroundImage);
                            return false;
                        }
                    })
                    .into(backgroundImage);
        } else {

            Log.e("setBackground", "setBackground: "
                    + String.valueOf((Object) Hawk.get("blurPortBgNotifyArea")) + ", " +
                    String.valueOf((Object) Hawk.get("portBgNotifyArea")));
            /**blurBackground
             */
            Glide.with(this).load((Object) Hawk.get("blurPortBgNotifyArea"))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            blurBackground.post(new Runnable() {
                                @Override
                                public void run() {
                                    Glide.with(ShowNotifyService.this)
                                            .load(R.drawable.background_blur_port)
                                            .into(blurBackground);
                                }
                            });
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (resource == null) Glide.with(ShowNotifyService.this)
                                    .load(R.drawable.background_blur_port)
                                    .into(blurBackground);
                            return false;
                        }
                    })
                    .into(blurBackground);
            /**backgroundImage
             */
            Glide.with(this).load((Object) Hawk.get("portBgNotifyArea"))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            backgroundImage.post(new Runnable() {
                                @Override
                                public void run() {
                                    Glide.with(ShowNotifyService.this)
                                            .load(R.drawable.background_full)
                                            .into(backgroundImage);
                                }
                            });
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                            if (resource == null) Glide.with(ShowNotifyService.this)
                                    .load(R.drawable.background_full)
                                    .into(backgroundImage);
                            return false;
                        }
                    })
                    .into(backgroundImage);
        }
    }

    private void loadAnimations() {
        // Both chains end in start(), so each runs once as soon as it is built. showSearchMode and
        // hideSearchMode run them again. They must be rebuilt after every addViews because they
        // target the newly found views.
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in_background);
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out_background);
        showSearchAnimator = ViewAnimator.animate(blurBackground).fadeIn().duration(100L)
                .andAnimate(searchBarLayout).pivotX(0f).scaleX(1f, 0.85f).duration(100L)
                .andAnimate(cancelText).fadeIn().duration(100L)
                .andAnimate(timeAndDateLayout).fadeOut().duration(10L).start();
        hideSearchAnimator = ViewAnimator.animate(blurBackground).fadeOut().duration(100L)
                .andAnimate(searchBarLayout).pivotX(0f).scaleX(0.85f, 1f).duration(50L)
                .andAnimate(cancelText).fadeOut().duration(10L)
                .andAnimate(timeAndDateLayout).fadeIn().duration(10L).start();

    }

    public void showSearchMode() {
        // Hides the tabs and darkens the dim layer, then runs the show animation. Once it stops,
        // blurBackground becomes clickable, so taps on it are consumed instead of reaching the
        // views underneath.
        tab1Layout.setAlpha(0);
        tab2Layout.setAlpha(0);
        dimBackground.setBackgroundColor(Color.parseColor("#40000000"));
        showSearchAnimator.start().onStop(new AnimationListener.Stop() {
            @Override
            public void onStop() {
                blurBackground.setClickable(true);
                blurBackground.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("ivNotifyBackground2", "ivNotifyBackground2");
                    }
                });

            }
        });

    }

    public void hideSearchMode() {
        // Reverses showSearchMode: the tabs return, the lighter tint is restored, and
        // blurBackground stops being clickable after the hide animation.
        tab1Layout.setAlpha(1);
        tab2Layout.setAlpha(1);
        dimBackground.setBackgroundColor(Color.parseColor("#26000000"));
        hideSearchAnimator.start().onStop(new AnimationListener.Stop() {
            @Override
            public void onStop() {
                blurBackground.setClickable(false);

            }
        });
    }

    /**
     * In portrait, the ratio is the distance from the text's centre, taken as the screen centre,
     * to 10 dp from the right edge, divided by screenWidth. For example, 1080 px wide at density 3
     * with a 400 px text gives (1080 − 30 − 200 − 540) / 1080 ≈ 0.287. In landscape, 2000 px wide
     * with a 400 px text gives (2000 − 60 − 400) / 2000 = 0.77.
     */
    private void updateTimeRatio() {
        if (timeTextView != null) {
            if (landscape) {
                int tvWidth = timeTextView.getWidth();
                timeRatio = (screenWidth - dpToPx(20f, this) - tvWidth) / screenWidth;
            } else {
                int ctPosition = screenWidth / 2;
                int tvWidth = timeTextView.getWidth();
                timeRatio = (screenWidth - dpToPx(10f, this) - tvWidth / 2 - ctPosition) / screenWidth;
                Log.e("ratioTvTimePosition", "ratioTvTimePosition: " + timeRatio);
            }
        }
    }

    private void updateDateRatio() {

        if (dateTextView != null) {
            if (landscape) {
                int tvWidth = dateTextView.getWidth();
                dateRatio = (screenWidth - dpToPx(20f, this) - tvWidth) / screenWidth;
            } else {
                int ctPosition = screenWidth / 2;
                int tvWidth = dateTextView.getWidth();
                Log.e("tvWidth", "Width: " + tvWidth);
                dateRatio = (screenWidth - dpToPx(10f, this) - tvWidth / 2 - ctPosition) / screenWidth;
                Log.e("ratioTvDatePosition", "ratioTvDatePosition: " + dateRatio);
            }
        }

    }

    private int getTimeAndDateHeight() {
        Hawk.put("HeightRlTimeAndDate", timeAndDateLayout.getHeight());
        Log.e("translation", "translation: " + timeAndDateLayout.getTranslationY());
        return timeAndDateLayout.getHeight();
    }

    private void updateTimeVisibility() {
        // Portrait only. The time block fades out when the utility panel has passed position 1 or
        // the notification list reports 1 or more. For example, scrollPosition 1 with scrollOffset
        // 0 keeps it visible.
        if (!landscape) {
            if (scrollPosition > 1 || scrollOffset >= 1) {
                timeAndDateLayout.setAlpha(0);
            } else timeAndDateLayout.setAlpha(1);
            Log.e("showHideTimeArea", "showHideTimeArea: " + (timeAndDateLayout.getAlpha()));
        }
    }

    private void updateStatusBarTimeMode() {
        // Portrait only. On page 0 the utility panel flag decides time-only mode; on other pages
        // the notification list flag decides.
        if (!landscape && statusBarPanel != null) {
            if (currentPage == 0) {
                if (utilityShown) statusBarPanel.setTimeOnlyMode(true);
                else statusBarPanel.setTimeOnlyMode(false);
            } else if (timeHidden) statusBarPanel.setTimeOnlyMode(true);
            else statusBarPanel.setTimeOnlyMode(false);
        }
    }

    private void updateScreenSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // In landscape the width is the larger side. createLayoutParams and the slide math read
        // these values.
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
    }

    private void createLayoutParams() {
        controlCenterParams = new WindowManager.LayoutParams(screenWidth, screenHeight,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                1000, PixelFormat.TRANSLUCENT);
        controlCenterParams.gravity = Gravity.TOP | Gravity.RIGHT;
        controlCenterParams.x = 0;
        controlCenterParams.y = 0;

        // The collapsed window is a strip half the screen wide and 24 dp tall at the top left. For
        // example, at 1080 px and density 3 it is 540 × 72. It is the area that receives the
        // pull-down touch.
        notifyParams = new WindowManager.LayoutParams(screenWidth / 2, (int) dpToPx(24f, this),
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                1000, PixelFormat.TRANSLUCENT);
        notifyParams.gravity = Gravity.TOP | Gravity.LEFT;
        notifyParams.x = 0;
        notifyParams.y = 0;

        Log.e("ShowNotifyService", "createLayoutParams: " + notifyParams.screenOrientation);
        backgroundParams = new WindowManager.LayoutParams(screenWidth, screenHeight,
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_FULLSCREEN |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        backgroundParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        backgroundParams.x = 0;
        backgroundParams.y = 0;

        // The camera strip is 200 × 35 dp at the top centre in portrait. In landscape it is 35 ×
        // 200 dp at the left edge for ROTATION_90 and at the right edge otherwise.
        if (!landscape) {
            cameraParams = new WindowManager.LayoutParams((int) dpToPx(200f, this),
                    (int) dpToPx(35f, this),
                    WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                    1000, PixelFormat.TRANSLUCENT);
            cameraParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            cameraParams.x = 0;
            cameraParams.y = 0;
        } else {
            cameraParams = new WindowManager.LayoutParams((int) dpToPx(35f, this),
                    (int) dpToPx(200f, this),
                    WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                    1000, PixelFormat.TRANSLUCENT);
            if (orientation == Surface.ROTATION_90) cameraParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            else cameraParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            cameraParams.x = 0;
            cameraParams.y = 0;
        }
        statusBarParams = new WindowManager.LayoutParams(screenWidth, (int) dpToPx(24f, this),
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
        statusBarParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        statusBarParams.x = 0;
        statusBarParams.y = 0;


        panelParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
        // Sets the orientation of the full-screen panel window to match the current state.
        // updateCameraRotation changes it again when the landscape side flips.
        if (!landscape)
            panelParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        else if (orientation == Surface.ROTATION_270)
            panelParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        else
            panelParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        panelParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        panelParams.x = 0;
        panelParams.y = 0;

        // The four corner windows are 24 dp squares, one at each screen corner.
        edgeTopLeftParams = new WindowManager.LayoutParams((int) dpToPx(24f, this),
                (int) dpToPx(24f, this),
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                1000, PixelFormat.TRANSLUCENT);
        edgeTopLeftParams.gravity = Gravity.TOP | Gravity.LEFT;

        edgeTopRightParams = new WindowManager.LayoutParams((int) dpToPx(24f, this), (int) dpToPx(24f, this),
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                1000, PixelFormat.TRANSLUCENT);
        edgeTopRightParams.gravity = Gravity.TOP | Gravity.RIGHT;

        edgeBottomLeftParams = new WindowManager.LayoutParams((int) dpToPx(24f, this), (int) dpToPx(24f, this),
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                1000, PixelFormat.TRANSLUCENT);
        edgeBottomLeftParams.gravity = Gravity.BOTTOM | Gravity.LEFT;

        edgeBottomRightParams = new WindowManager.LayoutParams((int) dpToPx(24f, this), (int) dpToPx(24f, this),
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                1000, PixelFormat.TRANSLUCENT);
        edgeBottomRightParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;


    }

    private void resetSearch() {
        // Leaves search while the panel stays open. Clearing the text makes the watcher hide the
        // result sections, and hideSearchMode animates back.
        cancelText.requestFocus();
        searchLayout.clearFocus();
        hideKeyboard();
        viewPager.setAlpha(1);
        cancelText.setVisibility(View.GONE);
        resultSearchDisplay.setVisibility(View.GONE);
        searchEditText.setText("");
        viewPager.setVisibility(View.VISIBLE);
        hideSearchMode();
    }

    private void resetPanel() {
        // Used when the panel fully closes. It sets the end state of the hide-search animation
        // directly, without animating, and clears the search text.
        cancelText.requestFocus();
        searchLayout.clearFocus();
        hideKeyboard();
        viewPager.setAlpha(1);
        cancelText.setVisibility(View.GONE);
        searchEditText.setText("");
        viewPager.setVisibility(View.VISIBLE);
        tab1Layout.setAlpha(1);
        tab2Layout.setAlpha(1);
        dimBackground.setBackgroundColor(Color.parseColor("#26000000"));
        searchBarLayout.setScaleX(1.0f);
        cancelText.setAlpha(0f);
        timeAndDateLayout.setAlpha(1);
        blurBackground.setClickable(false);
        resultSearchDisplay.setVisibility(View.GONE);

    }
    public void registerOrientationListener() {
        // Receives device tilt in degrees from the sensor. updateOrientation and then
        // updateCameraRotation run on every reading.
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                updateOrientation(orientation);
                updateCameraRotation();

                Log.e("ShowNotifyService", "onOrientationChanged: " + orientation);
            }
        };
        orientationListener.enable();
    }
    private void updateOrientation(int deg) {
        // A reading between 240 and 290 maps to ROTATION_90, and one between 70 and 110 to
        // ROTATION_270. Any other reading, such as 180, keeps the previous value.
        if (deg > 240 && deg < 290) orientation = Surface.ROTATION_90;
        else if (deg > 70 && deg < 110) orientation = Surface.ROTATION_270;
    }

    private void updateCameraRotation(){
        // Runs only when the mapped orientation has changed, the screen is in landscape and the
        // camera strip is attached. It moves the strip to the matching side and rotates it by
        // layout: 0 or 180 degrees depending on whether the view's id is rl_camera.
        if (lastOrientation != orientation) {
            lastOrientation = orientation;
            Log.e("ShowNotifyService", "updatePotionViewCamera: " + cameraView.getId());
            if (landscape && cameraView.getWindowToken() != null) {
                if (orientation == Surface.ROTATION_90) {
                    cameraParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                    // The new screen orientation applies the next time notifyView is given
                    // panelParams, which is when the slide listener grows the window.
                    panelParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    if (cameraView.getId() == R.id.rl_camera) {
                        cameraView.setRotation(0);
                    } else cameraView.setRotation(180);
                    windowManager.updateViewLayout(cameraView, cameraParams);

                } else if (orientation == Surface.ROTATION_270) {
                    cameraParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                    panelParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    if (cameraView.getId() == R.id.rl_camera) {
                        cameraView.setRotation(180);
                    } else cameraView.setRotation(0);
                    windowManager.updateViewLayout(cameraView, cameraParams);
                }
            }
        }
    }

}
