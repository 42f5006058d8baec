package com.zaltatro.common.loadinfo;

import android.content.Intent;

import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.utils.DebugLog;

/**
 * Debug-only broadcasts: in non-debug builds every method here does nothing. They all share one
 * action and are told apart by the logType extra.
 */
public class LoadLogSender {
    /**
     * 上报运行信息，logType=1
     *
     * @param success   成功标记
     * @param pageId    请求页面id
     * @param loadType  加载类型
     * @param totalTime 总时长
     * @param auto      自动
     * @param timeout   超时
     * @param cancel    取消
     */
    public static void sendResultLog(boolean success, int pageId, int loadType, long totalTime, boolean auto, boolean timeout, boolean cancel) {
        if (DebugLog.isDebug) {
            Intent intent = new Intent("com.zaltatro.android.load_info");
            intent.putExtra("logType", 1);
            // para is 0 on success here, the same as in the APM report.
            intent.putExtra("para", success ? 0 : 1);
            intent.putExtra("pageId", pageId);
            intent.putExtra("loadType", loadType);
            intent.putExtra("totalTime", totalTime);
            intent.putExtra("auto", auto);
            intent.putExtra("timeout", timeout);
            intent.putExtra("cancel", cancel);
            BroadcastHelper.sendBroadcast(intent);
        }
    }

    /**
     * 上报运行信息，logType=3
     *
     * @param success   成功标记
     * @param pageId    请求页面id
     * @param loadType  加载类型
     * @param totalTime 总时长
     */
    public static void sendTimeoutLog(boolean success, int pageId, int loadType, long totalTime) {
        if (DebugLog.isDebug) {
            Intent intent = new Intent("com.zaltatro.android.load_info");
            intent.putExtra("logType", 3);
            // Here para is 1 on success, the reverse of logType 1 and 2, so receivers must decode
            // para by logType.
            intent.putExtra("para", success ? 1 : 0);
            intent.putExtra("pageId", pageId);
            intent.putExtra("loadType", loadType);
            intent.putExtra("totalTime", totalTime);
            BroadcastHelper.sendBroadcast(intent);
        }
    }

    /**
     * 上报运行信息，logType=4
     *
     * @param success   成功标记
     * @param pageId    请求页面id
     * @param totalTime 总时长
     * @param url       url
     */
    public static void sendAbortLog(boolean success, int pageId, long totalTime, String url) {
        if (DebugLog.isDebug) {
            Intent intent = new Intent("com.zaltatro.android.load_info");
            intent.putExtra("logType", 4);
            intent.putExtra("para", success ? 1 : 0);
            intent.putExtra("pageId", pageId);
            intent.putExtra("totalTime", totalTime);
            intent.putExtra("url", url);
            BroadcastHelper.sendBroadcast(intent);
        }
    }

    /**
     * 上报运行信息，logType=2
     *
     * @param success   成功标记
     * @param pageId    请求页面id
     * @param totalTime 总时长
     * @param loadType  加载类型
     * @param url       加载url
     * @param timeout   超时
     * @param cancel    取消
     */
    public static void sendErrorLog(boolean success, int pageId, long totalTime, int loadType, String url, boolean timeout, boolean cancel) {
        // LoadReporter calls this for loads with a url. Note the argument order: totalTime comes
        // before loadType, unlike sendResultLog.
        if (DebugLog.isDebug) {
            Intent intent = new Intent("com.zaltatro.android.load_info");
            intent.putExtra("logType", 2);
            intent.putExtra("para", success ? 0 : 1);
            intent.putExtra("pageId", pageId);
            intent.putExtra("totalTime", totalTime);
            intent.putExtra("loadType", loadType);
            intent.putExtra("url", url);
            intent.putExtra("timeout", timeout);
            intent.putExtra("cancel", cancel);
            BroadcastHelper.sendBroadcast(intent);
        }
    }
}
