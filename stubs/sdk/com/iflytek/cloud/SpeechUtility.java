// Stands in for iFlytek's cloud speech SDK (MSC): its set-up with the app id.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
	private SpeechUtility() {
	}

	public static SpeechUtility createUtility(Context context, String params) {
		return new SpeechUtility();
	}
}
