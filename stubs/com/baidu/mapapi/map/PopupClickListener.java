/*
 * Stand-in for the Baidu map SDK (a map renderer no registry serves): told which part of a
 * PopupOverlay was clicked.
 */
package com.baidu.mapapi.map;

public interface PopupClickListener {
	void onClickedPopup(int index);
}
