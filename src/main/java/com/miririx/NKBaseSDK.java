/*
 * init stores the activity, game ids and listener, sets up the device util, then calls the
 * channel's sdkInit. Session state builds up through later calls: login and logout set the flags,
 * selectLine records the line, and roleLoggedIn records the role name that pay sends. pay first
 * asks the pay server for an order using the uuid held in NKDataCenter, then, in the callback,
 * stores the order id and calls sdkPay.
 */
package com.miririx;

import android.app.Activity;
import android.content.Intent;

import com.miririx.nano.PayProto;

// The channel SDK base: keeps the session and the game's listener; a channel overrides the hooks it needs.
public abstract class NKBaseSDK {
  static NKBaseSDK instance = null;
  public NKListener listener;
  public Activity mGameActivity;
  public NKPayInfo payInfo;
  public boolean loginCalled = false;
  public boolean isLogged = false;
  private String gameID = "";
  private String gameName = "";
  private String lineID = "";
  private String roleName = "";

  // the channel this build ships
  public static NKBaseSDK getInstance() {
    if (instance == null)
      instance = new SDKYL();
    return instance;
  }

  public void init(Activity activity, String gameID, String gameName, boolean landscape, NKListener listener) {
    this.mGameActivity = activity;
    this.gameID = gameID;
    this.gameName = gameName;
    this.listener = listener;
    NKDeviceUtil.getInstance().init(activity);
    // Last, so sdkInit can read every field set above.
    sdkInit();
  }

  public abstract void sdkInit();

  public abstract void sdkPay();

  public abstract String getVersion();

  public abstract int getPlatformID();

  public String getGameID() {
    return gameID;
  }

  public String getLineID() {
    return lineID;
  }

  public void onCreate() {
  }

  public void onStart() {
  }

  public void onStop() {
  }

  public void onResume() {
  }

  public void onPause() {
  }

  public void onRestart() {
  }

  public void onNewIntent(Intent intent) {
  }

  public void onDestroy() {
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
  }

  public void login(String serverID, String roleName) {
    // The base records only that login was asked for; isLogged is not set here.
    loginCalled = true;
  }

  public void logout() {
    loginCalled = false;
    isLogged = false;
  }

  public void switchAccount(String serverID, String roleName) {
    // Logout first, so both flags are cleared before login sets loginCalled again.
    logout();
    login(serverID, roleName);
  }

  // The order is made on the pay server first; the channel then charges it under that order id.
  public void pay(NKPayInfo info) {
    // Stored where the callback and sdkPay can read it.
    payInfo = info;
    // roleName is empty until roleLoggedIn has run.
    NKPayRemoteAPI.createOrder(mGameActivity, NKDataCenter.getInstance().getStringData("uuid"), roleName,
        String.valueOf(info.getMode()), info, new NKPayRemoteAPI.CreateOrderCallback() {
          @Override
          public void createOrderReply(PayProto.OrderReply reply) {
            // With no reply, no order id is set and sdkPay is not called.
            if (reply == null)
              return;
            payInfo.setOrderID(reply.orderID);
            // Called only after the order id is set, so the channel charges under it.
            sdkPay();
          }
        });
  }

  public void quit() {
  }

  public boolean hasQuitPanel() {
    return false;
  }

  public boolean hasUserCenter() {
    return false;
  }

  public void userCenter() {
  }

  public void setTencentLoginType(String type) {
  }

  public void selectLine(String targetID, String actionID) {
    // Only targetID is kept; it is what getLineID returns.
    lineID = targetID;
  }

  public void roleLoggedIn(String roleID, String roleName, String roleLevel, String zoneID, String zoneName,
      String partyName, long power, boolean isNewRole) {
    this.roleName = roleName;
  }

  public void enterGame() {
  }

  public void createRole(String roleID, String roleName, String roleLevel, String zoneID, String zoneName,
      String partyName, long power) {
  }

  public void roleLevelup(String roleID, String roleName, String roleLevel, String zoneID, String zoneName,
      String partyName, long power) {
  }
}
