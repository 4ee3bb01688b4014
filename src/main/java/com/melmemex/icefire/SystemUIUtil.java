package com.melmemex.icefire;

import android.app.Activity;

/**
 * Holds the activity whose system UI the game controls.
 */
public class SystemUIUtil {
	private static Activity sActivity;

	public static void setActivity(Activity activity) {
		sActivity = activity;
	}
}
