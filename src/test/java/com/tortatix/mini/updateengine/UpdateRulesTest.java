/*
 * Robolectric tests for the update engine's rules: which update server is chosen from the version
 * files a local UpdateServer serves, how the version file is named from settings, resuming a
 * partial download with a Range request, counting finished downloads, finding resource ids by
 * name, the saved update-address choice, MD5 checking and zip extraction. String settings are
 * overridden by resource id through ShadowSettings.VALUES. AppUpdateManager, AsynFileDownloader
 * and the shadow's call log keep static state, so each test sets what it reads, and the before and
 * after methods clear the rest. Version files are put before server.start, though put also works
 * on a running server.
 */
package com.tortatix.mini.updateengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import com.melmemex.icefire.IceFireApp;
import com.melmemex.icefire.JniProxy;
import com.tortatix.zt3D.R;

import host.ShadowAsynFileDownloader;
import host.UpdateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UpdateRulesTest {
	/**
	 * JUnit makes a fresh folder for each test and deletes it afterwards, so downloaded parts, MD5
	 * files and zips never carry over between tests.
	 */
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	/**
	 * JUnit builds one test instance per test method, so each test gets a new server. Its requests
	 * list records each path asked for, with any Range value appended after a space, as the
	 * resumed-download test expects.
	 */
	private final UpdateServer server = new UpdateServer();

	@Before
	public void updateScreen() {
		// The activity's handler is static, so it is replaced before each test with one on the
		// main looper. The shadow's static call log is emptied so that index checks start at zero.
		ReflectionHelpers.setStaticField(UpdateEngineActivity.class, "m_UpdateHandler", new Handler(Looper.getMainLooper()));
		ShadowAsynFileDownloader.CALLS.clear();
	}

	@After
	public void stop() {
		server.stop();
		// The settings overrides are static too; without clearing them, a later test would inherit
		// the server count or channel set here.
		ShadowSettings.VALUES.clear();
	}

	/**
	 * Serves a one-entry JSON array under dir with the default version file name; for example
	 * versionFile("s1/", "3") serves s1/plat_addefault_b_cid_1.json holding
	 * [{"verCode":"3","apkurl":"s1/a.apk"}].
	 */
	private void versionFile(String dir, String verCode) {
		server.put(dir + "plat_addefault_b_cid_1.json", ("[{\"verCode\":\"" + verCode + "\",\"apkurl\":\"" + dir + "a.apk\"}]")
				.getBytes(StandardCharsets.UTF_8));
	}

	/** Three update servers; the first one answers verCode 0, the next two newer versions. */
	private IceFireApp threeServers(String firstVerCode) throws Exception {
		// MAX_APPUPDATE_NUM of 3 lets the check reach all three servers, whose addresses are
		// UpdateServer.URL plus s0/, s1/ and s2/.
		ShadowSettings.VALUES.put(R.string.MAX_APPUPDATE_NUM, "3");
		int[] urls = { R.string.update_url_0, R.string.update_url_1, R.string.update_url_2 };
		for (int i = 0; i < urls.length; i++) {
			ShadowSettings.VALUES.put(urls[i], UpdateServer.URL + "s" + i + "/");
		}
		versionFile("s0/", firstVerCode);
		versionFile("s1/", "3");
		versionFile("s2/", "5");
		server.start();
		// The chosen server index is static; -1 clears any choice a previous check left.
		AppUpdateManager.m_nSelectServer = -1;
		// get() without create() gives the activity instance without running its lifecycle; the
		// checks take it as their context.
		return Robolectric.buildActivity(IceFireApp.class).get();
	}

	@Test
	@Config(shadows = ShadowSettings.class)
	public void theFirstServerWithAPositiveVerCodeIsChosenAndABadFirstEntryEndsTheCheck() throws Exception {
		// Server 0 answers verCode 0 and server 1 answers 3, so index 1 is chosen even though
		// server 2 offers 5: the first positive version wins, not the highest, and its apkurl
		// lands in m_APKURLs[1].
		IceFireApp app = threeServers("0");
		assertTrue(AppUpdateManager.hasNewVersion(app));
		assertEquals(1, AppUpdateManager.m_nSelectServer);
		assertEquals("s1/a.apk", AppUpdateManager.m_APKURLs[1]);
		// Replacing server 0's file with a verCode that is not a number makes the next check
		// answer false.
		versionFile("s0/", "new");
		AppUpdateManager.m_nSelectServer = -1;
		assertFalse(AppUpdateManager.hasNewVersion(app));
		// The first check made one request per server, so the second check's requests start at
		// index 3. It asked only for server 0's file, so it gave up without trying servers 1 and
		// 2.
		assertEquals(Arrays.asList("s0/plat_addefault_b_cid_1.json"), server.requests.subList(3, server.requests.size()));
	}

	@Test
	@Config(shadows = ShadowSettings.class)
	public void theVersionFileIsNamedBySelectionChannelAndPlatform() throws Exception {
		IceFireApp app = threeServers("0");
		// Each setting changes one part of the name: update_need_select 1 turns b into s,
		// channel_id 12 replaces the 1 after cid_, and platform id 5 is appended.
		// MAX_APPUPDATE_NUM 1 limits the check to server 0, whose verCode 0 gives false.
		// channel_id_tiger does not appear in the name.
		ShadowSettings.VALUES.put(R.string.MAX_APPUPDATE_NUM, "1");
		ShadowSettings.VALUES.put(R.string.update_need_select, "1");
		ShadowSettings.VALUES.put(R.string.channel_id, "12");
		ShadowSettings.VALUES.put(R.string.channel_id_tiger, "tiger");
		JniProxy.platformid = "5";
		assertFalse(AppUpdateManager.hasNewVersion(app));
		assertEquals(Arrays.asList("s0/plat_addefault_s_cid_12_5.json"), server.requests);
	}

	@Test
	public void aResumedDownloadAsksForTheRestOfWhatIsOnDisk() throws Exception {
		byte[] body = new byte[5000];
		Arrays.fill(body, (byte) 'x');
		server.put("p.bin", body);
		server.start();
		// The part on disk is the body's first 1000 bytes, so after a plain request the download
		// asks for bytes=1000- and ends at the full 5000 bytes.
		File part = dir.newFile("p.bin");
		Files.write(part.toPath(), Arrays.copyOf(body, 1000));
		assertTrue(FileDownloader.DownloadOneFileIMP(UpdateServer.URL + "p.bin", part.getPath(), true));
		assertEquals(5000, part.length());
		// A 6000-byte file, longer than the 5000 the server has, gets no Range request: the log
		// shows two plain requests, and the file is rewritten to exactly the body.
		Files.write(part.toPath(), new byte[6000]);
		assertTrue(FileDownloader.DownloadOneFileIMP(UpdateServer.URL + "p.bin", part.getPath(), true));
		assertTrue(Arrays.equals(body, Files.readAllBytes(part.toPath())));
		assertEquals(Arrays.asList("p.bin", "p.bin bytes=1000-", "p.bin", "p.bin"), server.requests);
	}

	@Test
	public void downloadsCompleteOnceEveryFileIsCountedAndFailIfAnyFailed() {
		// The counters are static, so each round sets the total and zeroes both counts first.
		AsynFileDownloader.m_TotalCnt = 3;
		AsynFileDownloader.m_DownloadSucCnt = 0;
		AsynFileDownloader.m_DownloadFailCnt = 0;
		AsynFileDownloader.OnDownloadSuc("a");
		AsynFileDownloader.OnDownloadSuc("b");
		assertEquals(2, ShadowAsynFileDownloader.CALLS.size());
		// With three files, the two successes leave two calls and no completion. The failure adds
		// its own call at index 2 and then the completion at index 3, reported as failed because
		// one file failed.
		AsynFileDownloader.OnDownloadFailed("c");
		assertEquals("nativeNotifyCompletedFailed(): 2 ok, 1 failed of 3", ShadowAsynFileDownloader.CALLS.get(3));
		// In a second round with one file, its success is call 4 and the completion, now without a
		// failure, is call 5.
		AsynFileDownloader.m_TotalCnt = 1;
		AsynFileDownloader.m_DownloadSucCnt = 0;
		AsynFileDownloader.m_DownloadFailCnt = 0;
		AsynFileDownloader.OnDownloadSuc("d");
		assertEquals("nativeNotifyCompleted(): 1 ok, 0 failed of 1", ShadowAsynFileDownloader.CALLS.get(5));
	}

	/** A build whose update_need_select asks to choose the update address. */
	public static class SelectingApp extends IceFireApp {
		/**
		 * Wraps the real resources so that update_need_select reads 1 while every other string id
		 * comes from the base; only getString(int) is changed.
		 */
		@Override
		public Resources getResources() {
			final Resources base = super.getResources();
			return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
				@Override
				public String getString(int id) {
					return id == R.string.update_need_select ? "1" : base.getString(id);
				}
			};
		}
	}

	@Test
	public void resourceIdsAreFoundByNameInTheAppsR() {
		// Names are looked up in the app's R classes; an unknown name answers 0 rather than
		// throwing.
		IceFireApp app = Robolectric.buildActivity(IceFireApp.class).get();
		assertEquals(R.string.exittip, app.getUpdateResourceId("R.string.exittip"));
		assertEquals(R.id.textViewPercent, app.getUpdateResourceId("R.id.textViewPercent"));
		assertEquals(0, app.getUpdateResourceId("R.string.no_such_string"));
	}

	@Test
	public void theUpdateAddressIsChosenUntilTheChoiceIsSaved() {
		// The built activity is not kept, because the checks below are static and take no
		// argument.
		Robolectric.buildActivity(SelectingApp.class).get();
		// The updatetype file under artres is deleted first so the check starts with no choice
		// saved; after saveHaveSelectUpdateUrl, the same check answers false.
		new File(UpdateEngineActivity.getAssetsOutDir() + "/artres/updatetype").delete();
		assertTrue(UpdateEngineActivity.needToSelectUpdateUrl());
		UpdateEngineActivity.saveHaveSelectUpdateUrl();
		assertFalse(UpdateEngineActivity.needToSelectUpdateUrl());
	}

	@Test
	public void checkMD5ComparesWithTheRecordedSum() throws Exception {
		File file = dir.newFile("a.txt");
		Files.write(file.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
		File md5 = dir.newFile("a.md5");
		// The first sum matches the file and ends with a newline, which the check accepts; the
		// second differs only in its last digit.
		Files.write(md5.toPath(), "900150983cd24fb0d6963f7d28e17f72\n".getBytes(StandardCharsets.UTF_8));
		assertTrue(UpdateEngineActivity.CheckMD5(file.getPath(), md5.getPath()));
		Files.write(md5.toPath(), "900150983cd24fb0d6963f7d28e17f73".getBytes(StandardCharsets.UTF_8));
		assertFalse(UpdateEngineActivity.CheckMD5(file.getPath(), md5.getPath()));
		// A missing sum file gives false instead of an exception.
		assertFalse(UpdateEngineActivity.CheckMD5(file.getPath(), md5.getPath() + ".none"));
	}

	@Test
	public void unzipRefusesAnEntryOutsideItsTarget() throws Exception {
		File target = dir.newFolder("target");
		// A nested entry path is accepted, and its directory is created under target.
		assertTrue(UpdateEngineActivity.unZipFileToTargetDir(zip("inside", "res/a.txt"), target.getPath()));
		assertTrue(new File(target, "res/a.txt").isFile());
		// The zip is written into the temporary root, which is the parent of target, so
		// ../evil.txt would land at root/evil.txt; the next assert checks that it was never
		// created.
		assertFalse(UpdateEngineActivity.unZipFileToTargetDir(zip("outside", "../evil.txt"), target.getPath()));
		assertFalse(new File(dir.getRoot(), "evil.txt").exists());
	}

	/**
	 * Builds name.zip in the temporary root with a single one-byte entry at the given path, and
	 * answers its path.
	 */
	private String zip(String name, String entry) throws Exception {
		File zip = new File(dir.getRoot(), name + ".zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry(entry));
			out.write(1);
		}
		return zip.getPath();
	}
}
