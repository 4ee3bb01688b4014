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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The update: fetch the server's resource list (verfile_name, JSON {"version": N, "files": [names]})
 * through FileDownloader; when N is above the local artres/version.meta, fetch the listed files into
 * artres through AsynFileDownloader and record N; report each stage, then the end, or the failure.
 */
@Implements(UpdateEngineActivity.class)
public class ShadowUpdateEngineActivity extends ShadowActivity {
	private static final Pattern VERSION = Pattern.compile("version\\s*=\\s*\"(\\d+)\"");
	private static volatile CountDownLatch downloads;
	private static final AtomicInteger done = new AtomicInteger();
	private static volatile boolean failed;
	private static volatile int total;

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
		String url = select ? UpdateEngineActivity.getResourceSelectUrl()
				: app.getString(app.getUpdateResourceId("R.string.update_url_0"));
		String artres = UpdateEngineActivity.getAssetsOutDir() + "/artres";
		String listName = app.getString(app.getUpdateResourceId("R.string.verfile_name"));
		notify("NotifyStart", "Checking resources");
		int local = getDocResVersion(artres);
		notify("NotifyLocalVersion", String.valueOf(local));
		File list = new File(artres, listName);
		boolean fetched = ReflectionHelpers.callStaticMethod(FileDownloader.class, "DownloadOneFile",
				ClassParameter.from(String.class, url + listName), ClassParameter.from(String.class, list.getPath()),
				ClassParameter.from(boolean.class, false));
		if (!fetched) {
			notify("NotifyFail");
			return;
		}
		JSONObject json = new JSONObject(new String(Files.readAllBytes(list.toPath()), StandardCharsets.UTF_8));
		int latest = json.getInt("version");
		notify("NotifyLatestVersion", String.valueOf(latest));
		JSONArray files = json.optJSONArray("files");
		if (latest > local && files != null && files.length() > 0) {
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
			if (!downloads.await(60, TimeUnit.SECONDS) || failed) {
				notify("NotifyFail");
				return;
			}
		}
		if (latest > local) {
			try (FileOutputStream out = new FileOutputStream(new File(artres, "version.meta"))) {
				out.write(("<meta version=\"" + latest + "\" />").getBytes(StandardCharsets.UTF_8));
			}
		}
		if (select) {
			UpdateEngineActivity.saveHaveSelectUpdateUrl();
		}
		UpdateEngineActivity.NotifyStep(100, 100, 0);
		notify("NotifyEnd");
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
