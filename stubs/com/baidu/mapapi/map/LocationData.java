/*
 * Stand-in for the Baidu map SDK (a map renderer no registry serves): the user's position in
 * degrees, as MyLocationOverlay shows it.
 */
package com.baidu.mapapi.map;

public class LocationData {
	public double latitude;
	public double longitude;
}
