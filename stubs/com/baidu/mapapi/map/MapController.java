/*
 * Stand-in for the Baidu map SDK (a map renderer no registry serves): moves and zooms a MapView
 * and tells its listener when a move or zoom is done.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private final MapView mapView;
	private GeoPoint center;
	private int zoom = 12;
	private boolean clickable;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		center = point;
		mapView.refresh();
	}

	public int setZoom(int level) {
		zoom = Math.max(3, Math.min(19, level));
		mapView.moved();
		return zoom;
	}

	public void enableClick(boolean enable) {
		clickable = enable;
	}

	public void animateTo(GeoPoint point) {
		center = point;
		mapView.animated();
	}

	GeoPoint getCenter() {
		return center;
	}

	int getZoom() {
		return zoom;
	}
}
