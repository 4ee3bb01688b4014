package com.talkray.arcvoice.utils;

import mobi.normerio.lib.session.CallWorker;

public enum ArcVoiceUtils {
	INSTANCE;

	/** A reset session starts again with nobody muted. */
	public void onSessionReset(boolean speakerMode) {
		CallWorker.microphoneMuted = false;
		CallWorker.othersMuted = false;
	}
}
