package com.miririx;

import android.util.Log;

// One log tag per part of the SDK.
public enum NKLog {
  MiriRix, gRPC;

  public void d(String msg) {
    Log.d(name(), msg);
  }

  public void e(Throwable t) {
    Log.e(name(), String.valueOf(t), t);
  }
}
