// Stands in for libupdateengine, the native resource updater, through the Java side it calls back.
package host;

import com.melmemex.icefire.GameApp;
import com.tortatix.mini.updateengine.AsynFileDownloader;
import com.tortatix.mini.updateengine.FileDownloader;
import com.tortatix.mini.updateengine.UpdateEngineActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The update: fetch the server's resource list (verfile_name, JSON {"version": N, "files": [names],
 * "package": name, "sizemark": bytes}) through FileDownloader; when N is above the local
 * artres/version.meta, ask first when the update is above the size mark, fetch the package through
 * FileDownloader (resumed), the listed files into artres through AsynFileDownloader, and record N;
 * report each stage, then the end, or the failure. With update_need_select the server comes from
 * update_select_url's updateselect.json, and the choice is saved once its list arrived.
 */
@Implements(UpdateEngineActivity.class)
public class ShadowUpdateEngineActivity extends ShadowActivity {
	private static final Pattern VERSION = Pattern.compile("version\\s*=\\s*\"(\\d+)\"");
	private static volatile CountDownLatch downloads;
	private static final AtomicInteger done = new AtomicInteger();
	private static volatile boolean failed;
	private static volatile int total;
	private static volatile CountDownLatch goOn;

	@Implementation
	protected static void nativeStartResourceUpdate() {
		try {
			update();
		} catch (Exception e) {
			e.printStackTrace();
			notify("NotifyFail");
		}
	}

	private static void update() throws Exception {
		GameApp app = GameApp.getApp();
		boolean select = UpdateEngineActivity.needToSelectUpdateUrl();
		String artres = UpdateEngineActivity.getAssetsOutDir() + "/artres";
		if (select) {
			download(app.getString(app.getUpdateResourceId("R.string.update_select_url")) + "updateselect.json", artres + "/updateselect.json", false);
		}
		String url = select ? UpdateEngineActivity.getResourceSelectUrl()
				: app.getString(app.getUpdateResourceId("R.string.update_url_0"));
		String listName = app.getString(app.getUpdateResourceId("R.string.verfile_name"));
		notify("NotifyStart", "Checking resources");
		int local = getDocResVersion(artres);
		notify("NotifyLocalVersion", String.valueOf(local));
		File list = new File(artres, listName);
		if (!download(url + listName, list.getPath(), false)) {
			notify("NotifyFail");
			return;
		}
		if (select) {
			UpdateEngineActivity.saveHaveSelectUpdateUrl();
		}
		JSONObject json = new JSONObject(new String(Files.readAllBytes(list.toPath()), StandardCharsets.UTF_8));
		int latest = json.getInt("version");
		notify("NotifyLatestVersion", String.valueOf(latest));
		JSONArray files = json.optJSONArray("files");
		String pack = json.optString("package", "");
		if (latest > local && !tooLargeRefused(url, json, files, pack)) {
			if (!pack.isEmpty() && !download(url + pack, artres + "/" + pack, true)) {
				notify("NotifyFail");
				return;
			}
			if (files != null && files.length() > 0 && !fetchAll(url, artres, files)) {
				notify("NotifyFail");
				return;
			}
		}
		if (latest > local) {
			try (FileOutputStream out = new FileOutputStream(new File(artres, "version.meta"))) {
				out.write(("<meta version=\"" + latest + "\" />").getBytes(StandardCharsets.UTF_8));
			}
		}
		UpdateEngineActivity.NotifyStep(100, 100, 0);
		notify("NotifyEnd");
	}

	/** The package through FileDownloader, resumed with Range from what is on disk; the list without. */
	private static boolean download(String url, String path, boolean resume) {
		return ReflectionHelpers.callStaticMethod(FileDownloader.class, "DownloadOneFile",
				ClassParameter.from(String.class, url), ClassParameter.from(String.class, path),
				ClassParameter.from(boolean.class, resume));
	}

	/**
	 * Above the list's size mark (bytes) the player is asked first; answers true once they don't
	 * go on (Exit ends the process).
	 */
	private static boolean tooLargeRefused(String url, JSONObject json, JSONArray files, String pack) throws Exception {
		long mark = json.optLong("sizemark", 0);
		long size = pack.isEmpty() ? 0 : size(url + pack);
		for (int i = 0; files != null && i < files.length(); i++) {
			size += size(url + files.getString(i));
		}
		if (mark <= 0 || size <= mark) {
			return false;
		}
		goOn = new CountDownLatch(1);
		ReflectionHelpers.callStaticMethod(UpdateEngineActivity.class, "NotifyDownLoadSizeTooLarge",
				ClassParameter.from(String.class, String.format(Locale.ENGLISH, "%.2f", size / 1048576.0)), ClassParameter.from(int.class, 1));
		return !goOn.await(10, TimeUnit.MINUTES);
	}

	private static long size(String url) {
		return ReflectionHelpers.callStaticMethod(FileDownloader.class, "GetDownloadFileSize", ClassParameter.from(String.class, url));
	}

	@Implementation
	protected static void nativeContinueResourceUpdate() {
		if (goOn != null) {
			goOn.countDown();
		}
	}

	/** The listed files in parallel through AsynFileDownloader; answers whether all arrived. */
	private static boolean fetchAll(String url, String artres, JSONArray files) throws Exception {
		UpdateEngineActivity.NotifyStep(10, 10, 0);
		total = files.length();
		done.set(0);
		failed = false;
		downloads = new CountDownLatch(1);
		asyn("Clear");
		asyn("InitUrlAndDestdir", ClassParameter.from(String.class, url), ClassParameter.from(String.class, artres + "/"));
		for (int i = 0; i < files.length(); i++) {
			asyn("DownloadOneFileAsyn", ClassParameter.from(String.class, files.getString(i)));
		}
		asyn("StartDownload");
		return downloads.await(60, TimeUnit.SECONDS) && !failed;
	}

	private static void notify(String name, String... text) {
		if (text.length == 0) {
			ReflectionHelpers.callStaticMethod(UpdateEngineActivity.class, name);
		} else {
			ReflectionHelpers.callStaticMethod(UpdateEngineActivity.class, name, ClassParameter.from(String.class, text[0]));
		}
	}

	private static void asyn(String name, ClassParameter<?>... args) {
		ReflectionHelpers.callStaticMethod(AsynFileDownloader.class, name, args);
	}

	/** The version in dir/version.meta, -1 when there is none. */
	@Implementation
	protected static int getDocResVersion(String assetDir) {
		try {
			Matcher m = VERSION.matcher(new String(Files.readAllBytes(new File(assetDir, "version.meta").toPath()),
					StandardCharsets.UTF_8));
			return m.find() ? Integer.parseInt(m.group(1)) : -1;
		} catch (Exception e) {
			return -1;
		}
	}

	/** Called back by AsynFileDownloader as each listed file arrives. */
	static void fileDone(boolean ok) {
		if (!ok) {
			failed = true;
		}
		int step = 10 + 90 * done.incrementAndGet() / Math.max(total, 1);
		UpdateEngineActivity.NotifyStep(step, step, 0);
	}

	static void allDone(boolean ok) {
		failed |= !ok;
		if (downloads != null) {
			downloads.countDown();
		}
	}
}
