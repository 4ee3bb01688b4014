// Stands in for the phone: launcher, activity and service manager, display, clock and keys, driven by a script.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melmemex.icefire.FirstActivity;
import com.melmemex.icefire.GameApp;
import com.melmemex.icefire.IceFireApp;
import com.miririx.PayServer;
import com.miririx.PlatformLoginServer;
import com.testin.agent.host.CrashReportServer;
import com.testin.agent.util.NetworkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The device the app runs on. The start command runs it as a test:
 * {@code mvn -q test -Dtest=Phone -Dphone.script=FILE}; tests drive the same Phone with step().
 * Script steps, one a line ('#' starts a comment): call CLASS.METHOD ARGS..., wait MS, key NAME,
 * touch X Y, click TEXT, screen, server NAME up|down|slow MS, server voice busy|up, leave, return,
 * ime text WORDS|delete|done, broadcast ACTION, battery LEVEL SCALE, phonecall ringing|offhook|idle,
 * stick X Y Z RZ LTRIGGER RTRIGGER.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class Phone {
	private static final long FRAME_MS = 33;

	/** System.exit from the app's code, caught where it was called. */
	public static final class ProcessExit extends SecurityException {
		final int status;

		ProcessExit(int status) {
			super("process exit " + status);
			this.status = status;
		}
	}

	/** Turns an exit called from inside the sandbox into ProcessExit; other exits go through. */
	private static final class ExitGuard extends SecurityManager {
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkPermission(Permission perm, Object context) {
		}

		@Override
		public void checkExit(int status) {
			for (Class<?> c : getClassContext()) {
				if (c != ExitGuard.class && c.getClassLoader() == ExitGuard.class.getClassLoader()) {
					end(status);
				}
			}
		}
	}

	private static volatile Integer exitStatus;
	private static volatile boolean booted;

	/** Process.killProcess of the app's own pid (ShadowKillProcess): the process ends as SIGKILL ends it. */
	static void killed() {
		if (booted) {
			end(9);
		}
	}

	/** Ends the process from the app's code: the status is kept and the calling code unwinds. */
	private static void end(int status) {
		exitStatus = status;
		throw new ProcessExit(status);
	}

	private static final class Act {
		final ActivityController<? extends Activity> controller;
		final Activity activity;
		final Act caller;
		final int requestCode;
		boolean resumed;
		boolean stopped;

		Act(ActivityController<? extends Activity> controller, Act caller, int requestCode) {
			this.controller = controller;
			this.activity = controller.get();
			this.caller = caller;
			this.requestCode = requestCode;
		}
	}

	public final List<String> out = new ArrayList<String>();
	public final UpdateServer updateServer = new UpdateServer();
	public final Display display = new Display();
	public VoiceControlServer voiceControl;
	public CrashReportServer crashReports;
	private final List<Act> stack = new ArrayList<Act>();
	private final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<ComponentName, ServiceController<? extends Service>>();
	private final List<Closeable> stops = new ArrayList<Closeable>();
	private Application app;
	private Dialog lastDialog;
	private Toast lastToast;
	private Activity lastTop;
	private long lastFrame;
	private int startId;
	private boolean exited;
	private boolean atHome;
	private Thread.UncaughtExceptionHandler before;

	@Test
	public void start() throws Exception {
		String script = System.getProperty("phone.script");
		List<String> steps = script == null ? Arrays.asList("wait 5000", "screen") : Files.readAllLines(Paths.get(script));
		boot(true);
		try {
			for (String line : steps) {
				if (exited) {
					break;
				}
				if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
					step(line.trim());
				}
			}
		} finally {
			shutdown();
		}
	}

	/** Starts the stand-in servers (the update server unless told not) and launches the app. */
	public void boot(boolean updateServerUp) throws Exception {
		app = RuntimeEnvironment.getApplication();
		exitStatus = null;
		System.setSecurityManager(new ExitGuard());
		booted = true;
		before = Thread.getDefaultUncaughtExceptionHandler();
		// the platform's own handler, in place before the app's: it logs the crash and ends the process
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
			print("crash " + e.toString().split("\n")[0]);
			System.exit(10);
		});
		MediaDecoder.install();
		Robolectric.buildContentProvider(MediaStoreProvider.class).create(android.provider.MediaStore.AUTHORITY);
		ShadowAlarmManager.setAutoSchedule(true);
		ShadowAudioRecord.setSourceProvider(new Microphone()::forRecord);
		// Every boot reports this same fixed device id, where each real handset reports its own.
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = ReleaseKey.signatures();
		bindServicesToTheirOwnBinders();
		if (updateServerUp) {
			updateServer.start();
		}
		servers();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app, FirstActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		launch(launcher, null, -1);
		pump();
	}

	/** The other stand-in servers, each where the app's settings point. */
	private void servers() {
		serve("platform login", () -> PlatformLoginServer.start()::shutdownNow);
		serve("pay", () -> PayServer.start()::shutdownNow);
		serve("crash report", () -> (crashReports = new CrashReportServer(java.net.URI.create(NetworkUtils.REPORT_URL).getPort()))::stop);
		serve("voice file store", () -> new VoiceFileStore()::stop);
		serve("voice", () -> {
			VoiceMediaServer media = new VoiceMediaServer();
			VoiceControlServer control = new VoiceControlServer("sdk-north.example", media.getPort(), true, false);
			VoiceDiscoveryServer discovery;
			try {
				discovery = new VoiceDiscoveryServer(8800, control.getPort()); // ServerDiscovery: sdk-north.example:8800
			} catch (IOException e) {
				control.close();
				media.close();
				throw e;
			}
			voiceControl = control;
			return () -> {
				discovery.close();
				control.close();
				media.close();
			};
		});
	}

	private interface Server {
		Closeable start() throws IOException;
	}

	private void serve(String name, Server server) {
		try {
			stops.add(server.start());
		} catch (IOException e) {
			print("server " + name + " not started: " + e);
		}
	}

	public void shutdown() {
		booted = false;
		Thread.setDefaultUncaughtExceptionHandler(before);
		updateServer.stop();
		for (Closeable stop : stops) {
			try {
				stop.close();
			} catch (IOException e) {
				print("server stop: " + e);
			}
		}
		stops.clear();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity;
	}

	/** The game screen is up: IceFireApp in front, the engine initialised and drawing frames. */
	public boolean inGame() {
		return top() instanceof IceFireApp && GameApp.bGameInitOver && ShadowGameJNILib.TICKS.get() > 10;
	}

	void print(String line) {
		out.add(line);
		System.out.println(line);
	}

	/** Runs one script step. */
	public void step(String line) throws Exception {
		print("> " + line);
		String[] word = line.split("\\s+", 2);
		String rest = word.length > 1 ? word[1] : "";
		switch (word[0]) {
		case "wait":
			run(Long.parseLong(rest));
			break;
		case "screen":
			screen();
			break;
		case "key":
			key(KeyEvent.keyCodeFromString("KEYCODE_" + rest.toUpperCase()));
			break;
		case "touch":
			String[] xy = rest.split("\\s+");
			touch(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
			break;
		case "click":
			click(rest);
			break;
		case "call":
			call(rest.split("\\s+"));
			break;
		case "server":
			server(rest.split("\\s+"));
			break;
		case "leave":
		case "return":
			leave(word[0].equals("leave"));
			break;
		case "ime":
			ime(rest.split("\\s+", 2));
			break;
		case "broadcast":
			app.sendBroadcast(new Intent(rest));
			break;
		case "battery":
			String[] battery = rest.split("\\s+");
			Intent changed = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("scale", Integer.parseInt(battery[1]));
			// A negative level leaves the level extra out of the broadcast, which the platform's
			// battery broadcast always carries.
			app.sendStickyBroadcast(battery[0].startsWith("-") ? changed : changed.putExtra("level", Integer.parseInt(battery[0])));
			break;
		case "phonecall":
			guard(() -> shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(
					Arrays.asList("idle", "ringing", "offhook").indexOf(rest))); // TelephonyManager.CALL_STATE_IDLE, _RINGING, _OFFHOOK
			break;
		case "stick":
			stick(rest.split("\\s+"));
			break;
		default:
			print("unknown step " + word[0]);
		}
		run(0);
	}

	/** Lets the device run for ms of real time, the main looper's clock kept with it. */
	public void run(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		do {
			long before = System.currentTimeMillis();
			Thread.sleep(5);
			// Unlike a device, the main looper only runs here, once every few milliseconds, with
			// its clock moved on by the real time just slept. Between these calls no posted work
			// runs and no frame is drawn.
			guard(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(System.currentTimeMillis() - before)));
			guard(this::pump);
		} while (!exited && System.currentTimeMillis() < end);
	}

	/** Runs until the condition holds or ms pass; answers whether it held. */
	public boolean runUntil(java.util.function.BooleanSupplier condition, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!exited && !condition.getAsBoolean() && System.currentTimeMillis() < end) {
			run(20);
		}
		return condition.getAsBoolean();
	}

	/** Runs the app's work on the main thread; what it throws goes to the default uncaught-exception handler. */
	private void guard(Runnable work) {
		try {
			if (!exited) {
				work.run();
			}
		} catch (RuntimeException | Error e) {
			if (!exits(e)) {
				try {
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				} catch (RuntimeException inHandler) {
					if (!exits(inHandler)) {
						throw inHandler;
					}
				}
			}
		}
		if (exitStatus != null) {
			exit(exitStatus);
		}
	}

	/** Ends the process when the exception carries an exit; answers whether it did. */
	private boolean exits(Throwable e) {
		for (Throwable t = e; t != null; t = t.getCause()) {
			if (t instanceof ProcessExit) {
				exit(((ProcessExit) t).status);
				return true;
			}
		}
		return false;
	}

	private void exit(int status) {
		if (!exited) {
			exited = true;
			print("process exit " + status);
		}
	}

	/** Android's part: activities and services the app started or finished, dialogs, frames. */
	private void pump() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (i < stack.size() && stack.get(i).activity.isFinishing()) {
				finish(stack.get(i));
			}
		}
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			ShadowActivity.IntentForResult forResult = new ShadowActivity().getNextStartedActivityForResult();
			Act caller = stack.isEmpty() ? null : stack.get(stack.size() - 1);
			launch(intent, caller, forResult == null ? -1 : forResult.requestCode);
		}
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// A service intent without a component is skipped without a word, where recent
			// platforms throw for an implicit service intent.
			if (intent.getComponent() != null) {
				print("service " + intent.getComponent().getClassName().replaceAll(".*\\.", "") + " started");
				service(intent.getComponent()).startCommand(0, ++startId);
			}
		}
		while ((intent = shadowOf(app).getNextStoppedService()) != null) {
			// A stopped service is destroyed at once even while something is bound to it. Android
			// keeps a bound service alive until its last client unbinds.
			ServiceController<? extends Service> stopped = services.remove(intent.getComponent());
			if (stopped != null) {
				stopped.destroy();
			}
		}
		front();
		String bar = StatusBar.changes(app);
		if (bar != null) {
			print(bar);
		}
		Activity top = top();
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != lastDialog && dialog != null && dialog.isShowing()) {
			lastDialog = dialog;
			print(describe(dialog));
		}
		Toast toast = ShadowToast.getLatestToast();
		if (toast != lastToast && toast != null) {
			lastToast = toast;
			print("toast \"" + ShadowToast.getTextOfLatestToast() + '"');
		}
		// Frames come only from pump, at most one per FRAME_MS of looper uptime, and only for the
		// top activity while it is not stopped. A device's display draws on its own schedule
		// instead.
		if (top != null && SystemClock.uptimeMillis() - lastFrame >= FRAME_MS && !stack.get(stack.size() - 1).stopped) {
			lastFrame = SystemClock.uptimeMillis();
			android.util.DisplayMetrics metrics = top.getResources().getDisplayMetrics();
			display.frame(top.getWindow().getDecorView(), metrics.widthPixels, metrics.heightPixels);
		}
	}

	@SuppressWarnings("unchecked")
	private void launch(Intent intent, Act caller, int requestCode) {
		Class<? extends Activity> type;
		try {
			// Only explicit intents start an activity here. One without a component fails this
			// lookup and is reported, where Android would resolve it through the package manager.
			type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (Exception e) {
			boolean installer = Intent.ACTION_VIEW.equals(intent.getAction()) && "application/vnd.android.package-archive".equals(intent.getType());
			print(installer ? "installer <- " + intent.getData().getLastPathSegment() : "no activity for " + intent);
			return;
		}
		if (caller != null && caller.resumed) {
			caller.controller.pause();
			caller.resumed = false;
		}
		Act act = new Act(Robolectric.buildActivity(type, intent), caller, requestCode);
		atHome = false;
		stack.add(act);
		act.controller.setup();
		act.resumed = true;
		front();
		if (caller != null && !caller.stopped && !caller.activity.isFinishing()) {
			caller.controller.stop();
			caller.stopped = true;
		}
	}

	/** Ends an activity; the one under it gets the result it asked for and comes back to the front. */
	private void finish(Act act) {
		boolean wasTop = act == stack.get(stack.size() - 1);
		if (wasTop) {
			print(describe("finished", act.activity));
		}
		if (act.resumed) {
			act.controller.pause();
			act.resumed = false;
		}
		stack.remove(act);
		if (act.requestCode >= 0 && act.caller != null && stack.contains(act.caller)) {
			ShadowActivity shadow = shadowOf(act.activity);
			shadowOf(act.caller.activity).callOnActivityResult(act.requestCode, shadow.getResultCode(), shadow.getResultIntent());
		}
		if (wasTop && !stack.isEmpty()) {
			Act below = stack.get(stack.size() - 1);
			if (below.stopped) {
				below.controller.restart();
				below.stopped = false;
			}
			if (!below.resumed) {
				below.controller.resume();
				below.resumed = true;
			}
			front();
		}
		if (!act.stopped) {
			act.controller.stop();
		}
		act.controller.destroy();
	}

	private void front() {
		if (top() != lastTop) {
			lastTop = top();
			print(describe("activity", lastTop));
			tasks();
		}
	}

	/** The running tasks, the one in front first: the app's task, or the launcher's. */
	private void tasks() {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// At most one task is ever reported, with a fixed launcher component while at home, where
		// the platform lists every running task.
		task.topActivity = atHome ? new ComponentName("com.android.launcher", "com.android.launcher2.Launcher") : top() == null ? null : top().getComponentName();
		shadowOf((ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setTasks(task.topActivity == null ? new ArrayList<ActivityManager.RunningTaskInfo>() : Arrays.asList(task));
	}

	/** The service, created on first need as Android does for startService and bindService. */
	private ServiceController<? extends Service> service(ComponentName name) {
		ServiceController<? extends Service> controller = services.get(name);
		if (controller == null) {
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Service> type = (Class<? extends Service>) Class.forName(name.getClassName());
				controller = Robolectric.buildService(type, new Intent().setComponent(name)).create();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			services.put(name, controller);
		}
		return controller;
	}

	/**
	 * Robolectric connects a bound service with no binder; each manifest service is given one that
	 * creates the service and answers with the binder its onBind returns.
	 */
	private void bindServicesToTheirOwnBinders() throws PackageManager.NameNotFoundException {
		ServiceInfo[] infos = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
		for (ServiceInfo info : infos == null ? new ServiceInfo[0] : infos) {
			final ComponentName name = new ComponentName(info.packageName, info.name);
			Intent intent = new Intent().setComponent(name);
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, new Binder() {
				private IBinder bound;

				private IBinder bound() {
					if (bound == null) {
						// The service is created and bound only when this binder is first used,
						// not at bindService as on Android. Its onBind gets a new intent rather
						// than the one the client bound with.
						bound = service(name).get().onBind(new Intent().setComponent(name));
					}
					return bound;
				}

				@Override
				public IInterface queryLocalInterface(String descriptor) {
					return bound() == null ? null : bound().queryLocalInterface(descriptor);
				}

				@Override
				protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
					return bound() != null && bound().transact(code, data, reply, flags);
				}
			});
		}
	}

	private void key(int code) {
		Dialog dialog = showingDialog();
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			KeyEvent event = new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, code, 0);
			guard(() -> {
				if (dialog != null) {
					dialog.dispatchKeyEvent(event);
				} else if (top() != null) {
					top().dispatchKeyEvent(event);
				}
			});
		}
	}

	/** The user goes to the home screen (the app's process to the background) or comes back to the app. */
	private void leave(boolean leave) {
		Act act = stack.get(stack.size() - 1);
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
		info.importance = leave ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(info));
		guard(() -> {
			if (leave) {
				act.controller.pause().stop();
			} else {
				act.controller.restart().resume();
			}
		});
		act.resumed = act.stopped = leave;
		atHome = leave;
		tasks();
	}

	private InputMethodManager keyboard() {
		return (InputMethodManager) app.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
	}

	/** The soft keyboard, while shown, types into the focused view: commits text, deletes a character, or sends Done. */
	private void ime(String[] words) {
		Dialog dialog = showingDialog();
		View focus = dialog != null ? dialog.getWindow().getDecorView().findFocus() : top() == null ? null : top().getWindow().getDecorView().findFocus();
		// While a dialog is showing, typing works whether or not the soft keyboard is reported
		// visible, unlike a device, where only a shown keyboard types.
		if ((dialog == null && !shadowOf(keyboard()).isSoftInputVisible()) || focus == null) {
			print("no keyboard");
			return;
		}
		InputConnection input = focus.onCreateInputConnection(new EditorInfo());
		guard(() -> {
			if (words[0].equals("text")) {
				input.commitText(words.length > 1 ? words[1] : "", 1);
			} else if (words[0].equals("delete")) {
				input.deleteSurroundingText(1, 0);
			} else if (words[0].equals("done")) {
				input.performEditorAction(EditorInfo.IME_ACTION_DONE);
			} else {
				print("unknown ime action " + words[0]);
			}
		});
	}

	private void touch(float x, float y) {
		// Touches always go to the top activity even while a dialog is showing, where on a device
		// the dialog's window above would take them. Down and up also carry the same time.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
			guard(() -> top().dispatchTouchEvent(event));
		}
	}

	/** A game controller's sticks and triggers: one joystick motion event to the window in front. */
	private void stick(String[] values) {
		MotionEvent.PointerCoords axes = new MotionEvent.PointerCoords();
		int[] names = { MotionEvent.AXIS_X, MotionEvent.AXIS_Y, MotionEvent.AXIS_Z, MotionEvent.AXIS_RZ, MotionEvent.AXIS_LTRIGGER, MotionEvent.AXIS_RTRIGGER };
		for (int i = 0; i < names.length; i++) {
			axes.setAxisValue(names[i], Float.parseFloat(values[i]));
		}
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 1,
				new MotionEvent.PointerProperties[] { new MotionEvent.PointerProperties() }, new MotionEvent.PointerCoords[] { axes }, 0, 0, 1, 1, 0, 0,
				android.view.InputDevice.SOURCE_JOYSTICK, 0);
		// Like touches, this joystick event passes over any showing dialog and goes straight to
		// the top activity.
		guard(() -> top().dispatchGenericMotionEvent(event));
	}

	private void click(String text) {
		Dialog dialog = showingDialog();
		View root = dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
		View target = find(root, text);
		if (target == null) {
			print("nothing to click: " + text);
		} else {
			guard(target::performClick);
		}
	}

	private static View find(View view, String text) {
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The engine calling a static Java method, on the GL thread of the view on screen. */
	private void call(String[] words) throws Exception {
		int dot = words[0].lastIndexOf('.');
		Class<?> type = Class.forName(words[0].substring(0, dot));
		String[] args = Arrays.copyOfRange(words, 1, words.length);
		for (int i = 0; i < args.length; i++) {
			args[i] = expand(args[i]);
		}
		Method method = null;
		for (Method m : type.getMethods()) {
			if (m.getName().equals(words[0].substring(dot + 1)) && m.getParameterCount() == args.length) {
				method = m;
			}
		}
		if (method == null) {
			print("no method " + words[0] + " with " + args.length + " arguments");
			return;
		}
		Object[] values = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			values[i] = convert(method.getParameterTypes()[i], args[i]);
		}
		final Method target = method;
		final Object[] result = new Object[1];
		final boolean[] done = new boolean[1];
		Runnable invoke = () -> {
			try {
				result[0] = target.invoke(null, values);
			} catch (Exception e) {
				result[0] = e.getCause() != null ? e.getCause() : e;
			}
			done[0] = true;
		};
		List<GLSurfaceView> views = top() == null ? new ArrayList<GLSurfaceView>()
				: Display.glViews(top().getWindow().getDecorView(), new ArrayList<GLSurfaceView>());
		if (views.isEmpty()) {
			invoke.run();
		} else {
			views.get(0).queueEvent(invoke);
			runUntil(() -> done[0], 5000);
		}
		print(words[0] + " -> " + (target.getReturnType() == void.class ? "done" : result[0]));
	}

	/** ${CLASS.FIELD} in an argument stands for that static field's value, such as a folder the app chose. */
	private static String expand(String arg) throws Exception {
		Matcher field = Pattern.compile("\\$\\{(.+)\\.(\\w+)\\}").matcher(arg);
		return field.find() ? arg.replace(field.group(), String.valueOf(Class.forName(field.group(1)).getField(field.group(2)).get(null))) : arg;
	}

	private static Object convert(Class<?> type, String text) {
		if (type == int.class) {
			return Integer.parseInt(text);
		} else if (type == long.class) {
			return Long.parseLong(text);
		} else if (type == float.class) {
			return Float.parseFloat(text);
		} else if (type == double.class) {
			return Double.parseDouble(text);
		} else if (type == boolean.class) {
			return Boolean.parseBoolean(text);
		}
		return text;
	}

	private void server(String[] words) throws Exception {
		if (words[0].equals("voice")) {
			voiceControl.busy = words[1].equals("busy");
		} else if (!words[0].equals("update")) {
			print("no server " + words[0]);
		} else if (words[1].equals("up")) {
			updateServer.start();
		} else if (words[1].equals("down")) {
			updateServer.stop();
		} else if (words[1].equals("slow")) {
			updateServer.setDelay(Integer.parseInt(words[2]));
		} else if (!updateServer.command(Arrays.copyOfRange(words, 1, words.length))) {
			print("no server step " + words[1]);
		}
	}

	private static Dialog showingDialog() {
		// Only the dialog created last is considered. So a dialog still showing under a newer one
		// that has closed counts as none, though Android still shows it.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** The top activity, what it shows, and the dialog over it. */
	public String screen() {
		String text = describe("screen", top());
		print(text);
		return text;
	}

	private String describe(String what, Activity activity) {
		StringBuilder text = new StringBuilder(what).append(' ').append(activity == null ? "none" : activity.getClass().getSimpleName());
		if (activity != null) {
			views(activity.getWindow().getDecorView(), text);
		}
		if (shadowOf(keyboard()).isSoftInputVisible()) {
			text.append("\n  keyboard");
		}
		Dialog dialog = showingDialog();
		if (dialog != null) {
			text.append("\n  ").append(describe(dialog));
		}
		return text.toString();
	}

	private void views(View view, StringBuilder text) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof GLSurfaceView) {
			text.append("\n  gl ").append(view.getClass().getSimpleName()).append(", frames ")
					.append(display.frames((GLSurfaceView) view));
		} else if (view instanceof android.view.SurfaceView) {
			text.append("\n  surface ").append(view.getClass().getSimpleName()).append(' ').append(view.getWidth()).append('x').append(view.getHeight());
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append("\n  text ").append(name(view)).append('"').append(((TextView) view).getText()).append('"');
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			Drawable drawable = ((ImageView) view).getDrawable();
			int res = shadowOf(drawable).getCreatedFromResId();
			text.append("\n  image ").append(name(view)).append(res > 0 ? view.getResources().getResourceEntryName(res)
					: drawable.getClass().getSimpleName() + " " + drawable.getIntrinsicWidth() + "x" + drawable.getIntrinsicHeight());
			if (drawable instanceof AnimationDrawable) {
				text.append(((AnimationDrawable) drawable).isRunning() ? ", animating" : ", still");
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				views(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	/** The view's id name and a space, or nothing when it has none. */
	private static String name(View view) {
		try {
			return view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) + " " : "";
		} catch (RuntimeException e) {
			return "";
		}
	}

	private static String describe(Dialog dialog) {
		StringBuilder text = new StringBuilder("dialog");
		if (dialog instanceof AlertDialog) {
			ShadowAlertDialog shadow = shadowOf((AlertDialog) dialog);
			for (CharSequence part : new CharSequence[] { shadow.getTitle(), shadow.getMessage() }) {
				if (part != null && part.length() > 0) {
					text.append(" \"").append(part).append('"');
				}
			}
			for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
				View button = ((AlertDialog) dialog).getButton(which);
				if (button != null && button.getVisibility() == View.VISIBLE) {
					text.append(" [").append(((TextView) button).getText()).append(']');
				}
			}
		}
		return text.toString();
	}
}
