package com.testin.agent.crash;

import com.testin.agent.data.ReportRecord;
import com.testin.agent.util.DeviceUtils;
import com.testin.agent.util.ReportSaver;

/** Reports a caught exception (category 11, "exception") without blocking the caller; once. */
class AsyncReportThread extends Thread {

    private final CrashHandler2 handler;
    private final ReportRecord report;

    // the report is taken, and marked reported, on the caller's thread; sent or saved on this one
    AsyncReportThread(CrashHandler2 handler, int type, String message, String detail) {
        this.handler = handler;
        handler.infoReported = true;
        report = ReportSaver.createReport(handler.context, type, 11, "", message, detail);
    }

    @Override
    public void run() {
        int policy = DeviceUtils.getReportPolicy(handler.context);
        if (policy == 0)
            handler.sendReport(report);
        else if (policy == 1)
            ReportSaver.saveReport(handler.context, report);
    }
}
