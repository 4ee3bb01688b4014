/*
 * These tests drive SDKYL directly against local login and pay gRPC servers, started once for the
 * whole class. Before each test the NKBaseSDK singleton is reset, and a new SDKYL is initialised
 * on a fresh activity with a listener that records each callback as "kind code". Callbacks posted
 * to the main looper run only when the test idles it, so waitFor idles and polls. Tests cover
 * init, login, repeat and failed logins, logout, payment, quit, product id derivation and a pay
 * server that cannot be reached.
 */
package com.miririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.util.Log;

import com.hjr.sdkkit.framework.mw.entity.ParamsContainer;

import io.grpc.Server;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SDKYLTest {
  /**
   * Shared by all tests and shut down once after the last one.
   */
  private static Server platform, pay;
  private final List<String> events = new ArrayList<String>();
  private JSONObject loginJson;
  private SDKYL sdk;

  @BeforeClass
  public static void startServers() throws Exception {
    platform = PlatformLoginServer.start();
    pay = PayServer.start();
  }

  @AfterClass
  public static void stopServers() {
    platform.shutdownNow();
    pay.shutdownNow();
  }

  @Before
  public void initSdk() {
    // Without clearing the singleton, getInstance would hand back the previous test's SDK and its
    // state.
    NKBaseSDK.instance = null;
    sdk = (SDKYL) NKBaseSDK.getInstance();
    // setup() takes the activity through create, start and resume before the SDK uses it.
    sdk.init(Robolectric.buildActivity(Activity.class).setup().get(), "game", "Game", true, new NKListener() {
      public void onInit(int code, JSONObject json) { events.add("init " + code); }
      public void onLogin(int code, JSONObject json) { events.add("login " + code); loginJson = json; }
      public void onLogout(int code, JSONObject json) { events.add("logout " + code); }
      public void onPay(int code, JSONObject json) { events.add("pay " + code); }
      public void onQuit(int code, JSONObject json) { events.add("quit " + code); }
    });
    sdk.onCreate();
    // Delivers the init callback, so every test starts with events equal to ["init 0"].
    idle();
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Up to 3000 rounds of 10 ms, about 30 s. Each round idles the main looper first, because that
   * is where the callbacks run.
   */
  private static void waitFor(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 3000; i++) {
      idle();
      if (done.getAsBoolean()) return;
      Thread.sleep(10);
    }
    fail("timed out");
  }

  private void login() throws Exception {
    sdk.login("s1", "role");
    waitFor(() -> events.contains("login 0"));
  }

  private ParamsContainer payAndWait(NKPayInfo info) throws Exception {
    sdk.pay(info);
    waitFor(() -> sdk.ylsdk.Pay.lastOrder != null);
    // Runs anything posted together with the order, such as the "pay 0" callback that
    // paidChargeReportsSuccess waits for.
    idle();
    return sdk.ylsdk.Pay.lastOrder;
  }

  private static NKPayInfo payInfo(String productId) {
    NKPayInfo info = new NKPayInfo();
    // 650 here comes back as 6 in the charged order's amount.
    info.setAmount(650);
    info.setProductId(productId);
    info.setExtra("cdata");
    return info;
  }

  // waits for the progress dialog that an order or a login exchange shows until its reply
  private static void awaitReply() throws InterruptedException {
    // Takes the latest dialog at call time, so it must be called after the request has shown its
    // progress dialog.
    Dialog progress = ShadowDialog.getLatestDialog();
    waitFor(() -> !progress.isShowing());
  }

  @Test
  public void initReportsSuccess() {
    assertEquals(List.of("init 0"), events);
  }

  @Test
  public void loginExchangesTheChannelAccountForAPlatformSession() throws Exception {
    login();
    assertTrue(sdk.isLogged);
    assertEquals("50:100001", loginJson.getString("uuid"));
    assertEquals("100001", loginJson.getJSONObject("extra").getString("uuid"));
    assertEquals(NKDataCenter.getInstance().getStringData("token"), loginJson.getString("token"));
  }

  @Test
  public void loginWhileLoggedInDoesNothing() throws Exception {
    login();
    Dialog progress = ShadowDialog.getLatestDialog();
    sdk.login("s1", "role");
    idle();
    // The same dialog is still the latest, so the second login started no exchange.
    assertSame(progress, ShadowDialog.getLatestDialog());
  }

  private static int freePort() throws Exception {
    // Port 0 lets the system pick a free port, and the socket is closed on return, so normally
    // nothing listens there afterwards.
    try (ServerSocket s = new ServerSocket(0)) {
      return s.getLocalPort();
    }
  }

  @Test
  public void refusedLoginReportsFailureAndMayBeTriedAgain() throws Exception {
    // With an empty second value, the platform refuses the login, as the events below show.
    // Setting null afterwards lets login() succeed on the same SDK.
    sdk.ylsdk.User.setAccount("100001", "");
    sdk.login("s1", "role");
    idle();
    awaitReply();
    assertFalse(sdk.isLogged);
    assertEquals(List.of("init 0", "login -1"), events);
    sdk.ylsdk.User.setAccount("100001", null);
    login();
  }

  @Test
  public void unreachedLoginReportsFailure() throws Exception {
    // Points the platform client at the free port, and finally clears it so later tests reach the
    // real server again.
    System.setProperty("nk.platform.port", String.valueOf(freePort()));
    try {
      sdk.login("s1", "role");
      idle();
      awaitReply();
    } finally {
      System.clearProperty("nk.platform.port");
    }
    assertEquals(List.of("init 0", "login -1"), events);
  }

  @Test
  public void networkRequestDismissesItsProgressWhenDone() throws Exception {
    // An empty request still shows a progress dialog that must be dismissed once it is done.
    NKUtil.NetworkGRPCRequest(sdk.mGameActivity, () -> {});
    awaitReply();
  }

  @Test
  public void logoutReportsSuccess() throws Exception {
    login();
    sdk.logout();
    waitFor(() -> events.contains("logout 0"));
    assertFalse(sdk.isLogged);
  }

  @Test
  public void payChargesTheServersOrderAndUnpaidReportsNothing() throws Exception {
    login();
    NKPayInfo info = payInfo("42");
    ParamsContainer charged = payAndWait(info);
    assertEquals(6, charged.getInt("amount"));
    assertEquals(42, charged.getInt("productid"));
    assertTrue(info.getOrderID().startsWith("50-"));
    assertEquals(info.getOrderID(), charged.getString("appOrderId"));
    // The charge was made, but the order stays unpaid, so no pay callback arrives.
    assertFalse(events.contains("pay 0"));
  }

  @Test
  public void paidChargeReportsSuccess() throws Exception {
    login();
    sdk.ylsdk.Pay.setPaid(true);
    payAndWait(payInfo("42"));
    assertTrue(events.contains("pay 0"));
  }

  @Test
  public void quitReportsSuccess() throws Exception {
    sdk.quit();
    waitFor(() -> events.contains("quit 0"));
  }

  @Test
  public void productIdIsItsDigitsOrElseItsByteSum() {
    sdk.payInfo = payInfo("a1");
    sdk.sdkPay();
    // "a1" is not all digits, so its bytes are summed: 'a' 97 plus '1' 49 gives 146.
    assertEquals(146, sdk.ylsdk.Pay.lastOrder.getInt("productid"));
    sdk.payInfo = payInfo("0042");
    sdk.sdkPay();
    // "0042" is all digits, so leading zeros drop and it becomes 42.
    assertEquals(42, sdk.ylsdk.Pay.lastOrder.getInt("productid"));
  }

  @Test
  public void payServerDownIsTriedThriceThenAlerted() throws Exception {
    System.setProperty("nk.pay.port", String.valueOf(freePort()));
    try {
      // Sets the uuid that the order needs without logging in, so the pay request goes straight to
      // the unreachable server.
      NKDataCenter.getInstance().putData("uuid", "50:100001");
      sdk.pay(payInfo("42"));
      awaitReply();
    } finally {
      System.clearProperty("nk.pay.port");
    }
    AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(alert.isShowing());
    assertEquals("未知错误，请重启游戏进程", shadowOf(alert).getMessage().toString());
    // Three ERROR logs under the "gRPC" tag, one per attempt, and no order reached the Pay side.
    assertEquals(3, ShadowLog.getLogsForTag("gRPC").stream().filter(l -> l.type == Log.ERROR).count());
    assertNull(sdk.ylsdk.Pay.lastOrder);
  }
}
