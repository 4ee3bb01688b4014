package com.testin.agent.crash;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.testin.agent.base.Logger;
import com.testin.agent.data.ReportCache;
import com.testin.agent.data.ReportRecord;
import com.testin.agent.json.JsonReport;
import com.testin.agent.util.DeviceUtils;
import com.testin.agent.util.NetworkUtils;
import com.testin.agent.util.ReportSaver;
import com.testin.agent.util.StackTraceUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reports a crash, either sending it at once or saving it for later, then passes the crash on to
 * the handler that was the default when this instance was created. reportDone records that a
 * report has been sent or saved.
 */
public class CrashHandler2 implements Thread.UncaughtExceptionHandler {

    // system defalut UncaughtExceptionHandler instance
    private Thread.UncaughtExceptionHandler defaultHandler;
    // CrashHandler instance
    private static CrashHandler2 sInstance;
    // Context object
    Context context;
    // is report completed
    volatile boolean reportDone = false;
    // is crash info reported
    boolean infoReported = false;

    /** Private constructor. */
    private CrashHandler2(Context ctxt) {
        context = ctxt;
        // Captures the current default handler before anything replaces it, so uncaughtException
        // can still hand crashes on to it.
        initDefaultHandler();
    }

    /**
     * Get the CrashHandler singleton.
     * 
     * @param ctxt
     *            the Context
     * @return the shared instance
     */
    public static CrashHandler2 getInstance(Context ctxt) {
        // Only the first call's Context is kept; a Context passed on later calls is ignored.
        if (sInstance == null)
            sInstance = new CrashHandler2(ctxt);
        return sInstance;
    }

    // initialize default UncaughtExceptionHandler
    private void initDefaultHandler() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    // submit report main method
    void sendReport(final ReportRecord report) {

        JsonReport jsonReport = new JsonReport();
        ReportCache cache = new ReportCache(context);
        // An earlier report cached on this device is sent in the same request as the new one.
        JsonReport cacheReport = cache.getCachedReport();
        // if there is not network to send, save the report to local
        if (!NetworkUtils.isNetworkAvailable(context)) {
            // save the report to local
            ReportSaver.saveReport(context, report);
            // log tip main info
            Logger.info("TesetinCrashHandler", "Current network is disconnected or disabled");
            // set the flag equals true that report sended or saved completely
            reportDone = true;
        } else {
            // create Report json object and setting data
            switch (report.getCategory()) {
                case 10:
                    jsonReport.setType("submit");
                    jsonReport.setContent(ReportSaver.toSubmitContent(report));
                    break;
                case 11:
                    jsonReport.setType("exception");
                    jsonReport.setContent(ReportSaver.toExceptionContent(report));
                    break;
            }
            // add the submit report to sending json array
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(jsonReport.toJson());
            // add cached report to sending json array
            if (cacheReport != null) {
                // The cached report goes second in the array, after the new one.
                jsonArray.put(cacheReport.toJson());
            }
            try {
                StackTraceUtils.markTime(null);
                int connectTimeout = DeviceUtils
                        .getConnectTimeout(context);
                // network url
                String url = NetworkUtils.buildUrl("/cpi/crash");
                // send report to server and get response content
                String response = HttpSender.post(url, jsonArray.toString(),
                        "submore", connectTimeout);
                // if error happaned, save the report
                if (TextUtils.isEmpty(response)) {
                    // save the submit report
                    ReportSaver.saveReport(context, report);
                    // Returning here still runs the finally block, so reportDone is set. The
                    // cached report is marked neither succeeded nor failed.
                    return;
                }
                // get errorNo florm response json string
                JSONObject object = new JSONObject(response);
                // "en" of 0 means the server accepted the request, so the cached report can be
                // cleared. Any other value saves the new report and marks the cached one as
                // failed.
                switch (object.getInt("en")) {
                    case 0:
                        if (cacheReport != null) {
                            // the cached report was sent successfully
                            cache.onUploadSucceeded(-1);
                        }
                        break;
                    default:
                        // if error happaned, save the report
                        ReportSaver.saveReport(context, report);
                        // if error happaned, mark the cached report as failed
                        if (cacheReport != null) {
                            cache.onUploadFailed(-1);
                        }
                        break;
                }
            } catch (Exception ex) {
                // if error happaned, save the report
                ReportSaver.saveReport(context, report);
                // report catch exception to server
                reportException(ex);
            } finally {
                // set the flag equals true when report send or save finished
                reportDone = true;
            }
        }
    }

    /** report the catched exception */
    public static void reportException(Exception ex) {
        // Catches everything and only logs it, so this can be called from inside other catch
        // blocks without throwing again.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("et",
                    StackTraceUtils.getStackTrace(ex));
            String data = jsonObject.toString();
            String url = NetworkUtils.buildUrl("/cpi/crash");
            HttpSender.post(url, data,
                    "sdkcatch",
                    30000);
        } catch (Exception e) {
            Logger.warn("TesetinCrashHandler", "Exception: " + e.toString());
        }
    }

    /**
     * Report crash info.<br>
     * Note: Invoking this method will lock the current thread!<br>
     * When the current thread has the looper, please use
     * "reportCrashAsync" method.
     * 
     * @param type
     *            exception type
     * @param error
     *            error title
     * @param traceString
     *            exception trace string
     */
    public void reportCrash(int type, String error, String traceString) {
        // With no Context nothing can be sent or saved, and reportDone stays false.
        if (context == null) {
            reportException(new Exception("mContext is null"));
            return;
        }
        StackTraceUtils.markTime(null);
        reportDone = false;
        Thread reportThread = new SyncReportThread(this, type, error, traceString);
        reportThread.start();
        // Blocks the calling thread, polling every 1 ms, until the report thread sets reportDone.
        // There is no timeout.
        while (!reportDone) {
            try {
                Thread.sleep(1);
            } catch (Exception e) {
                reportException(e);
            }
        }
    }

    /**
     * Report crash info asynchronous.
     * 
     * @param type
     *            exception type
     * @param error
     *            error title
     * @param traceString
     *            exception trace string
     */
    public void reportCrashAsync(int type, String error, String traceString) {
        if (context == null)
            return;
        // Once infoReported is set, further async reports are skipped with a warning.
        if (infoReported) {
            Logger.warn("TesetinCrashHandler", "Exception info is reported");
        } else {
            StackTraceUtils.markTime(null);
            Thread reportThread = new AsyncReportThread(this, type, error,
                    traceString);
            reportThread.start();
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        String traceString;
        // A report has already finished in this process, so a later crash kills the process at
        // once. It is neither reported again nor passed to the default handler.
        if (reportDone) {
            Logger.warn("TesetinCrashHandler",
                    "Crash info is reported");
            Process.killProcess(Process.myPid());
            return;
        } else {
            traceString = StackTraceUtils.getStackTrace(ex);
            // The trace is sent as the error title with an empty detail. The call blocks until the
            // report is sent or saved, and only then hands the crash to the previous default
            // handler.
            reportCrash(0, traceString, "");
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
