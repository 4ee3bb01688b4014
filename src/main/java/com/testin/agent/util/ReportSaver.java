/*
 * Turns a crash or caught exception into a ReportRecord carrying the app's package and version and
 * the device, and stores it as JSON through ReportCache when it is not sent. createReport takes
 * its time from StackTraceUtils.getMarkedTime, so the time is whatever was last marked, not the
 * moment of the call. saveReport picks the JSON shape by category: 11 gives an "exception" body,
 * and anything else gives a "submit" body that also carries model and OS.
 */
package com.testin.agent.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.testin.agent.base.Logger;
import com.testin.agent.data.ReportCache;
import com.testin.agent.data.ReportRecord;
import com.testin.agent.json.JsonReport;

import org.json.JSONObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/** Takes reports, and saves them in the app's private storage when they can't be sent. */
public class ReportSaver {

    public static ReportRecord createReport(Context context, int type, int category, String tag,
                                            String message, String detail) {
        // If the package info can't be found, the version stays null and the report is still
        // taken.
        String version = null;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warn("TestinReportSaver", "No package info: " + e);
        }
        return new ReportRecord(type, category, tag, message, detail, StackTraceUtils.getMarkedTime(),
                context.getPackageName(), version, Build.MODEL, Build.VERSION.RELEASE);
    }

    public static void saveReport(Context context, ReportRecord report) {
        JsonReport json = new JsonReport();
        // Any category other than 11, not only 10, is saved as a submit.
        boolean exception = report.getCategory() == 11;
        json.setType(exception ? "exception" : "submit");
        json.setContent(exception ? toExceptionContent(report) : toSubmitContent(report));
        // A failed write is logged and the report is lost; the caller is not told.
        try {
            new ReportCache(context).save(json.toJson());
        } catch (IOException e) {
            Logger.warn("TestinReportSaver", "Can't save report: " + e);
        }
    }

    /** A crash: what the exception report holds, and the device. */
    public static JSONObject toSubmitContent(ReportRecord report) {
        Map<String, Object> content = fields(report);
        content.put("model", report.model);
        content.put("os", report.osVersion);
        return new JSONObject(content);
    }

    public static JSONObject toExceptionContent(ReportRecord report) {
        return new JSONObject(fields(report));
    }

    private static Map<String, Object> fields(ReportRecord report) {
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("time", report.time);
        content.put("type", report.type);
        content.put("tag", report.tag);
        content.put("message", report.message);
        content.put("detail", report.detail);
        content.put("package", report.packageName);
        content.put("version", report.versionName);
        return content;
    }
}
