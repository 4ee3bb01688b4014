/*
 * Writes one fixed info log line under the tag "fu".
 */
package com.melmemex.sound;

import android.util.Log;

public class Test {
	public static void log() {
		Log.i("fu", "jni log ");
	}
}
