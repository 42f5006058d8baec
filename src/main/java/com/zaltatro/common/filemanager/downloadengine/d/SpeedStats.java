/*
 * Carries ten private int counters, each starting at zero, and is the type given to onSpeedChanged
 * and onSpeedReport.
 */
package com.zaltatro.common.filemanager.downloadengine.d;

public class SpeedStats {

    private int retryCount = 0;
    private int pauseCount = 0;
    private int timeoutCount = 0;
    private int errorCount = 0;
    private int resumeCount = 0;
    private int connectCount = 0;
    private int readCount = 0;
    private int writeCount = 0;
    private int skipCount = 0;
    private int abortCount = 0;
}
