// Stands in for libtalkraytwo's native audio engine (plain): a silent microphone giving a frame every 20 ms, and a player that counts the frames it is given.
package host;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import mobi.normerio.lib.audio.NativeAudio;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeAudio.class)
public class ShadowNativeAudio {
	/** The frames played since the start of the run. */
	public static final AtomicInteger played = new AtomicInteger();

	private static int capture(byte[] buffer, int length) {
		try {
			Thread.sleep(20);
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		}
		Arrays.fill(buffer, 0, length, (byte) 0);
		return length;
	}

	@Implementation
	protected static int readIlbcFrame(byte[] buffer) {
		return capture(buffer, 38);
	}

	@Implementation
	protected static int readOpusFrame(byte[] buffer) {
		return capture(buffer, 30);
	}

	@Implementation
	protected static int writeIlbcFrameWithSeq(byte[] data, short length, int timeStamp) {
		played.incrementAndGet();
		return 0;
	}

	@Implementation
	protected static int writeOpusFrameWithSeq(byte[] data, short length, int timeStamp) {
		played.incrementAndGet();
		return 0;
	}
}
