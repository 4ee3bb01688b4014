/*
 * Static facade that stores the host activity, the channel platform implementation and the login
 * and server strings, and forwards game requests to them. Call initialize before any method that
 * uses application or channelPlatformInterface. Query methods answer on the calling thread, and
 * the string getters turn null into an empty string. Most action methods switch to the UI thread
 * with runOnUiThread and then push a GameMessage, so the platform call runs when GameMessageMng is
 * next updated. Login, logout and guest results reach the native callbacks through onLogined,
 * onLogout and onGuestRegistered.
 */
package com.melmemex.icefire;

import android.app.Activity;
import android.util.Log;

import com.melmemex.message.GameMessage;
import com.melmemex.message.GameMessageMng;

public class JniProxy {
	/**
	 * Activity whose UI thread runs the queued actions; set only by initialize and returned by
	 * getActivity.
	 */
	private static Activity application;
	/**
	 * Changed only through setAutoLogin, so isAutoLogin reports false until that is called.
	 */
	private static boolean autoLogin = false;
	/**
	 * Target of nearly every query and action here; null until initialize, and release skips its
	 * call in that case.
	 */
	private static ChannelPlatformInterface channelPlatformInterface;
	public static Activity currentActivity = null;
	
	public static boolean usePlatformExit = false;
	
	/**
	 * The login strings start empty rather than null and are not assigned anywhere in this class;
	 * getSessionId returns user_pwd.
	 */
	public static String user_id = "";
	public static String user_pwd = "";
	/**
	 * Returned unchanged by getPlatformID, so callers see "0" until this public field is
	 * overwritten.
	 */
	public static String platformid = "0";
	/**
	 * server_id and server_name are written together by setServerInfo.
	 */
	public static String server_id = "";
	public static String server_name = "";
	public static String user_platform_id = "";
	
	public native static void nativeSetMAC(String txt);

	public static void BindUserPhone(){
		channelPlatformInterface.BindUserPhone();
	}
	
	public static String GetBindPhone(){
		return channelPlatformInterface.GetBindPhone();
	}
	
	public static boolean IsBindPhone(){
		return channelPlatformInterface.IsBindPhone();
	}
	
	/**
	 * Runs directly on the calling thread, without the UI-thread hop that the action methods use.
	 */
	public static void SendUmengEvent(String v){
		GameApp.getApp().SendUmengEvent_Inner(v);
	}
	
	public static void autoLogin() {
	}
	
	/**
	 * First hops to the UI thread, then queues a GameMessage, so the account switch waits for the
	 * next GameMessageMng update; LordRender runs that update at the start of each frame.
	 */
	public static void changeAccount() {		
		application.runOnUiThread(new Runnable(){
			public void run() {
				GameMessageMng.getInstance().push(new GameMessage(){
					public void handle() {
						GameApp.getApp().onesdk_changeaccount();						
					}					
				});
			}
		});
	}
	
	/**
	 * Uses the same UI-thread-then-message route as changeAccount; enterPlatformFeedback,
	 * enterPlatformForum and guestRegister follow it too.
	 */
	public static void enterPlatformCenter() {
		application.runOnUiThread(new Runnable(){
			public void run() {
				GameMessageMng.getInstance().push(new GameMessage(){
					public void handle() {
						channelPlatformInterface.enterPlatformCenter();						
					}					
				});
			}
		});
	}
	
	public static void enterPlatformFeedback() {
		application.runOnUiThread(new Runnable(){
			public void run() {
				GameMessageMng.getInstance().push(new GameMessage(){
					public void handle() {
						channelPlatformInterface.enterPlatformFeedback();						
					}					
				});			
			}
		});
	}
	
	public static void enterPlatformForum() {
		application.runOnUiThread(new Runnable(){
			public void run() {
				GameMessageMng.getInstance().push(new GameMessage(){
					public void handle() {
						channelPlatformInterface.enterPlatformForum();						
					}					
				});			
			}
		});
	}
	
	public static Activity getActivity() {
		return application;
	}
	
	/**
	 * A null name from the channel becomes "", so this getter and the other name getters always
	 * return a non-null String.
	 */
	public static String getPlatformCenterName() {
		String name = channelPlatformInterface.getPlatformCenterName();
		if (name == null) name = "";
		return name;
	}
	
	public static String getPlatformFeedbackName() {
		String name = channelPlatformInterface.getPlatformFeedbackName();
		if (name == null) name = "";
		return name;
	}
	
	public static String getPlatformForumName() {
		String name = channelPlatformInterface.getPlatformForumName();
		if (name == null) name = "";
		return name;
	}
	
	public static String getPlatformHockeyAppID() {
		String value = channelPlatformInterface.getPlatformHockeyAppID();
		if (value == null) value = "";
		return value;
	}
	
	public static String getPlatformID() {
		return platformid;
	}
	
	/**
	 * Returns the channel's int code, not a string.
	 */
	public static int getPlatformName() {
		return channelPlatformInterface.getPlatformName();
	}
	
	public static String getPlatformUserID() {
		return user_platform_id;
	}
	
	public static String getSessionId() {
		return user_pwd;
	}
	
	public static String getUserID() {
		return user_id;
	}
	
	public static String getUserName() {
		String name = channelPlatformInterface.getUserName();
		if (name == null) name = "";
		return name;
	}

	public static void guestRegister() {
		application.runOnUiThread(new Runnable(){
			public void run() {
				GameMessageMng.getInstance().push(new GameMessage(){
					public void handle() {
						channelPlatformInterface.guestRegister();						
					}					
				});			
			}
		});
	}

	public static boolean hasFeedback() {
		return channelPlatformInterface.hasFeedback();
	}

	public static boolean hasPlatformCenter() {
		return channelPlatformInterface.hasPlatformCenter();
	}
	
	public static boolean hasPlatformForum() {
		return channelPlatformInterface.hasPlatformForum();
	}

	/**
	 * Must run before any other method that dereferences either field; calling it again replaces
	 * both.
	 */
	public static void initialize(Activity app, ChannelPlatformInterface interface_) {
		application = app;
		channelPlatformInterface = interface_;
	}
	
	public static boolean isAutoLogin() {
		return autoLogin;
	}
	
	public static boolean isGuest() {
		return channelPlatformInterface.isGuest();
	}

	public static boolean isLogined() {
		return channelPlatformInterface.isLogined();
	}

	/**
	 * Sleeps 300 ms on the UI thread before queueing, so the login message is delayed by at least
	 * that much.
	 */
	public static void login() {
		application.runOnUiThread(new Runnable(){
			public void run() {

				try {
                    Thread.sleep(300);
                    GameMessageMng.getInstance().push(new GameMessage() {
                        public void handle() {
                            channelPlatformInterface.login();

                            //登录时显示进入按钮
                            GameJNILib.enableEnterButton();
                            // With a third-party platform, the GameApp login starts only if its
                            // SDK reported a successful init; otherwise init starts instead. The
                            // channel login above runs in both cases.
                            if (GameJNILib.getUseThrdPlatform()) {
                                Log.d("tortatix", "onesdk_dologin #####################################################");
                                if (GameApp.onesdk_binitsuccess) {
                                    GameApp.getApp().onesdk_dologin();
                                } else {
                                    GameApp.getApp().initOneSdk();
                                }
                            }
                        }
                    });
                }catch (Exception e){
                    // do nothing
                }
			}
		});
	}

	public static void loginGameCallback() {
		channelPlatformInterface.loginGameCallback();
	}

	public static void logoutPlatform() {
		application.runOnUiThread(new Runnable(){
			public void run() {
				GameMessageMng.getInstance().push(new GameMessage(){
					public void handle() {
						channelPlatformInterface.logoutPlatform();
					}					
				});
			}
		});
	}
	
	private static native void nativeOnGuestRegistered(int r);
	private static native void nativeOnLogined(int r);
	private static native void nativeOnLogout();

	public static void onBuyFinished(int i) {
		
	}
	
	/**
	 * Reaches the native callback directly on the calling thread, unlike onLogined, which is
	 * queued.
	 */
	public static void onGuestRegistered(int result) {
		nativeOnGuestRegistered(result);
	}
	
	/**
	 * Travels through the GL view's event queue and then GameMessageMng before reaching native
	 * code. If GameApp.mView is null, the state is dropped and native code gets no login result.
	 */
	public static void onLogined(final int state) {
		if(GameApp.mView != null){
				GameApp.mView.queueEvent(new Runnable() {
					public void run() {
						GameMessageMng.getInstance().push(new GameMessage(){
							public void handle() {
								Log.i("gameapp","nativeonlogined ###############################");
								nativeOnLogined(state);
							}
						});						
					}
				});
		}
	}
	
	/**
	 * Takes the same GL-queue-then-message route as onLogined before calling nativeOnLogout.
	 */
	public static void onLogout() {
		GameApp.mView.queueEvent(new Runnable() {
			public void run() {
				GameMessageMng.getInstance().push(new GameMessage(){
					public void handle() {
						nativeOnLogout();						
					}					
				});				
			}
		});
	}
	
	public static void postinitializeGame() {
		channelPlatformInterface.postinitializeGame();
	}

	/**
	 * Bypasses GameMessageMng: the arguments are captured as finals and passed unchanged, in the
	 * same order, to GameApp on the UI thread.
	 */
	public static void purchase(final String _orderNo,
			final int _price,
			final int _exchangeRate,
			final int _serverId,
			final String _productId,
			final String _productName,
			final String _productDesc,
			final String _ext,
			final int _balance,
			final int _vip,
			final int _lv,
			final String _partyName,
			final String _RoleName,
			final String _roleId,
			final String _serverName,
			final int _productCount,
			final String _company,
			final String _currencyName) {
		application.runOnUiThread(new Runnable(){
			public void run() {
				GameApp.getApp().onesdk_purchase(_orderNo,
						_price,
						_exchangeRate,
						_serverId,
						_productId,
						_productName,
						_productDesc,
						_ext,
						_balance,
						_vip,
						_lv,
						_partyName,
						_RoleName,
						_roleId,
						_serverName,
						_productCount,
						_company,
						_currencyName);
			}
		});
	}
	
	/**
	 * The null guard makes this callable before initialize.
	 */
	public static void release() {
		if (channelPlatformInterface != null) {
			channelPlatformInterface.release();
		}
	}
	
	public static void setAutoLogin(boolean alogin) {
		autoLogin = alogin;
	}
	
	/**
	 * The fields are stored before GameApp is called, so they hold the new server even if that
	 * call throws.
	 */
	public static void setServerInfo(String serverid, String servername) {
		server_id = serverid;
		server_name = servername;	
		GameApp.getApp().xiaoxianlineselect(serverid, servername);
	}
	
	public static void setValues(String user) {
		channelPlatformInterface.setValues(user);
	}

	public static boolean showExitScreen() {
		return channelPlatformInterface.showExitScreen();
	}
	
	public static void showPauseScreen() {
		channelPlatformInterface.showPauseScreen();
	}

	/**
	 * Logs the whole role payload on the calling thread, then forwards it to GameApp on the UI
	 * thread without going through GameMessageMng.
	 */
	public static void submitExtendData(final int state, final String roleid, final String rolename, final String level, final String zoneid, final String servername, final String familyname, final String balance, final String vip, final String role_create_time) {
		Log.i("oneSDK", "submitExtendData: state: " + state + " roleid: " + roleid + " rolename: " + rolename + " level: " + level + " zoneid: " + zoneid + " servername: " + servername + " familyname: " + familyname + "balance: " + balance + "vip: " + vip+ "role_create_time:"+ role_create_time);
		application.runOnUiThread(new Runnable(){
			public void run() {
				GameApp.getApp().submitExtendData(state, roleid, rolename, level, zoneid, servername, familyname, balance, vip,role_create_time);
			}
		});
	}

	public static boolean supportFeature(int feature) {
		return channelPlatformInterface.supportFeature(feature);
	}
	
	/**
	 * Uses the same UI-thread-then-message route as changeAccount and passes the flag through
	 * unchanged.
	 */
	public static void yingyongbaoLoginSelect(final int loginflag) {
		application.runOnUiThread(new Runnable(){
			public void run() {
				GameMessageMng.getInstance().push(new GameMessage(){
					public void handle() {
						GameApp.getApp().yingyongbaoLoginSelect(loginflag);					
					}					
				});			
			}
		});
	}
	
}
