/*
 * Singleton over a static stack of activities. pushActivity adds one, popActivity finishes one and
 * removes it, and popAllActivity empties the stack from the top.
 */
package org.valleLor.client.main.datas;

import android.app.Activity;

import java.util.Stack;

/**
 * 界面栈管理
 */
public class ShActivityManager {
	public static Stack<Activity> mActivityStack = new Stack<Activity>();
	private static ShActivityManager instance;

	private ShActivityManager() {
	}

	public static synchronized ShActivityManager getScreenManager() {
		if (instance == null) {
			instance = new ShActivityManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		mActivityStack.add(activity);
	}

	/**
	 * 关闭界面并移出栈
	 */
	public void popActivity(Activity activity) {
		if (activity != null) {
			activity.finish();
			// Removes the first entry equal to the given activity.
			mActivityStack.remove(activity);
		}
	}

	public void popAllActivity() {
		while (!mActivityStack.isEmpty()) {
			// Finishes from the most recently pushed activity down to the first one.
			popActivity(mActivityStack.lastElement());
		}
	}
}
