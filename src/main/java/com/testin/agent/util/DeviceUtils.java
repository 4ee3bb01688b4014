package com.testin.agent.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Settings of the reporter on this device. */
public class DeviceUtils {

    /** The reporter's preferences: int "report_policy", 0 sends a crash at once, 1 only saves it. */
    public static final String PREFS = "testin_agent";

    public static int getReportPolicy(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt("report_policy", 0);
    }

    /** Connect and read timeout in ms: 10 s on Wi-Fi, 30 s on a slower network. */
    public static int getConnectTimeout(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI ? 10000 : 30000;
    }
}
