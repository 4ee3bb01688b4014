package com.tortatix.mini.updateengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;

import com.tortatix.zt3D.R;

import host.Phone;
import host.ShadowAsynFileDownloader;
import host.UpdateServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The update jobs, each run from the start by the Phone, in a sandbox of its own as in StartTest. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class UpdateJobsTest {
	private static boolean shown(Phone phone, String text) {
		return String.join("\n", phone.out).contains(text);
	}

	private static byte[] utf8(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Robolectric can't read an APK archive's signature (getPackageArchiveInfo with GET_SIGNATURES
	 * answers null for a signed one), so the path up to the check runs with an APK not signed as the app.
	 */
	@Test
	@Config(instrumentedPackages = "process.appupdate")
	public void aNewerAppIsDownloadedAndAnApkNotSignedAsTheAppIsRefused() throws Exception {
		Phone phone = new Phone();
		phone.updateServer.setVerCode(2);
		phone.updateServer.putApk(false);
		phone.boot(true);
		try {
			assertTrue(phone.runUntil(() -> shown(phone, "dialog \"Software update\" \"A new version is available. Update now.\" [Update]"), 30000));
			phone.step("click Update");
			assertTrue(phone.runUntil(() -> shown(phone, "dialog \"Download failed\" \"Please check the network connection and restart the game.\" [OK]"), 30000));
			assertTrue(shown(phone, "notification 0 zt3D: Download failed, please start the download again."));
			List<String> flags = new ArrayList<String>();
			for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
				if ("android.intent.action.UPDATE_RECEIVER".equals(sent.getAction())) {
					flags.add(sent.getIntExtra("flag", -1) + " " + sent.getStringExtra("progress"));
				}
			}
			assertTrue(flags.get(0).matches("2 \\d+ kb/\\d+ kb"));
			assertEquals("1 null", flags.get(flags.size() - 1));
			assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
			assertTrue(phone.updateServer.requests.contains("zt3d.apk"));
			assertFalse(new File(Environment.getExternalStorageDirectory(), "app/download/zt3d_update.apk").exists());
		} finally {
			phone.shutdown();
		}
	}

	@Test
	@Config(instrumentedPackages = "process.resources")
	public void anUpdateAboveTheSizeMarkIsConfirmedThenFetchedThroughBothDownloaders() throws Exception {
		Phone phone = new Phone();
		phone.updateServer.put("patch.pak", new byte[1572864]);
		phone.updateServer.put("res/a.txt", utf8("new"));
		phone.updateServer.put("ver.json", utf8("{\"version\":2,\"files\":[\"res/a.txt\"],\"package\":\"patch.pak\",\"sizemark\":1048576}"));
		phone.boot(true);
		try {
			assertTrue(phone.runUntil(() -> shown(phone, "dialog \"This update is 1.50 MB. Downloading over Wi-Fi is recommended. Continue?\" [Continue] [Exit]"), 30000));
			phone.step("click Continue");
			assertTrue(phone.runUntil(() -> shown(phone, "finished UpdateEngineActivity"), 30000));
			assertTrue(shown(phone, "text textViewInfo \"1536 kb/1536 kb\"\n  text textViewPercent \"100%\""));
			assertTrue(ShadowAsynFileDownloader.CALLS.contains("nativeNotifyCompleted(): 1 ok, 0 failed of 1"));
			File artres = new File(UpdateEngineActivity.getAssetsOutDir(), "artres");
			assertEquals(1572864, new File(artres, "patch.pak").length());
			assertEquals(3, new File(artres, "res/a.txt").length());
		} finally {
			phone.shutdown();
		}
	}

	@Test
	@Config(instrumentedPackages = "process.filefails")
	public void aFileThatFailsEndsInTheRetryOrExitDialog() throws Exception {
		Phone phone = new Phone();
		phone.updateServer.put("res/a.txt", utf8("new"));
		phone.updateServer.put("ver.json", utf8("{\"version\":2,\"files\":[\"res/a.txt\",\"res/gone.txt\"]}"));
		phone.boot(true);
		try {
			assertTrue(phone.runUntil(() -> shown(phone, "dialog \"Update failed\" \"Please check the network connection and retry.\" [Retry] [Exit]"), 30000));
			assertTrue(ShadowAsynFileDownloader.CALLS.contains("nativeNotifyCompletedFailed(): 1 ok, 1 failed of 2"));
		} finally {
			phone.shutdown();
		}
	}

	@Test
	@Config(instrumentedPackages = "process.select", shadows = ShadowSettings.class)
	public void theChosenUpdateServerIsSavedAndSkipUpdateEndsAFailedUpdate() throws Exception {
		ShadowSettings.VALUES.put(R.string.update_need_select, "1");
		ShadowSettings.VALUES.put(R.string.SkipUpdate, "1");
		Phone phone = new Phone();
		phone.updateServer.put("updateselect.json", utf8("[{\"updateurl\":\"" + UpdateServer.URL + "sel/\"}]"));
		phone.updateServer.put("sel/ver.json", utf8("{\"version\":2,\"files\":[\"res/gone.txt\"]}"));
		phone.boot(true);
		try {
			assertTrue(phone.runUntil(() -> shown(phone, "dialog \"Update failed\" \"Please check the network connection and retry.\" [Skip]"), 30000));
			assertTrue(phone.updateServer.requests.contains("sel/res/gone.txt"));
			assertFalse(UpdateEngineActivity.needToSelectUpdateUrl());
			phone.step("click Skip");
			assertTrue(phone.runUntil(() -> shown(phone, "finished UpdateEngineActivity"), 30000));
		} finally {
			phone.shutdown();
		}
	}
}
