package com.miririx;

// Addresses of the platform login and pay services: settings that point at this machine.
public class NKConfig {
  private static NKConfig mInstance = null;

  public static NKConfig getInstatnce() {
    if (mInstance == null)
      mInstance = new NKConfig();
    return mInstance;
  }

  public String getPlatformHost() {
    return System.getProperty("nk.platform.host", "127.0.0.1");
  }

  public int getPlatformPort() {
    return Integer.getInteger("nk.platform.port", 18081);
  }

  public String getPayHost() {
    return System.getProperty("nk.pay.host", "127.0.0.1");
  }

  public int getPayPort() {
    return Integer.getInteger("nk.pay.port", 18082);
  }
}
