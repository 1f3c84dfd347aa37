/*
 * Stand-in (not served) for the view animator: a chain of steps (a_2) run together as one
 * AnimatorSet of ObjectAnimators on the given views. Only the members the app calls.
 */
package com.github.a.a;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public class c_2 {

    final List<a_2> steps = new ArrayList<>();
    // Last duration and interpolator set on any step; used by the steps that set none.
    long duration = 3000;
    Interpolator interpolator;
    int repeatCount = 0;
    int repeatMode = 1;
    // Read when the events fire, so callbacks set after start still run.
    b_2.a_2 startListener;
    b_2.b_3 stopListener;
    private AnimatorSet animatorSet;

    /**
     * Starts a chain on the views; its first step animates them.
     */
    public static a_2 a(View... views) {
        return new c_2().addStep(views);
    }

    a_2 addStep(View... views) {
        a_2 step = new a_2(this, views);
        steps.add(step);
        return step;
    }

    /**
     * Starts (or restarts) the chain from its given values. A run still going is dropped without
     * its callbacks.
     */
    public c_2 b() {
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
            animatorSet.cancel();
        }
        List<Animator> animators = new ArrayList<>();
        for (a_2 step : steps) {
            animators.addAll(step.createAnimators());
        }
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (startListener != null) {
                    startListener.a();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (stopListener != null) {
                    stopListener.a();
                }
            }
        });
        animatorSet.start();
        return this;
    }

    /**
     * Cancels the running chain; the stop callback fires as the set ends.
     */
    public void c() {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }

    public c_2 a(b_2.a_2 listener) {
        startListener = listener;
        return this;
    }

    public c_2 a(b_2.b_3 listener) {
        stopListener = listener;
        return this;
    }
}
