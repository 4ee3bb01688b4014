package com.miririx;

import org.json.JSONObject;

// What the channel reports back to the game; errorCode 0 is success.
public interface NKListener {
  void onInit(int errorCode, JSONObject json);

  void onLogin(int errorCode, JSONObject json);

  void onLogout(int errorCode, JSONObject json);

  void onPay(int errorCode, JSONObject json);

  void onQuit(int errorCode, JSONObject json);
}
