/*
 * Stand-in for the Baidu map SDK (a map renderer no registry serves): a bubble layer above the
 * markers. The app hides it; it shows nothing of its own.
 */
package com.baidu.mapapi.map;

public class PopupOverlay extends Overlay {
	private final MapView mapView;
	private final PopupClickListener listener;
	private boolean shown;

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
		this.mapView = mapView;
		this.listener = listener;
	}

	public void hidePop() {
		shown = false;
		mapView.refresh();
	}
}
