package com.testin.agent.base;

import android.util.Log;

/** The crash reporter's log, written to the Android log. */
public class Logger {

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }
}
