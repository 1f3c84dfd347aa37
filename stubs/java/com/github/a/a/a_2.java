/*
 * Stand-in (not served) for the view animator's step builder: the properties one group of views
 * animates, with duration, interpolator, repeat and dp settings. d() starts the whole chain.
 */
package com.github.a.a;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.util.Property;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public class a_2 {

    private final c_2 viewAnimator;
    private final View[] views;
    private final List<Property<View, Float>> properties = new ArrayList<>();
    private final List<float[]> values = new ArrayList<>();
    private Long duration;
    private Interpolator interpolator;
    private boolean dp;

    a_2(c_2 viewAnimator, View[] views) {
        this.viewAnimator = viewAnimator;
        this.views = views;
    }

    private a_2 property(Property<View, Float> property, float... from) {
        float[] to = from.clone();
        if (dp) {
            float density = views[0].getResources().getDisplayMetrics().density;
            for (int i = 0; i < to.length; i++) {
                to[i] *= density;
            }
        }
        properties.add(property);
        values.add(to);
        return this;
    }

    List<Animator> createAnimators() {
        List<Animator> animators = new ArrayList<>();
        long stepDuration = duration != null ? duration : viewAnimator.duration;
        Interpolator stepInterpolator = interpolator != null ? interpolator : viewAnimator.interpolator;
        for (View view : views) {
            for (int i = 0; i < properties.size(); i++) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(view, properties.get(i), values.get(i));
                animator.setDuration(stepDuration);
                if (stepInterpolator != null) {
                    animator.setInterpolator(stepInterpolator);
                }
                animator.setRepeatCount(viewAnimator.repeatCount);
                animator.setRepeatMode(viewAnimator.repeatMode);
                animators.add(animator);
            }
        }
        return animators;
    }

    /** The values given after this are in dp. */
    public a_2 a() {
        dp = true;
        return this;
    }

    /** Repeat count; -1 repeats forever. */
    public a_2 a(int repeatCount) {
        viewAnimator.repeatCount = repeatCount;
        return this;
    }

    public a_2 a(long duration) {
        this.duration = duration;
        viewAnimator.duration = duration;
        return this;
    }

    /** Another group of views, animated together with this one. */
    public a_2 a(View... views) {
        return viewAnimator.addStep(views);
    }

    public a_2 a(Interpolator interpolator) {
        this.interpolator = interpolator;
        viewAnimator.interpolator = interpolator;
        return this;
    }

    public a_2 a(b_2.a_2 listener) {
        viewAnimator.startListener = listener;
        return this;
    }

    public a_2 a(b_2.b_3 listener) {
        viewAnimator.stopListener = listener;
        return this;
    }

    /** Pivot X in pixels, set on the views at once. */
    public a_2 b(float pivotX) {
        for (View view : views) {
            view.setPivotX(pivotX);
        }
        return this;
    }

    public a_2 b(float... translationY) {
        return property(View.TRANSLATION_Y, translationY);
    }

    /** Repeat mode: 1 restart, 2 reverse. */
    public a_2 b(int repeatMode) {
        viewAnimator.repeatMode = repeatMode;
        return this;
    }

    public a_2 c(float... translationX) {
        return property(View.TRANSLATION_X, translationX);
    }

    /** Starts the chain. */
    public c_2 d() {
        return viewAnimator.b();
    }

    public a_2 d(float... alpha) {
        return property(View.ALPHA, alpha);
    }

    public a_2 e(float... scaleX) {
        return property(View.SCALE_X, scaleX);
    }

    public a_2 f(float... scaleY) {
        return property(View.SCALE_Y, scaleY);
    }

    /** Fade in. */
    public a_2 g() {
        return d(0f, 1f);
    }

    /** Scale on both axes. */
    public a_2 g(float... scale) {
        return e(scale).f(scale);
    }

    /** Fade out. */
    public a_2 h() {
        return d(1f, 0f);
    }

    public a_2 h(float... rotation) {
        return property(View.ROTATION, rotation);
    }

    /** Slide in from the left while fading in. */
    public a_2 i() {
        return c(-300f, 0f).d(0f, 1f);
    }
}
