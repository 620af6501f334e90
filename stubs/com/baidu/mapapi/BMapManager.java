/*
 * Stand-in for the Baidu map SDK (a map renderer no registry serves): the engine handle the app
 * makes once and hands to its map views.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private final Context context;

	public BMapManager(Context context) {
		this.context = context;
	}
}
