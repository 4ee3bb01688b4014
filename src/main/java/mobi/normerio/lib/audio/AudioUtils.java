package mobi.normerio.lib.audio;

import android.media.AudioManager;

/** Holds the audio focus on the session's stream while a session runs. */
public final class AudioUtils {
	private static AudioManager focused;

	public static synchronized void configureStream(AudioManager audioManager, int streamType) {
		audioManager.requestAudioFocus(null, streamType, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		focused = audioManager;
	}

	public static synchronized void resetStream() {
		if (focused != null)
			focused.abandonAudioFocus(null);
		focused = null;
	}
}
