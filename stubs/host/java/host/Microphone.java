// Stands in for the device's microphone: someone speaking, 240 ms syllables of a 500 Hz tone with 160 ms pauses, in real time.
package host;

import android.media.AudioRecord;

import org.robolectric.shadows.ShadowAudioRecord;

/** The Phone's microphone: ShadowAudioRecord asks forRecord for the source at each read. */
public final class Microphone implements ShadowAudioRecord.AudioRecordSource {
	private static final int RATE = 8000;
	private static final int SYLLABLE = RATE * 240 / 1000;
	private static final int PERIOD = RATE * 400 / 1000;
	private AudioRecord record;
	private long started;
	private long given;

	/** A new recording starts with a syllable. */
	public synchronized ShadowAudioRecord.AudioRecordSource forRecord(AudioRecord audioRecord) {
		if (audioRecord != record) {
			record = audioRecord;
			started = System.nanoTime();
			given = 0;
		}
		return this;
	}

	/** Answers the samples when they have been spoken; an interrupt (the recording stopped) answers none. */
	@Override
	public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
		try {
			long wait = started + (given + size) * 1000000000L / RATE - System.nanoTime();
			Thread.sleep(Math.max(0, wait / 1000000), (int) Math.max(0, wait % 1000000));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return 0;
		}
		for (int i = 0; i < size; i++, given++) {
			data[offset + i] = given % PERIOD < SYLLABLE ? (short) (3000 * Math.sin(2 * Math.PI * 500 * given / RATE)) : 0;
		}
		return size;
	}
}
