/*
 * Finds whether a connected network exists and builds full addresses on the report server.
 */
package com.testin.agent.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /** The report server, a setting: the system property testin.report.url replaces it. */
    public static final String REPORT_URL = "http://127.0.0.1:18083";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as no network instead of failing.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The path is appended as given, so it must bring its own leading slash.
     */
    public static String buildUrl(String path) {
        return System.getProperty("testin.report.url", REPORT_URL) + path;
    }
}
