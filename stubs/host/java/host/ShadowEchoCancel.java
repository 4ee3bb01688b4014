// Stands in for libtalkraytwo's echo canceller (plain): the microphone's frame passes as it is.
package host;

import mobi.normerio.lib.audio.EchoCancel;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(EchoCancel.class)
public class ShadowEchoCancel {

	@Implementation
	protected static int echoCancelOutgoingAudio(short[] recorded, short[] cancelled, short delayMs, int flags) {
		System.arraycopy(recorded, 0, cancelled, 0, Math.min(recorded.length, cancelled.length));
		return 1;
	}
}
