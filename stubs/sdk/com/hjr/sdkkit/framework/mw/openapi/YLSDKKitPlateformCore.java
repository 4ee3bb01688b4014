// Stands in for the YL channel sign-in and billing SDK (com.hjr.sdkkit): a test account signs in, pay answers unpaid.
package com.hjr.sdkkit.framework.mw.openapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.hjr.sdkkit.framework.mw.entity.ParamsContainer;
import com.hjr.sdkkit.framework.mw.openapi.callback.YLSDKKitPlateformCallBack;

import java.util.UUID;

public class YLSDKKitPlateformCore {
	private final YLSDKKitPlateformCallBack callBack;
	private final Handler main = new Handler(Looper.getMainLooper());
	public final PayPart Pay = new PayPart();
	public final LifeCyclePart LifeCycle = new LifeCyclePart();
	public final UserPart User = new UserPart();
	public final BasePart Base = new BasePart();

	private YLSDKKitPlateformCore(YLSDKKitPlateformCallBack callBack) {
		this.callBack = callBack;
	}

	// Answers on the main thread, as the SDK's own screens would.
	public static YLSDKKitPlateformCore initYLPlateform(Activity activity, YLSDKKitPlateformCallBack callBack) {
		final YLSDKKitPlateformCore core = new YLSDKKitPlateformCore(callBack);
		core.main.post(new Runnable() {
			public void run() {
				core.callBack.initCallBack(1, "init ok");
			}
		});
		return core;
	}

	public class PayPart {
		private boolean paid = false;
		public ParamsContainer lastOrder;

		// Only a test's own call makes the charge succeed.
		public void setPaid(boolean paid) {
			this.paid = paid;
		}

		public void pay(final ParamsContainer params) {
			lastOrder = params;
			main.post(new Runnable() {
				public void run() {
					callBack.payCallBack(params.getString("appOrderId"), paid ? 1 : 0, paid ? "paid" : "unpaid");
				}
			});
		}
	}

	public class UserPart {
		private String userId = "100001";
		private String token;

		// The test account that signs in; an empty token is what a rejected sign-in carries.
		public void setAccount(String userId, String token) {
			this.userId = userId;
			this.token = token;
		}

		public void login(Activity activity) {
			final String loginToken = token != null ? token : UUID.randomUUID().toString();
			main.post(new Runnable() {
				public void run() {
					callBack.loginCallBack("yl" + userId, "yl" + userId, loginToken, userId, "", false, 1, "login ok");
				}
			});
		}

		public void logout() {
			main.post(new Runnable() {
				public void run() {
					callBack.logoutCallBack(1, "logout ok");
				}
			});
		}

		public void userCenter() {
		}
	}

	public class BasePart {
		public void exitGame(Activity activity) {
			main.post(new Runnable() {
				public void run() {
					callBack.exitGameCallBack(1, "exit");
				}
			});
		}
	}

	public class LifeCyclePart {
		public void onStop() {
		}

		public void onResume() {
		}

		public void onPause() {
		}

		public void onNewIntent(Intent intent) {
		}

		public void onDestroy() {
		}

		public void onActivityResult(int requestCode, int resultCode, Intent data) {
		}
	}
}
