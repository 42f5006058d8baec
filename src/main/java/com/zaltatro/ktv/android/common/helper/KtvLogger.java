/*
 * Logs error and debug messages. DebugLog receives them whenever DebugLog.isDebug is set. When
 * debugEnabled is set, each message is also offered for file output with a timestamp, the process
 * name and the thread id. File writing further needs fileLogMode 1 and an existing instance with
 * its fileWriter. flush reports performance data only when debugEnabled is set.
 */
package com.zaltatro.ktv.android.common.helper;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileLogWriter;
import com.zaltatro.ktv.android.common.constant.KtvConstants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class KtvLogger {

    public static boolean debugEnabled = false;

    // 日志输出日志的目录
    private static String logDir = KtvConstants.ktvRoot + "/ktv_log/";

    // 用于输出 日期 使用的
    private static final SimpleDateFormat logDateFormat
            = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
    /**
     * A single Date is reused; it is reset to the current time before each format.
     */
    private static final Date logDate = new Date();

    /**
     * 0表示 不输出到文件，默认值
     * 1表示输出到文件
     */
    private static int fileLogMode = 0;

    private static final Object logLock = new Object();
    private static int logCount;


    private static volatile KtvLogger instance;
    private FileLogWriter fileWriter;

    private static String getLogCurrentTime() {
        logDate.setTime(System.currentTimeMillis());
        return logDateFormat.format(logDate);
    }

    private static String getLogMsg(String content){
        // Fields are joined by two spaces: time, process name, thread id, then content such as
        // "E/tag: msg".
        return getLogCurrentTime() + "  " + KGCommonApplication.processName + "  " + Thread.currentThread().getId() + "  "+ content;
    }


    private void writeToFile(String log) {
        fileWriter.write(log,false);
    }

    private static void logToFile(String msg) {
        // Both guards must pass before anything is written: the mode must be 1 and the singleton
        // must exist.
        if(fileLogMode != 1){
            return;
        }
        if(instance == null){
            return;
        }
        String log = getLogMsg(msg);
        instance.writeToFile(log);
    }

    public static void error(String tag, String msg) {
        if(debugEnabled){
            logToFile("E/" + tag + ": " + msg);
        }
        // Console output depends only on DebugLog.isDebug and not on debugEnabled.
        if (DebugLog.isDebug) {
            DebugLog.logError(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        if(debugEnabled){
            logToFile("D/" + tag + ": " + msg);
        }
        if(DebugLog.isDebug){
            DebugLog.logDebug(tag, msg);
        }
    }

    public static void flush(){
        if(debugEnabled){
            PerformanceReporter.reportPerformance();
        }
    }

}
