package com.melmemex.icefire;

import com.testin.agent.crash.CrashHandler2;

/**
 * The game's door to the crash reporter: init() makes CrashHandler2, for the app's context, the
 * default handler of uncaught exceptions. The reporter passes each crash on to the handler that
 * was the default before.
 */
public class CrashHandler {

	private static final CrashHandler sInstance = new CrashHandler();

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return sInstance;
	}

	public void init() {
		Thread.setDefaultUncaughtExceptionHandler(
				CrashHandler2.getInstance(GameApp.getApp().getApplicationContext()));
	}
}
