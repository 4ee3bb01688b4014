// Stands in for the phone's media player service: MediaPlayer takes calls from any thread, and a playing track has one playback event pending.
package host;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Robolectric's player runs its playback events on its looper with no guard: a loop's restart posts
 * the next event twice (a looping track's events double each turn until the looper spins), and a
 * stop or release from another thread (the music fades' Timers) can land inside an event that then
 * starts the released player again. Here each event and each call that starts or stops playback
 * holds the player's lock, a playback event that comes after a stop is dropped, and a new playback
 * event replaces the pending one.
 */
@Implements(MediaPlayer.class)
public class ShadowDeviceMediaPlayer extends ShadowMediaPlayer {
	private static final MediaEvent COMPLETION = ReflectionHelpers.getStaticField(ShadowMediaPlayer.class, "completionCallback");
	private MediaEvent playback;

	@Implementation(minSdk = 34)
	protected void __constructor__(Context context, int sessionId) {
		super.__constructor__(context, sessionId);
		Handler events = getHandler();
		ReflectionHelpers.setField(ShadowMediaPlayer.class, this, "handler", new Handler(events.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				synchronized (ShadowDeviceMediaPlayer.this) {
					if (isReallyPlaying() || !isPlayback(msg.obj)) {
						events.handleMessage(msg);
					}
				}
			}
		});
	}

	/** The events of the track's timeline (a run list at an offset, or the end), as against prepared, seek and error. */
	private static boolean isPlayback(Object event) {
		return event == COMPLETION || event instanceof List;
	}

	@Override
	public void postEvent(MediaEvent e) {
		postEventDelayed(e, 0);
	}

	@Override
	public synchronized void postEventDelayed(MediaEvent e, long delay) {
		if (isPlayback(e)) {
			if (playback != null) {
				getHandler().removeMessages(MEDIA_EVENT, playback);
			}
			playback = e;
		}
		super.postEventDelayed(e, delay);
	}

	@Implementation
	protected synchronized void start() {
		super.start();
	}

	@Implementation
	protected synchronized void _pause() {
		super._pause();
	}

	@Implementation
	protected synchronized void _stop() {
		super._stop();
	}

	@Implementation
	protected synchronized void _release() {
		super._release();
	}

	@Implementation
	protected synchronized void _reset() {
		super._reset();
	}

	@Implementation(minSdk = 26)
	protected synchronized void seekTo(long msec, int mode) {
		super.seekTo(msec, mode);
	}

	@Implementation
	protected synchronized boolean isPlaying() {
		return super.isPlaying();
	}
}
