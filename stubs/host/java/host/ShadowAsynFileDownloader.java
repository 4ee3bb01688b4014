// Stands in for libupdateengine's side of AsynFileDownloader: its notices go back to the updater stand-in.
package host;

import com.tortatix.mini.updateengine.AsynFileDownloader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AsynFileDownloader.class)
public class ShadowAsynFileDownloader {
	@Implementation
	protected static void nativeNotifyCompleted() {
		ShadowUpdateEngineActivity.allDone(true);
	}

	@Implementation
	protected static void nativeNotifyCompletedFailed() {
		ShadowUpdateEngineActivity.allDone(false);
	}

	@Implementation
	protected static void nativeNotifyDownFileFail(String fileName) {
		ShadowUpdateEngineActivity.fileDone(false);
	}

	@Implementation
	protected static void nativeNotifyDownFileSuc(String fileName) {
		ShadowUpdateEngineActivity.fileDone(true);
	}

	@Implementation
	protected static void nativeNotifyDownSizeChanged(int size, String fileName) {
	}
}
