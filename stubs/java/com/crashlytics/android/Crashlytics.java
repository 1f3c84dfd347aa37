/*
 * Plain stand-in (not served) for the Crashlytics kit. It reports nothing; it only lets
 * MainApplication hand it to Fabric.with.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Empty in this stub; the Crashlytics kit records and reports crashes.
 */
public class Crashlytics extends Kit {
}
