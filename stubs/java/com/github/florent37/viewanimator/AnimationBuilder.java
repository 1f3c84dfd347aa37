/*
 * Stand-in (not served) for the view animator's step builder: the properties one group of views
 * animates, with duration, interpolator, repeat and dp settings. start() runs the whole chain.
 */
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.util.Property;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

public class AnimationBuilder {

    private final ViewAnimator viewAnimator;
    private final View[] views;
    private final List<Property<View, Float>> properties = new ArrayList<>();
    private final List<float[]> values = new ArrayList<>();
    private Long duration;
    private Interpolator interpolator;
    private boolean dp;

    AnimationBuilder(ViewAnimator viewAnimator, View[] views) {
        this.viewAnimator = viewAnimator;
        this.views = views;
    }

    private AnimationBuilder property(Property<View, Float> property, float... from) {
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
    public AnimationBuilder dp() {
        dp = true;
        return this;
    }

    /** Repeat count; -1 repeats forever. */
    public AnimationBuilder repeatCount(int repeatCount) {
        viewAnimator.repeatCount = repeatCount;
        return this;
    }

    public AnimationBuilder duration(long duration) {
        this.duration = duration;
        viewAnimator.duration = duration;
        return this;
    }

    /** Another group of views, animated together with this one. */
    public AnimationBuilder andAnimate(View... views) {
        return viewAnimator.addStep(views);
    }

    public AnimationBuilder interpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        viewAnimator.interpolator = interpolator;
        return this;
    }

    public AnimationBuilder onStart(AnimationListener.Start listener) {
        viewAnimator.startListener = listener;
        return this;
    }

    public AnimationBuilder onStop(AnimationListener.Stop listener) {
        viewAnimator.stopListener = listener;
        return this;
    }

    /** Pivot X in pixels, set on the views at once. */
    public AnimationBuilder pivotX(float pivotX) {
        for (View view : views) {
            view.setPivotX(pivotX);
        }
        return this;
    }

    public AnimationBuilder translationY(float... translationY) {
        return property(View.TRANSLATION_Y, translationY);
    }

    /** Repeat mode: 1 restart, 2 reverse. */
    public AnimationBuilder repeatMode(int repeatMode) {
        viewAnimator.repeatMode = repeatMode;
        return this;
    }

    public AnimationBuilder translationX(float... translationX) {
        return property(View.TRANSLATION_X, translationX);
    }

    public ViewAnimator start() {
        return viewAnimator.start();
    }

    public AnimationBuilder alpha(float... alpha) {
        return property(View.ALPHA, alpha);
    }

    public AnimationBuilder scaleX(float... scaleX) {
        return property(View.SCALE_X, scaleX);
    }

    public AnimationBuilder scaleY(float... scaleY) {
        return property(View.SCALE_Y, scaleY);
    }

    public AnimationBuilder fadeIn() {
        return alpha(0f, 1f);
    }

    /** Scale on both axes. */
    public AnimationBuilder scale(float... scale) {
        return scaleX(scale).scaleY(scale);
    }

    public AnimationBuilder fadeOut() {
        return alpha(1f, 0f);
    }

    public AnimationBuilder rotation(float... rotation) {
        return property(View.ROTATION, rotation);
    }

    /** Slide in from the left while fading in. */
    public AnimationBuilder slideLeft() {
        return translationX(-300f, 0f).alpha(0f, 1f);
    }
}
