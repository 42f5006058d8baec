/* Stand-in for part of the bundled ad SDK (its click-action framework), which is not in the first commit: a plain replacement that lets the SDK's own click handlers run. */
package com.qq.e.comm.plugin.apk;

import com.qq.e.comm.util.GDTLogger;

/** Reports how a download request ended: 0 for a started task, else the failure bits. No report server is reached: it is logged. */
public class DownloadReporter {
    private final primaryColorType task;

    public DownloadReporter(primaryColorType task) {
        this.task = task;
    }

    public void report(int status, Object extra) {
        GDTLogger.i("download report " + status + (task == null ? "" : " " + task.getUrl()) + (extra == null ? "" : " " + extra));
    }
}
