/*
 * Keeps one process-wide list of live activities. BaseActivity adds to it on create and removes
 * from it on destroy, so removeAllActivity or exit can finish every tracked screen at once.
 */
package com.calvemex.community;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开的Activity栈
 */
public class ActivityTack {
	private static ActivityTack tack = new ActivityTack();
	private List<Activity> activityList = new ArrayList<Activity>();

	public static ActivityTack getInstanse() {
		return tack;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/** 关闭所有Activity */
	public void removeAllActivity() {
		// Loops over a copy so the list is not changed during the loop if removeActivity runs for
		// an activity being finished.
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			activity.finish();
		}
		activityList.clear();
	}

	/** 退出程序 */
	public void exit() {
		removeAllActivity();
	}
}
