package mobi.normerio.lib.audio;

import android.media.AudioManager;

/** Puts the audio in communication mode for the length of a session. */
public final class AudioModeHelper {
	public static void onSessionStart(AudioManager audioManager) {
		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	}

	public static void onSessionEnd(AudioManager audioManager) {
		audioManager.setMode(AudioManager.MODE_NORMAL);
	}
}
