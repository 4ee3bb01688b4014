package com.testin.agent.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/** A throwable's trace as text, and the time a report is taken. */
public class StackTraceUtils {

    private static volatile long markedTime = System.currentTimeMillis();

    /** Marks the time a report is taken; null marks now. */
    public static void markTime(Long time) {
        markedTime = time == null ? System.currentTimeMillis() : time;
    }

    public static long getMarkedTime() {
        return markedTime;
    }

    public static String getStackTrace(Throwable ex) {
        StringWriter writer = new StringWriter();
        ex.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
