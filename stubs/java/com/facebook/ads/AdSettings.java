/*
 * Plain stand-in (not served) for Facebook Audience Network's settings. Test devices are only
 * kept in a list; no ad is ever served.
 */
package com.facebook.ads;

import java.util.ArrayList;
import java.util.List;

public class AdSettings {

    private static final List<String> testDevices = new ArrayList<>();

    /**
     * Only stored here; the SDK serves test ads to listed devices.
     */
    public static void addTestDevice(String deviceHash) {
        testDevices.add(deviceHash);
    }
}
