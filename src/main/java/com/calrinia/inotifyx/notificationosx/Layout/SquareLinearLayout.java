/*
 * A LinearLayout measured as a square, with its height tied to its width.
 */
package com.calrinia.inotifyx.notificationosx.Layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareLinearLayout extends LinearLayout {

    public SquareLinearLayout(Context context) {
        super(context);
    }

    public SquareLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With the width's spec used for the height, an exact width yields an equal height, and
        // the layout params' height is ignored.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec); // Snap to width
    }

}
