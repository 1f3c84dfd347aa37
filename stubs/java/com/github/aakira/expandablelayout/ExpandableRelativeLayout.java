/*
 * Stand-in (not served) for ExpandableRelativeLayout: a RelativeLayout that starts collapsed
 * (height 0) and toggles to its full content height with a height animation. Only the members
 * the app calls.
 */
package com.github.aakira.expandablelayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ExpandableRelativeLayout extends RelativeLayout {

    private boolean expanded;
    private ValueAnimator animator;
    // Shown part of the content height: 0 collapsed, 1 expanded.
    private float fraction;

    /**
     * XML attributes such as the starting expanded state and duration are ignored in this stub;
     * the library reads them.
     */
    public ExpandableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Toggles between collapsed and expanded. A tap while the animation runs is ignored.
     */
    public void toggle() {
        if (animator != null && animator.isRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(fraction, expanded ? 0f : 1f);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (Float) animation.getAnimatedValue();
                requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                expanded = !expanded;
            }
        });
        animator.start();
    }

    /**
     * Whether it is expanded. This changes only when the toggle animation ends.
     */
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredHeight() * fraction));
    }
}
