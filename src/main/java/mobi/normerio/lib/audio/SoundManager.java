package mobi.normerio.lib.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.InputStream;
import java.util.HashMap;

/**
 * A Singleton Sound Manager
 * 
 * <pre>{@code
 * SoundManager mSoundManager;
 * ...
 * mSoundManager = SoundManager.getInstance();
 * mSoundManager.init(activity);
 * ...
 * mSoundManager.release();
 * }</pre>
 */
public final class SoundManager {
	// ---------------------------------
	// ATTRIBUTES
	// ---------------------------------
	/** Single instance */
	private volatile static SoundManager instance = null;
	/** Application Context */
	private Context context;
	private SoundPool soundPool;

	// ---------------------------------
	// CONSTRUCTORS
	// ---------------------------------
	protected SoundManager() {
	}

	// ---------------------------------
	// PRIVATE METHODS
	// ---------------------------------
	private void setStreamVolume(int streamId) {

		// Does nothing until init() has been given a context. It only reads volumes and never sets
		// them.
		if (context != null) {
			AudioManager mAudioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			// Always queries the music stream, whatever streamId is
			int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

			int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		}
	}

	// ---------------------------------
	// PUBLIC METHODS
	// ---------------------------------
	/**
	 * Retrieves the instance
	 * 
	 * @return the instance of SoundManager
	 */
	public static SoundManager getInstance() {
		// Created on the first call.
		if (instance == null) {
			instance = new SoundManager();
		}

		return instance;
	}

	/**
	 * Initialise SoundManager, android context must be set here.
	 * 
	 * @param context
	 *            Application Context
	 */
	public void init(Context context) {
		// Only the first context is kept; later calls are ignored.
		if (this.context == null) {
			this.context = context;
			soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
			new HashMap<String, Integer>();
		}
	}

	/**
	 * Release resources.
	 */
	public synchronized void release() {
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
	}

	public void adjustVolumeDefault() {
		setStreamVolume(AudioManager.STREAM_MUSIC);
	}

	public void checkVolume() {

		if (context != null) {
			AudioManager mAudioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

			int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		}

	}

	public void adjustVolumeStream22() {
		// setStreamVolume ignores its argument, so this behaves like adjustVolumeDefault.
		setStreamVolume(22);
	}

	public void adjustVolumeStream23() {
		setStreamVolume(23);
	}

	public void adjustVolumeStream24() {
		setStreamVolume(24);
	}

	public InputStream openSoundStream() {
		// Always returns null, so callers must handle null.
		return null;
	}

}
