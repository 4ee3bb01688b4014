// Stands in for the device's speaker: 16-bit samples written to an AudioTrack reach ShadowAudioTrack's listeners, played in real time.
package host;

import android.media.AudioTrack;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

@Implements(AudioTrack.class)
public class ShadowAudioTrackSpeaker extends ShadowAudioTrack {
	@RealObject
	private AudioTrack track;

	/**
	 * Hands the samples on as little-endian bytes, as ShadowAudioTrack does with byte writes; a blocking write
	 * returns once they have been played. Answers the samples taken.
	 */
	@Implementation
	protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format,
			boolean isBlocking) {
		byte[] bytes = new byte[sizeInShorts * 2];
		ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(audioData, offsetInShorts, sizeInShorts);
		int taken = native_write_byte(bytes, 0, bytes.length, format, isBlocking) / 2;
		try {
			Thread.sleep(isBlocking ? taken * 1000L / track.getSampleRate() / track.getChannelCount() : 0);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return taken;
	}
}
