/*
 * Holds one static application context. init stores it, taken from the Application, and the
 * package-private getContext returns it. getContext gives null until init has run.
 */
package com.calrinia.inotifyx.notificationosx.core;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for the ad layer. Ads are kept by placement and may outlive the
 * activity that asked for them, so AdDisplayHelper creates them on this context.
 */
public class CoreInitializer {

    private static Context appContext;

    public static void init(Application application) {
        appContext = application.getApplicationContext();
    }

    static Context getContext() {
        return appContext;
    }
}
