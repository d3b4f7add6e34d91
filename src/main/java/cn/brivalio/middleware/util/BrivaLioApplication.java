/*
 * Application subclass that keeps a static reference to itself, set in onCreate, and a list of
 * activities registered through addActivity. exit finishes each registered activity and then
 * empties the list.
 */
package cn.brivalio.middleware.util;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;

/**
 * 应用对象，记录中间件打开的 Activity，退出时全部结束。
 */
public class BrivaLioApplication extends Application {

	private static BrivaLioApplication instance;

	private final ArrayList<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until onCreate has run.
		instance = this;
	}

	public static BrivaLioApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void exit() {
		for (Activity a : activities) {
			a.finish();
		}
		// Clearing the list drops the references, so a later exit call does not finish these
		// activities again.
		activities.clear();
	}
}
