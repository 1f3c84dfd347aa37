/*
 * Builds and drives a scrollable panel showing the clock and date, current weather with a six-slot
 * forecast, up to three calendar events and a blurred status-bar backdrop. The constructor stores
 * the data, trims the event list and registers a local broadcast receiver for temperature-unit
 * changes. initViews must then inflate and bind the views before setListeners, showWeather,
 * setEvents or setTimeAndDate touch them. Scroll changes set the opacity of the status-bar and
 * time areas and are reported to a ScrollListener, and in portrait a stopped scroll snaps the view
 * to one of two rest positions. The unit preference is read from Hawk under "isCelsius", and
 * Celsius is used when nothing is stored.
 */
package com.calrinia.inotifyx.notificationosx.myView;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.CalendarContract;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.NestedScrollView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.orhanobut.hawk.Hawk;
import com.calrinia.inotifyx.notificationosx.CalendarEvent;
import com.calrinia.inotifyx.notificationosx.R;
import com.calrinia.inotifyx.notificationosx.Application.MainApplication;
import com.calrinia.inotifyx.notificationosx.adapter.EventAdapter;
import com.calrinia.inotifyx.notificationosx.textView.CustomTextView;
import com.github.aakira.expandablelayout.ExpandableRelativeLayout;

import java.util.ArrayList;
import java.util.Calendar;

import zh.wang.android.yweathergetter4a.YahooWeather;
import zh.wang.android.yweathergetter4a.WeatherInfo;

public class UtilityPanel {

    Context context;
    RelativeLayout  searchArea, calendarArea;
    LinearLayout weatherLayout;
    View rootView, divider;
    TextView temperatureText,temperature2Text,temperature3Text,temperature4Text,temperature5Text,temperature6Text;
    TextView timeText, dateText;
    TextView addressText, weatherStatusText, rainChanceText, currentTempText;
    TextView maxTempText, minTempText, day2Text, day3Text, day4Text, day5Text, day6Text;
    TextView showMoreWeatherText, showMoreEventButton, noEventText;

    /**
     * May be null; showWeather then hides the weather block and updateTemperatures does nothing.
     */
    WeatherInfo weather;

    String timeString, dateString;
    /**
     * Selects the scroll thresholds, whether the snap runs and which blurred background variant is
     * loaded.
     */
    boolean landscape;

    ListView eventListView;
    EventAdapter eventAdapter;
    /**
     * Full event list from the caller; only its size and its first three entries are used here. It
     * must be non-null, because updateTodayEvents and updateShowMoreEventVisibility call size() on
     * it.
     */
    ArrayList<CalendarEvent> events = new ArrayList<>();
    /**
     * Holds up to the first three entries of events; updateTodayEvents rebuilds it and setEvents
     * passes it to the adapter.
     */
    ArrayList<CalendarEvent> todayEvents = new ArrayList<>();
    ArrayList<CalendarEvent> eventsCopy = new ArrayList<>();
    ImageView weatherIcon,weatherIcon2,weatherIcon3,weatherIcon4,weatherIcon5,weatherIcon6, currentWeatherIcon;
    int pendingCount = 0;
    ResponsiveScrollView scrollView;
    RelativeLayout timeArea;
    ExpandableRelativeLayout expandableLayout;
    /**
     * Created only once and kept, so unregisterMeasureReceiver removes the same instance that was
     * registered.
     */
    BroadcastReceiver measureReceiver;
    RelativeLayout statusBarArea;
    ImageView statusBarBgImage;
    /**
     * Scroll callbacks call this without a null check, so setScrollListener must run before the
     * user can scroll the panel.
     */
    ScrollListener scrollListener;
    EditText searchEditText;

    private final MainApplication app;

    boolean isLoaded = false;

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * Trims the events and registers the unit-change receiver right away, before any view exists.
     * The receiver stays registered until unregisterMeasureReceiver is called.
     */
    public UtilityPanel(Context context, WeatherInfo weather, String timeString, String dateString, ArrayList<CalendarEvent> events, boolean landscape) {
        this.context = context;
        this.weather = weather;
        this.timeString = timeString;
        this.dateString = dateString;
        this.events = events;
        this.landscape = landscape;
        updateTodayEvents();
        registerMeasureReceiver();
        app = MainApplication.getInstance();
    }

    /**
     * Inflates the panel without a parent, so the caller attaches getRootView() to its own
     * container. This must run before any other method that touches views. The adapter is seeded
     * from the application's calendar event list, not from the trimmed todayEvents.
     */
    public void initViews() {
        LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = mInflater.inflate(R.layout.view_utility, null);
        scrollView = (ResponsiveScrollView) rootView.findViewById(R.id.scrollView_utility);
        expandableLayout = (ExpandableRelativeLayout) rootView.findViewById(R.id.expandable_layout);
        weatherLayout = (LinearLayout) rootView.findViewById(R.id.ll_weather);
        calendarArea = (RelativeLayout) rootView.findViewById(R.id.rl_calender);
        currentWeatherIcon = (ImageView) rootView.findViewById(R.id.iv_icon_current_weather);
        addressText = (TextView) rootView.findViewById(R.id.tv_address);
        weatherStatusText = (TextView) rootView.findViewById(R.id.tv_weather_status);
        rainChanceText = (TextView) rootView.findViewById(R.id.tv_chance_rain);
        currentTempText = (TextView) rootView.findViewById(R.id.tv_current_temperature);
        maxTempText = (TextView) rootView.findViewById(R.id.tv_max_temperature_index);
        minTempText = (TextView) rootView.findViewById(R.id.tv_min_temperature_index);
        showMoreWeatherText = (CustomTextView) rootView.findViewById(R.id.tv_show_more_weather);
        showMoreEventButton = (CustomTextView) rootView.findViewById(R.id.tv_show_more_event);
        divider = rootView.findViewById(R.id.divider);
        temperatureText = (TextView) rootView.findViewById(R.id.tv_temperature);
        temperature2Text = (TextView) rootView.findViewById(R.id.tv_temperature_2);
        temperature3Text = (TextView) rootView.findViewById(R.id.tv_temperature_3);
        temperature4Text = (TextView) rootView.findViewById(R.id.tv_temperature_4);
        temperature5Text = (TextView) rootView.findViewById(R.id.tv_temperature_5);
        temperature6Text = (TextView) rootView.findViewById(R.id.tv_temperature_6);
        day2Text = (TextView) rootView.findViewById(R.id.tv_day_2);
        day3Text = (TextView) rootView.findViewById(R.id.tv_day_3);
        day4Text = (TextView) rootView.findViewById(R.id.tv_day_4);
        day5Text = (TextView) rootView.findViewById(R.id.tv_day_5);
        day6Text = (TextView) rootView.findViewById(R.id.tv_day_6);
        weatherIcon = (ImageView) rootView.findViewById(R.id.iv_icon_weather);
        weatherIcon2 = (ImageView) rootView.findViewById(R.id.iv_icon_weather_2);
        weatherIcon3 = (ImageView) rootView.findViewById(R.id.iv_icon_weather_3);
        weatherIcon4 = (ImageView) rootView.findViewById(R.id.iv_icon_weather_4);
        weatherIcon5 = (ImageView) rootView.findViewById(R.id.iv_icon_weather_5);
        weatherIcon6 = (ImageView) rootView.findViewById(R.id.iv_icon_weather_6);
        timeText = (TextView) rootView.findViewById(R.id.tv_time);
        dateText = (TextView) rootView.findViewById(R.id.tv_date);
        noEventText = (TextView) rootView.findViewById(R.id.tv_no_event);
        statusBarArea = (RelativeLayout) rootView.findViewById(R.id.background_status_bar_area);
        statusBarBgImage = (ImageView) rootView.findViewById(R.id.iv_bg_status_bar);
        loadBlurBackground();
        eventListView = (ListView) rootView.findViewById(R.id.list_view_event_calender);
        todayEvents = app.getCalendarEvents();
        eventAdapter = new EventAdapter(context, app.getCalendarEvents());
        eventListView.setAdapter(eventAdapter);
        // Fixes the list height to its row count; see updateListHeight.
        updateListHeight();
        // With no events only the empty-state text's visibility is changed. With events the list
        // is made visible and the empty text is hidden.
        if (todayEvents == null || todayEvents.isEmpty()) {
            noEventText.setVisibility(View.VISIBLE);
        } else {
            eventListView.setVisibility(View.VISIBLE);
            noEventText.setVisibility(View.GONE);
        }
        timeArea = (RelativeLayout) rootView.findViewById(R.id.rl_time_area);
        searchArea = (RelativeLayout) rootView.findViewById(R.id.rl_search);
        searchEditText = (EditText) rootView.findViewById(R.id.et_search);
        setTimeAndDate(timeString, dateString);
    }

    /**
     * Wires the click, touch and scroll handling. Call it after initViews and after
     * setScrollListener.
     */
    public void setListeners() {
        updateShowMoreEventVisibility();
        calendarArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tells local receivers to close the panel before the calendar is opened.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ClosePanelNotify"));

                // Builds CalendarContract.CONTENT_URI plus /time/ plus the current time in
                // milliseconds, the calendar provider URI for viewing a given moment.
                Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();
                builder.appendPath("time");
                ContentUris.appendId(builder, Calendar.getInstance().getTimeInMillis());
                Intent intent = new Intent(Intent.ACTION_VIEW)
                        .setData(builder.build());
                try {
                    // NEW_TASK lets the activity start from a context that is not an Activity. Any
                    // exception, such as no app handling the URI, ends in the toast instead of a
                    // crash.
                    context.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                catch (Exception ex) {
                    Toast.makeText(context, "Calender App not found", Toast.LENGTH_LONG).show();
                    ex.printStackTrace();
                }
            }
        });
        // Toggles the extra forecast rows, then sets the label and the divider's visibility from
        // the new state.
        showMoreWeatherText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expandableLayout.toggle();
                // The state is read after toggle() runs, so the label and divider match the layout's
                // state after the toggle.
                if(expandableLayout.isExpanded()) {
                    divider.setVisibility(View.GONE);
                    showMoreWeatherText.setText("Show More");
                }
                else {
                    divider.setVisibility(View.VISIBLE);
                    showMoreWeatherText.setText("Show Less");
                }
            }
        });
        scrollView.setOnScrollStoppedListener(new ResponsiveScrollView.OnScrollStoppedListener(){
            @Override
            public void onScrollStopped(){
                // Reports the resting position before any snap, so the listener gets the position
                // where scrolling stopped, not the snapped one.
                scrollListener.onScrolled(scrollView.getScrollY());
                if (!landscape) {
                    // Snap the scroll position either past the header or back to the top
                    final float offset = dpToPx(108, context);
                    final Handler handler = new Handler();
                    // There are three bands. A position from 108dp to 133dp snaps to 130dp, one
                    // below 108dp snaps to 0, and one above 133dp is left alone. At density 2 the
                    // offset is 216 px, so scrollY 240 snaps to 260 and scrollY 150 snaps to 0.
                    // The 50 ms delay starts the smooth scroll after this callback has returned.
                    if (scrollView.getScrollY() >= offset && scrollView.getScrollY() <= offset + dpToPx(25, context)) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.smoothScrollTo(0, (int) dpToPx(130, context));
                            }
                        }, 50);
                    } else if (scrollView.getScrollY() < offset) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.smoothScrollTo(0, 0);
                            }
                        }, 50);
                    }
                }
            }
        });

        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Monitoring starts when the finger lifts. Returning false leaves the touch to the
                // scroll view's own handling.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP)
                    scrollView.startScrollMonitoring();
                return false;
            }
        });

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                Log.e("onScrollChange", "rlTimeArea: " + timeArea.getTop());
                // Once scrollY passes 1 px the time area is made opaque. Nothing here hides it
                // again; that is left to callers of hideTimeArea.
                if (scrollY > 1) {
                    showTimeArea();
                }
                // Status-bar opacity and the threshold flag are recomputed on every scroll change,
                // so each call depends only on the current scrollY.
                updateStatusBarAlpha(scrollY);
                boolean isScrolled = isScrolledPastThreshold(scrollY);
                scrollListener.onScrolledThreshold(scrollY, isScrolled);
                Log.e("onScrollChange", "onScrollChange: " + scrollY);
            }
        });
    }

    /**
     * Fills in the current conditions and six forecast slots. Slot one supplies today's high, low
     * and first icon, and slots two to six also get a day label each. Null weather hides the whole
     * block.
     */
    public void showWeather() {
        if(weather != null) {
            weatherLayout.setVisibility(View.VISIBLE);

            // Icons are looked up by resource name from the numeric condition code; see
            // getWeatherIconId.
            Glide.with(context).load(getWeatherIconId(weather.getCurrentCode())).into(currentWeatherIcon);

            Log.e("setWeatherInfo", "setWeatherInfo: " + weather.getForecastInfo1().getForecastDate() + ", " + weather.getForecastInfo1().getForecastCode() + ", " + weather.getForecastInfo2().getForecastCode() + ", " + weather.getForecastInfo5().getForecastCode());
            addressText.setText(YahooWeather.addressToPlaceName(weather.getAddress()));
            weatherStatusText.setText(weather.getCurrentText());
            rainChanceText.setText("Chance of rain: " + weather.getAtmosphereHumidity() + "%");
            // Temperatures follow the stored unit choice, which is Celsius when none is stored.
            updateTemperatures(Hawk.get("isCelsius", true));
            day2Text.setText(weather.getForecastInfo2().getForecastDay());
            day3Text.setText(weather.getForecastInfo3().getForecastDay());
            day4Text.setText(weather.getForecastInfo4().getForecastDay());
            day5Text.setText(weather.getForecastInfo5().getForecastDay());
            day6Text.setText(weather.getForecastInfo6().getForecastDay());

            Glide.with(context).load(getWeatherIconId(weather.getForecastInfo1().getForecastCode())).into(weatherIcon);
            Glide.with(context).load(getWeatherIconId(weather.getForecastInfo2().getForecastCode())).into(weatherIcon2);
            Glide.with(context).load(getWeatherIconId(weather.getForecastInfo3().getForecastCode())).into(weatherIcon3);
            Glide.with(context).load(getWeatherIconId(weather.getForecastInfo4().getForecastCode())).into(weatherIcon4);
            Glide.with(context).load(getWeatherIconId(weather.getForecastInfo5().getForecastCode())).into(weatherIcon5);
            Glide.with(context).load(getWeatherIconId(weather.getForecastInfo6().getForecastCode())).into(weatherIcon6);
        } else {
            weatherLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Rewrites all nine temperature views for the given unit. The weather values are treated as
     * Celsius and converted only when isCelsius is false. Each forecast slot shows the average of
     * its own high and low.
     */
    private void updateTemperatures(boolean isCelsius) {
        if (weather != null) {
            setTemperatureText(currentTempText, weather.getCurrentTemp(), isCelsius);
            setTemperatureText(maxTempText, weather.getForecastInfo1().getForecastTempHigh(), isCelsius);
            setTemperatureText(minTempText, weather.getForecastInfo1().getForecastTempLow(), isCelsius);
            setTemperatureText(temperatureText, average(weather.getForecastInfo1().getForecastTempHigh(), weather.getForecastInfo1().getForecastTempLow()), isCelsius);
            setTemperatureText(temperature2Text, average(weather.getForecastInfo2().getForecastTempHigh(), weather.getForecastInfo2().getForecastTempLow()), isCelsius);
            setTemperatureText(temperature3Text, average(weather.getForecastInfo3().getForecastTempHigh(), weather.getForecastInfo3().getForecastTempLow()), isCelsius);
            setTemperatureText(temperature4Text, average(weather.getForecastInfo4().getForecastTempHigh(), weather.getForecastInfo4().getForecastTempLow()), isCelsius);
            setTemperatureText(temperature5Text, average(weather.getForecastInfo5().getForecastTempHigh(), weather.getForecastInfo5().getForecastTempLow()), isCelsius);
            setTemperatureText(temperature6Text, average(weather.getForecastInfo6().getForecastTempHigh(), weather.getForecastInfo6().getForecastTempLow()), isCelsius);
        }
    }

    /**
     * Null views are skipped, so a unit-change broadcast that arrives before initViews leaves them
     * alone.
     */
    private void setTemperatureText(TextView textView, int temperatureValue, boolean isCelsius) {
        if (textView != null) {
            if (isCelsius) {
                textView.setText(Integer.toString(temperatureValue));
            } else {
                textView.setText(Integer.toString(toFahrenheit(temperatureValue)));
            }
        }
    }

    /**
     * temperatureValue * 9 is an int multiplication, and dividing by 5f moves the result to float
     * before rounding. Example: 21 gives 189 / 5f = 37.8, plus 32 is 69.8, which rounds to 70.
     */
    private int toFahrenheit(int temperatureValue) {
        return Math.round((temperatureValue * 9 / 5f) + 32);
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * Resolves the drawable named ic_weather_ plus the code in this package, so code 32 gives
     * ic_weather_32. getIdentifier returns 0 when no drawable has that name.
     */
    public int getWeatherIconId(int code) {
        String iconName = "ic_weather_" + code;
        Log.e("getIconWeather", "getIconWeather: " + iconName + " , " + context.getPackageName());
        return context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
    }

    /**
     * Integer division truncates toward zero. High 25 and low 16 give 20, and high -3 and low -4
     * give -3.
     */
    public int average(int high, int low) {
        return (high + low) / 2;
    }

    /**
     * Replaces the weather and redraws at once, so the views must already exist.
     */
    public void setWeather(WeatherInfo weather) {
        this.weather = weather;
        showWeather();
    }

    /**
     * Order matters here. The show-more button is decided from the full list, then todayEvents is
     * rebuilt from it and handed to the adapter, and the list height is recomputed for the new row
     * count.
     */
    public void setEvents(ArrayList<CalendarEvent> events) {
        this.events = events;
        updateShowMoreEventVisibility();
        updateTodayEvents();
        if (todayEvents != null && !todayEvents.isEmpty()) {
            eventAdapter.updateEvents(todayEvents);
            updateListHeight();

            eventListView.setVisibility(View.VISIBLE);
            noEventText.setVisibility(View.GONE);
        } else {
            noEventText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the first three events in their original order. When events is empty, todayEvents
     * keeps its previous contents and is not cleared.
     */
    public void updateTodayEvents() {
        Log.e("allListEvent", "allListEvent: " + events.size());
        if(events.isEmpty()== false){
            todayEvents.clear();
            for (int i = 0; i < events.size(); i++) {
                if(i < 3) {
                    todayEvents.add(events.get(i));
                }
            }
        }
        Log.e("allListEvent", "allListEvent: " + todayEvents.size());
    }

    /**
     * Multiplies by the display density, so 108dp at density 3 is 324 px. The result is a float;
     * callers that cast it to int truncate the fraction.
     */
    public static float dpToPx(float dp, Context context){
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Needs initViews first. The constructor's strings are applied there, and any later values are
     * applied through this method.
     */
    public void setTimeAndDate(String time, String date) {
        timeText.setText(time);
        dateText.setText(date);
    }

    /**
     * onScrolled gets the position when scrolling stops. onScrolledThreshold gets every scroll
     * change together with the flag from isScrolledPastThreshold.
     */
    public interface ScrollListener {
        void onScrolledThreshold(int y, boolean scrolledPastThreshold);
        void onScrolled(int y);
    }

    /**
     * Only the alpha changes, so the area keeps its layout space.
     */
    public void hideTimeArea() {
        timeArea.setAlpha(0.0f);
    }

    public void showTimeArea() {
        timeArea.setAlpha(1.0f);
    }

    /**
     * Switches between two states with no fade in between. The bar is fully transparent up to 21dp
     * of scroll in landscape or 36dp in portrait, and fully opaque beyond that. At density 2,
     * portrait turns opaque above 72 px.
     */
    private void updateStatusBarAlpha(int scrollY) {
        if (landscape) {
            if (scrollY > dpToPx(21, context)) {
                statusBarArea.setAlpha(1.0f);
            } else {
                statusBarArea.setAlpha(0.0f);
            }
        } else {
            if (scrollY > dpToPx(36, context)) {
                statusBarArea.setAlpha(1.0f);
            } else {
                statusBarArea.setAlpha(0.0f);
            }
        }
    }

    /**
     * The threshold is 30dp in landscape and 129dp in portrait. The comparison is strictly greater
     * than, so a position exactly at the threshold does not count as past it.
     */
    private boolean isScrolledPastThreshold(int scrollY) {
        if (landscape) {
            return scrollY > dpToPx(30, context);
        } else {
            return scrollY > dpToPx(129, context);
        }
    }

    // Loads the stored blurred status bar background, falling back to the bundled drawable
    private void loadBlurBackground() {
        // Landscape and portrait read different stored keys and fall back to different bundled
        // drawables.
        if (landscape) {
            // The cast selects Glide's load(Object) overload. A missing key gives a null model,
            // which Glide reports through onLoadFailed.
            Glide.with(context)
                    .load((Object) Hawk.get("blurLandBgStatusbar2", null))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // The fallback load is posted to the view, so it starts after the
                            // failed request has returned from this callback rather than inside
                            // it. Returning false leaves Glide's normal failure handling in place.
                            statusBarBgImage.post(new Runnable() {
                                @Override
                                public void run() {
                                    Glide.with(context).load(R.drawable.bg_blur_landscape_70).into(statusBarBgImage);
                                }
                            });
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // A successful request that delivers a null drawable also falls back
                            // to the bundled image.
                            if (resource == null) {
                                Glide.with(context).load(R.drawable.bg_blur_landscape_70).into(statusBarBgImage);
                            }
                            return false;
                        }
                    })
                    .into(statusBarBgImage);
        } else {
            Glide.with(context)
                    .load((Object) Hawk.get("blurPortBgStatusbar2", null))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Same posted fallback as the landscape branch, using the portrait
                            // drawable.
                            statusBarBgImage.post(new Runnable() {
                                @Override
                                public void run() {
                                    Glide.with(context).load(R.drawable.bg_blur_70).into(statusBarBgImage);
                                }
                            });
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (resource == null) {
                                Glide.with(context).load(R.drawable.bg_blur_70).into(statusBarBgImage);
                            }
                            return false;
                        }
                    })
                    .into(statusBarBgImage);
        }
    }

    /**
     * Shown only when there are more events than the three kept in todayEvents, that is, four or
     * more. This needs initViews to have bound the button.
     */
    private void updateShowMoreEventVisibility() {
        if (events.size() < 4) {
            showMoreEventButton.setVisibility(View.GONE);
        } else {
            showMoreEventButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The receiver is created only once, so later calls register the same instance that
     * unregisterMeasureReceiver removes.
     */
    private void registerMeasureReceiver() {
        if (measureReceiver == null) {
            measureReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Re-reads the unit preference on every broadcast; nothing is taken from the
                    // intent.
                    updateTemperatures(Hawk.get("isCelsius", true));
                }
            };
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(
                measureReceiver, new IntentFilter("CHANGE_MEASURE_TEMPERATURE"));
    }

    /**
     * The owner must call this when the panel is discarded, because the constructor registered the
     * receiver.
     */
    public void unregisterMeasureReceiver() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(measureReceiver);
    }

    /**
     * Sets the list height to 45dp for each adapter row plus a 5dp margin at top and bottom. Each
     * dp value is truncated to whole pixels first. At density 1.5 a row is 67 px and a margin 7
     * px, so three rows give 201 + 14 = 215 px. With no adapter or no rows, the height is left
     * unchanged.
     */
    public void updateListHeight() {
        int verticalMargin = (int) dpToPx(5,context);
        int listItemHeight = (int) dpToPx(45,context);
        if (eventAdapter != null
                && eventAdapter.getCount() > 0) {
            int height = (listItemHeight * eventAdapter.getCount())
                    + verticalMargin + verticalMargin;

            RelativeLayout.LayoutParams calendarLayoutParams = (RelativeLayout.LayoutParams) eventListView.getLayoutParams();
            calendarLayoutParams.height = height;
            eventListView.setLayoutParams(calendarLayoutParams);
        }
    }
}
