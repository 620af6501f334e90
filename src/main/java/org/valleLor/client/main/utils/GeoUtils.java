/*
 * Computes the great-circle distance in metres between two longitude/latitude points with the
 * haversine formula, on a sphere of radius EARTH_RADIUS.
 */
package org.valleLor.client.main.utils;

public class GeoUtils {
	private static final double EARTH_RADIUS = 6378137.0;

	/**
	 * 两个经纬度之间的球面距离，单位米
	 */
	public static double distanceByLngLat(double lng1, double lat1, double lng2, double lat2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lng1) - Math.toRadians(lng2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		// Rounds to four decimal places of a metre: multiply by 10000, round to a long, then
		// divide by 10000.0.
		return Math.round(s * EARTH_RADIUS * 10000) / 10000.0;
	}
}
