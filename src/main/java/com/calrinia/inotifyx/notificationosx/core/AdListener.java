/*
 * Abstract callback set for one ad load: subclasses must supply onAdLoaded, while the failure,
 * error and click callbacks by default log at error level under the tag AdListener.
 */
package com.calrinia.inotifyx.notificationosx.core;

import android.util.Log;

/**
 * Callbacks of one ad load through AdDisplayHelper. A failed load calls both onAdFailed and
 * onError; the failure and click callbacks log unless a caller overrides them.
 */
public abstract class AdListener {

    public abstract void onAdLoaded();

    public void onAdFailed() {
        Log.e("AdListener", "onAdFailed");
    }

    public void onError() {
        Log.e("AdListener", "onError");
    }

    public void onAdClicked() {
        Log.e("AdListener", "onAdClicked");
    }
}
