/*
 * Holds one coordinate pair as two public, mutable doubles.
 */
package com.pelrinor.funrun.trajectory;

/**
 * A point of a track: latitude and longitude.
 */
public class LatLngBean {

	public double lat;
	public double lon;

	public LatLngBean(double lat, double lon) {
		this.lat = lat;
		this.lon = lon;
	}
}
