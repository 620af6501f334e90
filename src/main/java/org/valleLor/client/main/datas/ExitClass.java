/*
 * Lazily created singleton that collects activities as they open, so that exit can finish all of
 * them at once and empty the list.
 */
package org.valleLor.client.main.datas;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录已打开的界面，退出系统时统一关闭
 */
public class ExitClass {
	private static ExitClass instance;
	private final List<Activity> activityList = new LinkedList<Activity>();

	private ExitClass() {
	}

	public static synchronized ExitClass getInstance() {
		if (instance == null) {
			instance = new ExitClass();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		// Finishing a single activity does not remove it here; the entry stays until
		// finishAllActivity.
		activityList.add(activity);
	}

	/**
	 * 关闭所有已记录的界面
	 */
	public void finishAllActivity() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// Cleared after the loop, so a second call finds nothing to finish.
		activityList.clear();
	}

	/**
	 * 注销后退出系统
	 */
	public void exit() {
		finishAllActivity();
	}
}
