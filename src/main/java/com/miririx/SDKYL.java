/*
 * Adapts a platform SDK to the game's base SDK contract. onCreate builds the SDK core with a
 * callback object that forwards its results to the shared listener as 0 or -1 codes. Later calls
 * (login, pay, logout, quit, user center) and activity lifecycle events are passed on to that
 * core. An SDK login success is first exchanged with the remote API, which stores token and uuid
 * in the data center before the game is told. Most methods use ylsdk without a null check, so
 * onCreate must run before them.
 */
package com.miririx;

import android.content.Intent;

import com.hjr.sdkkit.framework.mw.entity.ParamsContainer;
import com.hjr.sdkkit.framework.mw.openapi.YLSDKKitPlateformCore;
import com.hjr.sdkkit.framework.mw.openapi.callback.YLSDKKitPlateformCallBack;
import com.miririx.nano.PlatformProto;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKYL extends NKBaseSDK {
	/**
	 * Assigned in onCreate and null until then, which is why the lifecycle forwarders test it.
	 */
	YLSDKKitPlateformCore ylsdk;

	@Override
	public void sdkPay() {
		ParamsContainer params = new ParamsContainer();
		// Integer division drops the remainder, so an amount of 1999 is sent as 19.
		params.putInt("amount", payInfo.getAmount() / 100);
		params.putInt("product_num", 1);
		params.putString("appOrderId", payInfo.getOrderID());
		payInfo.getProductId().length();
		String productid = payInfo.getProductId();

		// A digits-only product id passes through unchanged. Any other id, the empty string
		// included, becomes the sum of its unsigned byte values in the default charset, so "AB"
		// gives 65 + 66 = 131 and "" gives 0.
		Pattern p = Pattern.compile("^[0-9]+$");
		Matcher m = p.matcher(productid);
		boolean isNum = m.matches();
		if (!isNum) {
			// 非纯数字的商品ID，用字节和作为数字ID
			byte[] data = productid.getBytes();
			int hash = 0;
			for (int i = 0; i < data.length; i++)
				hash += data[i] & 0xff;
			productid = Integer.toString(hash);
		}
		// A digits-only id too large for an int makes parseInt throw NumberFormatException.
		params.putInt("productid", Integer.parseInt(productid));
		params.putString("productName", payInfo.getProductName());
		params.putString("productdesc", "");
		params.putString("extInfo", payInfo.getExtra());
		ylsdk.Pay.pay(params);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		ylsdk = YLSDKKitPlateformCore.initYLPlateform(mGameActivity, new YLSDKKitPlateformCallBack() {
			// One empty JSON object, shared by every callback, is the payload for all results
			// except a successful login.
			JSONObject json = new JSONObject();

			@Override
			public void payCallBack(String orderId, int code, String msg) {
				// Only code 1 reaches the listener; any other pay code produces no call.
				if (code == 1) {
					listener.onPay(0, json);
				}
			}

			@Override
			public void pushReceiveCallBack(int code, String msg) {
			}

			@Override
			public void loginCallBack(String userName, String nickName, String token, String channelUserId, String loginExtra, boolean loginFlag,
					int code, String msg) {
				if (code == 1) { // 登陆成功
					// The SDK user id and token are exchanged with the remote API. Only a
					// successful reply stores token and uuid and marks the session logged in;
					// a refusal, or no reply (null) after the exchange's tries, reports failure.
					NKPlatformRemoteAPI.getIntance().loginConvert(mGameActivity, channelUserId, token,
							new NKPlatformRemoteAPI.LoginConvertCallback() {
								@Override
								public void loginConvert(PlatformProto.LoginReply reply) {
									NKLog.MiriRix.d("reply.result:  " + (reply != null && reply.result));
									if (reply != null && reply.result) {
										NKDataCenter.getInstance().putData("token", reply.token);
										NKDataCenter.getInstance().putData("uuid", reply.uUID);
										NKBaseSDK.getInstance().isLogged = true;
										// If reply.extra is not JSON with a UserID string, userId
										// stays empty and login still reports success.
										String userId = "";
										try {
											JSONObject extra = new JSONObject(reply.extra);
											userId = extra.getString("UserID");
										} catch (JSONException e) {
											e.printStackTrace();
										}
										// uuid and token are read back from the data center just
										// written, while extra.uuid carries the UserID from
										// reply.extra.
										JSONObject appJson = new JSONObject();
										try {
											appJson.put("result", 0);
											appJson.put("uuid", NKDataCenter.getInstance().getStringData("uuid"));
											appJson.put("token", NKDataCenter.getInstance().getStringData("token"));

											JSONObject extra_p = new JSONObject();
											extra_p.put("uuid", userId);

											appJson.put("extra", extra_p);
										} catch (JSONException e) {
											NKLog.MiriRix.e(e);
											NKBaseSDK.getInstance().listener.onLogin(-1, appJson);
										}
										NKBaseSDK.getInstance().listener.onLogin(0, appJson);
									} else {
										// Clearing loginCalled lets a later login() start a new
										// SDK login after a failed exchange.
										NKBaseSDK.getInstance().loginCalled = false;
										NKBaseSDK.getInstance().listener.onLogin(-1, json);
									}
								}
							});
					// On code 1 a set loginFlag calls logout at once, without waiting for the
					// asynchronous exchange. On any other code, logout runs when loginFlag is
					// false.
					if (loginFlag) {
						logout();
					}
				} else {
					if (loginFlag == false) {
						logout();
					}
				}
			}

			@Override
			public void logoutCallBack(int code, String msg) {
				if (code == 1) {
					listener.onLogout(0, json);
				}
			}

			@Override
			public void initCallBack(int code, String msg) {	//sdk初始化回调
				// Unlike pay, logout and exit, init also reports failure, as -1.
				if (code == 1) {
					listener.onInit(0, json);
				} else {
					listener.onInit(-1, json);
				}
			}

			@Override
			public void getOrderResultCallBack(String orderId, int code, String msg) {
			}

			@Override
			public void exitGameCallBack(int code, String msg) {	//sdk退出游戏回调
				if (code == 1) {
					listener.onQuit(0, json);
				}
			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();
		if (ylsdk != null)
			ylsdk.LifeCycle.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (ylsdk != null)
			ylsdk.LifeCycle.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (ylsdk != null)
			ylsdk.LifeCycle.onPause();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (ylsdk != null)
			ylsdk.LifeCycle.onNewIntent(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (ylsdk != null)
			ylsdk.LifeCycle.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (ylsdk != null)
			ylsdk.LifeCycle.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean hasUserCenter() {
		return true;
	}

	@Override
	public boolean hasQuitPanel() {
		return true;
	}

	@Override
	public void userCenter() {
		super.userCenter();
		ylsdk.User.userCenter();
	}

	@Override
	public void sdkInit() {
	}

	@Override
	public void login(String serverID, String roleName) {
		// Returns silently while a login is pending or a session exists; both flags belong to the
		// base class.
		if(loginCalled || isLogged){
			return;
		}
		super.login(serverID, roleName);
		ylsdk.User.login(mGameActivity);
	}

	@Override
	public void logout() {
		super.logout();
		ylsdk.User.logout();
	}

	@Override
	public void quit() {
		super.quit();
		ylsdk.Base.exitGame(mGameActivity);
	}

	@Override
	public String getVersion() {
		return "2.2.4";
	}

	@Override
	public int getPlatformID() {
		return 50;
	}
}
