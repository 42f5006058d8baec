package com.zaltatro.common.app.monitor.base;

import java.io.Serializable;
import java.util.ArrayList;

/** What the process reports as it runs: the view's type, its IO and its threads. */
public class RealInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int type;
    private ArrayList<String> ioRecords;
    private String ioSummary;
    private String threadInfo;

    public void setType(int type) {
        this.type = type;
    }

    public void setIoRecords(ArrayList<String> ioRecords) {
        this.ioRecords = ioRecords;
    }

    public void setIoSummary(String ioSummary) {
        this.ioSummary = ioSummary;
    }

    public void setThreadInfo(String threadInfo) {
        this.threadInfo = threadInfo;
    }
}
