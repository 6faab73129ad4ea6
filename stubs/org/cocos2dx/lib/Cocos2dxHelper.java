/*
 * Stand-in for the cocos2d-x engine's helper (org.cocos2dx.lib), which no registry serves.
 * It only keeps the running activity.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {
	private static Activity sActivity = null;

	static void init(Activity activity) {
		sActivity = activity;
	}

	public static Activity getActivity() {
		return sActivity;
	}
}
