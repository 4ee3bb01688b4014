/*
 * Callbacks ArcVoiceClient makes on registration, call changes and errors.
 */
package com.talkray.arcvoice;

import java.util.Map;

public interface ArcVoiceEventHandler {
	void onCallConnected();

	void onCallStatusUpdate(Map users);

	void onCallDisconnected();

	void onError(ArcError arcError);

	void onRegister();
}
