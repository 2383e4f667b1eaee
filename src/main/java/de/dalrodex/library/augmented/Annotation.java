/*
 * Holds one geographic point with caller data and derives its placement relative to an origin:
 * ground distance, straight-line distance, inclination and azimuth, then radar-plot coordinates.
 * calibrateUsingOrigin must run before calibrateUsingRadarDistance, because the radar step reads
 * the distance and azimuth that the origin step stores. The x, y and scale fields only store
 * values set through their setters.
 */
package de.dalrodex.library.augmented;

import android.location.Location;

public class Annotation {
    private Location location;
    /**
     * Radians; positive when the point is above the origin and negative when below. Azimuth is
     * radians clockwise from north.
     */
    double inclination;
    double azimuth;
    private float distance;
    private float radialDistance;
    private float x;
    private float y;
    private float radarX;
    private float radarY;
    int color;
    private Object userInfo;
    private float scaleFactor;

    public Annotation(float latitude, float longitude, float altitude, Object userInfo) {
        location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(altitude);
        this.userInfo = userInfo;
    }

    Annotation(Location location, Object userInfo) {
        this.location = location;
        this.userInfo = userInfo;
    }

    // Bearing from point a to point b in radians, clockwise from north.
    private double angleFromCoordinate(double aLat, double aLong, double bLat, double bLong) {
        double longitudeDifference = bLong - aLong;
        double latitudeDifference = bLat - aLat;
        // Treats latitude and longitude as flat x/y offsets. Dividing by a zero longitude
        // difference gives infinity or NaN, so that case is settled by the last two branches
        // instead.
        double arcTangent = Math.atan(latitudeDifference / longitudeDifference);
        double theta = (Math.PI / 2) - arcTangent;

        double angle;

        if (longitudeDifference > 0) {
            angle = theta;
        } else if (longitudeDifference < 0) {
            // Due west: dLong < 0 and dLat = 0 give theta = π/2, plus π = 3π/2.
            angle = theta + Math.PI;
        } else if (latitudeDifference < 0) {
            angle = Math.PI;
        } else {
            // Reached when the target is due north or at the same coordinates.
            angle = 0;
        }

        return angle;
    }

    public void calibrateUsingOrigin(Location originLocation) {
        distance = originLocation.distanceTo(location);
        // Combines ground distance and altitude difference as right-angle legs. For example, 300
        // and 400 give 500.
        radialDistance = (float) Math.sqrt(Math.pow((originLocation.getAltitude() -
                location.getAltitude()), 2) + Math.pow(distance, 2));
        // With 300 and 400, asin(400/500) ≈ 0.927 rad. When both points coincide, radialDistance
        // is 0 and the quotient is NaN.
        inclination = Math.asin(Math.abs(originLocation.getAltitude() -
                location.getAltitude()) / radialDistance);
        if (originLocation.getAltitude() > location.getAltitude()) {
            inclination *= -1;
        }
        azimuth = angleFromCoordinate(originLocation.getLatitude(), originLocation.getLongitude(),
                location.getLatitude(), location.getLongitude());
    }

    public void calibrateUsingRadarDistance(float radarDistance) {
        // Points beyond radar range return early, so their radarX and radarY keep earlier values.
        if(distance > radarDistance) {
            return;
        }
        double zoom = 0.85;
        // Normalises to the radar radius, then shrinks by 0.85 so a point exactly at range sits
        // inside the edge. For example, 500 m on a 1000 m radar gives 0.425.
        double radarZoom = distance / radarDistance * zoom;
        // Sine for x and cosine for y because azimuth runs clockwise from north. At azimuth π/2
        // (east), x = 0.425 and y ≈ 0.
        radarX = (float) (radarZoom * Math.sin(azimuth));
        radarY = (float) (radarZoom * Math.cos(azimuth));
    }

    float getX() {
        return x;
    }

    void setX(float x) {
        this.x = x;
    }

    float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getRadarX() {
        return radarX;
    }

    public float getRadarY() {
        return radarY;
    }

    public void setColor(final int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public double getInclination() {
        return inclination;
    }

    public void setInclination(double inclination) {
        this.inclination = inclination;
    }

    public double getAzimuth() {
        return azimuth;
    }

    public void setAzimuth(double azimuth) {
        this.azimuth = azimuth;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public float getRadialDistance() {
        return radialDistance;
    }

    public void setRadialDistance(float radialDistance) {
        this.radialDistance = radialDistance;
    }

    public Object getUserInfo() {
        return userInfo;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }
}
