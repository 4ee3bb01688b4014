/*
 * These tests check the game's push notifications through the Phone harness, inspecting what they
 * leave behind. The harness runs steps that call AndroidTuiSong, and the tests read the
 * notifications posted to Robolectric's NotificationManager shadow, the push service's saved file,
 * and the call results and service starts logged in phone.out. Helpers turn each of these into
 * sorted or ordered strings, so assertions compare plain lists. Other tests build GamePushService
 * and its NotificationThread directly to check entry merging, an add made while a notification
 * shows, and the thread ending with its service. The last test passes IGamePushService calls
 * through a Binder into a Stub to check parcel order.
 */
package com.melmemex.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Binder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.melmemex.icefire.GameApp;
import com.melmemex.icefire.IceFireApp;

import host.Phone;
import host.ShadowGameJNILib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;

import java.io.EOFException;
import java.io.ObjectInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/** Notifications the engine registers through AndroidTuiSong, and the rules under them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class PushTest {
	/**
	 * Prefix of a Phone step that calls a static AndroidTuiSong method; the method name and its
	 * space-separated arguments follow, as in "RegistTuiSong 4 3000 later".
	 */
	private static final String TUI = "call com.melmemex.message.AndroidTuiSong.";

	/**
	 * Each posted notification becomes "title text flag", where flag is true when its content
	 * intent targets IceFireApp. The list is sorted so assertions do not depend on posting order.
	 */
	private static List<String> shown() {
		List<String> texts = new ArrayList<String>();
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(manager).getAllNotifications()) {
			texts.add(n.extras.getCharSequence(Notification.EXTRA_TITLE) + " " + n.extras.getCharSequence(Notification.EXTRA_TEXT) + " "
					+ shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName().equals(IceFireApp.class.getName()));
		}
		Collections.sort(texts);
		return texts;
	}

	/** The engine's date fields for the app's clock (System.currentTimeMillis in the app reads ShadowSystem's) moved by ms. */
	private static String date(long ms) {
		// Uses the default Calendar and time zone, and takes the same clock the app reads, so the
		// fields match what the app computes for the same moment.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ShadowSystem.currentTimeMillis() + ms);
		// MONTH is passed as Calendar gives it, counting from zero, and the last field is always
		// 0.
		return c.get(Calendar.YEAR) + " " + c.get(Calendar.MONTH) + " " + c.get(Calendar.DAY_OF_MONTH) + " " + c.get(Calendar.HOUR_OF_DAY) + " "
				+ c.get(Calendar.MINUTE) + " " + c.get(Calendar.SECOND) + " 0";
	}

	/**
	 * Each service start adds one such line, so the difference between two counts is the number of
	 * starts in between.
	 */
	private static int starts(Phone phone) {
		return Collections.frequency(phone.out, "service GamePushService started");
	}

	@Test
	@Config(instrumentedPackages = "process.push")
	public void theEngineSchedulesNotificationsShownWhenTheGameIsNotInFront() throws Exception {
		Phone phone = new Phone();
		phone.boot(true);
		try {
			// Waits up to 30 s until the game is in front, its push service is bound, and the
			// engine's init call with a 470 by 320 size is recorded.
			assertTrue(phone.runUntil(() -> phone.top() instanceof IceFireApp && GameApp.getApp().mIGamePushService != null
					&& ShadowGameJNILib.CALLS.contains("initGame(AssetManager, 470, 320)"), 30000));
			// in front, a due one is dropped
			phone.step(TUI + "RegistTuiSong 1 300 front");
			// 1200 ms lets the registration fall due while the game is still in front.
			phone.run(1200);
			assertEquals(Collections.emptyList(), shown());
			// a past date answers false; CancelAllTui removes what is pending
			phone.step(TUI + "RegistTuiSong " + date(-60000) + " past");
			// phone.out records each call's return value as "class.method -> value".
			assertTrue(phone.out.contains("com.melmemex.message.AndroidTuiSong.RegistTuiSong -> false"));
			phone.step(TUI + "RegistTuiSong 2 500 cancelled");
			phone.step(TUI + "CancelAllTui");
			phone.step(TUI + "RegistTuiSong " + date(2000) + " dated");
			phone.step(TUI + "RegistTuiSong 3 500 delayed");
			// Takes the game out of the front, so entries that fall due from now on can be shown.
			phone.step("leave");
			assertTrue(phone.runUntil(() -> shown().size() == 2, 5000));
			// Only "dated" and "delayed" appear: "front" was dropped, "past" was refused, and
			// "cancelled" was removed by CancelAllTui.
			assertEquals(List.of("zt3D dated true", "zt3D delayed true"), shown());
			// after a reboot the receiver starts the service; the repeating alarm starts it again
			int before = starts(phone);
			phone.step("broadcast android.intent.action.BOOT_COMPLETED");
			assertEquals(before + 1, starts(phone));
			// Advancing the main looper by 30 s is what lets the repeating alarm fire. The run
			// that follows gives the started service time to log its start.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
			phone.run(50);
			assertEquals(before + 2, starts(phone));
		} finally {
			// Shutting down in finally stops the Phone's threads even when an assertion fails.
			phone.shutdown();
		}
	}

	/** The entries in the push service's saved list, as id and text. */
	private static List<String> saved() throws Exception {
		List<String> entries = new ArrayList<String>();
		// An existing empty file ends in EOFException while the stream header is read, and the
		// catch below turns that into an empty list. A missing file throws FileNotFoundException
		// instead, which propagates.
		try (ObjectInputStream in = new ObjectInputStream(RuntimeEnvironment.getApplication().openFileInput("Notifiaction.bat"))) {
			// The entries are objects written one after another, so the loop reads until the
			// stream ends. EOFException is its only normal exit.
			while (true) {
				GamePushService.NotificationInfo info = (GamePushService.NotificationInfo) in.readObject();
				entries.add(info.id + " " + info.msg);
			}
		} catch (EOFException end) {
			return entries;
		}
	}

	@Test
	public void aNotificationRegisteredForLaterOutlivesTheProcess() throws Exception {
		Phone phone = new Phone();
		phone.boot(true);
		try {
			assertTrue(phone.runUntil(() -> phone.top() instanceof IceFireApp && GameApp.getApp().mIGamePushService != null, 30000));
			// The saved entry below, "4 later", shows that the first argument becomes the entry's
			// id and the last its text.
			phone.step(TUI + "RegistTuiSong 4 3000 later");
			phone.run(100);
			assertEquals(List.of("4 later"), saved());
			// the process ends: its push thread stops; a new service reads the saved list
			((GamePushService) ReflectionHelpers.getField(GameApp.getApp().mIGamePushService, "this$0")).threadDisable = true;
			// A freshly created and started service has only the saved file to learn about pending
			// entries from.
			Robolectric.buildService(GamePushService.class).create().startCommand(0, 1);
			phone.step(TUI + "CancelAllTui");
			// CancelAllTui also rewrites the saved file, leaving it empty.
			assertEquals(List.of(), saved());
			phone.step("leave");
			assertTrue(phone.runUntil(() -> shown().size() == 1, 5000));
			assertEquals(List.of("zt3D later true"), shown());
		} finally {
			phone.shutdown();
		}
	}

	/** A push service whose shown notification meets an entry that the service's handler adds meanwhile. */
	public static class AddingWhileShown extends GamePushService {
		/**
		 * Kept so the test can join the adding thread after the pass.
		 */
		Thread add;

		@Override
		public boolean ShowNotification(int id, String msg) {
			// A time of Long.MAX_VALUE keeps the added entry from ever falling due, so it must
			// stay in the list and in the saved file.
			add = new Thread(() -> mTask.AddNotificationInfo(new NotificationInfo(2, Long.MAX_VALUE, "later")));
			add.start();
			try {
				// Polls every 10 ms until the adder has finished or is BLOCKED, meaning it waits
				// for a monitor. Either way its add meets the pass that is showing the
				// notification.
				while (add.isAlive() && add.getState() != Thread.State.BLOCKED) {
					add.join(10);
				}
			} catch (InterruptedException e) {
				// Wrapped because an overriding method cannot throw the checked
				// InterruptedException.
				throw new RuntimeException(e);
			}
			// Stops the push thread's loop, so run() on the test thread ends after this pass.
			threadDisable = true;
			return true;
		}
	}

	@Test
	public void thePushThreadKeepsWhatIsAddedWhileItShowsAndEndsWithItsService() throws Exception {
		// get() without create() leaves onCreate unrun, so no push thread of the service's own
		// competes with the test.
		AddingWhileShown service = Robolectric.buildService(AddingWhileShown.class).get();
		service.mTask = service.new NotificationThread();
		// Time 0 is already due, so the pass shows it and calls ShowNotification.
		service.mTask.notificationInfoList.add(new GamePushService.NotificationInfo(1, 0, "due"));
		service.mTask.run(); // one pass, on this thread
		// Joined so the add has finished before the saved file is read.
		service.add.join();
		// Expects the shown entry to be gone and the entry added during the pass to be kept and
		// saved.
		assertEquals(List.of("2 later"), saved());
		// a destroyed service's thread ends; the service it starts again has its own
		ServiceController<GamePushService> controller = Robolectric.buildService(GamePushService.class).create();
		Thread thread = controller.get().mTask;
		controller.destroy();
		// Waits at most 5 s, so a thread that never ends fails the assertion instead of hanging
		// the test.
		thread.join(5000);
		assertFalse(thread.isAlive());
	}

	@Test
	public void anIdZeroMessageMergesWithinOneSecondAndTheSameIdUpdates() {
		GamePushService.NotificationThread list = Robolectric.buildService(GamePushService.class).get().new NotificationThread();
		// Traced: the 10999 "a" is 999 ms from 10000 "a" and merges away, while the 11000 "a" is
		// 1000 ms away and stays. "b" differs in text and stays. Id 7 at 20000 "d" replaces id 7
		// "c" in place.
		list.AddNotificationInfo(new GamePushService.NotificationInfo(0, 10000, "a"));
		list.AddNotificationInfo(new GamePushService.NotificationInfo(0, 10999, "a"));
		list.AddNotificationInfo(new GamePushService.NotificationInfo(0, 11000, "a"));
		list.AddNotificationInfo(new GamePushService.NotificationInfo(0, 10000, "b"));
		list.AddNotificationInfo(new GamePushService.NotificationInfo(7, 10000, "c"));
		list.AddNotificationInfo(new GamePushService.NotificationInfo(7, 20000, "d"));
		List<String> entries = new ArrayList<String>();
		for (GamePushService.NotificationInfo info : list.notificationInfoList) {
			entries.add(info.id + " " + info.time + " " + info.msg);
		}
		assertEquals(List.of("0 10000 a", "0 11000 a", "0 10000 b", "7 20000 d"), entries);
	}

	@Test
	public void theProxyWritesTheParcelInTheOrderTheStubReads() throws RemoteException {
		final List<String> got = new ArrayList<String>();
		final IGamePushService.Stub stub = new IGamePushService.Stub() {
			@Override
			public void AddMessageInterface(int id, long time, String msg) {
				got.add(id + " " + time + " " + msg);
			}

			@Override
			public void removeAllMessage() {
				got.add("removeAll");
			}
		};
		// queryLocalInterface returning null makes asInterface wrap the binder in the Proxy
		// instead of returning the stub itself, so each call is marshalled into a Parcel.
		IGamePushService remote = IGamePushService.Stub.asInterface(new Binder() {
			@Override
			public IInterface queryLocalInterface(String descriptor) {
				return null;
			}

			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				// Hands the proxy's parcel to the stub, whose onTransact reads it back in its own
				// order.
				return stub.transact(code, data, reply, flags);
			}
		});
		// 5000000000 is beyond int range, so it survives only if the long is written and read as a
		// long in matching positions.
		remote.AddMessageInterface(7, 5000000000L, "hi");
		remote.removeAllMessage();
		assertEquals(List.of("7 5000000000 hi", "removeAll"), got);
	}
}
