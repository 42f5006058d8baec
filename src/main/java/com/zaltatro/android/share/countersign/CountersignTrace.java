/*
 * Sends share and share-code analytics events, building each EasyTraceTask and either queuing it
 * through BackgroundServiceUtil.trace or sending it through StatisticsReporter.report. Several
 * methods read a shared cache through CountersignHelper.getCachedData. The "mem_cache_stat_fo"
 * entry becomes the event source and decides whether some events are sent at all, and the
 * "share_data" entry supplies the shared item for traceShareSource. Channel clicks flow through
 * traceShareChannel or traceShareSong into reportShareDetail, which hands songs to fillSongTrace
 * and lists to fillListTrace. Those two fill the detail event from the item's ExtendTrace and
 * report it themselves, so nothing is reported when that trace is null.
 */
package com.zaltatro.android.share.countersign;

import android.text.TextUtils;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.common.utils.AlbumTypeChecker;
import com.zaltatro.android.share.ccvideo.export.SegmentShareCache;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.entity.ExtendTrace;
import com.zaltatro.framework.share.entity.ShareList;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

public class CountersignTrace {

    public static void traceShare(String str) {
        BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.COUNTERSIGN_SHARE, str));
    }

    public static void traceShareSource(String str) {
        // The detail task is reported only inside fillSongTrace or fillListTrace, and only when
        // the cached item carries an ExtendTrace; a cached value of any other type leaves it
        // unsent.
        EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceKeys.SHARE_SOURCE_DETAIL);
        // The click task is queued in every case with the caller's string as its source, and only
        // a cached song also adds its mix id.
        EasyTraceTask easyTraceTask2 = new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.COUNTERSIGN_SHARE_CLICK, "分享");
        easyTraceTask2.setSource(str);
        Object cachedData = CountersignHelper.getCachedData("share_data");
        if (cachedData instanceof ShareSong) {
            ShareSong shareSong = (ShareSong) cachedData;
            easyTraceTask2.setScidAlbumid(getSongScid(shareSong));
            fillSongTrace(easyTraceTask, shareSong);
        } else if (cachedData instanceof ShareList) {
            fillListTrace(easyTraceTask, (ShareList) cachedData);
        }
        BackgroundServiceUtil.trace(easyTraceTask2);
    }

    public static void traceShareFailure(String str) {
        BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.COUNTERSIGN_SHARE_FAILURE, str));
    }

    public static void traceCommandSearch(String str) {
        BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.COUNTERSIGN_SEARCH, "口令搜索").setFs(str));
    }

    public static void traceCopyCommand() {
        Object cachedData = CountersignHelper.getCachedData("mem_cache_stat_fo");
        // The share mission is signed only when the cached stat is a String equal to "单曲"; the
        // copy event below is queued either way.
        if ((cachedData instanceof String) && cachedData.equals("单曲")) {
            ShareUtils.signShareMission();
        }
        BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.COUNTERSIGN_COPY, "复制口令"));
    }

    public static void traceCommandGenerate(String str) {
        Object cachedData = CountersignHelper.getCachedData("mem_cache_stat_fo");
        // Without a String cached under "mem_cache_stat_fo" the generate-state event is dropped;
        // otherwise that string becomes its source and str its fs value.
        if (cachedData == null || !(cachedData instanceof String)) {
            return;
        }
        BackgroundServiceUtil.trace(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.COUNTERSIGN_GENERATE_STATE, "口令生成状态").setFs(str).setSource(cachedData.toString()));
    }

    // Maps the share channel index to the label used in the trace.
    public static void traceShareChannel(int i, Object obj) {
        // Indices 2, 7, 10, 11 and any unlisted index send nothing, while 13 skips the click event
        // and goes straight to reportShareDetail.
        switch (i) {
            case 0:
                traceChannelShare("微信朋友圈", obj);
                return;
            case 1:
                traceChannelShare("微信好友", obj);
                return;
            case 2:
            case 7:
            case 10:
            case 11:
            default:
                return;
            case 3:
                traceChannelShare("qq好友", obj);
                return;
            case 4:
                traceChannelShare("qq空间", obj);
                return;
            case 5:
                traceChannelShare("新浪微博", obj);
                return;
            case 6:
                traceChannelShare("其他平台", obj);
                return;
            case 8:
                traceChannelShare("酷狗好友", obj);
                return;
            case 9:
                traceChannelShare("酷口令", obj);
                return;
            case 12:
                traceChannelShare("复制链接", obj);
                return;
            case 13:
                reportShareDetail("酷狗动态", obj);
                return;
        }
    }

    private static String getSongScid(ShareSong shareSong) {
        // The song's mixId as a decimal string, e.g. mixId 12345 gives "12345".
        return String.valueOf(shareSong.mixId);
    }

    private static void traceChannelShare(String str, Object obj) {
        // The click event needs a String under "mem_cache_stat_fo" for its source and is skipped
        // otherwise, but reportShareDetail below still runs on every call.
        Object cachedData = CountersignHelper.getCachedData("mem_cache_stat_fo");
        if (cachedData != null && (cachedData instanceof String)) {
            EasyTraceTask easyTraceTask = new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.SHARE_CHANNEL_CLICK, str);
            easyTraceTask.setSource(cachedData.toString());
            if (obj instanceof ShareSong) {
                easyTraceTask.setScidAlbumid(getSongScid((ShareSong) obj));
            }
            BackgroundServiceUtil.trace(easyTraceTask);
        }
        reportShareDetail(str, obj);
    }

    private static void reportShareDetail(String str, Object obj) {
        EasyTraceTask easyTraceTask = new EasyTraceTask(EasyTraceKeys.SHARE_CHANNEL_DETAIL);
        easyTraceTask.setSvar2(str);
        if (obj instanceof ShareSong) {
            ShareSong shareSong = (ShareSong) obj;
            easyTraceTask.setScidAlbumid(getSongScid(shareSong));
            fillSongTrace(easyTraceTask, shareSong);
            // A song whose recognizeHash is empty by AlbumTypeChecker.isEmpty stops after the
            // detail event; otherwise a mission-expose event is also reported.
            if (AlbumTypeChecker.isEmpty(shareSong.recognizeHash)) {
                return;
            }
            // Expects SegmentShareCache to hold a Boolean under "key_is_mission_expose" and sends
            // true as "1" and false as "0".
            StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(), EasyTraceKeys.SHARE_MISSION_EXPOSE, str).setSvar1(String.valueOf(((Boolean) SegmentShareCache.getObject("key_is_mission_expose")).booleanValue() ? 1 : 0)));
            return;
        }
        if (obj instanceof ShareList) {
            fillListTrace(easyTraceTask, (ShareList) obj);
        }
    }

    public static void traceShareSong(String str, ShareSong shareSong) {
        Object cachedData = CountersignHelper.getCachedData("mem_cache_stat_fo");
        if (cachedData != null && (cachedData instanceof String)) {
            // Unlike traceChannelShare, this click event goes straight to
            // StatisticsReporter.report, and svar1 is "小程序" when isDeleted is true and "H5"
            // otherwise.
            StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(), EasyTraceEvent.SHARE_CHANNEL_CLICK, str).setSource(cachedData.toString()).setSvar1(shareSong.isDeleted ? "小程序" : "H5").setScidAlbumid(getSongScid(shareSong)));
        }
        reportShareDetail(str, shareSong);
    }

    private static void fillSongTrace(StatisticsEvent statisticsEvent, ShareSong shareSong) {
        ExtendTrace extendTrace = shareSong.getExtendTrace();
        if (extendTrace == null) {
            return;
        }
        // sh and sn take the song's hashValue and fileName, while svar1, fo and ft come from the
        // ExtendTrace's page name, name and share label.
        statisticsEvent.setSh(shareSong.hashValue).setSn(shareSong.fileName).setSvar1(extendTrace.getPageName()).setFo(extendTrace.getName()).setFt(extendTrace.getShareLabel());
        statisticsEvent.setGlobalCollectionId(shareSong.extraSource);
        // ivar1 records the preference switch as "1" when enabled and "0" otherwise.
        statisticsEvent.setIvar1(String.valueOf(PreferenceManager2.getInstance().isSwitchEnabled() ? 1 : 0));
        StatisticsReporter.report(statisticsEvent);
    }

    private static void fillListTrace(StatisticsEvent statisticsEvent, ShareList shareList) {
        ExtendTrace trace = shareList.getTrace();
        if (trace == null) {
            return;
        }
        statisticsEvent.setSvar1(trace.getPageName()).setFo(trace.getName()).setFt(trace.getShareLabel());
        String summary = shareList.getSummary();
        // An empty or null summary falls back to the list's status as text, e.g. status 3 gives
        // "3".
        if (TextUtils.isEmpty(summary)) {
            statisticsEvent.setGlobalCollectionId(String.valueOf(shareList.getStatus()));
        } else {
            statisticsEvent.setGlobalCollectionId(summary);
        }
        StatisticsReporter.report(statisticsEvent);
    }
}
