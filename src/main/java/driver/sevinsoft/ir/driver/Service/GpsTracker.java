/*
 * Caches one Location. The constructor fills it, and each later getLocation call may replace it
 * with a newer last-known fix, never an older one.
 */
package driver.sevinsoft.ir.driver.Service;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known position, read without waiting for a new fix: getLocation takes the
 * newest last-known fix of the enabled providers, and the getters give 0 while there is none.
 */
public class GpsTracker {

    private final LocationManager locationManager;
    private Location location;

    public GpsTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        getLocation();
    }

    public Location getLocation() {
        try {
            // true limits the loop to enabled providers. A fix is taken when it is at least as new
            // as the kept one, so on equal times the later provider in the list wins.
            for (String provider : locationManager.getProviders(true)) {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && (location == null || last.getTime() >= location.getTime())) {
                    location = last;
                }
            }
        } catch (SecurityException e) {
            // No location permission: keep what we have (nothing, at first).
        }
        return location;
    }

    public double getLatitude() {
        // 0 stands for no fix, which is indistinguishable from a real 0 coordinate; getLocation
        // returning null is the only clear test.
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }

    public float getSpeed() {
        return location == null ? 0 : location.getSpeed();
    }

    public float getAccuracy() {
        return location == null ? 0 : location.getAccuracy();
    }
}
