/*
 * These tests run the engine's voice messages and voice chat through Phone steps that call
 * AndroidSoundManager. Each step's effect is read from the engine calls ShadowGameJNILib.CALLS
 * records, from files in audioFileDirectory, from call results in phone.out, and from voice-chat
 * state. Marks taken from engine.size() before a step let soundCalls compare only the calls that
 * step caused. The Phone tests boot through start(), and stop() shuts down after each test. The
 * remaining tests reach private helpers of AndroidSoundManager by reflection and need no Phone.
 */
package com.melmemex.sound;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melmemex.icefire.GameApp;
import com.melmemex.icefire.GameJNILib;
import com.talkray.arcvoice.ArcSessionState;
import com.talkray.arcvoice.ArcVoice;

import host.Phone;
import host.ShadowGameJNILib;
import mobi.normerio.lib.session.CallWorker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** The engine's voice calls, run by the Phone against the voice stand-ins; each Phone test has a sandbox of its own. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class AndroidSoundManagerTest {
	/**
	 * The URL the engine is expected to receive after an upload. The download steps fetch it back.
	 */
	private static final String URL = "http://127.0.0.1:18090/voice/1.tmf";
	/**
	 * A shared static list of the engine's calls, filled while the Phone runs.
	 */
	private final List<String> engine = ShadowGameJNILib.CALLS;
	private Phone phone;

	private void start() throws Exception {
		phone = new Phone();
		phone.boot(true);
		// Waits until the game's init is over and more than 10 engine ticks have passed, so steps
		// reach a running game.
		assertTrue(phone.runUntil(() -> GameApp.bGameInitOver && ShadowGameJNILib.TICKS.get() > 10, 30000));
	}

	@After
	public void stop() {
		// phone stays null in the tests that never call start().
		if (phone != null) {
			phone.shutdown();
		}
	}

	private void call(String job) throws Exception {
		phone.step("call com.melmemex.sound.AndroidSoundManager." + job);
	}

	private boolean engineGets(String line) throws InterruptedException {
		return phone.runUntil(() -> engine.contains(line), 5000);
	}

	private List<String> calls() {
		// Copied under the list's monitor, so the filtering and sublists below work on a snapshot.
		synchronized (engine) {
			return new ArrayList<>(engine);
		}
	}

	/** The engine's sound and voice calls from index on. */
	private List<String> soundCalls(int from) {
		List<String> all = calls();
		// Keeps only calls starting with "Sound", "Voice" or "send", from the given index on. For
		// example, soundCalls(mark) drops engine ticks and recognition calls made in the meantime.
		return all.subList(from, all.size()).stream()
				.filter(c -> c.startsWith("Sound") || c.startsWith("Voice") || c.startsWith("send")).collect(Collectors.toList());
	}

	@Test
	@Config(instrumentedPackages = "process.voicemessages")
	public void voiceMessagesAreSentPlayedStoppedCancelledAndRecognized() throws Exception {
		start();
		// a stop-and-upload before any recording sends nothing and resumes the sound
		int first = engine.size();
		call("stopAnduploadRecordingAudio");
		assertTrue(phone.runUntil(() -> soundCalls(first).equals(Arrays.asList("SoundOnResumeImpl()")), 5000));
		// The upload takes role id 42 into pushRecognizeSoundInfo and then resets it to 0, as
		// asserted below.
		GameJNILib.setcontactroleid(42);
		int mark = engine.size();
		call("startRecordingAudio msg");
		String tmf = AndroidSoundManager.audioFileDirectory + "/msg.tmf";
		File pcm = new File(tmf.replace(".tmf", ".pcm"));
		assertTrue(phone.runUntil(() -> pcm.length() >= 16384, 10000)); // a syllable and a pause, at 16 kHz
		call("stopAnduploadRecordingAudio");
		assertTrue(engineGets("sendVoiceToServer3(\"" + URL + "\")"));
		assertTrue(engineGets("pushRecognizeSoundInfo(\"" + URL + "\", \"" + tmf + "\", 42)"));
		assertEquals(0, GameJNILib.getcontactroleid());
		// Recording pauses the game's sound, and the stop resumes it before the upload reports the
		// URL.
		assertEquals(Arrays.asList("SoundOnPauseImpl()", "SoundOnResumeImpl()", "sendVoiceToServer3(\"" + URL + "\")"), soundCalls(mark));

		// Speech to text of the recording's .pcm; the gate drops a request until the engine reopens it.
		call("speechTranslation " + tmf);
		// The recognized text of the recording starts with "(240ms)" and the call ends with the
		// flag 1.
		assertTrue(phone.runUntil(() -> calls().stream().anyMatch(c -> c.startsWith("sendrecognizeinfo2server(\"(240ms)")
				&& c.endsWith("\", 1)")), 5000));
		call("speechTranslation none.tmf");
		phone.run(300);
		// The gate is still closed from the first request, so this one gets no answer.
		assertFalse(engine.contains("sendrecognizeinfo2server(\".\", 1)"));
		call("setRecognizeIsFinished");
		call("speechTranslation none.tmf");
		// Once reopened, the missing file is answered with ".".
		assertTrue(engineGets("sendrecognizeinfo2server(\".\", 1)"));

		mark = engine.size();
		call("downloadArcAudioFile " + URL + " got");
		assertTrue(phone.runUntil(() -> AndroidSoundManager.isPlaying, 5000));
		// A download asked for while one plays is refused, and the call logs false.
		call("downloadArcAudioFile " + URL + " again");
		assertTrue(phone.out.contains("com.melmemex.sound.AndroidSoundManager.downloadArcAudioFile -> false"));
		assertTrue(engineGets("VoicePlayFinishCallback(\"" + URL + "\", 1)"));
		phone.run(100);
		assertEquals(Arrays.asList("SoundOnPauseImpl()", "VoicePlayFinishCallback(\"" + URL + "\", 1)", "SoundOnResumeImpl()"), soundCalls(mark));
		File got = new File(AndroidSoundManager.audioFileDirectory, "got.pcm");
		// The downloaded .pcm holds exactly the bytes of the uploaded .tmf.
		assertArrayEquals(Files.readAllBytes(new File(tmf).toPath()), Files.readAllBytes(got.toPath()));

		call("downloadArcAudioFile " + URL + " halfway");
		assertTrue(phone.runUntil(() -> AndroidSoundManager.isPlaying, 5000));
		call("stopPlayingAudio");
		// Stopping early still reports playback finished, which makes it the second
		// VoicePlayFinishCallback. The log records didFinish as false.
		assertTrue(phone.runUntil(() -> calls().stream().filter(c -> c.startsWith("VoicePlayFinishCallback")).count() == 2, 5000));
		assertTrue(ShadowLog.getLogsForTag(AndroidSoundManager.TAG).stream().anyMatch(l -> l.msg.endsWith("halfway.pcm didFinish: false")));
		phone.run(100);

		mark = engine.size();
		call("startRecordingAudio cancelled");
		phone.run(500);
		call("stopRecordingAudio");
		phone.run(300);
		call("stopAnduploadRecordingAudio");
		phone.run(1000);
		// One pause at the start, one resume at stopRecordingAudio, and one from the upload step
		// that finds nothing to send.
		assertEquals(Arrays.asList("SoundOnPauseImpl()", "SoundOnResumeImpl()", "SoundOnResumeImpl()"), soundCalls(mark));
		// nothing was uploaded, so nothing holds up the next download
		call("downloadArcAudioFile " + URL + " later");
		// Three downloads returned true: "got", "halfway" and "later". Only "again" was refused.
		assertEquals(3, phone.out.stream().filter(l -> l.endsWith("downloadArcAudioFile -> true")).count());
	}

	@Test
	@Config(instrumentedPackages = "process.voicechat")
	public void voiceChatJoinsMutesLeavesAndABusyServerShowsTheError() throws Exception {
		start();
		call("joinSession room");
		assertTrue(phone.runUntil(() -> ArcVoice.getInstance().getArcSessionState() == ArcSessionState.CONNECTED, 5000));
		call("muteSelf");
		call("muteOthers");
		// CallWorker's static flags show the mutes arrived.
		assertTrue(CallWorker.microphoneMuted && CallWorker.othersMuted);
		call("unmuteSelf");
		call("unmuteOthers");
		assertFalse(CallWorker.microphoneMuted || CallWorker.othersMuted);
		call("leaveSession");
		assertTrue(phone.runUntil(() -> ArcVoice.getInstance().getArcSessionState() == ArcSessionState.DISCONNECTED, 5000));

		// Makes the voice server refuse the next join, which surfaces as the toast checked below.
		phone.step("server voice busy");
		call("joinSession room");
		assertTrue(phone.runUntil(() -> "Error JOIN_FAILED".equals(ShadowToast.getTextOfLatestToast()), 5000));
	}

	private static Object invoke(String name, Class<?> type, Object arg) throws Exception {
		// getDeclaredMethod reaches private static methods. invoke with a null receiver works only
		// because they are static.
		Method method = AndroidSoundManager.class.getDeclaredMethod(name, type);
		method.setAccessible(true);
		return method.invoke(null, arg);
	}

	@Test
	public void splitBufferCutsTheAudioInto1280BytePieces() throws Exception {
		// 2565 bytes. The markers at offsets 1280 and 2560 show that each piece starts where the
		// previous one ended.
		byte[] audio = new byte[1280 * 2 + 5];
		audio[1280] = 1;
		audio[2560] = 2;
		@SuppressWarnings("unchecked")
		List<byte[]> pieces = (List<byte[]>) invoke("splitBuffer", byte[].class, audio);
		assertEquals(Arrays.asList(1280, 1280, 5), pieces.stream().map(p -> p.length).collect(Collectors.toList()));
		assertEquals(1, pieces.get(1)[0]);
		assertEquals(2, pieces.get(2)[0]);
		// Exactly 2560 bytes gives two pieces and no empty third.
		assertEquals(2, ((List<?>) invoke("splitBuffer", byte[].class, new byte[2560])).size());
		assertTrue(((List<?>) invoke("splitBuffer", byte[].class, new byte[0])).isEmpty());
	}

	@Test
	public void releaseBeforeFirstUseHasNoRecognizerToDestroy() {
		// Passes when release() throws nothing before any recognizer exists.
		AndroidSoundManager.release();
	}

	@Test
	public void parseIatResultJoinsEachWordsFirstCandidateUpToAFault() throws Exception {
		// Only the first candidate of each word counts, so "x" is skipped. An empty candidate list
		// stops the join after "a", and text that is not JSON yields "".
		assertEquals("ab", invoke("parseIatResult", String.class,
				"{\"ws\":[{\"cw\":[{\"w\":\"a\"},{\"w\":\"x\"}]},{\"cw\":[{\"w\":\"b\"}]}]}"));
		assertEquals("a", invoke("parseIatResult", String.class, "{\"ws\":[{\"cw\":[{\"w\":\"a\"}]},{\"cw\":[]}]}"));
		assertEquals("", invoke("parseIatResult", String.class, "not json"));
	}
}
