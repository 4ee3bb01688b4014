// Stands in for libgame, the native game engine: initGame makes the AndroidTuiSong and answers true, tick and renderframe count frames, the rest print "engine <- call".
package host;

import android.content.res.AssetManager;

import com.melmemex.icefire.GameJNILib;
import com.melmemex.message.AndroidTuiSong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The engine's calls as a run shows them: one line each, kept in CALLS for the tests.
 */
@Implements(GameJNILib.class)
public class ShadowGameJNILib {
	public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());
	public static final AtomicLong TICKS = new AtomicLong();
	public static final AtomicLong RENDERS = new AtomicLong();
	private static volatile long contactRoleId;
	/** This build's settings: a channel SDK (-Dengine.thrdplatform=false: none), the logo video (-Dengine.logovideo=true). */
	public static volatile boolean useThrdPlatform = !"false".equals(System.getProperty("engine.thrdplatform"));
	public static volatile boolean showLogoVideo = Boolean.getBoolean("engine.logovideo");

	static void call(String name, Object... args) {
		StringBuilder line = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++) {
			Object arg = args[i];
			line.append(i == 0 ? "" : ", ").append(arg instanceof String ? '"' + (String) arg + '"'
					: arg == null || arg instanceof Number || arg instanceof Boolean ? arg : arg.getClass().getSimpleName());
		}
		CALLS.add(line.append(')').toString());
		System.out.println("engine <- " + line);
	}

	/** The libraries load through loadLib; the class itself loads before any app exists. */
	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static boolean initGame(AssetManager assets, int screen_width, int screen_height) {
		call("initGame", assets, screen_width, screen_height);
		// the engine makes its AndroidTuiSong, which the dated RegistTuiSong and CancelAllTui go through
		try {
			java.lang.reflect.Constructor<AndroidTuiSong> tuiSong = AndroidTuiSong.class.getDeclaredConstructor();
			tuiSong.setAccessible(true);
			tuiSong.newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return true;
	}

	@Implementation
	protected static void tick() {
		TICKS.incrementAndGet();
	}

	@Implementation
	protected static void renderframe() {
		RENDERS.incrementAndGet();
	}

	@Implementation
	protected static boolean getUseThrdPlatform() {
		return useThrdPlatform;
	}

	@Implementation
	protected static long getcontactroleid() {
		return contactRoleId;
	}

	@Implementation
	protected static void setcontactroleid(long id) {
		contactRoleId = id;
	}

	@Implementation
	protected static void SetMemory(long size) {
		call("SetMemory", size);
	}

	@Implementation
	protected static void SetPhoneinformation(int id, int no, String devideID) {
		call("SetPhoneinformation", id, no, devideID);
	}

	@Implementation
	protected static void SoundOnPauseImpl() {
		call("SoundOnPauseImpl");
	}

	@Implementation
	protected static void SoundOnResumeImpl() {
		call("SoundOnResumeImpl");
	}

	@Implementation
	protected static boolean getBShowVideo() {
		call("getBShowVideo"); return showLogoVideo;
	}

	@Implementation
	protected static void VoicePlayFinishCallback(String path, int id) {
		call("VoicePlayFinishCallback", path, id);
	}

	@Implementation
	protected static void pushRecognizeSoundInfo(String str, String type, long total_seconds) {
		call("pushRecognizeSoundInfo", str, type, total_seconds);
	}

	@Implementation
	protected static void enableEnterButton() {
		call("enableEnterButton");
	}

	@Implementation
	protected static void bindphoneupdate() {
		call("bindphoneupdate");
	}

	@Implementation
	protected static void SwitchAccountPassport() {
		call("SwitchAccountPassport");
	}

	@Implementation
	protected static void hideyingyongbaodialog() {
		call("hideyingyongbaodialog");
	}

	@Implementation
	protected static void checkDandianTuisong() {
		call("checkDandianTuisong");
	}

	@Implementation
	protected static void sendrecognizeinfo2server(String route, int lang_type) {
		call("sendrecognizeinfo2server", route, lang_type);
	}

	@Implementation
	protected static void sendVoiceToServer3(String path) {
		call("sendVoiceToServer3", path);
	}

	@Implementation
	protected static void resetWindowSize(int screen_width, int screen_height) {
		call("resetWindowSize", screen_width, screen_height);
	}

	@Implementation
	protected static String getLuaStack() {
		call("getLuaStack"); return "";
	}

	@Implementation
	protected static void Destory() {
		call("Destory");
	}

	@Implementation
	protected static void LordLogError(String errormsg) {
		call("LordLogError", errormsg);
	}

	@Implementation
	protected static void touchBegin(int id, int x, int y, int isabs) {
		call("touchBegin", id, x, y, isabs);
	}

	@Implementation
	protected static void touchEnd(int id, int x, int y, int isabs) {
		call("touchEnd", id, x, y, isabs);
	}

	@Implementation
	protected static void touchMove(int id, int x, int y, int isabs) {
		call("touchMove", id, x, y, isabs);
	}

	@Implementation
	protected static void onPause() {
		call("onPause");
	}

	@Implementation
	protected static void onResume() {
		call("onResume");
	}

	@Implementation
	protected static void setAssetsPath(String path, String cache_dir) {
		call("setAssetsPath", path, cache_dir);
	}

	@Implementation
	protected static void nativeInsertText(String text) {
		call("nativeInsertText", text);
	}

	@Implementation
	protected static void nativehandleMotionController(float lx, float ly, float rx, float ry, float ll2, float rr2) {
		call("nativehandleMotionController", lx, ly, rx, ry, ll2, rr2);
	}

	@Implementation
	protected static void nativeDeleteBackward() {
		call("nativeDeleteBackward");
	}

	@Implementation
	protected static void purchaseResultFromChannel(int price) {
		call("purchaseResultFromChannel", price);
	}

	@Implementation
	protected static void onBatteryPowerChange(int level) {
		call("onBatteryPowerChange", level);
	}

	@Implementation
	protected static void nativeKeyDown(int keyCode) {
		call("nativeKeyDown", keyCode);
	}

	@Implementation
	protected static boolean setFirstStart(String dir) {
		call("setFirstStart", dir); return false;
	}

	@Implementation
	protected static void setDefaultLoginCallback() {
		call("setDefaultLoginCallback");
	}

	@Implementation
	protected static void nativeSetEditTextDialogResult(String edit_text) {
		call("nativeSetEditTextDialogResult", edit_text);
	}

	@Implementation
	protected static void nativeOnScreenCaptured(int res, String file) {
		call("nativeOnScreenCaptured", res, file);
	}
}
