/*
 * Turns the stock horizontal SeekBar on its side. It swaps width and height when measuring and
 * sizing, rotates the canvas before drawing, and maps the touch Y to progress itself. It keeps its
 * own reference to the change listener, so the touch handler can detach it during setProgress and
 * then report each change with fromUser true.
 */
package com.calrinia.inotifyx.notificationosx.views.verticalseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn and dragged vertically: the bottom is 0 and the top is the max. A vertical drag
 * sets the progress and reports it to the change listener with fromUser true.
 */
public class VerticalSeekBar extends SeekBar {
    /**
     * This is the same listener given to the superclass. It is kept here so onTouchEvent can
     * detach it, restore it and call it directly. It is null when none is set.
     */
    private OnSeekBarChangeListener changeListener;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.changeListener = listener;
        super.setOnSeekBarChangeListener(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures as a horizontal bar with the specs swapped, then swaps the result back. For
        // example, a bar measured 300 wide by 40 tall is reported as 40 wide by 300 tall.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Gives the superclass the swapped size, so its track length follows the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The horizontal bar turned a quarter left, so its start is at the bottom.
        canvas.rotate(-90);
        // After the -90 degree turn, shifting by minus the height along the rotated x axis brings
        // the drawing back inside the view's bounds.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public void setProgress(int progress) {
        super.setProgress(progress);
        // SeekBar places the thumb along getWidth(); this places it along the height again.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (changeListener != null) {
                    changeListener.onStartTrackingTouch(this);
                }
            // ACTION_DOWN falls through on purpose, so the first touch point also sets the
            // progress.
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                int oldProgress = getProgress();
                // SeekBar reports setProgress with fromUser false, so the listener is left out of
                // it and told here that the user moved the bar.
                super.setOnSeekBarChangeListener(null);
                // Y grows downward, so the top maps to max and the bottom to 0. With max 100 and
                // height 200, a touch at y 50 gives 100 - 25 = 75. Touches past either edge give
                // values that ProgressBar clamps to its range.
                setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                super.setOnSeekBarChangeListener(changeListener);
                // Only a real change is reported, so a move that stays on the same step sends no
                // onProgressChanged.
                if (changeListener != null && getProgress() != oldProgress) {
                    changeListener.onProgressChanged(this, getProgress(), true);
                }
                if (event.getAction() == MotionEvent.ACTION_UP && changeListener != null) {
                    changeListener.onStopTrackingTouch(this);
                }
                break;
            // A cancelled gesture ends tracking without touching the progress.
            case MotionEvent.ACTION_CANCEL:
                if (changeListener != null) {
                    changeListener.onStopTrackingTouch(this);
                }
                break;
        }
        return true;
    }
}
