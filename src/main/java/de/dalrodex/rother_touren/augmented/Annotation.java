package de.dalrodex.rother_touren.augmented;

import android.location.Location;

public class Annotation {

	/**
	 * Object that is represented by augmented reality
	 */
	private Object userInfo;
	/**
	 * Location (longitude, latitude, altitude) of the object in the real world.
	 */
	private Location location;
	/**
	 * Distance from the center of the augmented reality view where the marker should be placed on the x-axis.
	 */
	private float x;
	/**
	 * Distance from the center of the augmented reality view where the marker should be placed on the y-axis.
	 */
	private float y;
	/**
	 * Ground distance of the annotation from the devices location.
	 */
	private float distance;
	/**
	 * Distance of the annotation from the devices location including the altitude difference, represented by length of the hypotenuse.
	 */
	private float radialDistance;
	/**
	 * Inclination (the vertical angle between the direction of the observer's line
	 * of sight and the horizontal line in the observer's plane of observation) between the phones rear camera center and annotations POI.
	 */
	double inclination;
	/**
	 * Angle between the phones rear camera center and annotations POI.
	 */
	double azimuth;
	/**
	 * Color of the label that represents the annotated point in the AR view.
	 */
	int color;
	/**
	 * Factor that changes text size and marker size to give the perception of distance in AR view.
	 * If scale factor is equal to 0.5, the view should be scaled by 50%.
	 */
	private float scaleFactor;

	private float radarX;
	private float radarY;

	/**
	 * A constructor to make an annotation from an existing location.
	 */
	Annotation(Location location, Object userInfo) {
		this.location = location;
		this.userInfo = userInfo;
	}

	/**
	 * A constructor to make an annotation having latitude, longitude, and altitude.
	 * If altitude is not being used, set it to 0.
	 * @param latitude  The latitude of the annotation POI.
	 * @param longitude The longitude of the annotation POI.
	 * @param altitude  The altitude of the annotation POI.
	 * @param userInfo  Object that is represented by augmented reality
	 */
	public Annotation(float latitude, float longitude, float altitude, Object userInfo) {
		location = new Location("");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAltitude(altitude);
		this.userInfo = userInfo;
	}

	/**
	 * Converts a given set of geographical coordinates that the device is pointing at to an angle in radians.
	 * @param startLatitude  The decimal value latitude of the devices GPS location.
	 * @param startLongitude The decimal value longitude of the devices GPS location.
	 * @param endLatitude    The decimal value latitude of the POI being annotated.
	 * @param endLongitude   The decimal value longitude of the POI being annotated.
	 * @return The angle in radians.
	 */
	private double angleFromCoordinate(double startLatitude, double startLongitude, double endLatitude, double endLongitude) {

		double longitudinalDifference = endLongitude - startLongitude;
		double latitudinalDifference = endLatitude - startLatitude;
		double angleRadians = 90.0 * (Math.PI / 180.0) - Math.atan(latitudinalDifference / longitudinalDifference);

		if(longitudinalDifference > 0)
			return angleRadians;
		else if(longitudinalDifference < 0)
			return angleRadians + Math.PI;
		else if(latitudinalDifference < 0)
			return 180.0 * (Math.PI / 180);
		else
			return 0.0;
	}

	public void calibrateUsingOrigin(Location location) {
		distance = location.distanceTo(this.location);
		radialDistance = (float) Math.sqrt(Math.pow(location.getAltitude() - this.location.getAltitude(), 2)
				+ Math.pow(distance, 2));
		inclination = Math.asin(Math.abs(location.getAltitude() - this.location.getAltitude()) / radialDistance);
		if(location.getAltitude() > this.location.getAltitude())
			inclination *= -1;
		azimuth = angleFromCoordinate(location.getLatitude(), location.getLongitude(), this.location.getLatitude(), this.location.getLongitude());
	}

	public void calibrateUsingRadarDistance(float radarDistance) {
		if(distance > radarDistance)
			return;

		double radarFraction = 0.85;

		radarX = (float) (Math.sin(azimuth) * (distance / radarDistance * radarFraction));
		radarY = (float) (Math.cos(azimuth) * (distance / radarDistance * radarFraction));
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

	/**
	 * @param color the color of the annotations label.
	 */
	public void setColor(int color) {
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
