/*
 * The panel's position is kept in panelTop and the child is moved with offsetTopAndBottom rather
 * than relaid out, so onLayout must place it at panelTop again or a layout pass would snap it
 * back. Dragging, animation and layout all go through moveTo, the only writer of panelTop and the
 * only caller of the listener. open records the target end, while animator and dragging tell
 * onLayout whether something else owns the position right now.
 */
package com.calrinia.inotifyx.notificationosx.Layout.ToolbarPanel;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Pull-down panel. The last child is the panel, a strip dragged down from the top: its top runs
 * from 0 (closed) to the layout's height (open). Any other children stay at the top left. A touch
 * grabs the panel within the panel's height of its top edge, so when open the bottom strip of the
 * layout pulls it back up; other touches fall through to the views below. On release it settles
 * open or closed by velocity, else by position.
 */
public class ToolbarPanelLayout extends ViewGroup {

    private ToolbarPanelListener listener;
    private ValueAnimator animator;
    private VelocityTracker velocityTracker;
    /**
     * open is the end the panel rests at or is heading to; dragging is true from a grabbed
     * ACTION_DOWN until UP or CANCEL.
     */
    private boolean open, dragging;
    /**
     * panelTop mirrors the panel's current top; downTop and downY are the top and the touch y at
     * the grab, so the panel follows the finger's travel instead of jumping to it.
     */
    private int panelTop, downTop;
    private float downY;
    private final int minFlingVelocity;

    public ToolbarPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public void setToolbarPanelListener(ToolbarPanelListener listener) {
        this.listener = listener;
    }

    public void showPanel() {
        slideTo(true);
    }

    public void hidePanel() {
        slideTo(false);
    }

    public void closePanel() {
        slideTo(false);
    }

    private View getPanel() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    /**
     * Animates the panel to the open or closed end. Before the first layout the height is 0, so
     * onLayout puts the panel at the end instead. The open end is read on every frame, so it
     * follows the layout when its window grows as the panel starts to open.
     */
    private void slideTo(final boolean open) {
        this.open = open;
        // Cancelling first keeps two animators from moving the panel at once; start is read after
        // it, from where the panel is now, so a reversal mid-slide begins there.
        if (animator != null) animator.cancel();
        final int start = panelTop;
        // Already at the end: no animation runs, but open is still set, so onLayout holds the
        // panel there.
        if ((open ? getHeight() : 0) == start) return;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Example: start 300, height 1000, opening, fraction 0.5 gives 300 + round(700 x
                // 0.5) = 650.
                moveTo(start + Math.round(((open ? getHeight() : 0) - start) * animation.getAnimatedFraction()));
            }
        });
        animator.start();
    }

    private void moveTo(int top) {
        View panel = getPanel();
        if (panel == null || top == panelTop) return;
        // Shifts by the difference instead of relaying out; onLayout puts the child back at
        // panelTop, so the two must stay equal.
        panel.offsetTopAndBottom(top - panelTop);
        panelTop = top;
        // Example: top 500 in a layout 1000 high gives 0.5; a height of 0 reports 0 instead of
        // dividing by it.
        if (listener != null)
            listener.onPanelSlide(panel, this, getHeight() == 0 ? 0 : (float) top / getHeight());
    }

    private boolean onPanelEdge(float y) {
        View panel = getPanel();
        // With a panel 120 high: closed (top 0), y from -120 to 120 grabs it; open in a layout
        // 1000 high, y from 880 to 1000.
        return panel != null && y >= panelTop - panel.getHeight() && y <= panelTop + panel.getHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View panel = getPanel();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int top = child == panel ? panelTop : 0;
            child.layout(0, top, child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        // At rest the panel follows the height, e.g. when the window grows or showPanel came
        // before the first layout.
        if (!dragging && (animator == null || !animator.isStarted()))
            moveTo(open ? b - t : 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taking the gesture at ACTION_DOWN means the children never see it; outside the band they
        // keep every event.
        return ev.getActionMasked() == MotionEvent.ACTION_DOWN && onPanelEdge(ev.getY());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Returning false at ACTION_DOWN means no later event of this gesture comes here.
            if (!onPanelEdge(ev.getY())) return false;
            if (animator != null) animator.cancel();
            dragging = true;
            downY = ev.getY();
            downTop = panelTop;
            velocityTracker = VelocityTracker.obtain();
        }
        if (!dragging) return false;
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveTo(Math.max(0, Math.min(getHeight(), downTop + (int) (ev.getY() - downY))));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                // A fast enough fling decides alone, downward opening; otherwise the half-way line
                // does. Example with a threshold of 100 and height 1000: top 600 at -50 px/s
                // opens, at -200 px/s closes.
                slideTo(velocity > minFlingVelocity
                        || (velocity > -minFlingVelocity && panelTop > getHeight() / 2));
                break;
        }
        return true;
    }
}
