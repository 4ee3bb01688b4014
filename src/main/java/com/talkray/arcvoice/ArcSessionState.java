/*
 * Session states ArcVoiceClient moves through as sessions are joined and ended.
 */
package com.talkray.arcvoice;

public enum ArcSessionState {
	DISCONNECTED, CONNECTING, CONNECTED
}
