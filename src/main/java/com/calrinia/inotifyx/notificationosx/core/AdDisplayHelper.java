/*
 * All state is one static map from placement to its newest NativeAd, shared by every caller; a
 * later load or prepare of the same placement replaces the entry, and isAdReady looks only at that
 * entry. The Activity, Context, container and layout parameters go unused; every ad is built with
 * CoreInitializer's context.
 */
package com.calrinia.inotifyx.notificationosx.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import com.facebook.ads.NativeAd;

import java.util.HashMap;

/**
 * Loads and shows ads by placement name ("p_start", "n_trigger", "n_notify", "n_lock"). Each load
 * makes a new NativeAd for its placement; the result is reported on the main thread after the
 * caller's code has run: onAdLoaded, or onAdFailed and onError when no ad has loaded. A show only
 * logs, since no ad can be bound into a layout.
 */
public class AdDisplayHelper {

    private static final String TAG = "AdDisplayHelper";

    private static final HashMap<String, NativeAd> ads = new HashMap<>();

    /**
     * Bound to the main looper, so posted callbacks run on the main thread whichever thread called
     * loadAd.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Starts loading the placement's ad ahead of showPreparedAd, with no listener.
     */
    public static void prepareAd(Activity activity, String placement) {
        NativeAd ad = new NativeAd(CoreInitializer.getContext(), placement);
        ads.put(placement, ad);
        ad.loadAd();
    }

    /**
     * There is no full-screen view for a prepared ad, so nothing is shown: this logs whether it had
     * loaded and lets the placement go.
     */
    public static void showPreparedAd(Activity activity, String placement) {
        Log.e(TAG, "showPreparedAd: " + placement + " loaded " + isAdReady(activity, placement)
                + ", nothing shown");
        // Removing the entry makes isAdReady false for this placement until the next prepare or
        // load.
        ads.remove(placement);
    }

    public static boolean isAdReady(Context context, String placement) {
        NativeAd ad = ads.get(placement);
        // False for a placement never loaded or already removed by showPreparedAd.
        return ad != null && ad.isAdLoaded();
    }

    public static void loadAd(Context context, final String placement, final AdListener listener) {
        final NativeAd ad = new NativeAd(CoreInitializer.getContext(), placement);
        ads.put(placement, ad);
        ad.loadAd();
        // The loaded state is read once, when the posted Runnable runs; the listener gets one call
        // on success or two on failure, and nothing later.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ad.isAdLoaded()) {
                    listener.onAdLoaded();
                } else {
                    Log.e(TAG, "loadAd: no ad for " + placement);
                    // Both failure callbacks fire, onAdFailed first.
                    listener.onAdFailed();
                    listener.onError();
                }
            }
        });
    }

    /**
     * The ad source has no members to bind an ad into a layout, so nothing is shown.
     */
    public static void showAd(Context context, String placement, ViewGroup container, int layoutRes) {
        Log.e(TAG, "showAd: " + placement + " loaded " + isAdReady(context, placement) + ", nothing shown");
    }

    public static void loadNativeAd(Context context, String placement, AdListener listener) {
        // Same as loadAd; showNativeAd likewise forwards to showAd.
        loadAd(context, placement, listener);
    }

    public static void showNativeAd(Context context, String placement, ViewGroup container, int layoutRes) {
        showAd(context, placement, container, layoutRes);
    }
}
