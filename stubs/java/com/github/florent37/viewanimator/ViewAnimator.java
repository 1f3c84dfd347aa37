/*
 * Stand-in (not served) for the view animator: a chain of steps (AnimationBuilder) run together
 * as one AnimatorSet of ObjectAnimators on the given views. Only the members the app calls.
 */
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public class ViewAnimator {

    final List<AnimationBuilder> steps = new ArrayList<>();
    // Last duration and interpolator set on any step; used by the steps that set none.
    long duration = 3000;
    Interpolator interpolator;
    int repeatCount = 0;
    int repeatMode = 1;
    // Read when the events fire, so callbacks set after start still run.
    AnimationListener.Start startListener;
    AnimationListener.Stop stopListener;
    private AnimatorSet animatorSet;

    /**
     * Starts a chain on the views; its first step animates them.
     */
    public static AnimationBuilder animate(View... views) {
        return new ViewAnimator().addStep(views);
    }

    AnimationBuilder addStep(View... views) {
        AnimationBuilder step = new AnimationBuilder(this, views);
        steps.add(step);
        return step;
    }

    /**
     * Starts (or restarts) the chain from its given values. A run still going is dropped without
     * its callbacks.
     */
    public ViewAnimator start() {
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
            animatorSet.cancel();
        }
        List<Animator> animators = new ArrayList<>();
        for (AnimationBuilder step : steps) {
            animators.addAll(step.createAnimators());
        }
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (startListener != null) {
                    startListener.onStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (stopListener != null) {
                    stopListener.onStop();
                }
            }
        });
        animatorSet.start();
        return this;
    }

    /**
     * Cancels the running chain; the stop callback fires as the set ends.
     */
    public void cancel() {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }

    public ViewAnimator onStart(AnimationListener.Start listener) {
        startListener = listener;
        return this;
    }

    public ViewAnimator onStop(AnimationListener.Stop listener) {
        stopListener = listener;
        return this;
    }
}
