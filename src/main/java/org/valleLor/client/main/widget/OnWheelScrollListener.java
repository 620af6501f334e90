package org.valleLor.client.main.widget;

/**
 * Wheel scrolled listener interface.
 * <p>The onScrollingStarted() method is called when wheel view is being scrolled
 * <p>The onScrollingFinished() method is called after wheel view is scrolled
 * and is settled in some position
 */
public interface OnWheelScrollListener {
	/**
	 * Callback method to be invoked when scrolling started.
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed.
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * Callback method to be invoked when scrolling ended.
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed.
	 */
	void onScrollingFinished(WheelView wheel);
}
