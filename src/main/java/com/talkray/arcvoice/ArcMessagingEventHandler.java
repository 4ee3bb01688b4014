/*
 * Callbacks for voice file transfers, made from ArcVoice's transfer threads rather than the
 * caller's thread.
 */
package com.talkray.arcvoice;

public interface ArcMessagingEventHandler {
	void onAudioFileDownloadSuccess(String fromUrl, String filePath);

	void onAudioFileDownloadFailure(String fromUrl, String toFile, ArcError error, Exception ex);

	void onAudioFileUploadSuccess(String url, String filePath);

	void onAudioFileUploadFailure(String fromFile, ArcError error);
}
