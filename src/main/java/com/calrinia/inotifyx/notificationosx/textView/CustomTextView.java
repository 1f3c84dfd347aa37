/*
 * Passes the context and XML attributes straight to AppCompatTextView and adds no behaviour. Only
 * the two-argument constructor used for XML inflation exists.
 */
package com.calrinia.inotifyx.notificationosx.textView;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * The app's text view. Its font comes from Calligraphy, which MainApplication sets up for the
 * whole app.
 */
public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
