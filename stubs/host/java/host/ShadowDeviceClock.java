// Stands in for the phone's clock in SystemClock.sleep: off the main thread it sleeps real time, as on a device.
package host;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Robolectric's paused clock moves on by the time slept, whatever thread sleeps; a library's
 * background thread that sleeps between retries (Bugly's uploader) then pushes the main looper's
 * clock ahead. Here only the main thread's sleep moves the clock; other threads sleep for real.
 */
@Implements(SystemClock.class)
public class ShadowDeviceClock extends ShadowPausedSystemClock {
	@Implementation
	protected static void sleep(long millis) {
		if (Looper.getMainLooper() != null && Looper.getMainLooper().getThread() == Thread.currentThread()) {
			ShadowPausedSystemClock.sleep(millis);
			return;
		}
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
