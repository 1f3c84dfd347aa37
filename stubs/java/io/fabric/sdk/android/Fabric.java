/*
 * Plain stand-in (not served) for Fabric's entry point. The crash-reporting service is gone: with()
 * starts nothing and only lets MainApplication run.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    /**
     * Ignores the kits here; Fabric starts them.
     */
    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
