/*
 * Boots the app on the Phone and checks the update path. A served version file and resource are
 * installed before the game screen appears. A failed update is retried once the update server
 * runs. Two tests call the native updater's notices on the update screen by reflection, to see how
 * their dialogs interact with the exit dialog that Back opens.
 */
package com.melmemex.icefire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.tortatix.mini.updateengine.UpdateEngineActivity;

import host.Phone;
import host.ShadowGameJNILib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The start, run by the Phone. Each test names an instrumented package of its own only to get a
 * sandbox of its own, so the app's statics start fresh as in a new process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class StartTest {
	@Test
	@Config(instrumentedPackages = "process.start")
	public void theStartReachesTheGameScreen() throws Exception {
		Phone phone = new Phone();
		// The version file announces version 2 and lists one file, which the server then serves as
		// "new".
		phone.updateServer.put("ver.json", "{\"version\":2,\"files\":[\"res/a.txt\"]}".getBytes(StandardCharsets.UTF_8));
		phone.updateServer.put("res/a.txt", "new".getBytes(StandardCharsets.UTF_8));
		phone.boot(true);
		try {
			assertTrue(phone.runUntil(phone::inGame, 30000));
			// The splash image was the first screen the IceFireApp activity showed.
			assertTrue(phone.out.contains("activity IceFireApp\n  image splash"));
			String shown = String.join("\n", phone.out);
			// The update screen showed the new version number and a completed progress of 100%.
			assertTrue(shown.contains("text textViewNewVer \"2\"") && shown.contains("text textViewPercent \"100%\""));
			File artres = new File(UpdateEngineActivity.getAssetsOutDir(), "artres");
			// The update writes the file under artres and records version 2 in version.meta.
			assertEquals("new", new String(Files.readAllBytes(new File(artres, "res/a.txt").toPath()), StandardCharsets.UTF_8));
			assertEquals("<meta version=\"2\" />", new String(Files.readAllBytes(new File(artres, "version.meta").toPath()), StandardCharsets.UTF_8));
			// The launch layout is gone once the game shows, and initGame received the 470 by 320
			// view.
			assertEquals(View.GONE, GameApp.m_launchLayout.getVisibility());
			assertTrue(ShadowGameJNILib.CALLS.contains("initGame(AssetManager, 470, 320)"));
		} finally {
			phone.shutdown();
		}
	}

	@Test
	@Config(instrumentedPackages = "process.retry")
	public void aFailedUpdateIsRetriedOnceTheServerIsUp() throws Exception {
		Phone phone = new Phone();
		// The update server is only started after the failure dialog shows, so the first attempt
		// fails.
		phone.boot(false);
		try {
			assertTrue(phone.runUntil(() -> phone.screen().contains("dialog \"Update failed\""), 30000));
			phone.updateServer.start();
			// Retry runs the update again, and this time it reaches the game.
			phone.step("click Retry");
			assertTrue(phone.runUntil(phone::inGame, 30000));
		} finally {
			phone.shutdown();
		}
	}

	/** The update screen with no display, so no update runs on its own; Back shows the exit dialog. */
	private static UpdateEngineActivity backOnTheUpdateScreen() {
		Robolectric.buildActivity(IceFireApp.class).get();
		// setup runs the update screen's lifecycle so that Back can show the exit dialog.
		UpdateEngineActivity update = Robolectric.buildActivity(UpdateEngineActivity.class).setup().get();
		update.onBackPressed();
		return update;
	}

	/** The dialog on screen once the main thread has run, or null. */
	private static AlertDialog shown() {
		// Runs the main looper so a dialog posted there is shown before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A dialog that was dismissed counts as none.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** The native updater's notice to the update screen; answers the dialog it leaves on screen. */
	private static String notice(String name, ClassParameter<?>... args) {
		// The notices are static methods of the update screen, called by name with typed
		// arguments.
		ReflectionHelpers.callStaticMethod(UpdateEngineActivity.class, name, args);
		AlertDialog dialog = shown();
		// Gives the dialog's title and message joined by one space.
		return dialog == null ? "no dialog" : shadowOf(dialog).getTitle() + " " + shadowOf(dialog).getMessage();
	}

	@Test
	@Config(instrumentedPackages = "process.backcancel")
	public void afterBackAndCancelAFailedUpdateShowsItsDialog() {
		backOnTheUpdateScreen();
		// Cancel dismisses the exit dialog, after which a failure notice still opens its own
		// dialog.
		shown().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(null, shown());
		assertTrue(notice("NotifyFail").startsWith("Update failed "));
	}

	@Test
	@Config(instrumentedPackages = "process.backnotice")
	public void theUpdatersDialogsReplaceTheExitDialogTheyMeet() {
		UpdateEngineActivity update = backOnTheUpdateScreen();
		// The size notice with "3.00" and 1 replaces the open exit dialog with a message
		// containing "3.00 MB".
		assertTrue(notice("NotifyDownLoadSizeTooLarge", ClassParameter.from(String.class, "3.00"), ClassParameter.from(int.class, 1)).contains("3.00 MB"));
		shown().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(null, shown());
		// After the size dialog is accepted, Back opens the exit dialog again, and the failure
		// notice replaces it as well.
		update.onBackPressed();
		assertTrue(notice("NotifyFail").startsWith("Update failed "));
	}
}
