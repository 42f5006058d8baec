/*
 * Turns one finished load into reports. Each entry first sends a debug broadcast through
 * LoadLogSender, then moves to a background executor, reads the cached location and sends an APM
 * record and a statistics event. The plain entry sends APM and statistics only when the page id is
 * sampled; for unsampled pages it sends statistics for failures alone. The url entry always sends
 * both and records the sampling result in the event. A single instance is created lazily by the
 * holder class.
 */
package com.zaltatro.common.loadinfo;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.report.StatReporter;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.location.LocationCache;
import com.zaltatro.common.network.area.AreaProvider;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.service.ipc.core.area.AreaCodeParser;

import java.util.HashMap;
import java.util.Locale;

/**
 * 上报加载结果
 */
public class LoadReporter {

    /**
     * Entry point for callers: LoadInfo instances are built here, and once they finish they call
     * back through getInstance().
     */
    public static LoadInfo.Builder newBuilder() {
        return new LoadInfo.Builder();
    }

    /**
     * Holder idiom: the instance is created on the first call, and class initialization makes that
     * creation thread-safe.
     */
    public static LoadReporter getInstance() {
        return InstanceHolder.instance;
    }

    public void reportLoadResult(boolean success, int pageId, int loadType, boolean timeout, long totalTime, boolean auto, boolean cancel,
                                 int hashCode, int positionId, int contentId, String foCode, int errorCode, String errorInfo, String svar1, String svar2) {
        // Runs on the caller's thread before the background work, and only in debug builds.
        LoadLogSender.sendResultLog(success, pageId, loadType, totalTime, auto, timeout, cancel);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                int type = ApmDataEnum.APM_LOAD_FAIL.getType();
                LocationCache.CacheData cacheData = LocationCache.loadCache();
                // Sampling is keyed by the page id as a string. For example, a failed load on an
                // unsampled page still reaches statistics with hit false, while a success there
                // sends nothing.
                if (ItemInfo.getInstance().isSampled(String.valueOf(pageId))) {
                    sendApmReport(type, pageId, null, success, loadType, timeout, auto, totalTime,
                            cancel, hashCode, positionId, contentId, foCode, errorCode, errorInfo, svar1, svar2, cacheData);
                    sendStatistics(type, pageId, timeout, loadType, totalTime, success, positionId, contentId, foCode, errorCode, errorInfo, svar1, svar2, true, null, auto, cancel, cacheData);
                } else {
                    if (DebugLog.isDebug)
                        DebugLog.log("LoadInfo", String.format(Locale.getDefault(), "未抽中，success(para): %b, pageId: %d, loadType(para1): %d, timeout: %b, totalTime: %d, auto: %b, cancel: %b, hashCode: %d",
                                success, pageId, loadType, timeout, totalTime, auto, cancel, hashCode));
                    /** 只上报未抽中的错误 */
                    if (!success) {
                        sendStatistics(type, pageId, timeout, loadType, totalTime, success, positionId, contentId, foCode, errorCode, errorInfo, svar1, svar2, false, null, auto, cancel, cacheData);
                    }
                }
            }
        });
    }

    public void reportLoadResultWithUrl(boolean success, int pageId, String url, int loadType, boolean timeout, long totalTime, boolean cancel, int hashCode,
                                        int positionId, int contentId, String foCode, int errorCode, String errorInfo, String svar1, String svar2) {
        // A null url sends nothing, not even the debug log.
        if (url == null)
            return;
        LoadLogSender.sendErrorLog(success, pageId, totalTime, loadType, url, timeout, cancel);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                int type = ApmDataEnum.APM_LOAD_FAIL.getType();
                LocationCache.CacheData cacheData = LocationCache.loadCache();
                // auto is always false here, and APM is sent whether or not the page is sampled.
                sendApmReport(type, pageId, url, success, loadType, timeout, false, totalTime, cancel,
                        hashCode, positionId, contentId, foCode, errorCode, errorInfo, svar1, svar2, cacheData);
                // Here sampling is only recorded in ivar5; it does not filter anything.
                sendStatistics(type, pageId, timeout, loadType, totalTime, success, positionId, contentId, foCode, errorCode, errorInfo, svar1, svar2, ItemInfo.getInstance().isSampled(String.valueOf(pageId)), url, false, cancel, cacheData);
            }
        });
    }

    /**
     * Builds the APM map: booleans become "1" or "0", except para, where success is "0" and
     * failure is "1".
     */
    private void sendApmReport(int type, int pageId, String url, boolean success, int loadType, boolean timeout, boolean auto, long totalTime, boolean cancel,
                               int hashCode, int positionId, int contentId, String foCode, int errorCode, String errorInfo, String svar1, String svar2, LocationCache.CacheData cacheData) {
        if (DebugLog.isDebug)
            DebugLog.debug("LoadInfo", String.format(Locale.getDefault(), "抽中, success(para): %b, pageId: %d, loadType(para1): %d, timeout: %b, totalTime: %d, auto: %b, cancel: %b, hashCode: %d",
                    success, pageId, loadType, timeout, totalTime, auto, cancel, hashCode));
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("type", String.valueOf(type));
        hashMap.put("reqid", String.valueOf(pageId));
        hashMap.put("para", success ? "0" : "1");
        hashMap.put("para1", String.valueOf(loadType));
        hashMap.put("state_1", timeout ? "1" : "0");
        hashMap.put("state_2", auto ? "1" : "0");
        hashMap.put("datetime", String.valueOf(totalTime));
        hashMap.put("state_3", cancel ? "1" : "0");
        hashMap.put("hwm", Build.MODEL);
        hashMap.put("province", cacheData.province);
        hashMap.put("city", cacheData.city);
        hashMap.put("position_id", String.valueOf(positionId));
        hashMap.put("content_id", String.valueOf(contentId));
        hashMap.put("fo", foCode);
        hashMap.put("error_code", String.valueOf(errorCode));
        hashMap.put("error_info", errorInfo);
        hashMap.put("svar1", svar1);
        hashMap.put("svar2", svar2);
        // With a url, the address before the first '?' goes to url1 and the next segment to url2.
        // For example, "h/p?a=1" gives url1 "h/p" and url2 "a=1", and "h/p" gives an empty url2.
        // Url reports use id 27, the others 24.
        if (url != null) {
            String[] urls = url.split("\\?");
            if (urls.length == 1) {
                hashMap.put("url1", urls[0]);
                hashMap.put("url2", "");
            } else if (urls.length >= 2) {
                hashMap.put("url1", urls[0]);
                hashMap.put("url2", urls[1]);
            }
            StatReporter.report(27, hashMap, false, false);
        } else {
            StatReporter.report(24, hashMap, false, false);
        }
    }

    /**
     * hit marks whether the page id was sampled. The caller's svar1 and svar2 land in ivar9 and
     * ivar10, because the event's svar1 holds an area code.
     */
    private void sendStatistics(int type, int pageId, boolean timeout, int loadType, long totalTime, boolean success, int positionId, int contentId, String foCode, int errorCode,
                                String errorInfo, String svar1, String svar2, boolean hit, String url, boolean auto, boolean cancel, LocationCache.CacheData cacheData) {
        Context context = KGCommonApplication.getContext();
        StatisticsEvent statisticsEvent = new StatisticsEvent();
        // Area info is parsed into codes, and only a two-element result is used: area takes the
        // second and svar1 the first; otherwise both are "unknown".
        int[] areaCode = AreaCodeParser.parse(AreaProvider.getAreaInfo(context));
        statisticsEvent.put("r", String.valueOf(type));
        statisticsEvent.put("ft", String.valueOf(pageId));  //IPAGE_ID
        statisticsEvent.put("fo", foCode);
        statisticsEvent.put("ehc", errorCode); //错误码
        statisticsEvent.put("ec", errorInfo);  //错误信息
        statisticsEvent.put("area", areaCode == null || areaCode.length != 2 ? "unknown" : areaCode[1]);
        statisticsEvent.put("province", cacheData.province);
        statisticsEvent.put("city", cacheData.city);
        statisticsEvent.put("svar1", areaCode == null || areaCode.length != 2 ? "unknown" : areaCode[0]);
        statisticsEvent.put("svar2", String.valueOf(positionId)); //位置id
        statisticsEvent.put("svar3", String.valueOf(contentId)); //内容id
        // Unlike the APM split, the cut here is at the last '?': "h/p?a?b" gives svar4 "h/p?a",
        // and a url without '?' leaves svar4 unset.
        if (!TextUtils.isEmpty(url) && url.lastIndexOf("?") != -1) {
            String tempUrl = url.substring(0, url.lastIndexOf("?"));
            if (tempUrl != null) {
                statisticsEvent.put("svar4", tempUrl);  //url去掉?后面参数
            } else {
                statisticsEvent.put("svar4", url);  //url去掉?后面参数
            }
        }
        statisticsEvent.put("cs", String.valueOf(loadType));  //加载类型
        statisticsEvent.put("ds", Build.MODEL);  //机型
        statisticsEvent.put("ivar1", timeout ? "1" : "0");
        statisticsEvent.put("ivar2", auto ? "1" : "0");
        statisticsEvent.put("ivar3", cancel ? "1" : "0");
        // Same inversion as para: success is "0".
        statisticsEvent.put("ivar4", success ? "0" : "1");
        statisticsEvent.put("ivar5", hit ? "1" : "0");
        // ivar6 tells url reports (1) from plain ones (0).
        statisticsEvent.put("ivar6", url == null ? "0" : "1");
        statisticsEvent.put("ivar8", String.valueOf(totalTime));
        statisticsEvent.put("ivar9", svar1);
        statisticsEvent.put("ivar10", svar2);
        statisticsEvent.put("ivar12", DisplayUtils.getExtraInfo());
        StatisticsReporter.report(statisticsEvent);
    }

    private static class InstanceHolder {
        private final static LoadReporter instance = new LoadReporter();
    }
}
