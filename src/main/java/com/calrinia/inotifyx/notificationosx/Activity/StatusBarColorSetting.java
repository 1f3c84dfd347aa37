/*
 * Lets the user pick one of eight status bar colors from a list of tappable rows, each row with a
 * check icon. onCreate loads the saved name into an index from 0 to 7. Each row tap then sets that
 * index and calls applyStatusBarColor, which moves the check mark, stores the name and color
 * through Hawk and sends a broadcast. That index is the only shared state, and it also indexes
 * COLORS and checkIcons, so all three must keep the same order. A wobbling trigger icon in the
 * toolbar opens AdsActivity.
 */
package com.calrinia.inotifyx.notificationosx.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.orhanobut.hawk.Hawk;
import com.calrinia.inotifyx.notificationosx.R;
import com.github.florent37.viewanimator.ViewAnimator;

import java.util.ArrayList;

/**
 * Screen for choosing one of eight status bar colors. The choice is stored by name under the
 * "StatusBarColorName" preference and as its color int (0 for Default) under "StatusBarColor",
 * which the status bars read. Each change is announced with an "UPDATE_STATUS_BAR_COLOR" local
 * broadcast.
 */
public class StatusBarColorSetting extends AppCompatActivity {

    ImageView toolbarIcon;

    /**
     * Index into COLORS and checkIcons, from 0 to 7; the row listeners, loadStatusBarColor and
     * applyStatusBarColor all read or write it.
     */
    int selectedStatusColor = 0; // 0 default.

    /** Color int per index; 0 tells the status bars to show their background image. */
    static final int[] COLORS = {0, Color.WHITE, Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, 0xFFE91E63, 0xFF9C27B0};

    /**
     * Kept in a field so onResume can start the wobble again each time the screen comes back.
     */
    ViewAnimator tAnim;

    Toolbar toolbar;
    ImageView triggerIcon, backButton;
    ImageView defaultCheck, whiteCheck, blackCheck, redCheck, yellowCheck, greenCheck, pinkCheck, purpleCheck;

    /**
     * Filled in onCreate in COLORS order; applyStatusBarColor reads indices 0 to 7, so the list
     * must hold exactly these eight icons before the first apply.
     */
    ArrayList<ImageView> checkIcons = new ArrayList<>();

    RelativeLayout defaultContent, whiteContent, blackContent, redContent, yellowContent, greenContent, pinkContent, purpleContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_bar_color);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarIcon = (ImageView) toolbar.findViewById(R.id.iv_icon_toolbar);
        triggerIcon = (ImageView) toolbar.findViewById(R.id.iv_trigger);
        backButton = (ImageView) findViewById(R.id.iv_back);

        defaultCheck = (ImageView) findViewById(R.id.iv_check_default);
        whiteCheck = (ImageView) findViewById(R.id.iv_check_white);
        blackCheck = (ImageView) findViewById(R.id.iv_check_black);
        redCheck = (ImageView) findViewById(R.id.iv_check_red);
        yellowCheck = (ImageView) findViewById(R.id.iv_check_yellow);
        greenCheck = (ImageView) findViewById(R.id.iv_check_green);
        pinkCheck = (ImageView) findViewById(R.id.iv_check_pink);
        purpleCheck = (ImageView) findViewById(R.id.iv_check_purple);

        // The order of adds is the index order: default 0, white 1, black 2, red 3, yellow 4,
        // green 5, pink 6, purple 7.
        checkIcons.add(defaultCheck);
        checkIcons.add(whiteCheck);
        checkIcons.add(blackCheck);
        checkIcons.add(redCheck);
        checkIcons.add(yellowCheck);
        checkIcons.add(greenCheck);
        checkIcons.add(pinkCheck);
        checkIcons.add(purpleCheck);

        defaultContent = (RelativeLayout) findViewById(R.id.rl_default_content);
        whiteContent = (RelativeLayout) findViewById(R.id.rl_white_content);
        blackContent = (RelativeLayout) findViewById(R.id.rl_black_content);
        yellowContent = (RelativeLayout) findViewById(R.id.rl_yellow_content);
        redContent = (RelativeLayout) findViewById(R.id.rl_red_content);
        greenContent = (RelativeLayout) findViewById(R.id.rl_green_content);
        pinkContent = (RelativeLayout) findViewById(R.id.rl_pink_content);
        purpleContent = (RelativeLayout) findViewById(R.id.rl_purple_content);

        setSupportActionBar(toolbar);

        toolbarIcon.setImageResource(R.drawable.ic_back);
        // Runs only after checkIcons is filled, because applyStatusBarColor touches every icon;
        // applying on open also rewrites the stored values unchanged and sends one broadcast.
        selectedStatusColor = loadStatusBarColor();
        applyStatusBarColor();

        // The toolbar icon is set to a back arrow just above, so tapping it closes the screen.
        toolbarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each row's listener sets its own index and reapplies; for example a tap on the pink row
        // sets 6, shows only pinkCheck, and stores "Pink" together with COLORS[6].
        defaultContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectedStatusColor = 0;

                applyStatusBarColor();
            }
        });

        whiteContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectedStatusColor = 1;

                applyStatusBarColor();
            }
        });

        blackContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectedStatusColor = 2;

                applyStatusBarColor();
            }
        });

        redContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectedStatusColor = 3;

                applyStatusBarColor();
            }
        });

        yellowContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectedStatusColor = 4;

                applyStatusBarColor();
            }
        });

        greenContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectedStatusColor = 5;

                applyStatusBarColor();
            }
        });

        pinkContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectedStatusColor = 6;

                applyStatusBarColor();
            }
        });

        purpleContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectedStatusColor = 7;

                applyStatusBarColor();
            }
        });

        triggerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAdsActivity();
            }
        });

        // Done last in onCreate so tAnim exists before onResume, which Android calls after
        // onCreate.
        setupTriggerAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The animation was already started in setupTriggerAnimation; this starts it again on
        // every resume, including the first.
        tAnim.start();
    }

    private void openAdsActivity() {

        // fade_in animates the entering screen, and 0 gives the leaving screen no animation.
        Intent intent = new Intent(this, AdsActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, 0);
    }

    /**
     * Maps the stored name to its index, using "Default" when nothing is stored. A name that
     * matches none of the eight leaves the field as it was, which is 0 on a fresh onCreate. The
     * field is set here and also returned, and the caller assigns it again.
     */
    private int loadStatusBarColor() {
        String itemName = Hawk.get("StatusBarColorName", "Default");

        if (itemName.equals("Default")) {
            selectedStatusColor = 0;
        } else if (itemName.equals("White")) {
            selectedStatusColor = 1;
        } else if (itemName.equals("Black")) {
            selectedStatusColor = 2;
        } else if (itemName.equals("Red")) {
            selectedStatusColor = 3;
        } else if (itemName.equals("Yellow")) {
            selectedStatusColor = 4;
        } else if (itemName.equals("Green")) {
            selectedStatusColor = 5;
        } else if (itemName.equals("Pink")) {
            selectedStatusColor = 6;
        } else if (itemName.equals("Purple")) {
            selectedStatusColor = 7;
        }

        return selectedStatusColor;
    }

    /**
     * Shows the check icon only on the row whose index matches the selection. It then stores the
     * name and color, and only after that sends the broadcast, so receivers that read Hawk see the
     * new values.
     */
    private void applyStatusBarColor() {

        // INVISIBLE rather than GONE keeps the space of each unchecked icon, so the rows do not
        // shift when the selection moves.
        for (int i = 0; i < 8; i++) {
            if (selectedStatusColor == i) {
                checkIcons.get(i).setVisibility(View.VISIBLE);
            } else {
                checkIcons.get(i).setVisibility(View.INVISIBLE);
            }
        }

        // These names must match loadStatusBarColor exactly, or a saved choice will not be
        // restored. The index is always 0 to 7 here, so the color int is written too.
        switch (selectedStatusColor) {
            case 0:
                Hawk.put("StatusBarColorName", "Default");
                break;

            case 1:
                Hawk.put("StatusBarColorName", "White");
                break;

            case 2:
                Hawk.put("StatusBarColorName", "Black");
                break;

            case 3:
                Hawk.put("StatusBarColorName", "Red");
                break;

            case 4:
                Hawk.put("StatusBarColorName", "Yellow");
                break;

            case 5:
                Hawk.put("StatusBarColorName", "Green");
                break;

            case 6:
                Hawk.put("StatusBarColorName", "Pink");
                break;

            case 7:
                Hawk.put("StatusBarColorName", "Purple");
                break;
        }
        Hawk.put("StatusBarColor", COLORS[selectedStatusColor]);

        // Goes through LocalBroadcastManager, so only receivers registered inside this app's
        // process get it.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("UPDATE_STATUS_BAR_COLOR"));
    }

    /**
     * Called once from onCreate; the animator it builds is stored in tAnim for onResume.
     */
    private void setupTriggerAnimation() {
        // Endless back-and-forth wobble of the trigger icon
        tAnim = ViewAnimator.animate(triggerIcon)
                .rotation(-5f, 5f).duration(1000L).repeatMode(Animation.REVERSE).repeatCount(Animation.INFINITE).start();
    }
}
