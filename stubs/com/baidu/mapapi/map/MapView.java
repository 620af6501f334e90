/*
 * Stand-in for the Baidu map SDK (a map renderer no registry serves). A plain ViewGroup that
 * holds the views added to it, such as the pop-up bubble, and its overlays; it draws no tiles.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws no map, unlike Baidu's MapView, which renders map tiles. Each child is placed by its
 * LayoutParams x and y offsets from the view's centre only; the GeoPoint and alignment it carries
 * are ignored here, whereas Baidu anchors such a child at that map point. regMapViewListener does
 * not use the manager it is passed.
 */
public class MapView extends ViewGroup {
	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private MKMapViewListener listener;
	private boolean zoomControls;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void refresh() {
		invalidate();
	}

	public int getZoomLevel() {
		return controller.getZoom();
	}

	public void setBuiltInZoomControls(boolean on) {
		zoomControls = on;
	}

	public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
		this.listener = listener;
	}

	public void onResume() {
		refresh();
	}

	public void onPause() {
		// nothing is drawn or fetched in the background here, so there is nothing to hold
	}

	public void destroy() {
		overlays.clear();
		removeAllViews();
	}

	public void onSaveInstanceState(Bundle state) {
		GeoPoint center = controller.getCenter();
		if (center != null) {
			state.putIntArray("map_center", new int[] { center.getLatitudeE6(), center.getLongitudeE6() });
		}
		state.putInt("map_zoom", controller.getZoom());
	}

	public void onRestoreInstanceState(Bundle state) {
		int[] center = state.getIntArray("map_center");
		if (center != null) {
			controller.setCenter(new GeoPoint(center[0], center[1]));
		}
		controller.setZoom(state.getInt("map_zoom", controller.getZoom()));
	}

	void moved() {
		refresh();
		if (listener != null) {
			listener.onMapMoveFinish();
		}
	}

	void animated() {
		refresh();
		if (listener != null) {
			listener.onMapAnimationFinish();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/** Child views sit centred above the map's centre, shifted by their x and y. */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int x = (r - l) / 2 - child.getMeasuredWidth() / 2;
			int y = (b - t) / 2 - child.getMeasuredHeight();
			if (child.getLayoutParams() instanceof LayoutParams) {
				x += ((LayoutParams) child.getLayoutParams()).x;
				y += ((LayoutParams) child.getLayoutParams()).y;
			}
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
		}
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int BOTTOM_CENTER = 81;
		public final int x;
		public final int y;
		public final GeoPoint point;
		public final int alignment;

		public LayoutParams(int width, int height, int x, int y, int alignment) {
			this(width, height, null, x, y, alignment);
		}

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
	}
}
