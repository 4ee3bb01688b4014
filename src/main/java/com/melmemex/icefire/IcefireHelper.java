package com.melmemex.icefire;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * The game shell's helper: keeps the activity and plays the background music, an asset played
 * through MediaPlayer. The volume is kept across tracks.
 */
public class IcefireHelper {
	private static final String TAG = "IcefireHelper";

	/** What the helper needs from the activity that hosts the game. */
	public interface IcefireHelperListener {
		void showDialog(String pTitle, String pMessage);

		void showEditTextDialog(String pTitle, String pMessage, int pInputMode, int pInputFlag, int pReturnType, int pMaxLength);

		void runOnGLThread(Runnable pRunnable);
	}

	private static Activity sActivity;
	private static MediaPlayer sBackgroundMusic;
	private static float sVolume = 1.0f;
	private static boolean sPaused;

	public static void init(Activity activity, IcefireHelperListener listener) {
		sActivity = activity;
	}

	/**
	 * Replaces any track that is playing. A missing or unreadable asset leaves no music.
	 */
	public static synchronized void playBackgroundMusic(String path, boolean loop) {
		stopBackgroundMusic();
		MediaPlayer player = new MediaPlayer();
		try {
			AssetFileDescriptor fd = sActivity.getAssets().openFd(path);
			player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			fd.close();
			player.prepare();
			player.setLooping(loop);
			player.setVolume(sVolume, sVolume);
			player.start();
			sBackgroundMusic = player;
			sPaused = false;
		} catch (Exception e) {
			Log.e(TAG, "playBackgroundMusic " + path + ": " + e);
			player.release();
		}
	}

	public static synchronized void stopBackgroundMusic() {
		if (sBackgroundMusic != null) {
			sBackgroundMusic.stop();
			sBackgroundMusic.release();
			sBackgroundMusic = null;
		}
		sPaused = false;
	}

	public static synchronized void pauseBackgroundMusic() {
		if (sBackgroundMusic != null && sBackgroundMusic.isPlaying()) {
			sBackgroundMusic.pause();
			sPaused = true;
		}
	}

	/** Resumes only what pauseBackgroundMusic paused. */
	public static synchronized void resumeBackgroundMusic() {
		if (sBackgroundMusic != null && sPaused) {
			sBackgroundMusic.start();
			sPaused = false;
		}
	}

	public static synchronized boolean isBackgroundMusicPlaying() {
		return sBackgroundMusic != null && sBackgroundMusic.isPlaying();
	}

	public static synchronized float getBackgroundMusicVolume() {
		return sVolume;
	}

	/** Clamped to [0, 1]. */
	public static synchronized void setBackgroundMusicVolume(float volume) {
		sVolume = Math.max(0.0f, Math.min(1.0f, volume));
		if (sBackgroundMusic != null) {
			sBackgroundMusic.setVolume(sVolume, sVolume);
		}
	}
}
