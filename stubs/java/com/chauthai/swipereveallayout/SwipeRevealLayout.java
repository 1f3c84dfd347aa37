/*
 * Stand-in (not served) for SwipeRevealLayout: the last child is the row on top, the first child
 * lies under it at the right edge and is revealed by dragging the row to the left. Only the
 * members the app calls.
 */
package com.chauthai.swipereveallayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwipeRevealLayout extends ViewGroup {

    public interface SwipeListener {
        void onClosed(SwipeRevealLayout view);

        void onOpened(SwipeRevealLayout view);

        /** slideOffset runs from 0 (closed) to 1 (open). */
        void onSlide(SwipeRevealLayout view, float slideOffset);
    }

    private final int touchSlop;
    private SwipeListener swipeListener;
    private ValueAnimator settleAnimator;
    // Horizontal position of the row: 0 closed, -revealWidth open.
    private float offset;
    private boolean open;
    private boolean dragging;
    private float downX, downY, downOffset;

    /**
     * Layout attributes are not read in this stub, so it always reveals the first child from the
     * right edge; the library takes the drag edge and mode from XML.
     */
    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeListener(SwipeListener listener) {
        swipeListener = listener;
    }

    /**
     * Closes the row, sliding it back when animated.
     */
    public void close(boolean animated) {
        if (animated) {
            settle(0);
        } else {
            cancelSettle();
            setOffset(0);
        }
    }

    private View mainView() {
        return getChildAt(getChildCount() - 1);
    }

    private int revealWidth() {
        return getChildAt(0).getWidth();
    }

    // The views under the row are hidden while it is closed, so no touch reaches them.
    private void showRevealed(boolean show) {
        for (int i = 0; i < getChildCount() - 1; i++) {
            getChildAt(i).setVisibility(show ? VISIBLE : INVISIBLE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        showRevealed(false);
    }

    private void setOffset(float value) {
        if (value == offset) {
            return;
        }
        offset = value;
        mainView().setTranslationX(value);
        showRevealed(value != 0);
        invalidate();
        int width = revealWidth();
        if (swipeListener != null && width > 0) {
            swipeListener.onSlide(this, -value / width);
        }
        if (value == 0 && open) {
            open = false;
            if (swipeListener != null) {
                swipeListener.onClosed(this);
            }
        } else if (width > 0 && value == -width && !open) {
            open = true;
            if (swipeListener != null) {
                swipeListener.onOpened(this);
            }
        }
    }

    private void cancelSettle() {
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
    }

    private void settle(float target) {
        cancelSettle();
        if (offset == target) {
            return;
        }
        settleAnimator = ValueAnimator.ofFloat(offset, target);
        settleAnimator.setDuration(200);
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        settleAnimator.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackDrag(ev);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackDrag(ev);
        if (dragging && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            setOffset(Math.max(-revealWidth(), Math.min(0, downOffset + ev.getX() - downX)));
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            if (dragging) {
                settle(offset < -revealWidth() / 2f ? -revealWidth() : 0);
            }
            dragging = false;
        }
        return true;
    }

    // A mostly sideways move past the touch slop starts a drag and keeps the list from scrolling.
    private void trackDrag(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                cancelSettle();
                downX = ev.getX();
                downY = ev.getY();
                downOffset = offset;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    downX = ev.getX();
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View main = mainView();
        measureChild(main, widthMeasureSpec, heightMeasureSpec);
        int width = resolveSize(main.getMeasuredWidth(), widthMeasureSpec);
        int height = resolveSize(main.getMeasuredHeight(), heightMeasureSpec);
        for (int i = 0; i < getChildCount() - 1; i++) {
            View child = getChildAt(i);
            child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), 0, child.getLayoutParams().width),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View main = mainView();
        main.layout(0, 0, main.getMeasuredWidth(), main.getMeasuredHeight());
        for (int i = 0; i < getChildCount() - 1; i++) {
            View child = getChildAt(i);
            child.layout(r - l - child.getMeasuredWidth(), 0, r - l, child.getMeasuredHeight());
        }
    }

    // The revealed view shows only beside the row, not through it.
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (child == mainView()) {
            return super.drawChild(canvas, child, drawingTime);
        }
        canvas.save();
        canvas.clipRect(getWidth() + offset, 0, getWidth(), getHeight());
        boolean more = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        return more;
    }
}
