/*
 * Plain stand-in (not served) for Facebook Audience Network's native ad. It never has an ad:
 * loadAd() logs that none is available and isAdLoaded() stays false.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class NativeAd {

    private final String placementId;

    /**
     * The context is ignored in this stub; the SDK uses it to request ads.
     */
    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void loadAd() {
        Log.e("NativeAd", "no ad available for " + placementId);
    }

    public boolean isAdLoaded() {
        return false;
    }
}
