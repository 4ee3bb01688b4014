/*
 * These tests run voice messages through ArcVoice, with the test class as its recorder, messaging
 * and voice event handler. Each callback appends a line to events, and next() takes them in order,
 * waiting at most 5 s. A Microphone fed to ShadowAudioRecord gives 160-sample frames of a 500 Hz
 * tone, and a ShadowAudioTrack listener collects every played byte. The tests record and play
 * back, upload to a VoiceFileStore and download again, and feed a recording to the speech
 * recognizer.
 */
package com.talkray.arcvoice;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import android.os.Bundle;
import host.VoiceFileStore;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

/** Voice messages as AndroidSoundManager runs them: record, play, upload, download, recognize. */
@RunWith(RobolectricTestRunner.class)
public class ArcVoiceTest implements ArcVoice.AudioRecorderHandler, ArcMessagingEventHandler, ArcVoiceEventHandler {
	/**
	 * Filled from ArcVoice's callback threads and read with a timeout by the test thread, hence a
	 * blocking queue.
	 */
	private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
	private final ByteArrayOutputStream played = new ByteArrayOutputStream();
	/**
	 * Appends every chunk written to any AudioTrack, so played.size() counts played bytes.
	 */
	private final ShadowAudioTrack.OnAudioDataWrittenListener speaker =
			(track, data, format) -> played.write(data, 0, data.length);
	private File dir;
	private ArcVoice.AudioRecorder recorder;

	@Before
	public void setUp() throws Exception {
		// The listener is registered statically, so tearDown must remove it or it would keep
		// collecting in later tests.
		ShadowAudioTrack.addAudioDataListener(speaker);
		dir = RuntimeEnvironment.getApplication().getFilesDir();
		ArcVoice.getInstance().register(RuntimeEnvironment.getApplication(), "app", "secret", ArcRegion.BEIJING,
				"user", this, dir.getPath(), this);
		recorder = ArcVoice.getInstance().getAudioRecorder(this);
	}

	@After
	public void tearDown() {
		ShadowAudioTrack.removeAudioDataListener(speaker);
	}

	@Test
	public void recordsTwoMessagesAndPlaysEachBack() throws Exception {
		File shorter = record("short", 3000, 3000, 3000, 3000);
		File longer = record("long", 3000, 3000, 3000, 3000, 3000, 3000, 3000, 3000, 3000);
		// The .tmf takes 38 bytes per frame: 4 frames give 152 bytes and 9 give 342.
		assertEquals(4 * 38, shorter.length());
		assertEquals(9 * 38, longer.length());
		// The .pcm written alongside takes 640 bytes per frame, 5760 for 9 frames.
		assertEquals(9 * 640, new File(dir, "long.pcm").length());
		play(shorter, 4);
		play(longer, 9);
		recorder.startPlayingAudioRecording(new File(dir, "none.tmf").getPath());
		// A file that does not exist fails playback with AUDIO_PLAYBACK_FAILED instead of
		// reporting it as played.
		assertEquals("playFailed " + new File(dir, "none.tmf") + " AUDIO_PLAYBACK_FAILED", next());
	}

	@Test
	public void uploadsAMessageDownloadsItAndPlaysTheDownload() throws Exception {
		VoiceFileStore store = new VoiceFileStore();
		try {
			File tmf = record("sent", 3000, 3000, 3000, 3000, 3000);
			ArcVoice.getInstance().uploadArcAudioFile(tmf.getPath());
			String uploaded = next();
			assertTrue(uploaded, uploaded.startsWith("uploaded http://127.0.0.1:18090/voice/"));
			// The URL is the second space-separated field of the "uploaded" event.
			String url = uploaded.split(" ")[1];
			File got = new File(dir, "got.pcm");
			ArcVoice.getInstance().downloadArcAudioFile(url, got.getPath());
			assertEquals("downloaded " + url + " " + got, next());
			assertArrayEquals(Files.readAllBytes(tmf.toPath()), Files.readAllBytes(got.toPath()));
			play(got, 5);
			ArcVoice.getInstance().downloadArcAudioFile(url + "x", got.getPath());
			// An unknown URL reports FILE_DOWNLOAD_FAILED through the failure callback.
			assertEquals("downloadFailed " + url + "x FILE_DOWNLOAD_FAILED", next());
		} finally {
			store.stop();
		}
	}

	@Test
	public void speechRecognizerWritesOutTheVoicedStretchesOfARecording() throws Exception {
		// At 8000 samples a second, each 160-sample frame lasts 20 ms. Two voiced frames, two
		// silent ones and three voiced ones give the stretches "(40ms)" and "(60ms)" expected
		// below.
		record("said", 3000, 3000, 0, 0, 3000, 3000, 3000);
		byte[] pcm = Files.readAllBytes(new File(dir, "said.pcm").toPath());
		SpeechRecognizer iat = SpeechRecognizer.createRecognizer(RuntimeEnvironment.getApplication(), null);
		iat.setParameter("audio_source", "-1");
		assertEquals(0, iat.startListening(recognizerListener));
		// Writes the recording in 1280-byte chunks; the last chunk is whatever remains.
		for (int i = 0; i < pcm.length; i += 1280) {
			iat.writeAudio(pcm, i, Math.min(1280, pcm.length - i));
		}
		iat.stopListening();
		// The first result event holds a JSON object whose "ws" entries each carry candidates in
		// "cw", and the first candidate's "w" is used.
		JSONArray ws = new JSONObject(next()).getJSONArray("ws");
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < ws.length(); i++) {
			text.append(ws.getJSONObject(i).getJSONArray("cw").getJSONObject(0).getString("w"));
		}
		assertEquals("(40ms)(60ms)", text.toString());
	}

	/**
	 * Records one 160-sample frame of a 500 Hz tone per amplitude given. Recordings stay under the 10 frames
	 * after which GsmAudioCodec's shared level limits adapt, so AudioCodecTest finds them as they start.
	 */
	private File record(String name, int... amplitudes) throws Exception {
		Microphone mic = new Microphone(amplitudes);
		// The source is set statically before recording starts, so the recorder reads this
		// microphone's samples.
		ShadowAudioRecord.setSource(mic);
		File tmf = new File(dir, name + ".tmf");
		recorder.startRecordingAudio(tmf.getPath(), new File(dir, name + ".pcm").getPath());
		assertEquals("recording " + tmf, next());
		// Stops only after every sample has been read, so the file holds all frames.
		assertTrue(mic.drained.await(5, SECONDS));
		recorder.stopRecordingAudio();
		return tmf;
	}

	private void play(File file, int frames) throws Exception {
		played.reset();
		recorder.startPlayingAudioRecording(file.getPath());
		assertEquals("played " + file + " true", next());
		// Each played frame yields 320 bytes on the AudioTrack.
		assertEquals(frames * 320, played.size());
	}

	private String next() throws InterruptedException {
		return events.poll(5, SECONDS);
	}

	/** Gives its samples, then waits for the recording to be stopped. */
	private static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
		final CountDownLatch drained = new CountDownLatch(1);
		private final short[] samples;
		private int next;

		Microphone(int... amplitudes) {
			samples = new short[amplitudes.length * 160];
			for (int i = 0; i < samples.length; i++) {
				// Sample i takes the amplitude of frame i / 160; for example, i = 170 is in frame
				// 1. The sine advances 500 cycles per 8000 samples.
				samples[i] = (short) (amplitudes[i / 160] * Math.sin(2 * Math.PI * 500 * i / 8000));
			}
		}

		@Override
		public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
			if (next < samples.length) {
				System.arraycopy(samples, next, data, offset, size);
				next += size;
				return size;
			}
			// Once the samples run out, this releases the test and then blocks up to 5 s,
			// returning 0, until stopRecordingAudio interrupts it.
			drained.countDown();
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				// stopRecordingAudio
			}
			return 0;
		}
	}

	private final RecognizerListener recognizerListener = new RecognizerListener() {
		public void onVolumeChanged(int volume, byte[] data) {}
		public void onResult(RecognizerResult results, boolean isLast) { events.add(results.getResultString()); }
		public void onError(SpeechError error) { events.add("error " + error.getErrorCode()); }
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {}
		public void onBeginOfSpeech() {}
		public void onEndOfSpeech() {}
	};

	/**
	 * Each callback adds one line whose first word names the event, and these lines are what the
	 * assertions compare against.
	 */
	public void onAudioPlaybackFinished(String file, boolean didFinish) { events.add("played " + file + " " + didFinish); }
	public void onAudioRecordingFailed(String file, ArcError error) { events.add("recordFailed " + file + " " + error); }
	public void onAudioRecordingStartSuccess(String file) { events.add("recording " + file); }
	public void onAudioPlaybackFailed(String file, ArcError error) { events.add("playFailed " + file + " " + error); }
	public void onAudioFileDownloadSuccess(String fromUrl, String filePath) { events.add("downloaded " + fromUrl + " " + filePath); }
	public void onAudioFileDownloadFailure(String fromUrl, String toFile, ArcError error, Exception ex) { events.add("downloadFailed " + fromUrl + " " + error); }
	public void onAudioFileUploadSuccess(String url, String filePath) { events.add("uploaded " + url); }
	public void onAudioFileUploadFailure(String fromFile, ArcError error) { events.add("uploadFailed " + fromFile + " " + error); }
	/**
	 * Voice-chat callbacks add nothing, since these tests make no calls.
	 */
	public void onCallConnected() {}
	public void onCallStatusUpdate(Map users) {}
	public void onCallDisconnected() {}
	public void onError(ArcError arcError) {}
	public void onRegister() { events.add("registered"); }
}
