package com.calrinia.inotifyx.notificationosx.Activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.calrinia.inotifyx.notificationosx.R;

import java.util.List;

import zh.wang.android.yweathergetter4a.YahooWeather;
import zh.wang.android.yweathergetter4a.WeatherInfo;
import zh.wang.android.yweathergetter4a.YahooWeatherInfoListener;

public class Main2Activity extends AppCompatActivity implements YahooWeatherInfoListener {
    /**
     * Shared YahooWeather instance taken when the activity is constructed; gotWeatherInfo reads
     * its search mode.
     */
    private YahooWeather weather = YahooWeather.getInstance(5000, true);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_test);

        Button button = (Button) findViewById(R.id.bt_test);

        final PackageManager packageManager = getPackageManager();


        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Data and type are set together because separate setData and setType calls each
                // clear the other.
                intent.setDataAndType(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "audio/*");
                // Flags 0 means no MATCH_DEFAULT_ONLY filter, so activities without
                // CATEGORY_DEFAULT are listed as well.
                List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
                Log.e("Main2Activity", "size: " + activities.size());

                for (ResolveInfo resolveInfo : activities) {
                    Log.e("Main2Activity", "ResolveInfo: " + resolveInfo.toString());
                }
            }
        });
    }

    @Override
    public void gotWeatherInfo(WeatherInfo weatherInfo, YahooWeather.ErrorType errorType){
        Log.e("gotWeatherInfo","gotWeatherInfo");

        // Logs a result only when the info is non-null, the search mode is GPS and the address is
        // non-null. Otherwise only the first line is logged.
        if (weatherInfo != null && weather.getSearchMode() == YahooWeather.SEARCH_MODE.GPS && weatherInfo.getAddress() != null) {
            Log.e("gotWeatherInfo","result: "+YahooWeather.addressToPlaceName(weatherInfo.getAddress()));
        }

    }

}
