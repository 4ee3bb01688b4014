package com.miririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.hjr.sdkkit.framework.mw.entity.ParamsContainer;
import com.melmemex.icefire.GameApp;
import com.melmemex.icefire.JniProxy;

import host.Phone;
import host.ShadowGameJNILib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * The engine's login, account and purchase calls into JniProxy, run by the Phone from the start. Each
 * test names an instrumented package of its own only to get a sandbox of its own (see StartTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class PlatformJobsTest {
	private static final String JNI = "call com.melmemex.icefire.JniProxy.";
	private static final List<String> ENGINE = ShadowGameJNILib.CALLS;

	private static Phone inGame() throws Exception {
		Phone phone = new Phone();
		phone.boot(true);
		assertTrue(phone.runUntil(phone::inGame, 30000));
		return phone;
	}

	private static long logins() {
		return ENGINE.stream().filter("nativeOnLogined(1)"::equals).count();
	}

	@Test
	@Config(instrumentedPackages = "process.account")
	public void loginAccountAndPurchase() throws Exception {
		Phone phone = inGame();
		try {
			SDKYL sdk = (SDKYL) NKBaseSDK.getInstance();
			assertEquals("50", JniProxy.getPlatformID());
			assertTrue(JniProxy.supportFeature(1));
			assertFalse(JniProxy.supportFeature(2));

			// before the SDK's init succeeded, login starts it again instead of logging in
			Object firstCore = sdk.ylsdk;
			GameApp.onesdk_binitsuccess = false;
			phone.step(JNI + "login");
			assertTrue(phone.runUntil(() -> GameApp.onesdk_binitsuccess, 10000));
			assertNotSame(firstCore, sdk.ylsdk);
			assertFalse(sdk.loginCalled);

			phone.step(JNI + "login");
			assertTrue(phone.runUntil(() -> logins() == 1, 30000));
			assertEquals("50:100001", JniProxy.getUserID());
			assertEquals(NKDataCenter.getInstance().getStringData("token"), JniProxy.getSessionId());
			assertEquals("100001", JniProxy.getPlatformUserID());

			phone.step(JNI + "changeAccount");
			assertTrue(phone.runUntil(() -> logins() == 2, 30000));
			assertTrue(ENGINE.indexOf("SwitchAccountPassport()") > ENGINE.indexOf("nativeOnLogined(1)"));

			// the server picked and the role that logged in (a level-up is no login) make the order
			phone.step(JNI + "setServerInfo 7 Zone7");
			phone.step(JNI + "submitExtendData 1 r1 hero 1 7 Zone7 guild 0 0 1500");
			phone.step(JNI + "submitExtendData 3 r2 other 2 7 Zone7 guild 0 0 1600");
			phone.step(JNI + "purchase cp-1 600 10 7 42 gems 60gems ext 0 0 2 guild hero r1 Zone7 1 company CNY");
			assertTrue(phone.runUntil(() -> sdk.ylsdk.Pay.lastOrder != null, 30000));
			phone.run(300);
			ParamsContainer charged = sdk.ylsdk.Pay.lastOrder;
			assertTrue(PayServer.ORDERS.get(0).startsWith(charged.getString("appOrderId")
					+ " product 42 amount 6.0 zone 7 user hero owner 50:100001 extra cp-1"));
			assertEquals(6, charged.getInt("amount"));
			assertTrue(ShadowLog.getLogsForTag("tortatix").stream().noneMatch(l -> l.msg.startsWith("pay")));

			// a power that is no number crashes the UI thread: the crash reporter sends it, the platform ends the process
			phone.step(JNI + "submitExtendData 1 r1 hero 1 7 Zone7 guild 0 0 strong");
			String trace = phone.crashReports.reports().get(0).getJSONObject("content").getString("message");
			assertTrue(trace, trace.startsWith("java.lang.NumberFormatException: For input string: \"strong\""));
			assertTrue(phone.out.contains("process exit 10"));
		} finally {
			phone.shutdown();
		}
	}

	@Test
	@Config(instrumentedPackages = "process.quit")
	public void tencentLoginThenBackQuitsThroughTheSdk() throws Exception {
		Phone phone = inGame();
		try {
			phone.step(JNI + "yingyongbaoLoginSelect 1");
			assertTrue(phone.runUntil(() -> logins() == 1, 30000));
			phone.step("key BACK");
			assertTrue(phone.out.contains("process exit 0"));
		} finally {
			phone.shutdown();
		}
	}
}
