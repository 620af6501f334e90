/*
 * Stand-in for the Baidu map SDK (a map renderer no registry serves): a layer of markers. Its
 * subclass supplies the items through size and createItem; populate takes them in, and a tap on
 * an item's point reaches onTap with that item's index.
 */
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	public abstract int size();

	protected abstract Item createItem(int i);

	protected boolean onTap(int index) {
		return false;
	}

	/**
	 * A tap on the map: when it falls on an item's point, that item's onTap answers.
	 */
	public boolean onTap(GeoPoint point, MapView mapView) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getPoint().equals(point)) {
				return onTap(i);
			}
		}
		return false;
	}
}
