package com.melmemex.icefire;

/**
 * How GameApp.initializeSDK has set the channel SDK up: INIT_DIRECTLY means it is ready, so the
 * application starts at once.
 */
public enum GameAppInitType {
	INIT_DIRECTLY
}
