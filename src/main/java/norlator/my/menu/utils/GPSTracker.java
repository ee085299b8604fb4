/*
 * Reads a position once, in the constructor, and never updates it. A fresh fix needs a new
 * instance.
 */
package norlator.my.menu.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device position from the last known location of the GPS or network provider (0 when none).
 */
public class GPSTracker {

    /**
     * Both stay 0.0 when no provider has a last location, and callers cannot tell that apart from
     * a real fix at 0,0.
     */
    private double latitude;
    private double longitude;

    public GPSTracker(Context context) {
        Location location = getLastLocation(context);
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    @SuppressLint("MissingPermission")
    private Location getLastLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        try {
            // GPS is tried before network, so any stored GPS fix wins even when the network one is
            // newer.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return null;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
