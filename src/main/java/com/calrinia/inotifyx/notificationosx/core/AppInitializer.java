/*
 * Logs, at error level, the simple class name of the context it is given. It keeps no state, so it
 * may be called any number of times and in any order.
 */
package com.calrinia.inotifyx.notificationosx.core;

import android.content.Context;
import android.util.Log;

/**
 * Start of the ad layer for the UI, called by the splash screen before it prepares "p_start".
 */
public class AppInitializer {

    public static void init(Context context) {
        // There is no ad SDK to set up: the application context is already kept by CoreInitializer.
        Log.e("AppInitializer", "init: " + context.getClass().getSimpleName());
    }
}
