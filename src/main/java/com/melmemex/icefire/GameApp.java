/*
 * Runs a game's main activity through its start-up stages and then hosts the game. On the first
 * creation in the process, onCreate sets up analytics, crash reporting, sound and the optional
 * NKBaseSDK platform, may play a logo video, and starts a timer whose MSG_STOPSPLASH message opens
 * UpdateEngineActivity once. When a returning activity reports result code 99999999,
 * initializeGame builds the GameView, launch overlay, video layer and edit box, loads the native
 * library and starts GamePushService. State lives largely in static fields reached through
 * getApp(), and key, gamepad and platform callbacks reach the renderer or native code through
 * queued runnables and GameMessageMng messages. Subclasses supply initializeSDK and
 * getUpdateResourceClass.
 */
package com.melmemex.icefire;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.zenvono.pay.R;
import com.miririx.NKBaseSDK;
import com.miririx.NKListener;
import com.miririx.NKPayInfo;
import com.melmemex.message.GameMessage;
import com.melmemex.message.GameMessageMng;
import com.melmemex.message.GamePushService;
import com.melmemex.message.IGamePushService;
import com.melmemex.sound.AndroidSoundManager;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.bugly.crashreport.inner.InnerAPI;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.tortatix.mini.updateengine.UpdateEngineActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public abstract class GameApp extends Activity implements IcefireHelper.IcefireHelperListener {
	/**
	 * Message code handled by GameAppHandler; initializeApplication and startUpdateActivity both
	 * send it to ask for the update screen to open.
	 */
	public static final int MSG_STOPSPLASH = 1;

	private static final int LOADING_FRAME_TIME = 40;
	private static final int EYE_FRAME_TIME = 33;
	private static final int MOUTH_FRAME_TIME = 20;
	private static final int M_LAODING_COUNT = 10;
	private static final int M_EYE_COUNT = 19;
	private static final int M_MOUTH_COUNT = 20;

	private static final String TAG = "GameApp:";

	/**
	 * MEM_UNUSED, M_maxmemory and m_CpuInfo are filled once by initializeGame: available memory in
	 * kB, total memory from /proc/meminfo in kB, and the processor text from the first line of
	 * /proc/cpuinfo.
	 */
	public static int MEM_UNUSED;
	public static int M_maxmemory;
	public static String m_CpuInfo;

	private static final int ONESDK_APPID = 0;
	private static final String ONESDK_APPKEY = "YOUR_ONESDK_APPKEY";

	/**
	 * Created on the UI thread in onCreate, but only during the first start in the process, so
	 * initializeApplication and startUpdateActivity depend on that first onCreate having run.
	 */
	private static GameAppHandler handler;
	private static String packageName;

	public static InputMethodManager imm;

	/* ICEFIRE */
	public static Handler mCommonHandler;
	public static IcefireHandler mHandler;
	public static GameView mView;

	public static boolean isTouch = false;

	/**
	 * Set by the constructor, so it points to the newest instance even before that instance's
	 * onCreate runs; the static fields below are shared by every instance in the process.
	 */
	private static GameApp m_gameApp = null;

	public static RelativeLayout m_launchLayout = null;
	public static ImageView m_launchView = null;
	public static ImageView m_launchView_eye = null;
	public static ImageView m_launchView_mouth = null;
	public static ImageView m_launchView_loading = null;
	public static FrameLayout m_VideoLayout_logo = null;
	public static FrameLayout m_VideoLayout = null;
	public static FrameLayout m_RootLayout = null;

	/**
	 * Static, so it stays false after the first onCreate, and an activity recreated in the same
	 * process skips all first-start setup.
	 */
	public static Boolean m_isStart = true;

	/**
	 * Lets GameAppHandler launch UpdateEngineActivity at most once per process, even if
	 * MSG_STOPSPLASH arrives more than once.
	 */
	public static boolean m_bHasUpdateStart = true;

	/**
	 * These flags record whether IceFireApp has been told of a stop or a pause, so each
	 * notification is sent once and each recover call pairs with it.
	 */
	private static boolean isAppStopped = false;
	private static boolean isAppPaused = false;
	/**
	 * HIDE_LAUNCH_VIEW is handled by m_handler and HANDLER_SHOW_DIALOG by mHandler; these are
	 * separate handlers, so the small values do not collide.
	 */
	private static final int HIDE_LAUNCH_VIEW = 0;
	private static final int HANDLER_SHOW_DIALOG = 1;

	public static GameApp getApp() {
		return m_gameApp;
	}

	/**
	 * Player data string kept for getPlayerData and setPlayerData; it is null until something sets
	 * it.
	 */
	private static String extdata = null;

	/**
	 * Size in landscape form (width at least height), written by playstartupvideo and
	 * initializeGame; video rectangles are set from it on resume and in drawVideo.
	 */
	public static int save_activity_width = 0;
	public static int save_activity_height = 0;
	/**
	 * Set by MyListener.onInit: true after an init with code 0, false after code 1.
	 */
	public static boolean onesdk_binitsuccess = false;
	public static IcefireVideoHelper mVideoHelper = null;

	public static boolean bstopGameTick = false;

	public static String android_deviceid = "";

	public static ImageView m_splashView = null;
	public static RelativeLayout m_splashlayout = null;

	/**
	 * Set by onGameLaunched; MyListener.onLogin queues the native dialog-hide call only once this
	 * is true.
	 */
	public static boolean bGameInitOver = false;

	protected abstract GameAppInitType initializeSDK();

	protected abstract Class<?> getUpdateResourceClass();

	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;

	/**
	 * Shows a non-cancelable confirm dialog whose texts come through getUpdateResourceId. The
	 * positive button first logs out when the platform id is "doku", then finishes and ends the
	 * process with System.exit(0). The method always returns true, so onKeyDown reports BACK as
	 * handled.
	 */
	public boolean exitgamedlg() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getUpdateResourceId("R.string.exittip"));
		builder.setPositiveButton(getUpdateResourceId("R.string.exityes"),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						if (JniProxy.getPlatformID().equals("doku")) {
							JniProxy.logoutPlatform();
						}
						GameApp.getApp().finish();
						System.exit(0);
					}
				});
		builder.setNegativeButton(getUpdateResourceId("R.string.exitno"),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.setCancelable(false);
		builder.create().show();
		return true;
	}

	public void fixviewsize(boolean needfixsize) {
		if (mView != null) {
		}
	}

	/**
	 * Runs before onCreate: it registers this instance as the shared app and with SystemUIUtil,
	 * and leaves the channel id at "0" until first-start onCreate reads R.string.channel_id.
	 */
	public GameApp() {
		m_gameApp = this;
		SystemUIUtil.setActivity(m_gameApp);
		m_channelID = "0";
	}

	private String m_channelID;

	public String getChannelId() {
		return m_channelID;
	}

	public static String getCurrentLanguage() {
		Locale l = Locale.getDefault();
		return l.getLanguage();
	}

	public static String getIceFirePackageName() {
		return "icefire";
	}

	public static String getAssetsOutDir() {
		return UpdateEngineActivity.getAssetsOutDir() + "/artres";
	}

	public static String getApkAssetsOutDir() {// apk方式assets所在目录
		return UpdateEngineActivity.getApkDir();
	}

	public void SendUmengEvent_Inner(String key) {
		MobclickAgent.onEvent(mContext, key);
	}

	public void onesdk_dologin() {
		NKBaseSDK.getInstance().login(JniProxy.server_id, JniProxy.server_name);
		Log.i("tortatix", "sdk dologin @@@@@@@@@@@@@@@@");
	}

	/**
	 * Clears each flag set by onActivityStop or onActivityPause and sends the matching recover
	 * call, stop before pause, so a resume after both sends both calls.
	 */
	public static void onActivityResume(Activity activity) {
		Log.w("GameApp", "onActivityResume");
		if (isAppStopped) {
			isAppStopped = false;
			IceFireApp.onAppRecoverFromStop();
		}
		if (isAppPaused) {
			isAppPaused = false;
			IceFireApp.onAppRecoverFromPause();
		}
	}

	/**
	 * The stop is reported only when no process of this package is in the foreground, so stopping
	 * one activity while another of the app is shown does not count as the app stopping.
	 */
	public static void onActivityStop(Activity activity) {
		Log.w("GameApp", "onActivityStop");
		if (!isAppStopped) {
			if (!isAppOnFrontground()) {
				isAppStopped = true;
				IceFireApp.onAppStop();
			}
		}
	}

	/**
	 * Only the activity held in the update engine's Utils.currentActivity can trigger the pause
	 * notification; pauses of any other activity are ignored.
	 */
	public static void onActivityPause(Activity activity) {
		Log.w("GameApp", "onActivityStop");
		if (!isAppPaused) {
			if (activity == com.tortatix.mini.updateengine.Utils.currentActivity) {
				isAppPaused = true;
				IceFireApp.onAppPause();
			}
		}
	}

	static public String getPlayerData() {
		return extdata;
	}

	static public void setPlayerData(String data) {
		extdata = data;
	}

	/**
	 * Waits on a worker thread for R.string.splash_time milliseconds, then sends MSG_STOPSPLASH to
	 * handler. The resource must parse as an integer, or Integer.parseInt throws
	 * NumberFormatException on that thread.
	 */
	public void initializeApplication() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String splashtimestr = GameApp.getApp().getString(
						R.string.splash_time);
				int splashTime = Integer.parseInt(splashtimestr);
				try {
					Thread.sleep(splashTime);
					Message message = new Message();
					message.what = MSG_STOPSPLASH;
					handler.sendMessage(message);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * Handles MSG_STOPSPLASH on the UI thread where onCreate created it. While
	 * blogoVideoPlayFinish is false the message is dropped, and startUpdateActivity later sends it
	 * again. Otherwise UpdateEngineActivity starts with request code 0 and m_toOpenFlag is raised;
	 * while that flag is set, onPause does not queue its checkDandianTuisong message. Clearing
	 * m_bHasUpdateStart prevents a second launch.
	 */
	private class GameAppHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_STOPSPLASH:
				if (blogoVideoPlayFinish) {
					getApp().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// 更新页面
							if (m_bHasUpdateStart) {
								final Intent intent = new Intent(getApp(),
										UpdateEngineActivity.class);
								getApp().startActivityForResult(intent, 0);
								UpdateEngineActivity.m_toOpenFlag = true;
								m_bHasUpdateStart = false;
							}
						}

					});
				}

				break;
			default:
				break;
			}
		}
	}

	/**
	 * Runs on every creation, but most setup sits inside the m_isStart block; the parts after it
	 * (battery receiver, crash reporting, handlers, splash overlay) repeat for each new instance.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/* ICEFIRE */
		IcefireHelper.init(this, this);

		// When isNeedFinish flags a duplicate launcher start, the activity finishes before any
		// receiver or SDK setup; onStop and onDestroy repeat the check for this reason and return
		// early.
		if (isNeedFinish()) {
			finish();
			return;
		}

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		UMGameAgent.setDebugMode(true);
		UMGameAgent.init(this);

		Log.i(TAG, "onCreate called");

		CrashHandler crash = CrashHandler.getInstance();
		crash.init();

		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		if (m_isStart) {
			// The EVENT_01_FIRSTSTART event is sent only when GameJNILib.setFirstStart returns
			// true for the assets output directory; EVENT_02_START is sent on every first start in
			// the process.
			if (GameJNILib.setFirstStart(getAssetsOutDir()) == true) {
				SendUmengEvent_Inner("EVENT_01_FIRSTSTART");
			}
			SendUmengEvent_Inner("EVENT_02_START");

			m_isStart = false;
			JniProxy.currentActivity = this;

			handler = new GameAppHandler();

			m_channelID = getString(getUpdateResourceId("R.string.channel_id"));

			// requestWindowFeature must run before any content is set, and playstartupvideo below
			// calls setContentView, so this call has to stay ahead of it.
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			SendUmengEvent_Inner("EVENT_03_SDKINIT");

			if (GameJNILib.getUseThrdPlatform()) {
				initOneSdk();
			}

			AndroidSoundManager.getInstance();

			// Only INIT_DIRECTLY goes on to the logo video and the splash timer here. For any
			// other value the update screen opens only through a later call to
			// initializeApplication or startUpdateActivity.
			GameAppInitType initType = initializeSDK();
			if (initType == GameAppInitType.INIT_DIRECTLY) {
				SendUmengEvent_Inner("EVENT_04_SHOWLOGO");
				// playstartupvideo sets blogoVideoPlayFinish to false, so the timer started next
				// sends a message that is dropped unless something sets the flag back to true
				// first.
				if (GameJNILib.getBShowVideo()) playstartupvideo();
				initializeApplication();
			}
		}

		if (GameJNILib.getUseThrdPlatform()) {

		}

		// The receiver registered here is unregistered in onDestroy; both steps are skipped for an
		// instance that isNeedFinish finished early.
		monitorBatteryState();

		CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
		// Adds extra data to crash reports. Only for native crashes, the Lua stack from GameJNILib
		// is logged and stored under the key "LuaStack"; every other crash type gets an empty map.
		strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {

			public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
				Map<String, String> extraDatas = new HashMap<String, String>();
				if (crashType == CrashReport.CrashHandleCallback.CRASHTYPE_NATIVE) {
					Log.e("CrashReport LuaStack", "BEGAN");
					String luaStack = GameJNILib.getLuaStack();
					extraDatas.put("LuaStack", luaStack);
					Log.e("CrashReport LuaStack", luaStack);
					Log.e("CrashReport LuaStack", "ENDED");
				}
				return extraDatas;
			}

		});

		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true, strategy);

		// Created on every onCreate on the main thread; onResume and hideNavigationBar post to it.
		mCommonHandler = new Handler();

		mCommonHandler.post(mHideRunnable);

		getWindow().getDecorView()
				.setOnSystemUiVisibilityChangeListener(
						new View.OnSystemUiVisibilityChangeListener() {

							@Override
							public void onSystemUiVisibilityChange(int visibility) {

							}
						});
		
		JniProxy.platformid = Integer.toString(NKBaseSDK.getInstance().getPlatformID());
		Log.i("tortatix", "platformid ========== " + JniProxy.platformid);

		// The splash overlay is added with addContentView after any logo video layout, so it is
		// drawn above it until splashHandler hides it.
		m_splashView = new ImageView(this);
		m_splashView.setImageResource(R.drawable.splash);
		m_splashView.setScaleType(ScaleType.CENTER_CROP);

		m_splashlayout = new RelativeLayout(this);
		m_splashlayout.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		m_splashlayout.setGravity(Gravity.CENTER);
		m_splashlayout.addView(m_splashView, new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		LayoutParams lParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.addContentView(m_splashlayout, lParams);
		
		// Code 1 is the only message splashHandler acts on; it is delivered 1500 ms later.
		Message msg = new Message();
		msg.what = 1;
		splashHandler.sendMessageDelayed(msg, 1500);

	}

	/**
	 * Initializes NKBaseSDK with MyListener as the callback receiver and forwards onCreate to it.
	 * It is called only when GameJNILib.getUseThrdPlatform() is true, and every later lifecycle
	 * forward checks the same flag.
	 */
	public void initOneSdk() {
		NKBaseSDK.getInstance().init(this, "YOUR_NK_GAME_ID", "遮天3D", true, new MyListener());
		NKBaseSDK.getInstance().onCreate();

		Log.i("tortatix", "init nkbasesdk111 @@@@@@@@@@@@@@@@@@");

	}

	private Boolean isNeedFinish() {
		// a launcher intent delivered to a non-root instance means the task already exists
		if (!isTaskRoot()) {
			Intent intent = getIntent();
			String action = intent.getAction();
			// Both the launcher category and the MAIN action must be present; an intent with a
			// null action, or any root instance, gives false.
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null
					&& action.equals(Intent.ACTION_MAIN)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The null check lets both onPause and onDestroy call this without releasing the lock twice.
	 */
	private void releaseWakeLock() {
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	/**
	 * Acquired in onResume and released in onPause, so the FULL_WAKE_LOCK keeps the screen on only
	 * while the activity is resumed; the null check stops a second acquire while the lock is held.
	 */
	private void requsetWakeLock() {
		if (wakeLock == null) {
			wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
					this.getClass().getCanonicalName());
			wakeLock.acquire();
		}
	}

	/**
	 * Each listed key is consumed (bPreHandle is true) and its code is queued through
	 * mView.queueEvent to mlordrender.handleKeyDown, so the renderer receives it on the view's
	 * queue, not on the UI thread. When mView is null, before initializeGame, the key is still
	 * consumed but dropped. Keys not listed fall through to super.onKeyDown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bPreHandle = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			if (mView != null) {
				mView.queueEvent(new Runnable() {
					@Override
					public void run() {
						mView.mlordrender.handleKeyDown(keyCode);
					}
				});
			}
			bPreHandle = true;
			break;

		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (mView != null) {
				mView.queueEvent(new Runnable() {
					@Override
					public void run() {
						mView.mlordrender.handleKeyDown(keyCode);
					}
				});
			}
			bPreHandle = true;
			break;

		case KeyEvent.KEYCODE_DPAD_LEFT:
			if (mView != null) {
				mView.queueEvent(new Runnable() {
					@Override
					public void run() {
						mView.mlordrender.handleKeyDown(keyCode);
					}
				});
			}
			bPreHandle = true;
			break;

		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (mView != null) {
				mView.queueEvent(new Runnable() {
					@Override
					public void run() {
						mView.mlordrender.handleKeyDown(keyCode);
					}
				});
			}
			bPreHandle = true;
			break;

		case KeyEvent.KEYCODE_A:
			if (mView != null) {
				mView.queueEvent(new Runnable() {
					@Override
					public void run() {
						mView.mlordrender.handleKeyDown(keyCode);
					}
				});
			}
			bPreHandle = true;
			break;

		case KeyEvent.KEYCODE_B:
			if (mView != null) {
				mView.queueEvent(new Runnable() {
					@Override
					public void run() {
						mView.mlordrender.handleKeyDown(keyCode);
					}
				});
			}
			bPreHandle = true;
			break;

		case KeyEvent.KEYCODE_L:
			if (mView != null) {
				mView.queueEvent(new Runnable() {
					@Override
					public void run() {
						mView.mlordrender.handleKeyDown(keyCode);
					}
				});
			}
			bPreHandle = true;
			break;

		case KeyEvent.KEYCODE_R:
			if (mView != null) {
				mView.queueEvent(new Runnable() {
					@Override
					public void run() {
						mView.mlordrender.handleKeyDown(keyCode);
					}
				});
			}
			bPreHandle = true;
			break;

		case KeyEvent.KEYCODE_X:
			if (mView != null) {
				mView.queueEvent(new Runnable() {
					@Override
					public void run() {
						mView.mlordrender.handleKeyDown(keyCode);
					}
				});
			}
			bPreHandle = true;
			break;

		case KeyEvent.KEYCODE_Y:
			if (mView != null) {
				mView.queueEvent(new Runnable() {
					@Override
					public void run() {
						mView.mlordrender.handleKeyDown(keyCode);
					}
				});
			}
			bPreHandle = true;
			break;

		case KeyEvent.KEYCODE_HOME:
			if (mView != null) {
				mView.queueEvent(new Runnable() {
					@Override
					public void run() {
						mView.mlordrender.handleKeyDown(keyCode);
					}
				});
			}
			bPreHandle = true;
			break;
		case KeyEvent.KEYCODE_MENU:
			if (mView != null) {
				mView.queueEvent(new Runnable() {
					@Override
					public void run() {
						mView.mlordrender.handleKeyDown(keyCode);
					}
				});
			}
			bPreHandle = true;
			break;
		case KeyEvent.KEYCODE_MUTE:
			if (mView != null) {
				mView.queueEvent(new Runnable() {
					@Override
					public void run() {
						mView.mlordrender.handleKeyDown(keyCode);
					}
				});
			}
			bPreHandle = true;
			break;
		// BACK is always consumed. With the third-party platform, JniProxy.showExitScreen runs
		// first, then either the SDK quit panel, which ends in MyListener.onQuit, or exitgamedlg.
		// Without the platform, a local dialog asks for confirmation.
		case KeyEvent.KEYCODE_BACK:
			bPreHandle = true;
			if (GameJNILib.getUseThrdPlatform()) {
				JniProxy.showExitScreen();
				if (NKBaseSDK.getInstance().hasQuitPanel()) {
					NKBaseSDK.getInstance().quit();
				} else {
					bPreHandle = exitgamedlg();
				}

			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getUpdateResourceId("R.string.exittip"));
				builder.setPositiveButton(
						getUpdateResourceId("R.string.exityes"),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								if (JniProxy.getPlatformID().equals("doku")) {
									JniProxy.logoutPlatform();
								}
								// Unlike exitgamedlg, this path runs
								// GameJNILib.checkDandianTuisong before finishing. finish() only
								// schedules the teardown, and System.exit(0) ends the process
								// right after it.
								GameJNILib.checkDandianTuisong();
								GameApp.getApp().finish();
								System.exit(0);
							}
						});
				builder.setNegativeButton(
						getUpdateResourceId("R.string.exitno"),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				builder.setCancelable(false);
				builder.create().show();
			}
			break;
		default:
			break;
		}
		return (bPreHandle || super.onKeyDown(keyCode, event));
	}

	/**
	 * Handles the same keys as onKeyDown except BACK, queueing the same renderer call with the key
	 * code. Listed keys are consumed and all others go to super.onKeyUp.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean bPreHandle = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			if (mView != null) {
				mView.queueEvent(new Runnable() {
					@Override
					public void run() {
						mView.mlordrender.handleKeyDown(keyCode);
					}
				});
			}
			bPreHandle = true;
			break;

		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (mView != null) {
				mView.queueEvent(new Runnable() {
					@Override
					public void run() {
						mView.mlordrender.handleKeyDown(keyCode);
					}
				});
			}
			bPreHandle = true;
			break;

		case KeyEvent.KEYCODE_DPAD_LEFT:
			if (mView != null) {
				mView.queueEvent(new Runnable() {
					@Override
					public void run() {
						mView.mlordrender.handleKeyDown(keyCode);
					}
				});
			}
			bPreHandle = true;
			break;

		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (mView != null) {
				mView.queueEvent(new Runnable() {
					@Override
					public void run() {
						mView.mlordrender.handleKeyDown(keyCode);
					}
				});
			}
			bPreHandle = true;
			break;

		case KeyEvent.KEYCODE_A:
			if (mView != null) {
				mView.queueEvent(new Runnable() {
					@Override
					public void run() {
						mView.mlordrender.handleKeyDown(keyCode);
					}
				});
			}
			bPreHandle = true;
			break;

		case KeyEvent.KEYCODE_B:
			if (mView != null) {
				mView.queueEvent(new Runnable() {
					@Override
					public void run() {
						mView.mlordrender.handleKeyDown(keyCode);
					}
				});
			}
			bPreHandle = true;
			break;

		case KeyEvent.KEYCODE_L:
			if (mView != null) {
				mView.queueEvent(new Runnable() {
					@Override
					public void run() {
						mView.mlordrender.handleKeyDown(keyCode);
					}
				});
			}
			bPreHandle = true;
			break;

		case KeyEvent.KEYCODE_R:
			if (mView != null) {
				mView.queueEvent(new Runnable() {
					@Override
					public void run() {
						mView.mlordrender.handleKeyDown(keyCode);
					}
				});
			}
			bPreHandle = true;
			break;

		case KeyEvent.KEYCODE_X:
			if (mView != null) {
				mView.queueEvent(new Runnable() {
					@Override
					public void run() {
						mView.mlordrender.handleKeyDown(keyCode);
					}
				});
			}
			bPreHandle = true;
			break;

		case KeyEvent.KEYCODE_Y:
			if (mView != null) {
				mView.queueEvent(new Runnable() {
					@Override
					public void run() {
						mView.mlordrender.handleKeyDown(keyCode);
					}
				});
			}
			bPreHandle = true;
			break;
		case KeyEvent.KEYCODE_HOME:
			if (mView != null) {
				mView.queueEvent(new Runnable() {
					@Override
					public void run() {
						mView.mlordrender.handleKeyDown(keyCode);
					}
				});
			}
			bPreHandle = true;
			break;
		case KeyEvent.KEYCODE_MENU:
			if (mView != null) {
				mView.queueEvent(new Runnable() {
					@Override
					public void run() {
						mView.mlordrender.handleKeyDown(keyCode);
					}
				});
			}
			bPreHandle = true;
			break;
		case KeyEvent.KEYCODE_MUTE:
			if (mView != null) {
				mView.queueEvent(new Runnable() {
					@Override
					public void run() {
						mView.mlordrender.handleKeyDown(keyCode);
					}
				});
			}
			bPreHandle = true;
			break;
		default:
			break;
		}

		return (bPreHandle || super.onKeyUp(keyCode, event));
	}

	/**
	 * Reads both sticks (X/Y and Z/RZ) and both triggers from each generic motion event and queues
	 * them to the renderer in one call. Any exception is swallowed and the method always returns
	 * true, so no generic motion event reaches the default handling.
	 */
	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		try {
			final float LS_X = event.getAxisValue(MotionEvent.AXIS_X);
			final float LS_Y = event.getAxisValue(MotionEvent.AXIS_Y);
			final float RS_X = event.getAxisValue(MotionEvent.AXIS_Z);
			final float RS_Y = event.getAxisValue(MotionEvent.AXIS_RZ);
			final float LTRIGGER = event.getAxisValue(MotionEvent.AXIS_LTRIGGER);
			final float RTRIGGER = event.getAxisValue(MotionEvent.AXIS_RTRIGGER);
			if (mView != null) {
				mView.queueEvent(new Runnable() {
					@Override
					public void run() {
						mView.mlordrender.handleMotionController(LS_X, LS_Y, RS_X, RS_Y, LTRIGGER, RTRIGGER);
					}
				});
			}
		} catch (Exception e) {
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			fixviewsize(false);

		}
		if (newConfig.orientation == Configuration.ORIENTATION_UNDEFINED) {
			fixviewsize(true);
		}
		super.onConfigurationChanged(newConfig);

		Log.i(TAG, "onconfigurationchanged ###############################");
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	public void getSDCardPath() {
		Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * The Umeng event is sent before super.onPause, followed by IceFireApp pause tracking and the
	 * wake lock release. If video view 0 exists it is hidden instead of pausing native sound, and
	 * native sound is touched only once UpdateEngineActivity.HasCopiedSo is true.
	 */
	@Override
	protected void onPause() {

		SendUmengEvent_Inner("EVENT_05_ENTERBACKGROUND");
		super.onPause();

		onActivityPause(this);

		releaseWakeLock();
		Log.i(TAG, "onPause called");

		if (mVideoHelper != null) {
			if (mVideoHelper.checkVideoViewExist(0)) {
				mVideoHelper.setVideoVisible(0, false);
			} else {
				if (UpdateEngineActivity.HasCopiedSo) {
					GameJNILib.SoundOnPause();
				}
			}
		}

		// Skipped while m_toOpenFlag is set, which GameAppHandler does when it opens the update
		// screen; otherwise the native check is queued through GameMessageMng instead of being
		// called directly.
		if (!UpdateEngineActivity.m_toOpenFlag) {
			GameMessageMng.getInstance().push(new GameMessage() {
				@Override
				public void handle() {
					GameJNILib.checkDandianTuisong();
				}
			});
		}

		UMGameAgent.onPause(this);

		Log.w("onPause", "getTopActivity ======" + getTopActivity());

		if (GameJNILib.getUseThrdPlatform()) {
			NKBaseSDK.getInstance().onPause();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);
		Log.i(TAG, "OnRestoreInstanceState called");

	}

	/**
	 * Mirrors onPause. It takes the wake lock again, then either shows video 0 and resizes it to
	 * the saved landscape size or, once HasCopiedSo is true, resumes native sound. After that it
	 * asks native code to show the pause screen, hides the system bars again and schedules
	 * fixviewsize(true) 1500 ms later on mCommonHandler.
	 */
	@Override
	protected void onResume() {

		super.onResume();

		onActivityResume(this);

		requsetWakeLock();
		Log.i(TAG, "onResume called");

		if (mVideoHelper != null) {
			if (mVideoHelper.checkVideoViewExist(0)) {
				mVideoHelper.setVideoVisible(0, true);
				mVideoHelper.setVideoRect(0, 0, 0, save_activity_width,
						save_activity_height);
			} else {
				if (UpdateEngineActivity.HasCopiedSo) {
					GameJNILib.SoundOnResume();
				}
			}
		}

		UMGameAgent.onResume(this);

		JniProxy.showPauseScreen();

		if (GameJNILib.getUseThrdPlatform()) {
			NKBaseSDK.getInstance().onResume();
		}
		this.hideNavigationBar();
		mCommonHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Log.d("tortatix",
						"1500 fixfixfix##############################################");
				fixviewsize(true);
			}
		}, 1500);

		DisplayMetrics metrics1 = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics1);
		int SCREEN_WIDTH1 = metrics1.widthPixels;
		int SCREEN_HEIGHT1 = metrics1.heightPixels;
		
		Log.i("tortatix", "onresume ACTUAL_SCREEN_WIDTH == " + SCREEN_WIDTH1);
		Log.i("tortatix", "onresume ACTUAL_SCREEN_HEIGHT == " + SCREEN_HEIGHT1);

	}

	/**
	 * The dimension is read before the check, but it is returned only when
	 * checkDeviceHasNavigationBar reports a bar; otherwise the result is 0.
	 */
	public int getNavigationBarHeight() {
		Log.i(TAG, "navigationbar height ==================================1 ");
		Resources resources = getResources();
		int resourceId = 0;
		Log.i(TAG, "navigationbar height ==================================2 ");
		resourceId = resources.getIdentifier("navigation_bar_height", "dimen",
				"android");
		Log.i(TAG, "navigationbar height ==================================3 ");
		int height = resources.getDimensionPixelSize(resourceId);
		Log.i(TAG, "navigationbar height ================================== "
				+ height);
		if (!checkDeviceHasNavigationBar(mContext)) {
			return 0;
		}

		return height;
	}

	/**
	 * Starts from the framework boolean config_showNavigationBar, which counts as false when the
	 * resource is absent. The qemu.hw.mainkeys system property, read by reflection on
	 * SystemProperties, then overrides it: "1" means no bar, "0" means a bar, and any other value
	 * keeps the resource's answer. A reflection failure also keeps it.
	 */
	@SuppressLint("NewApi")
	public boolean checkDeviceHasNavigationBar(Context context) {
		boolean hasNavigationBar = false;
		Resources rs = context.getResources();
		int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
		if (id > 0) {
			hasNavigationBar = rs.getBoolean(id);
		}
		try {
			Class systemPropertiesClass = Class
					.forName("android.os.SystemProperties");
			Method m = systemPropertiesClass.getMethod("get", String.class);
			String navBarOverride = (String) m.invoke(systemPropertiesClass,
					"qemu.hw.mainkeys");
			if ("1".equals(navBarOverride)) {
				hasNavigationBar = false;
			} else if ("0".equals(navBarOverride)) {
				hasNavigationBar = true;
			}
		} catch (Exception e) {
			
		}
		return hasNavigationBar;

	}

	/**
	 * Forwards the start to the SDK when the platform is enabled; the rest only logs the current
	 * display size.
	 */
	@Override
	protected void onStart() {

		super.onStart();
		Log.e(TAG, "onStart called");

		if (GameJNILib.getUseThrdPlatform()) {
			NKBaseSDK.getInstance().onStart();
		}
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int SCREEN_WIDTH = metrics.widthPixels;
		int SCREEN_HEIGHT = metrics.heightPixels;
		
		Log.i("tortatix", "onstart ACTUAL_SCREEN_WIDTH == " + SCREEN_WIDTH);
		Log.i("tortatix", "onstart ACTUAL_SCREEN_HEIGHT == " + SCREEN_HEIGHT);
	}

	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);
		Log.i(TAG, "onNewIntent");
		if (GameJNILib.getUseThrdPlatform()) {
			NKBaseSDK.getInstance().onNewIntent(intent);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		if (GameJNILib.getUseThrdPlatform()) {

		}
		Log.i(TAG, "OnSaveInstanceState called");

	}

	/**
	 * A result code of 99999999 from a returning activity runs initializeGame and makes this
	 * activity the current one in JniProxy. Every result, whatever its code, is also forwarded to
	 * the platform SDK when it is enabled.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 99999999) {
			Log.d("gameapp", "initialize game!");
			initializeGame();
			JniProxy.currentActivity = this;
		}

		if (GameJNILib.getUseThrdPlatform()) {
			NKBaseSDK.getInstance().onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onRestart() {
		SendUmengEvent_Inner("EVENT_15_RETURNTOGAMECONTROLLER");
		super.onRestart();
		Log.i(TAG, "onRestarted called");

		if (GameJNILib.getUseThrdPlatform()) {
			NKBaseSDK.getInstance().onRestart();
		}
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int SCREEN_WIDTH = metrics.widthPixels;
		int SCREEN_HEIGHT = metrics.heightPixels;
		
		Log.i("tortatix", "onRestart ACTUAL_SCREEN_WIDTH == " + SCREEN_WIDTH);
		Log.i("tortatix", "onRestart ACTUAL_SCREEN_HEIGHT == " + SCREEN_HEIGHT);
	}

	/**
	 * onActivityStop runs before the early return, so stop tracking also covers an instance that
	 * isNeedFinish flags. The SDK forward is skipped for such an instance, because its onCreate
	 * returned before any SDK setup.
	 */
	@Override
	protected void onStop() {

		super.onStop();

		onActivityStop(this);

		if (this.isNeedFinish()) {
			Log.e(TAG, "isNeedFinish----onStop");
			return;
		}
		if (GameJNILib.getUseThrdPlatform()) {
			NKBaseSDK.getInstance().onStop();
		}
	}

	/**
	 * Returns early for an instance that isNeedFinish flags, because its onCreate returned before
	 * the battery receiver was registered. For the "doku" platform id the process exits after
	 * logout, so nothing below runs. Otherwise the receiver from monitorBatteryState is
	 * unregistered and the wake lock released.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (this.isNeedFinish()) {
			Log.e(TAG, "isNeedFinish----onDestroy");
			return;
		}

		GameApp.getApp().SendUmengEvent_Inner("EVENT_WILLTERMINATE");
		if (JniProxy.getPlatformID().equals("doku")) {
			JniProxy.logoutPlatform();
			GameApp.getApp().finish();
			System.exit(0);
		}

		unregisterReceiver(batteryLevelRcvr);

		Log.i(TAG, "onDestroy called");
		releaseWakeLock();

		// initializeGame registered the call-state listener and bound the push service.
		if (mPhoneStateListener != null) {
			((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(mPhoneStateListener,
					PhoneStateListener.LISTEN_NONE);
			unbindService(conn);
		}

		if (GameJNILib.getUseThrdPlatform()) {
			NKBaseSDK.getInstance().onDestroy();
		}
	}

	private IntentFilter batteryLevelFilter;
	private BroadcastReceiver batteryLevelRcvr;

	/**
	 * Sends the battery percentage to native code on each ACTION_BATTERY_CHANGED broadcast, but
	 * only once UpdateEngineActivity.HasCopiedSo is true. The level is rawlevel * 100 / scale in
	 * integer division, so level 45 of scale 100 gives 45 and 3 of 5 gives 60; a missing level or
	 * a non-positive scale sends -1. Because this broadcast is sticky, registering also delivers
	 * the current value at once.
	 */
	private void monitorBatteryState() {
		batteryLevelRcvr = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				if (!UpdateEngineActivity.HasCopiedSo) {
					return;
				}
				StringBuilder sb = new StringBuilder();
				int rawlevel = intent.getIntExtra("level", -1);
				int scale = intent.getIntExtra("scale", -1);
				int status = intent.getIntExtra("status", -1);
				int health = intent.getIntExtra("health", -1);
				int level = -1;
				if (rawlevel >= 0 && scale > 0) {
					level = rawlevel * 100 / scale;
				}
				GameJNILib.onBatteryPowerChange(level);
			}
		};
		batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(batteryLevelRcvr, batteryLevelFilter);
	}

	private native void setUpBreakpad(String localDumpDirectory);

	/* ICEFIRE */
	private Context mContext = this;
	public int mCurrentVideoPosition = 0;

	/**
	 * Static variant that asks mHandler (code 2) for an edit box with empty title and text and
	 * zero modes and length. mHandler exists only after initializeGame, so a call before that
	 * throws NullPointerException; the same holds for the two methods below.
	 */
	public static void showEditTextDialog() {
		Message msg = new Message();
		msg.what = 2;
		msg.obj = new IcefireHandler.EditBoxMessage("", "", 0, 0, 0, 0);
		mHandler.sendMessage(msg);

	}

	/**
	 * IcefireHelperListener callback; mHandler builds the dialog from a DialogMessage sent under
	 * HANDLER_SHOW_DIALOG.
	 */
	@Override
	public void showDialog(String title, String message) {
		Message msg = new Message();
		msg.what = HANDLER_SHOW_DIALOG;
		msg.obj = new IcefireHandler.DialogMessage(title, message);
		mHandler.sendMessage(msg);
	}

	@Override
	public void showEditTextDialog(String title, String message, int inputMode, int inputFlag, int returnType, int maxLength) {
		Message msg = new Message();
		msg.what = 2;
		msg.obj = new IcefireHandler.EditBoxMessage(title, message, inputMode, inputFlag, returnType, maxLength);
		mHandler.sendMessage(msg);
	}

	public static void terminateProcess() {
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * True for large and extra-large screens, because the masked size values are ordered and
	 * compared with >= SCREENLAYOUT_SIZE_LARGE.
	 */
	public static boolean isTablet() {
		return (getApp().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Applies the immersive flags again through mHideRunnable on mCommonHandler; the second
	 * runnable only writes a log after 1500 ms.
	 */
	public void hideNavigationBar() {
		mCommonHandler.postAtTime(mHideRunnable, 1500);
		mCommonHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Log.d("tortatix",
						"1500 2222222222222##############################################");
			}
		}, 1500);
	}

	/**
	 * Hides the status and navigation bars by setting system UI flags on the decor view; from
	 * KitKat (API 19) on, SYSTEM_UI_FLAG_IMMERSIVE is added to the set.
	 */
	public Runnable mHideRunnable = new Runnable() {
		public void run() {
			int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LOW_PROFILE;

			int currentApiVersion = Build.VERSION.SDK_INT;
			if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {
				flags = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE;
			}
			Log.d("tortatix",
					"hide navigation #########################################");
			getWindow().getDecorView().setSystemUiVisibility(flags);
		}
	};

	/**
	 * IcefireHelperListener callback; runnables are dropped while mView does not exist.
	 */
	@Override
	public void runOnGLThread(Runnable runnable) {
		if (mView != null)
			mView.queueEvent(runnable);
	}

	public int getSaveActivityWidth() {
		return GameApp.save_activity_width;
	}

	public int getSaveActivityHeight() {
		return GameApp.save_activity_height;
	}

	/**
	 * Resizes video widget 0 to the stored landscape size; it does nothing before mVideoHelper
	 * exists.
	 */
	public void drawVideo() {
		if (GameApp.mVideoHelper != null) {
			GameApp.mVideoHelper.setVideoRect(0, 0, 0,
					GameApp.save_activity_width,
					GameApp.save_activity_height);
		}
	}

	/**
	 * Fires once, 1500 ms after onCreate sends code 1. It runs on the main thread, so
	 * SystemClock.sleep(2500) holds that thread before the splash is hidden, about 4 s after
	 * onCreate in all. It then sets blogoVideoPlayFinish to true, whether or not a logo video is
	 * still playing.
	 */
	private Handler splashHandler = new android.os.Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				SystemClock.sleep(2500);
				m_splashlayout.setVisibility(View.GONE);
				blogoVideoPlayFinish = true;
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Gate for opening the update screen: playstartupvideo sets it false, and splashHandler and
	 * startUpdateActivity set it true. GameAppHandler drops MSG_STOPSPLASH while it is false.
	 */
	public boolean blogoVideoPlayFinish = true;

	/**
	 * Returns early, leaving the flag untouched, when JniProxy.platformid is "doku". Otherwise it
	 * stores the display size swapped to landscape, so 1080x2340 is saved as width 2340 and height
	 * 1080. It then replaces the content with R.layout.activity_main plus a full-screen
	 * FrameLayout and plays the logo video inside it.
	 */
	public void playstartupvideo() {
		if (JniProxy.platformid.equals("doku")) {
			return;
		}
		blogoVideoPlayFinish = false;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthPixels = dm.widthPixels;
		int heightPixels = dm.heightPixels;

		if (widthPixels < heightPixels) {
			int w = widthPixels;
			widthPixels = heightPixels;
			heightPixels = w;
		}

		save_activity_width = widthPixels;
		save_activity_height = heightPixels;

		setContentView(R.layout.activity_main);
		LayoutParams params2 = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		m_VideoLayout_logo = new FrameLayout(this);
		m_VideoLayout_logo.setLayoutParams(params2);
		LayoutParams lParams2 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.addContentView(m_VideoLayout_logo, lParams2);
		
		if (mVideoHelper == null)
			mVideoHelper = new IcefireVideoHelper(this, m_VideoLayout_logo);
		
		playlogovideo();

	}

	/**
	 * Creates the helper on first use, then creates a widget, sets its source to "logostart.mp4",
	 * starts it and marks it through setbLogoVideo.
	 */
	public void playlogovideo() {
		if (mVideoHelper == null)
			mVideoHelper = new IcefireVideoHelper(this, m_VideoLayout_logo);
		int tag = mVideoHelper.createVideoWidget();
		mVideoHelper.setVideoUrl(tag, 0, "logostart.mp4");
		mVideoHelper.startVideo(tag);
		mVideoHelper.setbLogoVideo(tag);
	}

	/**
	 * Safe to call off the main thread, because hiding the launch layout is posted to m_handler,
	 * which was created with the activity on the main thread. bGameInitOver is set at once, before
	 * the layout is actually hidden.
	 */
	public void onGameLaunched() {
		Message msg = new Message();
		msg.what = HIDE_LAUNCH_VIEW;
		m_handler.sendMessage(msg);
		bGameInitOver = true;
	}

	/**
	 * Opens the gate and sends MSG_STOPSPLASH again; GameAppHandler still launches the update
	 * screen only if m_bHasUpdateStart has not been cleared.
	 */
	public void startUpdateActivity() {
		blogoVideoPlayFinish = true;
		Message msg = new Message();
		msg.what = MSG_STOPSPLASH;
		handler.sendMessage(msg);
	}

	/**
	 * HIDE_LAUNCH_VIEW hides and empties m_launchLayout, so initializeGame must have created that
	 * layout first.
	 */
	private Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == HIDE_LAUNCH_VIEW) {
				m_launchLayout.setVisibility(View.GONE);
				m_launchLayout.removeAllViews();
			}
			super.handleMessage(msg);
		}
	};

	public void bindphoneupdate() {
		GameJNILib.bindphoneupdate();
	}

	/**
	 * Maps levels 1 to 5 to error, warn, info, debug and verbose; any other level, including 0, is
	 * logged as an error.
	 */
	public static void buglyLog(int level, String pTag, String pMessage) {
		switch (level) {
		case 1:
			BuglyLog.e(pTag, pMessage);
			break;
		case 2:
			BuglyLog.w(pTag, pMessage);
			break;
		case 3:
			BuglyLog.i(pTag, pMessage);
			break;
		case 4:
			BuglyLog.d(pTag, pMessage);
			break;
		case 5:
			BuglyLog.v(pTag, pMessage);
			break;
		default:
			BuglyLog.e(pTag, pMessage);
			break;
		}
	}

	/**
	 * Sends a Lua error to crash reporting as a Lua crash type; the post is asynchronous, so this
	 * method returns before the report is sent.
	 */
	public static void reportLuaCrashStack(String pVmVersion, String pLastCalledFuncName, String pStackTraceback) {
		Log.e("Lua Crash", "reportLuaCrashStack");
		InnerAPI.postCocos2dxCrashAsync(CrashReport.CrashHandleCallback.CRASHTYPE_COCOS2DX_LUA, pVmVersion, pLastCalledFuncName, pStackTraceback);
	}

	/**
	 * True only when an active network exists and reports both isConnected and the CONNECTED
	 * state; a missing service or any exception gives false.
	 */
	public static boolean checkNetwork(Context context) {
		boolean connected = false;
		try {
			ConnectivityManager connec = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connec != null) {
				NetworkInfo network = connec.getActiveNetworkInfo();
				if (network != null && network.isConnected()
						&& network.getState() == NetworkInfo.State.CONNECTED) {
					connected = true;
				}
			}
		} catch (Exception e) {
		}
		return connected;
	}

	/**
	 * Returns false before any instance exists or when the process list is unavailable. Otherwise
	 * it returns true when a process whose name exactly equals the package name has
	 * IMPORTANCE_FOREGROUND, so processes with a ":suffix" name never match.
	 */
	static public boolean isAppOnFrontground() {
		boolean IsOn = false;

		if (m_gameApp == null) {
			return IsOn;
		}

		ActivityManager activityManager = (ActivityManager) m_gameApp
				.getApplicationContext().getSystemService(
						Context.ACTIVITY_SERVICE);
		String packageName = m_gameApp.getApplicationContext()
				.getPackageName();

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null)
			return IsOn;

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				Log.w("GameApp", "isAppOnFrontground Yes");
				IsOn = true;
				break;
			}
		}
		if (IsOn == false)
			Log.w("GameApp", "isAppOnFrontground NO");

		return IsOn;
	}

	/**
	 * Receives NKBaseSDK callbacks. In onInit and onLogin, codes 0 and 1 are handled as success
	 * and failure; any other code is only logged.
	 */
	private class MyListener implements NKListener {

		@Override
		public void onInit(int errorCode, JSONObject json) {
			if (errorCode == 0) {
				Log.i("tortatix", "sdk init success @@@@@@@@@@@@@");
				// The first successful init only sets the flag; a later successful init, with the
				// flag already set, logs in at once.
				if (onesdk_binitsuccess) {
					onesdk_dologin();
				}

				onesdk_binitsuccess = true;
			}
			if (errorCode == 1) {
				Log.i("tortatix", "sdk init fail @@@@@@@@@@@@@");

				onesdk_binitsuccess = false;
			}

			Log.d("tortatix", String.format("init errorCode:%s json:%s ", errorCode, json.toString()));
		}

		@Override
		public void onLogin(int errorCode, JSONObject json) {
			// Code 1 retries the login right away with the stored server id and name.
			if (errorCode == 1) {
				NKBaseSDK.getInstance().login(JniProxy.server_id, JniProxy.server_name);
			}

			if (errorCode == 0) {
				// All four JSON reads happen before any side effect, so a missing "token", "uuid",
				// "extra" or inner "uuid" throws JSONException and leaves JniProxy's user fields
				// unchanged.
				try {
					String token = json.getString("token");
					String uuid = json.getString("uuid");
					JSONObject jsonExtra = json.getJSONObject("extra");
					String infoId = jsonExtra.getString("uuid");

					Log.i(TAG, "login Succeed");
					SendUmengEvent_Inner("EVENT_46_LOGINFINISH");

					Log.i(TAG, "user id ============ " + uuid);

					GameJNILib.setDefaultLoginCallback();
					JniProxy.user_id = uuid;
					JniProxy.user_pwd = token;
					JniProxy.user_platform_id = infoId;
					JniProxy.onLogined(1);
					
					// Queued only once onGameLaunched has set bGameInitOver.
					if (bGameInitOver) {
						GameMessageMng.getInstance().push(new GameMessage() {
							@Override
							public void handle() {
								GameJNILib.hideyingyongbaodialog();
							}
						});
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Log.i("tortatix", "onlogin error " + e.toString());
				}
			}
			// the login payload carries the session token, so only the code is logged
			Log.i("tortatix", String.format("login errorCode:%s ", errorCode));
		}

		@Override
		public void onLogout(int errorCode, JSONObject json) {
			Log.d("tortatix", String.format("logout errorCode:%s json:%s ", errorCode, json.toString()));

			// Queued through GameMessageMng instead of being called directly; any exception while
			// queueing is swallowed.
			try {
				GameMessageMng.getInstance().push(new GameMessage() {
					@Override
					public void handle() {
						GameJNILib.SwitchAccountPassport();
					}
				});
			} catch (Exception e) {
			}
		}

		@Override
		public void onPay(int errorCode, JSONObject json) {
			Log.d("tortatix", String.format("pay errorCode:%s json:%s ", errorCode, json.toString()));
		}

		/**
		 * A quit confirmed through the SDK panel finishes the activity and ends the process.
		 */
		@Override
		public void onQuit(int errorCode, JSONObject json) {
			Log.d("tortatix", String.format("quit errorCode:%s json:%s ", errorCode, json.toString()));
			getApp().finish();
			System.exit(0);
		}

	}

	public void onesdk_changeaccount() {
		NKBaseSDK.getInstance().switchAccount(JniProxy.server_id,
				JniProxy.server_name);
	}

	public void onesdk_dologout() {
		/* 退出帐号 */
		NKBaseSDK.getInstance().logout();
	}

	/**
	 * Only these values reach NKPayInfo: amount from ratio, exchange ratio from item_count, extra
	 * from cdata, product id from purchase_id, product name from product_name, and a fixed money
	 * name.
	 */
	public void onesdk_purchase(String cdata, int ratio, int vip_level,
			int price, String purchase_id, String product_name,
			String product_desc, String ext, int item_count, int typeid,
			int vip, String vip_name, String player, String player_login_account,
			String product_order_no, int productId, String productName,
			String notifyUrl) {
		NKPayInfo payInfo = new NKPayInfo();
		payInfo.setAmount(ratio);
		payInfo.setExchangeRatio(item_count);
		payInfo.setMoneyName("钻石");
		payInfo.setExtra(cdata);
		payInfo.setProductId(purchase_id);
		payInfo.setProductName(product_name);
		NKBaseSDK.getInstance().pay(payInfo);
	}

	/**
	 * Types 1 and 2 each set a different login type string on the SDK and then log in; any other
	 * type does nothing.
	 */
	public void yingyongbaoLoginSelect(int type) {
		if (type == 1) {
			NKBaseSDK.getInstance().setTencentLoginType("wechat");
			onesdk_dologin();
		}
		if (type == 2) {
			NKBaseSDK.getInstance().setTencentLoginType("qq");
			onesdk_dologin();
		}
	}

	public void xiaoxianlineselect(String targetid, String actionid) {
		NKBaseSDK.getInstance().selectLine(targetid, actionid);
	}

	/**
	 * Acts only with the third-party platform. Type 1 calls roleLoggedIn with false and then
	 * enterGame, type 2 calls roleLoggedIn with true and then createRole, and type 3 calls
	 * roleLevelup; other types do nothing. power must be a decimal long, or Long.parseLong throws
	 * NumberFormatException.
	 */
	public void submitExtendData(int operattype, String player_id, String player_name,
			String player_level, String players_union_id, String players_union_name, String players_union_chief,
			String paryname, String partyaddr, String power) {
		if (GameJNILib.getUseThrdPlatform()) {
			if (operattype == 1) {
				NKBaseSDK.getInstance().roleLoggedIn(player_id, player_name, player_level, players_union_id,
						players_union_name, players_union_chief, Long.parseLong(power), false);
				NKBaseSDK.getInstance().enterGame();
			} else if (operattype == 2) {
				NKBaseSDK.getInstance().roleLoggedIn(player_id, player_name, player_level, players_union_id,
						players_union_name, players_union_chief, Long.parseLong(power), true);
				NKBaseSDK.getInstance().createRole(player_id, player_name, player_level, players_union_id,
						players_union_name, players_union_chief, Long.parseLong(power));
			} else if (operattype == 3) {
				NKBaseSDK.getInstance().roleLevelup(player_id, player_name, player_level, players_union_id,
						players_union_name, players_union_chief, Long.parseLong(power));
			}
		}
	}

	/**
	 * Returns "WIFI" or "EDGE" when the active network's type name matches exactly and "OTHERS"
	 * for any other connected type. It returns "no connection" when nothing is connected,
	 * "invalidResult" after an exception, and "" when the service is missing.
	 */
	public String getCurNetWorkType() {
		String result = "";
		ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connec != null) {
			try {
				NetworkInfo network = connec.getActiveNetworkInfo();
				if (network != null && network.isConnected()) {
					if (network.getTypeName().equals("WIFI")) {
						result = "WIFI";
					} else if (network.getTypeName().equals("EDGE")) {
						result = "EDGE";
					} else {
						result = "OTHERS";
					}
				} else {
					result = "no connection";
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = "invalidResult";
			}
		}
		return result;
	}

	/**
	 * Returns "" when no WifiManager or connection info is available; otherwise it returns
	 * whatever WifiInfo reports.
	 */
	public String getMacAddress() {
		String mac = "";
		WifiManager wifiManager = null;
		try {
			wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		WifiInfo wifiInfo;
		if (wifiManager == null) {
			wifiInfo = null;
		} else {
			wifiInfo = wifiManager.getConnectionInfo();
		}
		return wifiInfo != null ? wifiInfo.getMacAddress() : mac;
	}

	/**
	 * This and the two methods below return "" if reading the metrics throws. Values are pixels in
	 * the current orientation, so getScreenResolution gives "1080x2340" on that screen in
	 * portrait.
	 */
	public String getScreenHeightInfo() {
		String result = "";
		DisplayMetrics dm = new DisplayMetrics();
		try {
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			result = "" + dm.heightPixels;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public String getScreenResolution() {
		String result = "";
		DisplayMetrics dm = new DisplayMetrics();
		try {
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			result = dm.widthPixels + "x" + dm.heightPixels;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public String getScreenWidthInfo() {
		String result = "";
		DisplayMetrics dm = new DisplayMetrics();
		try {
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			result = "" + dm.widthPixels;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Reads the top activity of the most recent task and returns "" when no task comes back.
	 */
	public String getTopActivity() {
		List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
				.getRunningTasks(1);
		String className;
		if (runningTasks != null && runningTasks.size() > 0) {
			ComponentName cpn = runningTasks.get(0).topActivity;
			Log.e("cpn.getClassName()", cpn.getClassName());
			Log.e("IceFireApp.class", IceFireApp.class.getName());
			className = cpn.getClassName();
		} else {
			className = "";
		}
		return className;
	}

	/**
	 * Available memory in whole MB, rounded down and raised to at least 1, so 524288 bytes gives 0
	 * and is reported as 1; an exception leaves the result at 0.
	 */
	public int getCurFreeMemSize() {
		int FreeMemSize = 0;
		try {
			ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo outsize = new ActivityManager.MemoryInfo();
			mActivityManager.getMemoryInfo(outsize);

			FreeMemSize = (int) (outsize.availMem / (1024 * 1024));
			if (FreeMemSize < 1) {
				FreeMemSize = 1;
			}
			Log.i("getCurFreeMemSize", FreeMemSize + "MByte");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return FreeMemSize;
	}

	/**
	 * Reads only the first line of /proc/meminfo, so a line such as "MemTotal: 3882740 kB" gives
	 * 3882740. It returns 0 when the file cannot be opened or read.
	 */
	private int getTotalMemory() {
		String path = "/proc/meminfo";// 系统内存信息文件
		String firstLine;
		String[] tokens;
		long initial_memory = 0;

		try {
			FileReader fileReader = new FileReader(path);
			BufferedReader reader = new BufferedReader(
					fileReader, 8192);
			firstLine = reader.readLine();// 读取meminfo第一行，系统总内存大小

			tokens = firstLine.split("//s+");
			for (String num : tokens) {
				Log.i(firstLine, num + "/t");
			}

			// keeps only the digits of the first line, i.e. the total in kB
			initial_memory = Integer.valueOf(tokens[0].replaceAll("\\D",
					""));
			reader.close();

		} catch (IOException e) {
		}
		return (int) initial_memory;

	}

	/**
	 * Splits the first line on whitespace and joins the tokens from the third onward, each
	 * followed by a space, so "Processor : AArch64 rev 4" gives "AArch64 rev 4 ". The second entry
	 * takes the third token of the second line. After an IOException the entries keep "" or
	 * whatever was built so far.
	 */
	public String[] getCpuInfo() {

		String[] cpuInfo = { "", "" };
		String[] tokens;
		try {
			FileReader fr = new FileReader("/proc/cpuinfo");
			BufferedReader reader = new BufferedReader(fr, 8192);
			tokens = reader.readLine().split("\\s+");
			for (int i = 2; i < tokens.length; i++) {
				cpuInfo[0] = cpuInfo[0] + tokens[i] + " ";
			}
			tokens = reader.readLine().split("\\s+");
			cpuInfo[1] += tokens[2];
			reader.close();
		} catch (IOException e) {
		}
		return cpuInfo;

	}

	/**
	 * Deletes children before their directory, because File.delete removes only empty directories;
	 * a file that does not exist is skipped.
	 */
	public void deleteFile(File file) {
		if (file.exists()) {
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (File child : files) {
					deleteFile(child);
				}
			}
			file.delete();
		}
	}

	/**
	 * Copies an asset tree into dir. dir should end with a path separator, because child
	 * directories are built as dir + name + "/". Entries whose names contain a dot are copied as
	 * files and all others are recursed into. If listing assetDir fails the method returns
	 * silently, and IO errors on single files are printed and skipped.
	 */
	private void CopyAssets(String assetDir, String dir) {
		String[] files;
		try {
			files = getResources().getAssets().list(assetDir);
		} catch (IOException e) {
			return;
		}
		File mWorkingPath = new File(dir);
		if (!mWorkingPath.exists() && !mWorkingPath.mkdirs()) {
		}
		for (int i = 0; i < files.length; i++) {
			try {
				String fileName = files[i];
				if (fileName.contains(".")) {
					String outName = fileName;
					// Names containing ".pfs" are cut at their first dot, so "data.001.pfs" and
					// "data.002.pfs" both become "data.pfs".
					if (fileName.contains(".pfs")) {
						outName = fileName.substring(0, fileName.indexOf(".")) + ".pfs";
					}
					File outFile = new File(mWorkingPath, outName);
					InputStream in;
					if (assetDir.length() != 0) {
						in = getAssets().open(assetDir + "/" + fileName);
					} else {
						in = getAssets().open(fileName);
					}
					Log.d("activity", "copy file " + fileName);
					// Opened in append mode, so pieces mapped to the same name are joined in the
					// order the listing returns them, and a file left from an earlier copy is
					// extended, not replaced.
					OutputStream out = new FileOutputStream(outFile, true);
					byte[] buf = new byte[1024];
					while (true) {
						int len = in.read(buf);
						if (len <= 0) {
							break;
						}
						out.write(buf, 0, len);
					}
					in.close();
					out.close();
					continue;
				}
				// entries without an extension are treated as directories
				if (assetDir.length() == 0) {
					CopyAssets(fileName, dir + fileName + "/");
				} else {
					CopyAssets(assetDir + "/" + fileName, dir + fileName + "/");
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Looks up the package only to log its APK path; an unknown name is turned into a
	 * RuntimeException.
	 */
	protected void setPackageName(String packageName) {
		PackageManager packMgmr = getApplication().getPackageManager();
		ApplicationInfo appInfo;
		try {
			appInfo = packMgmr.getApplicationInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException("Unable to locate assets, aborting...");
		}
		Log.w("apk path", appInfo.sourceDir);
	}

	public IGamePushService mIGamePushService = null;
	private PhoneStateListener mPhoneStateListener;

	/**
	 * mIGamePushService is non-null only while the service is bound; removeAllMessage and
	 * addMessage check it before each call.
	 */
	private ServiceConnection conn = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {
			mIGamePushService = null;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			mIGamePushService = IGamePushService.Stub.asInterface(service);
		}
	};

	/**
	 * Starting the service as well as binding it keeps it running after the binding ends. The
	 * repeating alarm fires every 30000 ms, starting 10 ms from now, and RTC_WAKEUP wakes the
	 * device for it.
	 */
	public void startPushService() {
		startService(new Intent(this, GamePushService.class));
		bindService(new Intent(this, GamePushService.class), conn,
				Context.BIND_AUTO_CREATE);

		Intent i = new Intent();
		i.setClass(this, GamePushService.class);
		PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
		AlarmManager alarmManager = (AlarmManager) this
				.getSystemService(ALARM_SERVICE);
		long currentTime = System.currentTimeMillis();
		long tenMillis = 10;
		currentTime = currentTime + tenMillis;
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, currentTime,
				30000L, pi);
	}

	/**
	 * Always returns true; a remote error is printed and swallowed, and nothing happens while the
	 * service is unbound.
	 */
	public boolean removeAllMessage() {
		if (mIGamePushService != null) {
			try {
				mIGamePushService.removeAllMessage();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * While unbound, it starts and binds the service and returns false without storing the
	 * message. Binding completes asynchronously, so a retry succeeds only after onServiceConnected
	 * has run.
	 */
	public boolean addMessage(int index, long second, String content) {
		if (mIGamePushService != null) {
			try {
				mIGamePushService.AddMessageInterface(index, second, content);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		} else {
			startService(new Intent(this, GamePushService.class));
			bindService(new Intent(this, GamePushService.class), conn,
					Context.BIND_AUTO_CREATE);
			return false;
		}
	}

	/**
	 * Resolves names such as "R.string.exittip" against the resource class the subclass supplies.
	 */
	public int getUpdateResourceId(String name) {
		return Utils.getResourceId(this.getUpdateResourceClass(), name);
	}

	/**
	 * Builds the game after the update screen returns. mHandler is created first, so dialog and
	 * edit-box requests work from this point on. The resulting stack in m_RootLayout, from back to
	 * front, is the edit box inserted at index 0, the GameView, the launch overlay and the hidden
	 * video layer. GameJNILib.loadLib and startPushService run last, after the renderer is
	 * attached and the content is set.
	 */
	private void initializeGame() {
		mHandler = new IcefireHandler(this);
		getSDCardPath();

		// Kept in a field so onDestroy can unregister it and unbind the push service.
		mPhoneStateListener = new IcefirePhoneStateListener();
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		// Stored in kB, while getCurFreeMemSize reports MB.
		MEM_UNUSED = (int) (memoryInfo.availMem / 1024);
		M_maxmemory = getTotalMemory();
		m_CpuInfo = getCpuInfo()[0];

		mView = new GameView(getApplication());
		m_launchView = new ImageView(this);
		m_launchView.setImageResource(R.drawable.gamelaunch);
		m_launchView.setScaleType(ScaleType.CENTER_CROP);

		m_launchView_eye = new ImageView(this);
		m_launchView_mouth = new ImageView(this);
		m_launchView_loading = new ImageView(this);
		m_launchView_loading.setImageResource(R.anim.loading1);

		m_launchView_loading.setScaleType(ScaleType.FIT_XY);

		m_launchLayout = new RelativeLayout(this);
		m_launchLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		m_launchLayout.setGravity(Gravity.CENTER);

		m_launchLayout.addView(m_launchView, new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		RelativeLayout.LayoutParams GILparams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		m_launchLayout.addView(m_launchView_eye, GILparams);
		m_launchLayout.addView(m_launchView_mouth, GILparams);

		RelativeLayout.LayoutParams loadparms = UpdateEngineActivity
				.getLoadImageLayoutParams();

		if (loadparms != null) {
			loadparms.addRule(RelativeLayout.CENTER_IN_PARENT);
			m_launchLayout.addView(m_launchView_loading, loadparms);
		}

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		m_RootLayout = new FrameLayout(this);
		m_RootLayout.setLayoutParams(params);

		// Started from a post because an AnimationDrawable cannot start before its view is
		// attached to a window.
		m_launchView_loading.post(new Runnable() {
			@Override
			public void run() {
				((AnimationDrawable) m_launchView_loading.getDrawable()).start();
			}
		});

		// Both branches add the GameView and the launch overlay in the same order; only a device
		// with a navigation bar gives the GameView wrap-content layout parameters.
		if (checkDeviceHasNavigationBar(mContext)) {
			mView.setLayoutParams(new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			m_RootLayout.addView(mView);
			m_RootLayout.addView(m_launchLayout);
		} else {
			m_RootLayout.addView(mView);
			m_RootLayout.addView(m_launchLayout);
		}

		ViewGroup.LayoutParams params2 = new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		m_VideoLayout = new FrameLayout(this);
		m_VideoLayout.setLayoutParams(params2);

		m_RootLayout.addView(m_VideoLayout, new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Stays invisible until video playback through mVideoHelper shows it.
		m_VideoLayout.setVisibility(View.INVISIBLE);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int widthPixels = dm.widthPixels;
		int heightPixels = dm.heightPixels;

		// always store the landscape size
		if (widthPixels < heightPixels) {
			int w = widthPixels;
			widthPixels = heightPixels;
			heightPixels = w;
		}

		// On tablets, the navigation bar height is also subtracted when the real display height
		// differs from the stored height.
		if (isTablet()) {
			DisplayMetrics dm2 = new DisplayMetrics();
			((WindowManager) getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay().getRealMetrics(dm2);
			if (dm2.heightPixels != heightPixels) {
				heightPixels -= getNavigationBarHeight();
			}
		}

		GameApp.save_activity_width = widthPixels;
		GameApp.save_activity_height = heightPixels;

		LordRender mRenderer = new LordRender(getApplication());

		mRenderer.setViewScale(1.0f, 1.0f);

		mView.setLordRenderer(mRenderer);

		setContentView(m_RootLayout);

		ViewGroup.LayoutParams edittextlayoutparam = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		IcefireEditText edittext_ = new IcefireEditText(this);
		edittext_.setLayoutParams(edittextlayoutparam);

		m_RootLayout.addView(edittext_, 0);
		mView.setIcefireEditText(edittext_);

		// A helper already created for the logo video is reused and moved onto the game's video
		// layer.
		if (mVideoHelper == null)
			mVideoHelper = new IcefireVideoHelper(this, m_VideoLayout);
		else
			mVideoHelper.setLayout(m_VideoLayout);

		GameJNILib.loadLib();

		startPushService();
		 
	}

}
