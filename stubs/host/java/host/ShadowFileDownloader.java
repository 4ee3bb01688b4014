// Stands in for libupdateengine's progress callback in FileDownloader: it leaves the progress display to the Java side.
package host;

import com.tortatix.mini.updateengine.FileDownloader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FileDownloader.class)
public class ShadowFileDownloader {
	@Implementation
	protected static boolean nativeProgressCallBack(int filesize) {
		return false;
	}
}
