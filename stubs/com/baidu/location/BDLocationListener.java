/*
 * Stand-in for the Baidu location SDK (a device service no registry serves): the listener that
 * LocationClient hands each position to.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
