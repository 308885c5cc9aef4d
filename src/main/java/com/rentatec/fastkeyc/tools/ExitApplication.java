/*
 * Keeps one process-wide list of activities that exit() finishes together and then clears; nothing
 * else removes entries, and getInstance creates the single instance on first use.
 */
package com.rentatec.fastkeyc.tools;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 每个Activity都把自己添加进来, exit() 统一销毁
 */
public class ExitApplication {
	private static ExitApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
