/*
 * Runs the update engine's flows end to end on a simulated `Phone`, booted against its
 * `UpdateServer`, and drives it with step commands such as "click Update" or "key BACK" while
 * reading the lines it writes to `phone.out`. Before boot, tests set the server's version code,
 * APK or ver.json files. They then wait up to 30 s with `runUntil` for a dialog line, act on it,
 * and check files, broadcasts, server requests and downloader calls. Each test names its own
 * `instrumentedPackages` and shuts the phone down in `finally`.
 */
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
	/**
	 * Joins all output so far, so a match can span lines, as the `textViewInfo`/`textViewPercent`
	 * check does. It also covers everything ever printed, unlike `phone.screen()`.
	 */
	private static boolean shown(Phone phone, String text) {
		return String.join("\n", phone.out).contains(text);
	}

	private static byte[] utf8(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Dialog lines give the title, then the message, then each button in brackets.
	 */
	private static final String SOFTWARE_UPDATE = "dialog \"Software update\" \"A new version is available. Update now.\" [Update]";

	private static final String DOWNLOAD_FAILED = "dialog \"Download failed\" \"Please check the network connection and restart the game.\" [OK]";

	private interface Check {
		void on(Phone phone) throws Exception;
	}

	/** The APK where AppUpdateService saves it. */
	private static File downloadedApk() {
		return new File(Environment.getExternalStorageDirectory(), "app/download/zt3d_update.apk");
	}

	/** A newer app whose APK is "signed", "unsigned" or signed with an "other" key: Update, the dialog the download ends in, then the check. */
	private static void update(String apk, String ending, Check check) throws Exception {
		Phone phone = new Phone();
		// Version code 2 is what makes the server offer a newer app.
		phone.updateServer.setVerCode(2);
		phone.updateServer.putApk(apk);
		phone.boot(true);
		try {
			assertTrue(phone.runUntil(() -> shown(phone, SOFTWARE_UPDATE), 30000));
			phone.step("click Update");
			assertTrue(phone.runUntil(() -> shown(phone, ending), 30000));
			// The server is asked for "zt3d.apk", while the file is saved locally as
			// zt3d_update.apk.
			assertTrue(phone.updateServer.requests.contains("zt3d.apk"));
			check.on(phone);
		} finally {
			phone.shutdown();
		}
	}

	@Test
	@Config(instrumentedPackages = "process.appupdate")
	public void aNewerAppIsDownloadedAndAnApkNotSignedAsTheAppIsRefused() throws Exception {
		update("unsigned", DOWNLOAD_FAILED, phone -> {
			assertTrue(shown(phone, "notification 0 zt3D: Download failed, please start the download again."));
			List<String> flags = new ArrayList<String>();
			for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
				if ("android.intent.action.UPDATE_RECEIVER".equals(sent.getAction())) {
					// A missing flag reads as -1 and a missing progress as "null", so every
					// broadcast yields one comparable string.
					flags.add(sent.getIntExtra("flag", -1) + " " + sent.getStringExtra("progress"));
				}
			}
			// The first broadcast must be flag 2 with progress such as "12 kb/40 kb"; the last is
			// flag 1 with no progress.
			assertTrue(flags.get(0).matches("2 \\d+ kb/\\d+ kb"));
			assertEquals("1 null", flags.get(flags.size() - 1));
			assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
			assertFalse(downloadedApk().exists());
		});
	}

	@Test
	@Config(instrumentedPackages = "process.appupdateback")
	public void backLeavesTheNewerAppsDialogUp() throws Exception {
		Phone phone = new Phone();
		phone.updateServer.setVerCode(2);
		phone.boot(true);
		try {
			assertTrue(phone.runUntil(() -> shown(phone, SOFTWARE_UPDATE), 30000));
			phone.step("key BACK");
			// `screen()` is what is showing now, so this proves the dialog is still up after BACK,
			// not just that it was shown once.
			assertTrue(phone.screen().contains(SOFTWARE_UPDATE));
		} finally {
			phone.shutdown();
		}
	}

	@Test
	@Config(instrumentedPackages = "process.otherkey")
	public void anApkSignedWithAnotherKeyEndsInDownloadFailedAndIsDeleted() throws Exception {
		update("other", DOWNLOAD_FAILED, phone -> assertFalse(downloadedApk().exists()));
	}

	@Test
	@Config(instrumentedPackages = "process.signedapk")
	public void anApkSignedAsTheAppReachesTheInstallDialogWhoseOkOpensTheInstaller() throws Exception {
		update("signed", "dialog \"zt3D\" \"Download complete. Tap OK to install.\" [OK]", phone -> {
			assertTrue(shown(phone, "notification 0 zt3D: Download complete, tap to install."));
			assertTrue(downloadedApk().exists());
			phone.step("click OK");
			// Only the output after the first "> click OK" line is searched, so the installer line
			// must follow the click.
			assertTrue(phone.out.subList(phone.out.indexOf("> click OK"), phone.out.size()).contains("installer <- zt3d_update.apk"));
		});
	}

	@Test
	@Config(instrumentedPackages = "process.resources")
	public void anUpdateAboveTheSizeMarkIsConfirmedThenFetchedThroughBothDownloaders() throws Exception {
		Phone phone = new Phone();
		// 1572864 bytes is 1.5 × 1048576, above the sizemark, so the size dialog reads "1.50 MB",
		// and 1572864 / 1024 gives "1536 kb".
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
			// Three bytes, the UTF-8 length of "new".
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
		// "res/gone.txt" is listed but never put on the server, so one of the two files fails and
		// gives "1 ok, 1 failed of 2".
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
		// Both strings are set to "1" through the shadow, replacing the app's own values for this
		// test.
		ShadowSettings.VALUES.put(R.string.update_need_select, "1");
		ShadowSettings.VALUES.put(R.string.SkipUpdate, "1");
		Phone phone = new Phone();
		// The select list points to the "sel/" path, so requests for "sel/res/gone.txt" show the
		// chosen server was used.
		phone.updateServer.put("updateselect.json", utf8("[{\"updateurl\":\"" + UpdateServer.URL + "sel/\"}]"));
		phone.updateServer.put("sel/ver.json", utf8("{\"version\":2,\"files\":[\"res/gone.txt\"]}"));
		phone.boot(true);
		try {
			// With `SkipUpdate` set, the failure dialog offers only Skip, which then finishes the
			// activity.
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
