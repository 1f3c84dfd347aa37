/*
 * Stand-in (not served) for the weather client. Its weather server is gone, so it reads a JSON
 * forecast feed on this machine instead: the URL (file: or http://localhost) is the system
 * property "weather.feed". The feed's place nearest to the asked position is answered, with
 * temperatures in the unit asked for (the feed is in Celsius). Only the members the app calls.
 * Feed: {"places":[{"city","region","country","lat","lon",
 *        "current":{"code","temp","humidity","text"},
 *        "forecast":[six of {"day","date","code","high","low"}, today first]}]}
 */
package zh.wang.android.yweathergetter4a;

import android.content.Context;
import android.location.Address;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class YahooWeather {

    public enum ErrorType {ConnectionFailed, NoLocationFound, ParsingFailed, NoLocationPermissionOrFunction, Unknown}

    public enum SEARCH_MODE {GPS, PLACE_NAME, WOEID}

    public enum UNIT {FAHRENHEIT, CELSIUS}

    private static final String TAG = "YahooWeather";
    private static YahooWeather instance;
    private int timeout;
    private boolean debug;
    private SEARCH_MODE searchMode = SEARCH_MODE.GPS;
    private UNIT unit = UNIT.CELSIUS;
    private boolean needDownloadIcons;

    /**
     * The one instance, with the feed read timeout in ms.
     */
    public static synchronized YahooWeather getInstance(int timeoutMs, boolean debug) {
        if (instance == null) {
            instance = new YahooWeather();
        }
        instance.timeout = timeoutMs;
        instance.debug = debug;
        return instance;
    }

    public SEARCH_MODE getSearchMode() {
        return searchMode;
    }

    public void setSearchMode(SEARCH_MODE mode) {
        searchMode = mode;
    }

    public void setUnit(UNIT unit) {
        this.unit = unit;
    }

    /** Stored only: the feed carries no icons. */
    public void setNeedDownloadIcons(boolean needDownloadIcons) {
        this.needDownloadIcons = needDownloadIcons;
    }

    /**
     * Place name as "Locality AdminArea Country ", skipping the parts that are missing.
     */
    public static String addressToPlaceName(Address address) {
        StringBuilder name = new StringBuilder();
        for (String part : new String[]{address.getLocality(), address.getAdminArea(), address.getCountryName()}) {
            if (part != null) {
                name.append(part).append(' ');
            }
        }
        return name.toString();
    }

    /**
     * Reads the feed on a background thread and answers the listener on the main thread.
     */
    public void queryYahooWeatherByLatLon(Context context, final Double lat, final Double lon, final YahooWeatherInfoListener listener) {
        final String feed = System.getProperty("weather.feed");
        final UNIT queryUnit = unit;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                WeatherInfo info = null;
                ErrorType error = null;
                try {
                    info = query(feed, lat, lon, queryUnit);
                    if (info == null) {
                        error = ErrorType.NoLocationFound;
                    }
                } catch (IOException e) {
                    error = ErrorType.ConnectionFailed;
                } catch (JSONException e) {
                    error = ErrorType.ParsingFailed;
                }
                if (error != null) {
                    Log.e(TAG, "weather query failed: " + error + " (feed " + feed + ")");
                } else if (debug) {
                    Log.e(TAG, "weather for " + addressToPlaceName(info.getAddress()));
                }
                final WeatherInfo result = info;
                final ErrorType resultError = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.gotWeatherInfo(result, resultError);
                    }
                });
            }
        }).start();
    }

    private WeatherInfo query(String feed, double lat, double lon, UNIT queryUnit) throws IOException, JSONException {
        if (feed == null || feed.isEmpty()) {
            throw new IOException("no weather.feed set");
        }
        URLConnection connection = new URL(feed).openConnection();
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
        }
        JSONArray places = new JSONObject(bytes.toString("UTF-8")).getJSONArray("places");
        JSONObject place = null;
        double best = Double.MAX_VALUE;
        for (int i = 0; i < places.length(); i++) {
            JSONObject p = places.getJSONObject(i);
            double dLat = p.getDouble("lat") - lat, dLon = p.getDouble("lon") - lon;
            if (dLat * dLat + dLon * dLon < best) {
                best = dLat * dLat + dLon * dLon;
                place = p;
            }
        }
        if (place == null) {
            return null;
        }
        Address address = new Address(Locale.getDefault());
        address.setLocality(place.getString("city"));
        address.setAdminArea(place.getString("region"));
        address.setCountryName(place.getString("country"));
        address.setLatitude(place.getDouble("lat"));
        address.setLongitude(place.getDouble("lon"));
        JSONArray forecast = place.getJSONArray("forecast");
        List<WeatherInfo.ForecastInfo> forecasts = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            JSONObject day = forecast.getJSONObject(i);
            forecasts.add(new WeatherInfo.ForecastInfo(day.getString("day"), day.getString("date"), day.getInt("code"),
                    toUnit(day.getDouble("high"), queryUnit), toUnit(day.getDouble("low"), queryUnit)));
        }
        JSONObject current = place.getJSONObject("current");
        return new WeatherInfo(address, current.getInt("code"), toUnit(current.getDouble("temp"), queryUnit),
                current.getString("humidity"), current.getString("text"), forecasts);
    }

    private static int toUnit(double celsius, UNIT queryUnit) {
        return (int) Math.round(queryUnit == UNIT.FAHRENHEIT ? celsius * 9 / 5 + 32 : celsius);
    }
}
