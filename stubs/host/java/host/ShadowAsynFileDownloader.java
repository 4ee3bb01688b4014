// Stands in for libupdateengine's side of AsynFileDownloader: its notices, with the counts, go back to the updater stand-in.
package host;

import com.tortatix.mini.updateengine.AsynFileDownloader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Each notice prints "updateengine <- name(file): S ok, F failed of T", kept in CALLS for the tests. */
@Implements(AsynFileDownloader.class)
public class ShadowAsynFileDownloader {
	public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

	private static void call(String name, String file) {
		String line = name + "(" + (file == null ? "" : '"' + file + '"') + "): " + count("m_DownloadSucCnt") + " ok, "
				+ count("m_DownloadFailCnt") + " failed of " + count("m_TotalCnt");
		CALLS.add(line);
		System.out.println("updateengine <- " + line);
	}

	private static int count(String field) {
		return ReflectionHelpers.<Integer>getStaticField(AsynFileDownloader.class, field);
	}

	@Implementation
	protected static void nativeNotifyCompleted() {
		call("nativeNotifyCompleted", null);
		ShadowUpdateEngineActivity.allDone(true);
	}

	@Implementation
	protected static void nativeNotifyCompletedFailed() {
		call("nativeNotifyCompletedFailed", null);
		ShadowUpdateEngineActivity.allDone(false);
	}

	@Implementation
	protected static void nativeNotifyDownFileFail(String fileName) {
		call("nativeNotifyDownFileFail", fileName);
		ShadowUpdateEngineActivity.fileDone(false);
	}

	@Implementation
	protected static void nativeNotifyDownFileSuc(String fileName) {
		call("nativeNotifyDownFileSuc", fileName);
		ShadowUpdateEngineActivity.fileDone(true);
	}

	@Implementation
	protected static void nativeNotifyDownSizeChanged(int size, String fileName) {
	}
}
