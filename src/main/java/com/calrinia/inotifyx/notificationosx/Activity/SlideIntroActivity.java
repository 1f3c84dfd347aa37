/*
 * Runs a fullscreen four-page intro in a ViewPager, marking the current page by enabling exactly
 * one of four tab layouts. The done button is revealed on the last page; it opens MainActivity,
 * shows the "p_start" ad that SplashScreenActivity prepared, and closes the intro.
 */
package com.calrinia.inotifyx.notificationosx.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;

import com.calrinia.inotifyx.notificationosx.R;
import com.calrinia.inotifyx.notificationosx.adapter.IntroPagerAdapter;
import com.calrinia.inotifyx.notificationosx.core.AdDisplayHelper;
import com.calrinia.inotifyx.notificationosx.textView.CustomTextView;

public class SlideIntroActivity extends AppCompatActivity {
    ViewPager viewPager;
    IntroPagerAdapter pagerAdapter;
    RelativeLayout tab1Layout;
    RelativeLayout tab2Layout;
    RelativeLayout tab3Layout;
    RelativeLayout tab4Layout;
    CustomTextView doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slide_intro);

        // Hides the status bar while this screen is shown.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        tab1Layout = (RelativeLayout) findViewById(R.id.rl_tab_1);
        tab2Layout = (RelativeLayout) findViewById(R.id.rl_tab_2);
        tab3Layout = (RelativeLayout) findViewById(R.id.rl_tab_3);
        tab4Layout = (RelativeLayout) findViewById(R.id.rl_tab_4);
        doneButton = (CustomTextView) findViewById(R.id.bt_done);
        viewPager = (ViewPager) findViewById(R.id.slide_intro_view_pager);
        pagerAdapter = new IntroPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        // Set by hand for page 0 because the page-change listener added below is not called for
        // the page shown at start.
        updateTabs(0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(final int i) {
                // Only page selection matters; scroll progress and state are ignored.
                updateTabs(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new screen is started first, then the prepared ad is shown, then the intro
                // closes so back does not return to it.
                startActivity(new Intent(SlideIntroActivity.this, MainActivity.class));
                AdDisplayHelper.showPreparedAd(SlideIntroActivity.this, "p_start");
                finish();
            }
        });
    }

    /**
     * Enables the tab layout for currentIndex, 0 to 3, and disables the other three; for example,
     * index 2 enables only tab3Layout. Any other index changes nothing.
     */
    private void updateTabs(final int currentIndex) {
        switch (currentIndex) {
            case 0:
                tab1Layout.setEnabled(true);
                tab2Layout.setEnabled(false);
                tab3Layout.setEnabled(false);
                tab4Layout.setEnabled(false);
                break;

            case 1:
                tab1Layout.setEnabled(false);
                tab2Layout.setEnabled(true);
                tab3Layout.setEnabled(false);
                tab4Layout.setEnabled(false);
                break;

            case 2:
                tab1Layout.setEnabled(false);
                tab2Layout.setEnabled(false);
                tab3Layout.setEnabled(true);
                tab4Layout.setEnabled(false);
                break;

            case 3:
                tab1Layout.setEnabled(false);
                tab2Layout.setEnabled(false);
                tab3Layout.setEnabled(false);
                tab4Layout.setEnabled(true);
                // The done button appears only on the last page
                doneButton.setVisibility(View.VISIBLE);
                // No case hides it again, so it stays visible if the user pages back.
                break;

            default:
                break;
        }
    }
}
