/*
 * Builds a list of every launcher activity on the device, one entry per activity with its app's
 * label, icon and package, sorts it by label and hands it to MusicAppAdapter in a vertical
 * RecyclerView. The list is built synchronously in onCreate before the adapter is set. The toolbar
 * icon closes the screen and the shaking trigger icon opens AdsActivity.
 */
package com.calrinia.inotifyx.notificationosx.Activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.calrinia.inotifyx.notificationosx.R;
import com.calrinia.inotifyx.notificationosx.adapter.MusicAppAdapter;
import com.calrinia.inotifyx.notificationosx.AppInfo2;
import com.github.florent37.viewanimator.ViewAnimator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChooseMusicActivity extends AppCompatActivity {
    Toolbar toolbar;
    ImageView backButton;
    /**
     * Filled by loadLaunchableApps, which also returns it to the adapter.
     */
    ArrayList<AppInfo2> appList;
    PackageManager packageManager;
    ImageView toolbarIcon;
    ImageView triggerIcon;
    ViewAnimator shakeAnimation;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private MusicAppAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_music);
        packageManager = getPackageManager();
        backButton = (ImageView) findViewById(R.id.iv_back);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarIcon = (ImageView) toolbar.findViewById(R.id.iv_icon_toolbar);
        triggerIcon = (ImageView) toolbar.findViewById(R.id.iv_trigger);

        setSupportActionBar(toolbar);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_app_music);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // loadLaunchableApps runs here on the main thread, so label and icon loading for every app
        // happens inside onCreate.
        adapter = new MusicAppAdapter(this, loadLaunchableApps(), packageManager);

        recyclerView.setAdapter(adapter);

        toolbarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        toolbarIcon.setImageResource(R.drawable.ic_back);

        triggerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAds();
            }
        });

        startShakeAnimation();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void openAds() {
        startActivity(new Intent(this, AdsActivity.class));
        overridePendingTransition(android.R.anim.fade_in, 0);
    }

    private ArrayList<AppInfo2> loadLaunchableApps() {
        appList = new ArrayList<>();
        // ACTION_MAIN with CATEGORY_LAUNCHER matches the activities that launchers show; an app
        // with two such activities yields two entries with the same label.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> activities = getPackageManager().queryIntentActivities(intent, PackageManager.GET_META_DATA);

        for (int i = 0; i < activities.size(); i++) {
            // The label, icon and package come from the owning application, not from the activity
            // itself.
            ApplicationInfo ai = activities.get(i).activityInfo.applicationInfo;

            Log.e("ChooseMusicActivity", "getMusicApp: " + activities.get(i).serviceInfo);
            // When the result carries a serviceInfo its class name is stored; otherwise the entry
            // gets an empty string.
            if (activities.get(i).serviceInfo != null) {
                String serviceClass = activities.get(i).serviceInfo.name;
                try {
                    AppInfo2 info = new AppInfo2(ai.loadLabel(packageManager).toString(), ai
                            .loadIcon(packageManager), ai.packageName, serviceClass);
                    appList.add(info);

                } catch (Exception e) {
                    // A failure loading one app's label or icon is printed and that app is left
                    // out; the loop carries on.
                    e.printStackTrace();
                }
            } else {
                try {
                    AppInfo2 info = new AppInfo2(ai.loadLabel(packageManager).toString(), ai
                            .loadIcon(packageManager), ai.packageName, "");
                    appList.add(info);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        }
        // Sorting ignores case, so "calculator" comes before "Camera" because "cal" sorts before
        // "cam".
        Collections.sort(appList, new Comparator<AppInfo2>() {
            @Override
            public int compare(AppInfo2 lhs, AppInfo2 rhs) {
                return lhs.getLabel().compareToIgnoreCase(rhs.getLabel());
            }
        });
        return appList;
    }

    private void startShakeAnimation() {
        // Rotates the trigger icon between -5 and 5 degrees, one second each way, reversing
        // forever.
        shakeAnimation = ViewAnimator.animate(triggerIcon)
                .rotation(-5.0F, 5.0F)
                .duration(1000L)
                .repeatMode(Animation.REVERSE)
                .repeatCount(Animation.INFINITE)
                .start();
    }
}
