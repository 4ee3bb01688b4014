// Stands in for iFlytek's cloud speech SDK (MSC): the recognizer's listener.
package com.iflytek.cloud;

import android.os.Bundle;

public interface RecognizerListener {
	void onVolumeChanged(int volume, byte[] data);

	void onResult(RecognizerResult results, boolean isLast);

	void onError(SpeechError error);

	void onEvent(int eventType, int arg1, int arg2, Bundle obj);

	void onBeginOfSpeech();

	void onEndOfSpeech();
}
