/*
 * Reads the carrier name, IMEI, Wi-Fi MAC, screen size and model once in init and keeps them in a
 * lazily created shared instance, which plain getters then return. The IPv4 and IPv6 addresses,
 * the last known location and the network state are looked up fresh on every call instead. init
 * must run first: until then the cached values are null, and getLocation and isNetAvailable have
 * no Context to work with. The remote API classes read this instance to fill the device details of
 * their requests.
 */
package com.miririx;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class NKDeviceUtil {
  /**
   * These cached values stay null until init runs. init stores an empty string for a missing IMEI
   * or MAC and "unknown" when the screen query fails. Without a telephony service, carrier and
   * imei keep whatever they held before.
   */
  private String imei;
  private String carrier;
  private String macAddress;
  private String resolution;
  private String deviceModel;
  /**
   * Context kept from init for the later live queries in getLocation and isNetAvailable.
   */
  private Context mCtx;
  private static NKDeviceUtil mInstance = null;

  // 单例模式
  static NKDeviceUtil getInstance() {
    // The first call creates the instance with no context, so the getters return null until
    // init(Context) has been called on it.
    if (mInstance == null)
      mInstance = new NKDeviceUtil();
    return mInstance;
  }

  String getCarrier() {
    return carrier;
  }

  String getDeviceModel() {
    return deviceModel;
  }

  // Get IPv4 address
  String getIPv4() {
    try {
      // Walks every interface and each of its addresses in enumeration order and returns the first
      // IPv4 address that is not loopback, e.g. a Wi-Fi address rather than 127.0.0.1. No match or
      // any exception gives an empty string.
      for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
        NetworkInterface intf = (NetworkInterface) en.nextElement();
        for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
          InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
          if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
            return inetAddress.getHostAddress();
          }
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return "";
  }

  // Get IPv6 address
  String getIPv6() {
    try {
      // Only loopback is skipped, so the first IPv6 address found may be link-local. No match or
      // any exception gives an empty string.
      for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
        NetworkInterface intf = (NetworkInterface) en.nextElement();
        for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
          InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
          if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet6Address) {
            return inetAddress.getHostAddress();
          }
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return "";
  }

  String getImei() {
    return imei;
  }

  // get last known location for user, from GPS first, then network
  Location getLocation() {
    try {
      LocationManager locationManager = (LocationManager) mCtx.getSystemService(Context.LOCATION_SERVICE);
      // A cached GPS fix wins; the network fix is tried only when GPS has none. The result is null
      // when neither provider has a fix or when the lookup throws, e.g. without location
      // permission.
      Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
      if (location != null) return location;
      location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
      if (location != null) return location;
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return null;
  }

  String getMacAddress() {
    return macAddress;
  }

  String getResolution() {
    return resolution;
  }

  void init(Context ctx) {
    mCtx = ctx;
    // get network parameter
    TelephonyManager mPhone = (TelephonyManager) mCtx.getSystemService(Context.TELEPHONY_SERVICE);
    if (mPhone != null) {
      carrier = mPhone.getNetworkOperatorName();
      // A null device ID becomes an empty string, so requests carry "" rather than null.
      imei = mPhone.getDeviceId() == null ? "" : mPhone.getDeviceId();
    }
    WifiManager wifiManager = (WifiManager) mCtx.getSystemService(Context.WIFI_SERVICE);
    // NOTICE: need add permission android.permission.ACCESS_WIFI_STATE
    macAddress = wifiManager.getConnectionInfo().getMacAddress() == null ? "" : wifiManager.getConnectionInfo().getMacAddress();

    try {
      DisplayMetrics metrics = new DisplayMetrics();
      WindowManager windowManager = (WindowManager) mCtx.getSystemService(Context.WINDOW_SERVICE);
      windowManager.getDefaultDisplay().getMetrics(metrics);
      // Height is written first: a portrait 1080x1920 screen gives "1920*1080".
      resolution = String.valueOf(metrics.heightPixels) + "*" + String.valueOf(metrics.widthPixels);
    } catch (Exception e) {
      resolution = "unknown";
    }
    // get device info
    deviceModel = android.os.Build.MODEL;
  }

  boolean isNetAvailable() {
    ConnectivityManager cm = (ConnectivityManager) mCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = cm.getActiveNetworkInfo();
    // True only when an active network exists and is in the CONNECTED state. A network that is
    // still connecting counts as unavailable.
    return info != null && info.getState() == NetworkInfo.State.CONNECTED;
  }
}
