/*
 * Worker thread that builds a crash record from the given type, message and detail. Depending on
 * the device's report policy, it either sends the record through the handler or saves it locally.
 * With policy 0 or 1 the handler's reportDone flag ends up true, either inside sendReport or
 * directly here, which releases a caller spinning in reportCrash.
 */
package com.testin.agent.crash;

import com.testin.agent.data.ReportRecord;
import com.testin.agent.util.DeviceUtils;
import com.testin.agent.util.ReportSaver;

/**
 * Synchronized blocking report
 */
class SyncReportThread extends Thread {

    private final String message;
    private final int type;
    private final String detail;
    final CrashHandler2 handler;

    SyncReportThread(CrashHandler2 handler, int type,
             String message, String detail) {
        super();
        this.handler = handler;
        this.type = type;
        this.message = message;
        this.detail = detail;
    }

    @Override
    public void run() {
        // Category 10 makes sendReport label this record "submit" and build its content with
        // toSubmitContent.
        ReportRecord report = ReportSaver.createReport(handler.context, type,
                10, "",
                message, detail);
        switch (DeviceUtils.getReportPolicy(handler.context)) {
            case 0:
                handler.sendReport(report);
                break;
            case 1:
                try {
                    ReportSaver.saveReport(handler.context, report);
                } catch (Exception ex) {
                    CrashHandler2.reportException(ex);
                } finally {
                    // Set in finally so the waiting caller is released even when saving throws.
                    handler.reportDone = true;
                }
                break;
            default:
                break;
        }
        super.run();
    }
}
