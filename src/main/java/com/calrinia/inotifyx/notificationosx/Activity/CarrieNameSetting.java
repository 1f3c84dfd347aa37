/*
 * Lets the user pick the default or a custom carrie name and stores the choice with Hawk.
 * "CarrieName" holds the value in use, and "CustomCarrieName" keeps the last custom text so it
 * survives a switch to default. loadCarrieName decides the starting mode from the stored value;
 * updateView then draws that mode and writes the keys, and the two option labels flip isDefault
 * and call updateView again. The toolbar icon acts as back, broadcasting "UPDATE_CARRIE_NAME"
 * before closing, and the shaking trigger icon opens AdsActivity.
 */
package com.calrinia.inotifyx.notificationosx.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.orhanobut.hawk.Hawk;
import com.calrinia.inotifyx.notificationosx.R;
import com.calrinia.inotifyx.notificationosx.textView.CustomTextView;
import com.github.florent37.viewanimator.ViewAnimator;

public class CarrieNameSetting extends AppCompatActivity {
    ImageView backButton;
    Toolbar toolbar;
    ImageView defaultCheck;
    ImageView customCheck;
    CustomTextView defaultText;
    CustomTextView customText;
    EditText carrieNameInput;
    RelativeLayout carrieNameBackground;
    /**
     * True while the default option is selected; set by loadCarrieName and the two option clicks,
     * read by updateView.
     */
    boolean isDefault;
    String carrieName;
    ImageView toolbarIcon;
    ImageView triggerIcon;
    ViewAnimator shakeAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carrie_name);

        backButton = (ImageView) findViewById(R.id.iv_back);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarIcon = (ImageView) toolbar.findViewById(R.id.iv_icon_toolbar);
        triggerIcon = (ImageView) toolbar.findViewById(R.id.iv_trigger);
        defaultCheck = (ImageView) findViewById(R.id.iv_check_default);
        customCheck = (ImageView) findViewById(R.id.iv_check_custom);
        defaultText = (CustomTextView) findViewById(R.id.tv_default);
        customText = (CustomTextView) findViewById(R.id.tv_customize);
        carrieNameInput = (EditText) findViewById(R.id.et_carrie_name);
        carrieNameBackground = (RelativeLayout) findViewById(R.id.bg_carrie_name);

        setSupportActionBar(toolbar);
        // The toolbar icon is given the back image here because its click handler below closes the
        // screen.
        toolbarIcon.setImageResource(R.drawable.ic_back);

        loadCarrieName();
        updateView();

        toolbarIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The broadcast goes out before the screen closes; finish is posted with zero
                // delay, so it runs on the main looper after this click returns.
                LocalBroadcastManager.getInstance(CarrieNameSetting.this).sendBroadcast(new Intent("UPDATE_CARRIE_NAME"));
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 0L);
            }
        });

        defaultText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isDefault = true;
                updateView();
            }
        });

        customText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isDefault = false;
                updateView();
            }
        });

        triggerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAds();
            }
        });

        // Started after the views are bound; onResume restarts the stored animation, so this must
        // run in onCreate first.
        startShakeAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        shakeAnimation.start();
        // updateView is called from both onCreate and onResume, so on first launch it runs twice.
        updateView();
    }

    private void openAds() {
        startActivity(new Intent(this, AdsActivity.class));
        overridePendingTransition(android.R.anim.fade_in, 0);
    }

    public void updateView() {
        if (isDefault) {
            defaultCheck.setVisibility(View.VISIBLE);
            customCheck.setVisibility(View.INVISIBLE);
            carrieNameInput.setEnabled(false);
            carrieNameInput.setVisibility(View.GONE);
            carrieNameBackground.setVisibility(View.GONE);
            isDefault = true;
            // Default mode writes null for the name in use but leaves "CustomCarrieName" as it
            // was, so the custom text comes back when the user switches again.
            Hawk.put("CarrieName", null);

        } else {
            defaultCheck.setVisibility(View.INVISIBLE);
            customCheck.setVisibility(View.VISIBLE);
            carrieNameInput.setEnabled(true);
            carrieNameInput.setVisibility(View.VISIBLE);
            carrieNameBackground.setVisibility(View.VISIBLE);
            // Restores the last custom text, "" if none, and writes it to both keys so the custom
            // choice takes effect even before any typing.
            carrieName = Hawk.get("CustomCarrieName", "");
            carrieNameInput.setText(carrieName);
            Hawk.put("CarrieName", carrieName);
            Hawk.put("CustomCarrieName",carrieName);
            // setText above runs before this watcher is attached, so restoring the text does not
            // pass through it; each later edit, say typing "A" into an empty field, writes "A" to
            // both keys in afterTextChanged.
            carrieNameInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    carrieName = String.valueOf(charSequence);
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    Hawk.put("CarrieName", carrieName);
                    Hawk.put("CustomCarrieName",carrieName);
                }
            });
            isDefault = false;

        }
    }

    public void loadCarrieName() {
        // Example: no stored key gives "Default" and selects default mode, while a stored "" or
        // any other text selects custom mode.
        carrieName = Hawk.get("CarrieName", "Default");
        if (carrieName.equals("Default")) {
            isDefault = true;
        } else {
            isDefault = false;
        }
    }

    private void startShakeAnimation() {
        // Rotates the trigger icon between -5 and 5 degrees, one second each way, reversing
        // forever; the animator is kept so onResume can start it again.
        shakeAnimation = ViewAnimator.animate(triggerIcon)
                .rotation(-5.0F, 5.0F)
                .duration(1000L)
                .repeatMode(Animation.REVERSE)
                .repeatCount(Animation.INFINITE)
                .start();
    }
}
