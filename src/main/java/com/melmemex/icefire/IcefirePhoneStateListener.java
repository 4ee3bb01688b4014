package com.melmemex.icefire;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Pauses the game's sound while a call rings or is under way, and resumes it when the call ends.
 */
public class IcefirePhoneStateListener extends PhoneStateListener {
	private boolean mInCall = false;

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		boolean inCall = state != TelephonyManager.CALL_STATE_IDLE;
		if (inCall == mInCall) {
			return;
		}
		mInCall = inCall;
		if (inCall) {
			GameJNILib.SoundOnPause();
		} else {
			GameJNILib.SoundOnResume();
		}
	}
}
