/*
 * Holds one shared stack of the open activities. Screens push themselves on create and pop on
 * destroy, and this class can then close screens by class or all at once.
 */
package com.app.core;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * Keeps the stack of open activities (the base activities add and remove themselves), so that a
 * screen can be closed by class and the whole app can be left at once.
 */
public class AppManager {
	/**
	 * The stack is static, so it outlives any single AppManager and is shared by every caller.
	 */
	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	private AppManager() {}

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	public Activity currentActivity() {
		// On an empty stack this returns null; otherwise it returns the most recently added
		// activity.
		return activityStack.isEmpty() ? null : activityStack.lastElement();
	}

	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			activity.finish();
		}
	}

	public void finishActivity(Class<?> cls) {
		// Looping over an array copy lets finishActivity remove items from the stack without
		// breaking the loop.
		for (Activity activity : activityStack.toArray(new Activity[0])) {
			// The class must match exactly, so subclasses of cls are not closed.
			if (activity.getClass().equals(cls)) {
				finishActivity(activity);
			}
		}
	}

	public void finishAllActivity() {
		// Each activity is finished, and the stack is then cleared in one step, so nothing is left
		// behind even if an activity's own removal happens later.
		for (Activity activity : activityStack.toArray(new Activity[0])) {
			activity.finish();
		}
		activityStack.clear();
	}

	public void AppExit(Context context) {
		finishAllActivity();
	}
}
