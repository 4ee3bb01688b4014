/*
 * Receives the headset's media-button broadcasts and keeps the registered component so it can be
 * released later.
 */
package mobi.normerio.lib.audio;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/** The headset's media button during a session. */
public final class HeadsetControlReceiver extends BroadcastReceiver {
	private static ComponentName registered;

	/**
	 * Unregisters only when a component is recorded and then clears it, so a second call does
	 * nothing.
	 */
	public static synchronized void unregister(AudioManager audioManager) {
		if (registered != null)
			audioManager.unregisterMediaButtonEventReceiver(registered);
		registered = null;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
