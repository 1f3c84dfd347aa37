/*
 * Stand-in (not served) for the weather client's weather info: the place, the current condition
 * and six daily forecasts, today first. Only the members the app calls.
 */
package zh.wang.android.yweathergetter4a;

import android.location.Address;

import java.util.List;

public class WeatherInfo {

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
        public String getForecastDay() {
            return day;
        }

        public String getForecastDate() {
            return date;
        }

            public int getForecastCode() {
            return code;
        }

            public int getForecastTempHigh() {
            return high;
        }

            public int getForecastTempLow() {
            return low;
        }
    }

    private final Address address;
    private final int code;
    private final int temperature;
    private final String humidity;
    private final String text;
    private final List<ForecastInfo> forecasts;

    WeatherInfo(Address address, int code, int temperature, String humidity, String text, List<ForecastInfo> forecasts) {
        this.address = address;
        this.code = code;
        this.temperature = temperature;
        this.humidity = humidity;
        this.text = text;
        this.forecasts = forecasts;
    }

    public List<ForecastInfo> getForecastInfoList() {
        return forecasts;
    }

    /** Today's forecast; getForecastInfo2() to getForecastInfo6() are the five following days. */
    public ForecastInfo getForecastInfo1() {
        return forecasts.get(0);
    }

    public ForecastInfo getForecastInfo2() {
        return forecasts.get(1);
    }

    public ForecastInfo getForecastInfo3() {
        return forecasts.get(2);
    }

    public ForecastInfo getForecastInfo4() {
        return forecasts.get(3);
    }

    public ForecastInfo getForecastInfo5() {
        return forecasts.get(4);
    }

    public ForecastInfo getForecastInfo6() {
        return forecasts.get(5);
    }

    public int getCurrentCode() {
        return code;
    }

    public int getCurrentTemp() {
        return temperature;
    }

    /** Humidity in percent. */
    public String getAtmosphereHumidity() {
        return humidity;
    }

    public String getCurrentText() {
        return text;
    }

    public Address getAddress() {
        return address;
    }
}
