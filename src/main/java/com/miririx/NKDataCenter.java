/*
 * A process-wide map from keys to strings; every put and get locks the one instance, and
 * getStringData answers null for a key never put.
 */
package com.miririx;

import java.util.HashMap;
import java.util.Map;

// Session values (platform token and uuid) kept for the process.
public class NKDataCenter {
  private static NKDataCenter mInstance = null;
  private final Map<String, String> data = new HashMap<String, String>();

  public static synchronized NKDataCenter getInstance() {
    if (mInstance == null)
      mInstance = new NKDataCenter();
    return mInstance;
  }

  public synchronized void putData(String key, String value) {
    data.put(key, value);
  }

  public synchronized String getStringData(String key) {
    return data.get(key);
  }
}
