/*
 * Stand-in (not served) for the location helper, over Android's LocationManager: one provider
 * (passive, else GPS when fine location is required, else network) and the latest fix from it.
 * Only the members the app calls.
 */
package im.delight.android.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

public class SimpleLocation {

    private static final String TAG = "LocationHelper";
    private final LocationManager locationManager;
    private final String provider;
    private final long interval;
    private Location position;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            position = location;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Unless requireNewLocation is set, the position starts from the provider's last known fix.
     */
    public SimpleLocation(Context context, boolean requireFine, boolean passive, long intervalMs, boolean requireNewLocation) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        provider = passive ? LocationManager.PASSIVE_PROVIDER
                : requireFine ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        interval = intervalMs;
        if (!requireNewLocation) {
            try {
                position = locationManager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                Log.e(TAG, "no location permission: " + e.getMessage());
            }
        }
    }

    /**
     * Whether location is on, i.e. the provider is enabled.
     */
    public boolean hasLocationEnabled() {
        return locationManager.isProviderEnabled(provider);
    }

    /**
     * Starts location updates on the main looper.
     */
    public void beginUpdates() {
        try {
            locationManager.requestLocationUpdates(provider, interval, 0, listener, Looper.getMainLooper());
        } catch (SecurityException e) {
            Log.e(TAG, "no location permission: " + e.getMessage());
        }
    }

    public double getLatitude() {
        return position == null ? 0 : position.getLatitude();
    }

    public double getLongitude() {
        return position == null ? 0 : position.getLongitude();
    }
}
