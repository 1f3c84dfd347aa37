/*
 * Stand-in (not served) for the weather client's weather info: the place, the current condition
 * and six daily forecasts, today first. Only the members the app calls.
 */
package zh.wang.android.yweathergetter4a;

import android.location.Address;

import java.util.List;

public class c_2 {

    /** One day's forecast. */
    public static class ForecastInfo {
        private final String day;
        private final String date;
        private final int code;
        private final int high;
        private final int low;

        ForecastInfo(String day, String date, int code, int high, int low) {
            this.day = day;
            this.date = date;
            this.code = code;
            this.high = high;
            this.low = low;
        }

        /** Day label, such as "Wed". */
        public String a() {
            return day;
        }

        public String b() {
            return date;
        }

        /** Condition code. */
        public int c() {
            return code;
        }

        /** High temperature. */
        public int d() {
            return high;
        }

        /** Low temperature. */
        public int e() {
            return low;
        }
    }

    private final Address address;
    private final int code;
    private final int temperature;
    private final String humidity;
    private final String text;
    private final List<ForecastInfo> forecasts;

    c_2(Address address, int code, int temperature, String humidity, String text, List<ForecastInfo> forecasts) {
        this.address = address;
        this.code = code;
        this.temperature = temperature;
        this.humidity = humidity;
        this.text = text;
        this.forecasts = forecasts;
    }

    public List<ForecastInfo> a() {
        return forecasts;
    }

    /** Today's forecast; c() to g() are the five following days. */
    public ForecastInfo b() {
        return forecasts.get(0);
    }

    public ForecastInfo c() {
        return forecasts.get(1);
    }

    public ForecastInfo d() {
        return forecasts.get(2);
    }

    public ForecastInfo e() {
        return forecasts.get(3);
    }

    public ForecastInfo f() {
        return forecasts.get(4);
    }

    public ForecastInfo g() {
        return forecasts.get(5);
    }

    /** Current condition code. */
    public int h() {
        return code;
    }

    /** Current temperature. */
    public int i() {
        return temperature;
    }

    /** Humidity in percent. */
    public String j() {
        return humidity;
    }

    /** Current condition text. */
    public String k() {
        return text;
    }

    public Address m() {
        return address;
    }
}
