/*
 * Gives apps one shared entry point to the voice SDK. register stores the app's settings and
 * handlers and passes them on to ArcVoiceClient, which every session and mute call then goes
 * through. Voice messages are handled here: AudioRecorder records and plays frame files on its own
 * threads, and the upload and download methods move such files to and from an HTTP file store,
 * each on a new thread that reports to the messaging handler.
 */
package com.talkray.arcvoice;

import android.content.Context;

import com.talkray.arcvoice.client.ArcVoiceClient;

import mobi.normerio.lib.audio.AudioFrame;
import mobi.normerio.lib.audio.GsmAudioCodec;
import mobi.normerio.lib.audio.Resampler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The voice SDK's front: registration, voice sessions, and recorded voice messages with their file store. */
public final class ArcVoice {
	/** The voice file store: uploads are POSTed here, and it answers the URL to download them from. */
	public static String fileStoreUrl = "http://127.0.0.1:18090/voice";

	/**
	 * Built when the class loads, so getInstance always returns the same object without locking.
	 */
	private static final ArcVoice instance = new ArcVoice();

	/**
	 * Set by register and read by the transfer methods; nothing guards them, so calls made before
	 * register find them null.
	 */
	Context context;
	String appId;
	String credentials;
	ArcRegion region;
	String userId;
	String audioDir;
	ArcVoiceEventHandler eventHandler;
	ArcMessagingEventHandler messagingHandler;

	private ArcVoice() {
	}

	public static ArcVoice getInstance() {
		return instance;
	}

	public void register(Context context, String appId, String credentials, ArcRegion region, String userId,
			ArcVoiceEventHandler eventHandler, String audioDir, ArcMessagingEventHandler messagingHandler) {
		this.context = context;
		this.appId = appId;
		this.credentials = credentials;
		this.region = region;
		this.userId = userId;
		this.eventHandler = eventHandler;
		this.audioDir = audioDir;
		this.messagingHandler = messagingHandler;
		ArcVoiceClient.INSTANCE.register(context, appId, credentials, region, userId, eventHandler);
	}

	public AudioRecorder getAudioRecorder(AudioRecorderHandler handler) {
		return new AudioRecorder(handler);
	}

	public void joinSession(String sessionId) {
		ArcVoiceClient.INSTANCE.joinSession(sessionId);
	}

	public void leaveSession() {
		ArcVoiceClient.INSTANCE.leaveSession();
	}

	public ArcSessionState getArcSessionState() {
		return ArcVoiceClient.INSTANCE.getArcSessionState();
	}

	public void muteOthers() {
		ArcVoiceClient.INSTANCE.muteOthers();
	}

	public void muteSelf() {
		ArcVoiceClient.INSTANCE.muteSelf();
	}

	public void unmuteOthers() {
		ArcVoiceClient.INSTANCE.unmuteOthers();
	}

	public void unmuteSelf() {
		ArcVoiceClient.INSTANCE.unmuteSelf();
	}

	/** Sends the file to the file store on its own thread; the handler gets the URL it is stored at. */
	public void uploadArcAudioFile(final String path) {
		// The handler is read once here, so the thread reports to the handler that was set when
		// the upload started, even if register runs again.
		final ArcMessagingEventHandler handler = messagingHandler;
		new Thread("ArcVoice-upload") {
			public void run() {
				try {
					HttpURLConnection http = (HttpURLConnection) new URL(fileStoreUrl).openConnection();
					http.setDoOutput(true);
					http.setRequestMethod("POST");
					try (OutputStream out = http.getOutputStream()) {
						// The whole file is sent raw as the request body, with no form encoding.
						Files.copy(new File(path).toPath(), out);
					}
					// Any status other than 200 counts as a failure, including other 2xx codes.
					if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new IOException("HTTP " + http.getResponseCode());
					}
					String url;
					try (InputStream in = http.getInputStream()) {
						// The response body, trimmed of surrounding whitespace, is taken as the
						// download URL.
						url = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
					}
					handler.onAudioFileUploadSuccess(url, path);
				} catch (IOException e) {
					// Unlike a download failure, the exception itself is not passed to the
					// handler.
					handler.onAudioFileUploadFailure(path, ArcError.FILE_UPLOAD_FAILED);
				}
			}
		}.start();
	}

	/** Fetches url into toPath on its own thread. */
	public void downloadArcAudioFile(final String url, final String toPath) {
		final ArcMessagingEventHandler handler = messagingHandler;
		new Thread("ArcVoice-download") {
			public void run() {
				try {
					HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
					// Resources open in order, so the target file is created or truncated only
					// after the server has returned a body stream; HttpURLConnection throws here
					// for error statuses of 400 and above.
					try (InputStream in = http.getInputStream(); OutputStream out = new FileOutputStream(toPath)) {
						in.transferTo(out);
					}
					handler.onAudioFileDownloadSuccess(url, toPath);
				} catch (IOException e) {
					handler.onAudioFileDownloadFailure(url, toPath, ArcError.FILE_DOWNLOAD_FAILED, e);
				}
			}
		}.start();
	}

	public interface AudioRecorderHandler {
		void onAudioPlaybackFinished(String file, boolean didFinish);

		void onAudioRecordingFailed(String file, ArcError error);

		void onAudioRecordingStartSuccess(String file);

		void onAudioPlaybackFailed(String file, ArcError error);
	}

	/**
	 * Records voice messages as 38-byte iLBC frames (.tmf) with a 16 kHz pcm copy for speech recognition,
	 * and plays such frame files. Each runs on its own thread; the stop calls return when it has ended.
	 */
	public static final class AudioRecorder {
		/**
		 * Size of every frame in a .tmf file; play reads exactly this many bytes per frame.
		 */
		private static final int FRAME_BYTES = 38;

		private final AudioRecorderHandler handler;
		private Thread recorder;
		private Thread player;
		/**
		 * Written by the caller and read by the worker threads, so volatile makes each stop call
		 * visible to the loop.
		 */
		private volatile boolean recording;
		private volatile boolean playing;

		AudioRecorder(AudioRecorderHandler handler) {
			this.handler = handler;
		}

		public void startRecordingAudio(final String tmfPath, final String pcmPath) {
			// Stops and waits for any earlier recording first, so only one recorder thread writes
			// at a time.
			stopRecordingAudio();
			recording = true;
			recorder = new Thread("ArcVoice-recorder") {
				public void run() {
					record(tmfPath, pcmPath);
				}
			};
			recorder.start();
		}

		private void record(String tmfPath, String pcmPath) {
			GsmAudioCodec codec = new GsmAudioCodec();
			Resampler resampler = new Resampler();
			// Both files are created, or truncated if they exist, before the recorder starts, and
			// are closed when the loop ends.
			try (OutputStream tmf = new BufferedOutputStream(new FileOutputStream(tmfPath));
					BufferedOutputStream pcm = new BufferedOutputStream(new FileOutputStream(pcmPath))) {
				codec.startRecorder();
				handler.onAudioRecordingStartSuccess(tmfPath);
				while (recording) {
					AudioFrame frame = codec.readFrame();
					// A stop may arrive while readFrame is waiting; this check drops that last
					// frame instead of writing it after the stop.
					if (!recording) {
						break;
					}
					tmf.write(frame.encodedData);
					// Each frame adds its encoded bytes to the .tmf file and its raw samples,
					// resampled, to the pcm file.
					resampler.writeResampled(frame.rawSamples, pcm);
				}
			} catch (IOException | RuntimeException e) {
				// Clears the flag so later code sees no recording running; the handler is told
				// once for each failed recording.
				recording = false;
				handler.onAudioRecordingFailed(tmfPath, ArcError.AUDIO_RECORDING_FAILED);
			} finally {
				// Runs on success and on failure alike, so stopRecorder is called on every exit
				// from the thread.
				codec.stopRecorder();
			}
		}

		/** Ends the recording and closes both files; the interrupt wakes a read that waits for samples. */
		public void stopRecordingAudio() {
			recording = false;
			if (recorder != null) {
				recorder.interrupt();
				join(recorder);
				recorder = null;
			}
		}

		public void startPlayingAudioRecording(final String path) {
			stopPlayingAudioRecording();
			// File.length returns 0 for a missing file as well as an empty one, so both fail here,
			// on the caller's thread, before any thread starts.
			if (new File(path).length() == 0) {
				handler.onAudioPlaybackFailed(path, ArcError.AUDIO_PLAYBACK_FAILED);
				return;
			}
			playing = true;
			player = new Thread("ArcVoice-player") {
				public void run() {
					play(path);
				}
			};
			player.start();
		}

		private void play(String path) {
			GsmAudioCodec codec = new GsmAudioCodec();
			byte[] frame = new byte[FRAME_BYTES];
			try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
				codec.startPlayer();
				// readNBytes returns fewer bytes at end of file, so a trailing partial frame is
				// dropped: a 100-byte file plays 2 frames (76 bytes) and skips the last 24.
				while (playing && in.readNBytes(frame, 0, FRAME_BYTES) == FRAME_BYTES) {
					codec.writeFrame(frame);
				}
			} catch (IOException | RuntimeException e) {
				handler.onAudioPlaybackFailed(path, ArcError.AUDIO_PLAYBACK_FAILED);
				return;
			} finally {
				codec.stopPlayer();
			}
			// playing is still true when the loop stopped at end of file with no stop in between,
			// and false when stopPlayingAudioRecording ended it, so didFinish tells the two apart.
			handler.onAudioPlaybackFinished(path, playing);
		}

		/** Ends the playback early; it answers onAudioPlaybackFinished(path, false). */
		public void stopPlayingAudioRecording() {
			playing = false;
			if (player != null) {
				// Unlike stopRecordingAudio, no interrupt is sent; the join waits until the loop
				// sees playing false after its current frame.
				join(player);
				player = null;
			}
		}

		private static void join(Thread thread) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				// Restores the interrupt flag for the caller; in that case the join returns
				// without waiting for the thread to end.
				Thread.currentThread().interrupt();
			}
		}
	}
}
