package com.testin.agent.data;

/** A crash or exception report as it was taken, before it is sent or saved. */
public class ReportRecord {

    public final int type;
    public final int category;
    public final String tag;
    public final String message;
    public final String detail;
    public final long time;
    public final String packageName;
    public final String versionName;
    public final String model;
    public final String osVersion;

    public ReportRecord(int type, int category, String tag, String message, String detail, long time,
                        String packageName, String versionName, String model, String osVersion) {
        this.type = type;
        this.category = category;
        this.tag = tag;
        this.message = message;
        this.detail = detail;
        this.time = time;
        this.packageName = packageName;
        this.versionName = versionName;
        this.model = model;
        this.osVersion = osVersion;
    }

    /** 10: a crash ("submit"), 11: a caught exception ("exception"). */
    public int getCategory() {
        return category;
    }
}
