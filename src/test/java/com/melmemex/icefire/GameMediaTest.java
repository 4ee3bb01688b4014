/*
 * Boots the game on a simulated Phone under Robolectric and checks its behaviour through the call
 * strings that ShadowGameJNILib records in CALLS, together with the screen text, the output lines
 * and static GameApp state. The long test covers text input, video widgets, screen capture, music,
 * input and the error box in order. Some checks depend on the state left by earlier ones, so the
 * order matters. A second test starts a build that shows the logo video. A third drives LordRender
 * directly without booting, to check that input waits for initialisation.
 */
package com.melmemex.icefire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.tortatix.mini.updateengine.UpdateEngineActivity;

import host.Phone;
import host.ShadowGameJNILib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The engine's in-game jobs, run by the Phone from the start (each start in a sandbox of its own). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class GameMediaTest {
	/**
	 * CALLS is a shared static log; tests clear it mid-run so later checks see only the calls made
	 * after that point.
	 */
	private static final List<String> CALLS = ShadowGameJNILib.CALLS;

	private static void await(Phone phone, String call) throws InterruptedException {
		// The call string is the assertion message, so a timeout names the call that was missing.
		assertTrue(call, phone.runUntil(() -> CALLS.contains(call), 20000));
	}

	/**
	 * Waits up to 5000 for any capture result and returns the first one. This is why CALLS is
	 * cleared before a second capture.
	 */
	private static String captured(Phone phone) throws InterruptedException {
		assertTrue(phone.runUntil(() -> CALLS.stream().anyMatch(c -> c.startsWith("nativeOnScreenCaptured")), 5000));
		return CALLS.stream().filter(c -> c.startsWith("nativeOnScreenCaptured")).findFirst().get();
	}

	/**
	 * xy holds flattened x, y pairs, and pointer ids are 0 to n-1 in order; an odd trailing value
	 * is ignored. touch(POINTER_DOWN, 12, 22, 40, 50) gives id 0 at (12, 22) and id 1 at (40, 50).
	 */
	private static MotionEvent touch(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[2 * i];
			at[i].y = xy[2 * i + 1];
		}
		// Times, meta and button states, device id, edge flags and flags are 0, and both
		// precisions are 1; only the action, pointers and touchscreen source vary.
		return MotionEvent.obtain(0, 0, action, n, ids, at, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	/**
	 * Returns the larger of the red and green differences and ignores blue and alpha. The colour
	 * 0x143F00 against r=20, g=63 gives 0.
	 */
	private static int channelDiff(int color, int r, int g) {
		return Math.max(Math.abs(((color >> 16) & 0xFF) - r), Math.abs(((color >> 8) & 0xFF) - g));
	}

	@Test
	@Config(instrumentedPackages = "process.media")
	public void theEnginesInGameJobs() throws Exception {
		Phone phone = new Phone();
		phone.boot(true);
		try {
			assertTrue(phone.runUntil(phone::inGame, 30000));
			IceFireApp game = (IceFireApp) phone.top();

			// Text: the keyboard on the edit field, typing, a delete, Done; the edit dialog's OK.
			InputMethodManager keyboard = (InputMethodManager) game.getSystemService(Context.INPUT_METHOD_SERVICE);
			phone.step("call com.melmemex.icefire.GameView.openIMEKeyboard");
			assertTrue(shadowOf(keyboard).isSoftInputVisible());
			phone.step("ime text hi");
			phone.step("ime delete");
			// The insert of "hi" comes before the delete, so once the delete is seen the insert
			// must already be logged.
			await(phone, "nativeDeleteBackward()");
			assertTrue(CALLS.contains("nativeInsertText(\"hi\")"));
			phone.step("ime done");
			assertFalse(shadowOf(keyboard).isSoftInputVisible());
			phone.step("call com.melmemex.icefire.GameApp.showEditTextDialog");
			phone.step("ime text Lord");
			phone.step("click OK");
			await(phone, "nativeSetEditTextDialogResult(\"Lord\")");
			game.showDialog("Notice", "Server busy");
			// run(0) lets queued main-thread work show the dialog before the screen text is read.
			phone.run(0);
			assertTrue(phone.screen().contains("dialog \"Notice\" \"Server busy\" [OK]"));
			phone.step("click OK");

			// Video: an asset to its end; then, from a URL, a ten-minute one with Back while it plays, sought to its end.
			// Each widget has a tag of its own; removing one leaves the others shown.
			phone.step("call com.melmemex.icefire.IcefireVideoHelper.createVideoWidget");
			phone.step("call com.melmemex.icefire.IcefireVideoHelper.setVideoUrl 0 0 logostart.mp4");
			phone.step("call com.melmemex.icefire.IcefireVideoHelper.startVideo 0");
			await(phone, "nativeExecuteVideoCallback(0, 3)");
			assertTrue(phone.runUntil(() -> GameApp.m_VideoLayout.getChildCount() == 0, 2000));
			byte[] video;
			try (InputStream in = game.getAssets().open("logostart.mp4")) {
				// The asset's bytes are patched below to build a long copy served from the update
				// server.
				video = in.readAllBytes();
			}
			// ISO_8859_1 maps each byte to one char, so the string index is also the byte offset
			// of the mvhd tag.
			int mvhd = new String(video, StandardCharsets.ISO_8859_1).indexOf("mvhd");
			// In a version-0 mvhd box the timescale sits 16 bytes after the tag and the duration
			// 20 bytes after it. A timescale of 1000 gives a duration of 600000, which is ten
			// minutes.
			ByteBuffer.wrap(video).putInt(mvhd + 20, 600 * ByteBuffer.wrap(video).getInt(mvhd + 16)); // duration, in timescale units
			phone.updateServer.put("intro.mp4", video);
			// Cleared so the code-3 check below refers only to the second video.
			CALLS.clear();
			phone.step("call com.melmemex.icefire.IcefireVideoHelper.createVideoWidget");
			// Widget ids count up from 0, so the second widget made is 1 and the next one is 2.
			assertTrue(phone.out.contains("com.melmemex.icefire.IcefireVideoHelper.createVideoWidget -> 1"));
			phone.step("call com.melmemex.icefire.IcefireVideoHelper.setVideoUrl 1 1 http://127.0.0.1:18080/intro.mp4");
			phone.step("call com.melmemex.icefire.IcefireVideoHelper.startVideo 1");
			assertTrue(GameApp.bstopGameTick);
			phone.step("key BACK");
			// Back during playback gives callback 1000, with no quit dialog and no code 3, which
			// is the code this test awaits at a video's end.
			await(phone, "nativeExecuteVideoCallback(1, 1000)");
			assertFalse(phone.out.stream().anyMatch(l -> l.startsWith("dialog \"Quit")));
			assertFalse(CALLS.contains("nativeExecuteVideoCallback(1, 3)"));
			phone.step("call com.melmemex.icefire.IcefireVideoHelper.createVideoWidget");
			// Creating widget 2 while 1 still plays leaves two children; removing 2 then leaves
			// widget 1 shown.
			assertEquals(2, GameApp.m_VideoLayout.getChildCount());
			phone.step("call com.melmemex.icefire.IcefireVideoHelper.removeVideoWidget 2");
			assertEquals(1, GameApp.m_VideoLayout.getChildCount());
			assertEquals(View.VISIBLE, GameApp.m_VideoLayout.getVisibility());
			// 599900 is just short of the patched length, so the end callback follows soon.
			phone.step("call com.melmemex.icefire.IcefireVideoHelper.seekVideoTo 1 599900");
			await(phone, "nativeExecuteVideoCallback(1, 3)");
			assertTrue(phone.runUntil(() -> GameApp.m_VideoLayout.getChildCount() == 0, 2000));
			// Once the last widget is gone, the layout is hidden and the game tick resumes.
			assertEquals(View.INVISIBLE, GameApp.m_VideoLayout.getVisibility());
			assertFalse(GameApp.bstopGameTick);

			// Screen capture: a request past the view is clamped to its top rows; the flipped ARGB pixels are saved.
			phone.step("call com.melmemex.icefire.GameJNILib.captureScreen -5 -10 1000 40");
			// Takes the path out of the string nativeOnScreenCaptured(0, "path").
			String path = captured(phone).replaceAll("nativeOnScreenCaptured\\(0, \"(.*)\"\\)", "$1");
			Bitmap saved = BitmapFactory.decodeFile(path);
			assertEquals(470, saved.getWidth());
			assertEquals(40, saved.getHeight());
			// Expected pixels follow red = x mod 256 and green = (319 - y) mod 256. Row 0 expects
			// green 63; (300, 39) expects 44 and 24, each within 8 levels.
			assertTrue(channelDiff(saved.getPixel(20, 0), 20, 319 & 0xFF) <= 8);
			assertTrue(channelDiff(saved.getPixel(300, 39), 300 & 0xFF, 280 & 0xFF) <= 8);
			CALLS.clear();
			// With the context lost, the capture reports -1 and an empty path; the flag is reset
			// so later steps draw normally.
			phone.display.contextLost = true;
			phone.step("call com.melmemex.icefire.GameJNILib.captureScreen 0 0 10 10");
			assertEquals("nativeOnScreenCaptured(-1, \"\")", captured(phone));
			phone.display.contextLost = false;

			// Music: fades in, pauses while the player is away, resumes on return, fades out.
			phone.step("call com.melmemex.icefire.IceFireApp.playBGMFade bg_start.mp3 true");
			// The fade-in is done when the volume reaches 1.0 within the 2000 limit.
			assertTrue(phone.runUntil(() -> IcefireHelper.getBackgroundMusicVolume() == 1.0f, 2000));
			// Music stops while the player is away and plays again on return, without a new play
			// call.
			phone.step("leave");
			assertFalse(IcefireHelper.isBackgroundMusicPlaying());
			phone.step("return");
			assertTrue(IcefireHelper.isBackgroundMusicPlaying());
			phone.step("call com.melmemex.icefire.IceFireApp.stopBGMFade");
			assertTrue(phone.runUntil(() -> !IcefireHelper.isBackgroundMusicPlaying(), 2000));

			// Input: a key, touches with ids + 1, a controller's sticks, battery, a phone call.
			phone.step("key A");
			// Key A arrives as Android keycode 29.
			await(phone, "nativeKeyDown(29)");
			assertFalse(CALLS.contains("nativeInsertText(\"a\")")); // the game view has the focus back
			// Engine touch ids are Android pointer ids plus one, so pointer 1 becomes touch 2.
			// ACTION_CANCEL ends with a last value of 0, where ACTION_UP gave 1.
			game.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
			game.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 12, 22));
			game.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 12, 22, 40, 50));
			game.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << 8), 12, 22, 40, 50));
			game.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 12, 22));
			game.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 30, 31));
			game.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 30, 31));
			await(phone, "touchEnd(1, 30, 31, 0)");
			assertEquals(List.of("touchBegin(1, 10, 20, 1)", "touchMove(1, 12, 22, 1)", "touchBegin(2, 40, 50, 2)",
					"touchEnd(2, 40, 50, 2)", "touchEnd(1, 12, 22, 1)", "touchBegin(1, 30, 31, 1)", "touchEnd(1, 30, 31, 0)"),
					CALLS.stream().filter(c -> c.startsWith("touch")).toList());
			// The six stick values reach the engine unchanged, printed as floats.
			phone.step("stick 0.5 -0.5 0.25 1 0 1");
			await(phone, "nativehandleMotionController(0.5, -0.5, 0.25, 1.0, 0.0, 1.0)");
			// Each pair is a level and a scale: 3 of 4 gives 75, while a zero scale and a negative
			// level each give -1.
			for (String battery : new String[] { "3 4", "45 0", "-1 100" }) {
				phone.step("battery " + battery);
			}
			assertEquals(List.of("onBatteryPowerChange(75)", "onBatteryPowerChange(-1)", "onBatteryPowerChange(-1)"),
					CALLS.stream().filter(c -> c.startsWith("onBattery")).toList());
			CALLS.clear();
			// Ringing, then offhook, then idle must give exactly one pause and one resume, so
			// offhook adds no second pause.
			phone.step("phonecall ringing");
			phone.step("phonecall offhook");
			phone.step("phonecall idle");
			await(phone, "SoundOnResumeImpl()");
			assertEquals(List.of("SoundOnPauseImpl()", "SoundOnResumeImpl()"), CALLS.stream().filter(c -> c.startsWith("Sound")).toList());

			// Errors: the message box's button removes the extracted assets and ends the process.
			phone.step("call com.melmemex.icefire.GameResLoadErrorHandle.showMessageBox");
			// Repair deletes the extracted assets directory and ends the process with status 0.
			phone.step("click Repair");
			assertTrue(phone.out.contains("process exit 0"));
			assertFalse(new File(GameApp.getAssetsOutDir()).exists());
		} finally {
			// Shutting down in finally means a failed assertion still stops the Phone.
			phone.shutdown();
		}
	}

	/** A build that shows the logo video and has no channel quit panel: the exit dialog on Back. */
	@Test
	@Config(instrumentedPackages = "process.logo")
	public void theLogoVideoOpensTheUpdateAndBackAsksBeforeQuitting() throws Exception {
		// Set before boot so the shadow reports a logo video and no third-party platform for this
		// start.
		ShadowGameJNILib.showLogoVideo = true;
		ShadowGameJNILib.useThrdPlatform = false;
		Phone phone = new Phone();
		phone.boot(true);
		try {
			// The logo video starts at boot with code 0, and it has ended with code 3 and left the
			// logo layout empty once the update screen is on top.
			assertTrue(CALLS.contains("nativeExecuteVideoCallback(0, 0)"));
			assertEquals(1, GameApp.m_VideoLayout_logo.getChildCount());
			assertTrue(phone.runUntil(() -> phone.top() instanceof UpdateEngineActivity, 5000));
			assertTrue(CALLS.contains("nativeExecuteVideoCallback(0, 3)"));
			assertEquals(0, GameApp.m_VideoLayout_logo.getChildCount());

			assertTrue(phone.runUntil(phone::inGame, 30000));
			phone.step("key BACK");
			// After Cancel the game keeps ticking over run(300), and neither the quit call nor an
			// exit happens.
			phone.step("click Cancel");
			long ticks = ShadowGameJNILib.TICKS.get();
			phone.run(300);
			assertTrue(ShadowGameJNILib.TICKS.get() > ticks);
			assertFalse(CALLS.contains("checkDandianTuisong()") || phone.out.contains("process exit 0"));
			phone.step("key BACK");
			assertTrue(phone.screen().contains("dialog \"Quit the game?\" [Quit] [Cancel]"));
			// Quit calls checkDandianTuisong before the process exits with status 0.
			phone.step("click Quit");
			assertTrue(CALLS.contains("checkDandianTuisong()"));
			assertTrue(phone.out.contains("process exit 0"));
		} finally {
			phone.shutdown();
		}
	}

	/** Keys, touches and sticks reach the engine only once initGame has answered true; touches scale. */
	@Test
	public void inputWaitsForTheGamesInitialisation() {
		Robolectric.buildActivity(IceFireApp.class); // GameApp.getApp(), not created
		LordRender render = new LordRender(RuntimeEnvironment.getApplication());
		// Scale 1.5 by 2: the later touch at (100, 50) reaches the engine as (150, 100), with id 0
		// becoming 1.
		render.setViewScale(1.5f, 2f);
		render.handleKeyDown(29);
		render.handleActionDown(0, 10, 10, 1);
		render.handleActionMove(new int[] { 0 }, new float[] { 1 }, new float[] { 1 }, 1);
		render.handleActionUp(0, 10, 10, 1);
		render.handleActionCancel(new int[] { 0 }, new float[] { 1 }, new float[] { 1 });
		render.handleMotionController(1, 1, 1, 1, 1, 1);
		// Before the surface exists, none of the keys, touches or sticks reach the engine.
		assertTrue(CALLS.stream().noneMatch(c -> c.startsWith("touch") || c.startsWith("native")));
		// The surface size 470 by 320 matches the initGame call that StartTest expects.
		render.onSurfaceChanged(null, 470, 320);
		render.onDrawFrame(null);
		render.handleKeyDown(29);
		render.handleActionDown(0, 100, 50, 1);
		assertTrue(CALLS.contains("nativeKeyDown(29)"));
		assertTrue(CALLS.contains("touchBegin(1, 150, 100, 1)"));
	}
}
