/*
 * Keeps one app-wide coarse position in static fields and offers helpers for building locations,
 * measuring distances and formatting coordinates and distances as text. startTracking registers
 * the shared listener with the best enabled provider and fills the position at once from the
 * newest cached GPS or network fix. After that, the listener overwrites the position as updates
 * arrive, until stopTracking is called with the same context that started tracking. The getters
 * and distance helpers only read the stored pair and give null while no position is known.
 */
package cz.jalmevel.location;

import android.app.Activity;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

import cz.jalmevel.BaseApp;
import cz.jalmevel.util.StringUtils;

public class Locator {

    /**
     * The Activity that last called startTracking, or null while no updates are registered;
     * stopTracking compares against it by identity.
     */
    private static Object requirer;
    /**
     * Stored coordinates, null until a fix arrives; written by the listener and by startTracking.
     */
    private static Double latitude;
    private static Double longitude;

    /**
     * One shared listener instance; removeUpdates in stopTracking must receive this same object to
     * unregister it.
     */
    public static LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            longitude = location.getLongitude();
            latitude = location.getLatitude();
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }

        @Override
        public void onProviderEnabled(String s) {
            // Refreshes the stored position from the newly enabled provider's last fix, but only
            // while tracking is active (requirer set) and the app context is available.
            if (BaseApp.getContext() != null) {
                Location location = ((LocationManager) BaseApp.getContext().getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(s);
                if (location != null && requirer != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                }
            }
        }

        @Override
        public void onProviderDisabled(String s) {
        }
    };

    public synchronized static void startTracking(final Activity ctx) {
        if (requirer == null) {
            LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
            // Picks the best currently enabled provider that fits the coarse criteria; when none
            // qualifies, no updates are requested, but the cached-fix seeding below still runs.
            String locationProvider = locationManager.getBestProvider(createCriteria(), true);
            if (StringUtils.isNotEmpty(locationProvider)) {
                // Updates are requested at an interval of 30000 ms and a minimum move of 500 m.
                locationManager.requestLocationUpdates(locationProvider, 30000, 500, locationListener);
            }
            
            // Seeds the position at once from cached fixes instead of waiting for the first
            // update.
            Location locationGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			Location locationNet = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

			//Timestamp prehled obou ziskavacu polohy
			long GPSLocationTime = 0;
			if (null != locationGPS) { GPSLocationTime = locationGPS.getTime(); }

			long NetLocationTime = 0;
			if (null != locationNet) { NetLocationTime = locationNet.getTime(); }

			//Vyberu nejnovejsi onu polohu
			if ( GPSLocationTime > NetLocationTime ) {
				longitude = locationGPS == null ? null : locationGPS.getLongitude();
				latitude = locationGPS == null ? null : locationGPS.getLatitude();
			} else {
				longitude = locationNet == null ? null : locationNet.getLongitude();
				latitude = locationNet == null ? null : locationNet.getLatitude();
			}
        }

        // Set even when tracking is already running, so a second Activity takes over without
        // re-registering, and the first one's stopTracking then does nothing.
        requirer = ctx;
    }

    public synchronized static void stopTracking(final Context ctx) {
        if (requirer == ctx) {
            LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
            locationManager.removeUpdates(locationListener);
            requirer = null;
        }
    }

    public static Double getCurrentLatitude() {
        return latitude;
    }

    public static Double getCurrentLongitude() {
        return longitude;
    }

    /**
     * Asks for coarse horizontal accuracy and sets no altitude, bearing, speed or power needs; the
     * per-axis accuracy setters exist only from API level 9, hence the version check.
     */
    public static Criteria createCriteria() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setSpeedRequired(false);
        if (Build.VERSION.SDK_INT >= 9) {
            criteria.setBearingAccuracy(Criteria.NO_REQUIREMENT);
            criteria.setVerticalAccuracy(Criteria.NO_REQUIREMENT);
            criteria.setSpeedAccuracy(Criteria.NO_REQUIREMENT);
            criteria.setHorizontalAccuracy(Criteria.ACCURACY_LOW);
        }
        criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
        return criteria;
    }

    /**
     * Builds a new Location from the stored pair, or returns null when either coordinate is
     * missing.
     */
    public static Location getCurrentLocation() {
        Double longitude = getCurrentLongitude();
        Double latitude = getCurrentLatitude();
        if ((longitude != null) && (latitude != null)) {
            return location(longitude, latitude);
        }
        return null;
    }

    public static String formatGEO(final double value) {
        return String.valueOf(value)
                .replace(",", ".");
    }

    public static String formatGEO(final double value, int precision) {
        // The mask keeps `precision` decimal places, e.g. precision 3 gives "###0.000"; precision
        // must lie in 0..13 because the zero string has 13 characters. Any comma in the result
        // becomes a dot.
        return StringUtils.fmtNumber(value, "###0." + "0000000000000".substring(0, precision))
            .replace(",", ".");
    }

    public static String fmtDistance(Float m) {
        return fmtDistance(m, "###0");
    }

    public static String fmtDistance(Float m, String mask) {
        if (m == null) return "";
        // Values below 1000 are shown in metres; e.g. 1500f goes to fmtDistanceKM, which formats
        // 1.5 with the mask and appends " km".
        if (m < 1000f) {
            return fmtDistanceM(m, mask);
        } else {
            return fmtDistanceKM(m, mask);
        }
    }

    public static String fmtDistanceKM(Float m) {
        return fmtDistanceKM(m, "###0");
    }

    public static String fmtDistanceKM(Float m, String mask) {
        if (m == null) return "";
        return StringUtils.fmtNumber(m2km(m), mask) + " km";
    }

    public static String fmtDistanceM(Float m) {
        return fmtDistanceM(m, "###0");
    }

    public static String fmtDistanceM(Float m, String mask) {
        if (m == null) return "";
        return StringUtils.fmtNumber(m, mask) + " m";
    }

    /**
     * Longitude comes first, then latitude. The result has an empty provider name and only the two
     * coordinates set.
     */
    public static Location location(final Double longitude, final Double latitude) {
        if ((longitude == null) || (latitude == null)) {
            throw new IllegalArgumentException("longitude and latitude must be both defined [" + longitude + "," + latitude + "]");
        }
        final Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    public static Location location(final Float longitude, final Float latitude) {
        if ((longitude == null) || (latitude == null)) {
            throw new IllegalArgumentException("longitude and latitude must be both defined [" + longitude + "," + latitude + "]");
        }
        return location(longitude.doubleValue(), latitude.doubleValue());
    }

    public static float distance(final Location from, final Location to) {
        return from.distanceTo(to);
    }

    /**
     * Distance in metres from the stored current position; null while no position is known.
     */
    public static Float distance(final Location to) {
        final Location from = getCurrentLocation();
        if (from == null) {
            return null;
        }
        return distance(from, to);
    }

    public static Float distance(final Double longitude, final Double latitude) {
        if ((longitude == null) || (latitude == null)) {
            return null;
        }
        return distance(location(longitude, latitude));
    }

    public static Float distance(final Float longitude, final Float latitude) {
        if ((longitude == null) || (latitude == null)) {
            return null;
        }
        return distance(longitude.doubleValue(), latitude.doubleValue());
    }

    /**
     * Null-passing conversion from metres to kilometres, e.g. 2500f gives 2.5f.
     */
    public static Float m2km(final Float m) {
        if (m == null) {
            return null;
        }
        return m / 1000f;
    }

    public static Float km2m(final Float km) {
        if (km == null) {
            return null;
        }
        return km * 1000f;
    }

}
