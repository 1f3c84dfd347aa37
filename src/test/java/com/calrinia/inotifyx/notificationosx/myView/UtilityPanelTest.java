/*
 * Checks the Today page that ShowNotifyService shows once UtilityService delivers its data,
 * through calendar rows from TodayHost and a weather feed file named by the weather.feed property.
 * startServices orders the startup: it builds the page first, then starts UtilityService. It then
 * polls until the "gotWeatherInfo" log tag appears or about 1000 rounds pass. find and texts read
 * views from whichever added window holds them. Weather state is kept in MainApplication, and the
 * feed property is a JVM property, so both are reset around every test.
 */
package com.calrinia.inotifyx.notificationosx.myView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calrinia.inotifyx.notificationosx.Application.MainApplication;
import com.calrinia.inotifyx.notificationosx.Host;
import com.calrinia.inotifyx.notificationosx.R;
import com.calrinia.inotifyx.notificationosx.Service.ShowNotifyService;
import com.calrinia.inotifyx.notificationosx.Service.UtilityService;
import com.calrinia.inotifyx.notificationosx.TodayHost;
import com.orhanobut.hawk.Hawk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UtilityPanelTest {

    /**
     * Current, high and low of today, six daily forecast temperatures, then the names of forecast
     * days two to six.
     */
    private static final int[] IDS = {R.id.tv_current_temperature, R.id.tv_max_temperature_index,
            R.id.tv_min_temperature_index, R.id.tv_temperature, R.id.tv_temperature_2, R.id.tv_temperature_3,
            R.id.tv_temperature_4, R.id.tv_temperature_5, R.id.tv_temperature_6,
            R.id.tv_day_2, R.id.tv_day_3, R.id.tv_day_4, R.id.tv_day_5, R.id.tv_day_6};

    @Before
    public void setUp() {
        Host.deviceDefaults();
        MainApplication.getInstance().setWeatherInfo(null); // the static outlives an earlier test
    }

    @After
    public void tearDown() {
        // The feed URL is a JVM-wide property and would leak into the next test otherwise.
        System.clearProperty("weather.feed");
        MainApplication.getInstance().setWeatherInfo(null);
    }

    private static void startServices() throws InterruptedException {
        Host.startService(ShowNotifyService.class);
        Host.idle(500); // the Today page is built before UtilityService's data arrives
        Host.startService(UtilityService.class);
        // Each round sleeps 10 ms of real time and idles 50 ms of looper time; after 1000 rounds
        // the wait ends even if no log has appeared.
        for (int i = 0; i < 1000 && ShadowLog.getLogsForTag("gotWeatherInfo").isEmpty(); i++) {
            Thread.sleep(10); // until the weather query's thread has answered
            Host.idle(50);
        }
        Host.idle(500);
    }

    private static View find(int id) {
        // The first window that contains the id wins; a missing view fails the test with its id.
        for (View window : Host.windows()) {
            if (window.findViewById(id) != null) return window.findViewById(id);
        }
        throw new AssertionError("no view " + id);
    }

    private static String texts(int... ids) {
        StringBuilder out = new StringBuilder();
        // Every text is followed by '|', including the last, so the expected strings end with '|'.
        for (int id : ids) out.append(((TextView) find(id)).getText()).append('|');
        return out.toString();
    }

    /** A place of the feed: six days from "high" down by one a day, lows ten below. */
    private static String place(String city, double lat, double lon, int temp, String humidity, String text, int high) {
        String[] days = {"Wed", "Thu", "Fri", "Sat", "Sun", "Mon"};
        // With high 25, the highs run 25 down to 20 and the lows 15 down to 10, dated 16 to 21
        // Dec.
        int[] codes = {32, 30, 28, 26, 11, 4};
        StringBuilder forecast = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            forecast.append(i > 0 ? "," : "").append(String.format(Locale.US,
                    "{\"day\":\"%s\",\"date\":\"%d Dec 2026\",\"code\":%d,\"high\":%d,\"low\":%d}",
                    days[i], 16 + i, codes[i], high - i, high - i - 10));
        }
        // Locale.US keeps '.' as the decimal mark in the coordinates, so the feed parses the same
        // on any machine locale.
        return String.format(Locale.US, "{\"city\":\"%s\",\"region\":\"%s\",\"country\":\"Portugal\",\"lat\":%s,\"lon\":%s,"
                + "\"current\":{\"code\":16,\"temp\":%d,\"humidity\":\"%s\",\"text\":\"%s\"},\"forecast\":[%s]}",
                city, city + " District", lat, lon, temp, humidity, text, forecast);
    }

    @Test
    public void todayPageShowsTheCalendarEventsUtilityServiceRead() throws Exception {
        Calendar today = Calendar.getInstance();
        TodayHost.provider("com.android.calendar")
                .add("/events", "title", "Standup", "dtstart", today.getTimeInMillis(), "_id", 3, "calendar_color", 0xFF3366CC);

        startServices();

        ListView list = (ListView) find(R.id.list_view_event_calender);
        assertEquals(View.GONE, find(R.id.tv_no_event).getVisibility());
        assertEquals(1, list.getChildCount());
        // The expected text is the event name plus "MMM day" of today, built with the device's
        // DateFormat.
        assertEquals("Standup " + DateFormat.format("MMM", today) + " " + today.get(Calendar.DAY_OF_MONTH),
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_name_event)).getText() + " "
                        + ((TextView) list.getChildAt(0).findViewById(R.id.tv_time_event)).getText());
    }

    @Test
    public void todayPageShowsTheNearestPlacesWeatherInTheChosenUnit() throws Exception {
        File feed = File.createTempFile("feed", ".json");
        feed.deleteOnExit();
        // Lisbon is listed first so the test shows that the nearer place is chosen, not the first
        // one.
        Files.write(feed.toPath(), ("{\"places\":[" + place("Lisbon", 38.72, -9.14, 12, "80", "Showers", 16) + ","
                + place("Porto", 41.15, -8.61, 21, "40", "Sunny", 25) + "]}").getBytes("UTF-8"));
        System.setProperty("weather.feed", feed.toURI().toURL().toString());
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(41.1);
        fix.setLongitude(-8.6);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The network fix at (41.1, -8.6) is closest to Porto at (41.15, -8.61).
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);

        startServices();

        assertEquals(View.VISIBLE, find(R.id.ll_weather).getVisibility());
        // The address ends with a space after the country, and the chance of rain shows the feed's
        // humidity value of 40.
        assertEquals("Porto Porto District Portugal |Sunny|Chance of rain: 40%|",
                texts(R.id.tv_address, R.id.tv_weather_status, R.id.tv_chance_rain));
        // Porto's current 21, then today's high 25 and low 15. The six forecast values match each
        // day's (high + low) / 2: (25 + 15) / 2 = 20 down to (20 + 10) / 2 = 15.
        assertEquals("21|25|15|20|19|18|17|16|15|Thu|Fri|Sat|Sun|Mon|", texts(IDS));

        Hawk.put("isCelsius", false);
        Host.broadcast(new Intent("CHANGE_MEASURE_TEMPERATURE").putExtra("OnOff", false));
        // Each Celsius value becomes its rounded Fahrenheit value: 21 × 9 / 5 + 32 = 69.8 shows as
        // 70, and 17 gives 62.6, shown as 63.
        assertEquals("70|77|59|68|66|64|63|61|59|Thu|Fri|Sat|Sun|Mon|", texts(IDS));

        View forecast = find(R.id.expandable_layout);
        // The extra forecast starts collapsed at zero height and must have grown after the tap and
        // 500 ms of idling.
        assertEquals(0, forecast.getHeight());
        find(R.id.tv_show_more_weather).performClick();
        Host.idle(500);
        assertTrue(forecast.getHeight() > 0);
        assertEquals("Show Less|", texts(R.id.tv_show_more_weather));
    }

    @Test
    public void withNoFeedTheWeatherBlockStaysHidden() throws Exception {
        startServices();

        // Without the weather.feed property, the weather block must stay hidden.
        assertEquals(View.GONE, find(R.id.ll_weather).getVisibility());
    }
}
