/*
 * Runs an ad screen for the "n_trigger" slot. onCreate starts loading the ad while the lightbox
 * and gift Lottie animations play. The ad is revealed from whichever callback finds the other
 * condition already met: either the gift animation ends and finds the ad ready, or the load
 * finishes and finds the gift animation stopped. Revealing slides the content in, cancels the
 * animations and places the ad in adContainer. Refresh hides the content, replays the animations
 * and loads again. Close or a failed load finishes the screen with a fade-out.
 */
package com.calrinia.inotifyx.notificationosx.Activity;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.calrinia.inotifyx.notificationosx.R;
import com.calrinia.inotifyx.notificationosx.core.AdListener;
import com.calrinia.inotifyx.notificationosx.core.AdDisplayHelper;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AdsActivity extends AppCompatActivity {

    /**
     * These four views are filled in by ButterKnife.bind in onCreate and are null before that
     * call.
     */
    @BindView(R.id.layout_container)
    RelativeLayout layoutContainer;

    @BindView(R.id.lightBoxAnimation)
    LottieAnimationView lightBoxAnimation;

    @BindView(R.id.giftAnimationView)
    LottieAnimationView giftAnimationView;

    @BindView(R.id.ad_container)
    RelativeLayout adContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads);
        // Binding has to follow setContentView, since the views are looked up in the inflated
        // layout.
        ButterKnife.bind(this);

        // The listener is attached before loadAd, so an ad that loads during the animation is
        // still shown when the animation ends.
        giftAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Show the ad once the gift animation is over, if it has already loaded
                if (AdDisplayHelper.isAdReady(AdsActivity.this, "n_trigger")) {
                    showAdTrigger();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        loadAd();
    }

    private void loadAd() {
        AdDisplayHelper.loadAd(this, "n_trigger", new AdListener() {
            @Override
            public void onAdLoaded() {
                // While the gift animation still runs, its end callback shows the ad
                if (!giftAnimationView.isAnimating()) {
                    showAdTrigger();
                }
            }

            @Override
            public void onAdFailed() {
                // A failed load closes the screen after the toast, so the user is not left on the
                // animation with nothing to show.
                Toast.makeText(AdsActivity.this, "Oops… Try again later…", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the exit uses fade_out; enter resource 0 gives the screen
        // coming back no animation.
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    @OnClick({R.id.iv_refresh, R.id.btn_close})
    public void onClicked(View v) {
        switch (v.getId()) {
            case R.id.iv_refresh:
                // The views are reset before loadAd, so the load callback finds the gift animation
                // running and leaves the reveal to its end callback.
                showAnimationViews();
                loadAd();
                break;

            case R.id.btn_close:
                finish();
                break;

            default:
                break;
        }
    }

    private void showAdTrigger() {
        revealContent();

        AdDisplayHelper.showAd(AdsActivity.this, "n_trigger", adContainer, R.layout.layout_ad_trigger);
    }

    private void revealContent() {
        layoutContainer.setVisibility(View.VISIBLE);

        ViewAnimator.animate(layoutContainer)
                .slideLeft()
                .duration(300L)
                .onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {
                        lightBoxAnimation.setVisibility(View.GONE);
                        giftAnimationView.setVisibility(View.GONE);
                    }
                })
                .start();
        // Playback stops at once, while the views are set to GONE only when the 300 ms slide
        // stops.
        lightBoxAnimation.cancelAnimation();
        giftAnimationView.cancelAnimation();
    }

    private void showAnimationViews() {
        // Moves the container from 0 to -200 px along x while fading it to transparent over 200
        // ms; it stays VISIBLE, only transparent.
        ViewAnimator.animate(layoutContainer)
                .translationX(0.0F, -200.0F)
                .alpha(1.0F, 0.0F)
                .duration(200L)
                .start();
        lightBoxAnimation.setVisibility(View.VISIBLE);
        giftAnimationView.setVisibility(View.VISIBLE);
        lightBoxAnimation.playAnimation();
        giftAnimationView.playAnimation();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font settings apply to views inflated in
        // this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

}
