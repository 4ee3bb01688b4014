package com.melmemex.icefire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import host.Phone;
import host.ShadowGameJNILib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start, run by the Phone. Each test names an instrumented package of its own only to get a
 * sandbox of its own, so the app's statics start fresh as in a new process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class StartTest {
	private static boolean inGame(Phone phone) {
		return phone.top() instanceof IceFireApp && GameApp.bGameInitOver && ShadowGameJNILib.TICKS.get() > 10;
	}

	@Test
	@Config(instrumentedPackages = "process.start")
	public void theStartReachesTheGameScreen() throws Exception {
		Phone phone = new Phone();
		phone.boot(true);
		try {
			assertTrue(phone.runUntil(() -> inGame(phone), 30000));
			assertTrue(phone.out.contains("activity IceFireApp\n  image splash"));
			assertTrue(String.join("\n", phone.out).contains("text textViewPercent \"100%\""));
			assertEquals(View.GONE, GameApp.m_launchLayout.getVisibility());
			assertTrue(ShadowGameJNILib.CALLS.contains("initGame(AssetManager, 470, 320)"));
		} finally {
			phone.shutdown();
		}
	}

	@Test
	@Config(instrumentedPackages = "process.retry")
	public void aFailedUpdateIsRetriedOnceTheServerIsUp() throws Exception {
		Phone phone = new Phone();
		phone.boot(false);
		try {
			assertTrue(phone.runUntil(() -> phone.screen().contains("dialog \"Update failed\""), 30000));
			phone.updateServer.start();
			phone.step("click Retry");
			assertTrue(phone.runUntil(() -> inGame(phone), 30000));
		} finally {
			phone.shutdown();
		}
	}
}
