/*
 * Starts the app: it initializes it, prepares the "p_start" ad, shows a Glide-loaded background
 * and a Lottie animation, and branches on the Hawk flag "FirstUse". Returning users are sent to
 * MainActivity after 4 s with the ad. First-time users see the start text, and tapping it clears
 * the flag and opens SlideIntroActivity. A BackgroundUpdater also runs, with its update step on a
 * separate thread.
 */
package com.calrinia.inotifyx.notificationosx.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.orhanobut.hawk.Hawk;
import com.bumptech.glide.Glide;
import com.calrinia.inotifyx.notificationosx.BackgroundUpdater;
import com.calrinia.inotifyx.notificationosx.R;
import com.calrinia.inotifyx.notificationosx.core.AppInitializer;
import com.calrinia.inotifyx.notificationosx.core.AdDisplayHelper;
import com.calrinia.inotifyx.notificationosx.textView.CustomTextView;

public class SplashScreenActivity extends AppCompatActivity {
    LottieAnimationView animationView;
    TextView startText;
    ImageView backgroundImage;
    BackgroundUpdater startupTask;


    boolean firstUse;

    ImageView blurImageView;

    /**
     * Created on the main thread, so posted runnables run there; onDestroy clears it.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppInitializer.init(this);
        AdDisplayHelper.prepareAd(this, "p_start");
        setContentView(R.layout.activity_splash_screen);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        animationView = (LottieAnimationView) findViewById(R.id.animation_view);
        blurImageView = (ImageView) findViewById(R.id.iv_to_blur);
        startText = (CustomTextView) findViewById(R.id.tv_start);
        backgroundImage = (ImageView) findViewById(R.id.iv_background);

        Glide.with(this).load(R.drawable.bg_start).into(backgroundImage);

        // With no stored value the flag defaults to true, so a fresh install takes the first-use
        // path.
        firstUse = Hawk.get("FirstUse", true);
        startupTask = new BackgroundUpdater();

        if (!firstUse) {
            startText.setVisibility(View.GONE);
        }
        animationView.playAnimation();

        // Returning users go straight to the main screen after the splash
        if (!firstUse) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
                    AdDisplayHelper.showPreparedAd(SplashScreenActivity.this, "p_start");
                    finish();
                }
            }, 4000L);
        }

        startText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared before leaving so the next launch takes the timed path straight to
                // MainActivity.
                Hawk.put("FirstUse", false);
                startActivity(new Intent(SplashScreenActivity.this, SlideIntroActivity.class));

                finish();
            }
        });

        startupTask.beforeUpdate();

        // Only update runs off the main thread, and it receives this activity.
        new Thread(new Runnable() {
            @Override
            public void run() {
                startupTask.update(SplashScreenActivity.this);
            }
        }).start();

        // afterUpdate runs right after the thread is started and does not wait for update to
        // finish.
        startupTask.afterUpdate();
    }

    @Override
    protected void onDestroy() {
        // A launch left before the 4 s are up does not go on to the main screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
