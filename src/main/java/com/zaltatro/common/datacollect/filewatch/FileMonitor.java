/*
 * Watches file creation and deletion through a listener handed to the hack module's file hook, and
 * turns those callbacks into reports. register() fixes the process kind once, then attaches the
 * shared listener. Each create goes to onFileCreated, which reports a trimmed stack trace when the
 * created file's name is too long. Each delete goes to onFileDeleted, which flags removed custom
 * skin images and queues a deleted-file entry in the current process's collector.
 */
package com.zaltatro.common.datacollect.filewatch;

import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.datacollect.vo.DataCollectEvent;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.skinpro.report.SkinErrorReporter;
import com.zaltatro.common.utils.AppUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.crash.common.util.StackTraceUtils;
import com.zaltatro.datacollect.DataConfig;
import com.zaltatro.framework.hack.HackHub;

import java.util.Arrays;

/**
 * 这项监测目前只监测文件创建，文件删除，暂未实现文件修改的监测
 *
 */
public class FileMonitor {

    /**
     * Copied from DataConfig once at class load; when true, register() returns early, so the
     * listener is never attached and no callbacks arrive.
     */
    private static boolean debugMode = DataConfig.debugMode;

    /**
     * Written only by register(); onFileDeleted reads it to pick a collector, so deletions seen
     * while it is still 0 are not queued.
     */
    private static int processType = 0;// 0: not init, 1: foreground, 2: support

    // 通过hack模块注册的文件监听器
    private static HackHub.UnionMonitor fileListener = new HackHub.UnionMonitor() {
        // 监听到文件创建时由hack模块回调并通知到这里
        @Override
        public void onFileCreate(String path) {
            onFileCreated(path);
        }

        // 监听到文件删除时由hack模块回调并通知到这里
        @Override
        public void onFileDelete(String path) {
            onFileDeleted(path);
        }
    };

    /**
     * 注册这项监测
     *
     */
    public static void register() {

        if (debugMode)
            return;

        // Computed once per process; later register() calls keep the first value.
        if (processType <= 0) {
            processType = KGCommonApplication.isForeProcess() ? 1 : 2;
        }

        // Hands over the same static listener on every call; the create and delete callbacks
        // arrive only after this.
        HackHub.file().care(fileListener);
    }

    /**
     * 当创建文件时触发的方法
     */
    private static void onFileCreated(String path) {
        // 动态监听文件创建，当文件名过长可记录下来
        String fileName = FileUtils2.getFileName(path);
        if (!TextUtils.isEmpty(fileName)) {
            int len = fileName.length();
            // Only names longer than 256 characters are reported; a 256-character name passes
            // silently.
            if (len > 256) {
                // [统计文件名过长的情况]
                if (DebugLog.isDebug) com.zaltatro.common.utils.ToastUtils.showToast("文件名过长");
                try {
                    // 去掉前5层堆栈后上报
                    String trace = StackTraceUtils.getStackTrace(new Throwable());
                    if (trace != null) {
                        // The trace is treated as '|'-separated frames; with 7 pieces, pieces 0 to
                        // 4 are dropped and "[p5, p6]" is reported.
                        String[] split = trace.split("\\|");
                        if (split.length > 5) {
                            String[] newSp = new String[split.length - 5];
                            System.arraycopy(split, 5, newSp, 0, split.length - 5);
                            ExceptionReporter.getInstance().report(11476830, Arrays.toString(newSp));
                        } else {
                            // 从第二个"|"之后开始截取
                            int length = trace.length();
                            // With five or fewer pieces, the text after the second '|' is sent:
                            // for "a|b|c", preIndex is 1, after is 3 and "c" is reported; with
                            // fewer than two '|', after is -1 and nothing is sent.
                            int preIndex = trace.indexOf("|", 0);
                            int after = trace.indexOf("|", preIndex + 1);
                            if (after >= 0 && after < length) {
                                ExceptionReporter.getInstance().report(11476830, trace.substring(after + 1));
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 当删除文件时触发的方法
     */
    private static void onFileDeleted(String path) {
        if (DebugLog.isDebug) Log.e("marlin-os", "file.delete(), path = " + path);
        // Matches only .jpg files under the custom skin backup folder; such a deletion is reported
        // twice, once as a skin error and once with sub-code 101.
        if (!TextUtils.isEmpty(path) && path.contains("/kugou/v8skin/backup/custom") && path.endsWith(".jpg")) {
            SkinErrorReporter.report("星音进程删除文件：" + path, "删除自定义皮肤文件，确认是否是正常删除", false);
            ExceptionReporter.getInstance().reportWithSubCode(11692050, 101,
                    path);
        }
        // Every deletion, matched or not, becomes an event in the collector of the process chosen
        // at registration; with processType 0 nothing is queued.
        if (processType == 1) {// in UI-Process
            DataCollector.getForeInstance().addEntry(DataCollectEvent.fromDeletedFile(path));

        } else if (processType == 2) {// in Support-Process
            DataCollector.getSupportInstance().addEntry(DataCollectEvent.fromDeletedFile(path));
        }
    }
}
