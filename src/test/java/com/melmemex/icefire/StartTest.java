package com.melmemex.icefire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.tortatix.mini.updateengine.UpdateEngineActivity;

import host.Phone;
import host.ShadowGameJNILib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The start, run by the Phone. Each test names an instrumented package of its own only to get a
 * sandbox of its own, so the app's statics start fresh as in a new process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class StartTest {
	@Test
	@Config(instrumentedPackages = "process.start")
	public void theStartReachesTheGameScreen() throws Exception {
		Phone phone = new Phone();
		phone.updateServer.put("ver.json", "{\"version\":2,\"files\":[\"res/a.txt\"]}".getBytes(StandardCharsets.UTF_8));
		phone.updateServer.put("res/a.txt", "new".getBytes(StandardCharsets.UTF_8));
		phone.boot(true);
		try {
			assertTrue(phone.runUntil(phone::inGame, 30000));
			assertTrue(phone.out.contains("activity IceFireApp\n  image splash"));
			String shown = String.join("\n", phone.out);
			assertTrue(shown.contains("text textViewNewVer \"2\"") && shown.contains("text textViewPercent \"100%\""));
			File artres = new File(UpdateEngineActivity.getAssetsOutDir(), "artres");
			assertEquals("new", new String(Files.readAllBytes(new File(artres, "res/a.txt").toPath()), StandardCharsets.UTF_8));
			assertEquals("<meta version=\"2\" />", new String(Files.readAllBytes(new File(artres, "version.meta").toPath()), StandardCharsets.UTF_8));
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
			assertTrue(phone.runUntil(phone::inGame, 30000));
		} finally {
			phone.shutdown();
		}
	}
}
