/*
 * Stand-in (not served) for the weather client's listener: gets the weather info, or null and
 * the error type when the query failed.
 */
package zh.wang.android.yweathergetter4a;

public interface YahooWeatherInfoListener {
    void gotWeatherInfo(WeatherInfo weatherInfo, YahooWeather.ErrorType errorType);
}
