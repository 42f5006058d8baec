/*
 * Records analytics for a short-video share flow. Each static report method collects ids from the
 * video info, music wrapper or share song and sends a UmsAgent event whose parameters are
 * comma-joined strings; most also build an EasyTraceTask and pass it to StatisticsReporter.
 * getDataTypeCode and getPlayTypeName turn the current video's dataType into a code and a label
 * that nearly every report reuses. Three static timers (preview, item and all-video) hold
 * process-wide state: a start method begins a timer, the accumulate methods and some reports read
 * it, and resetTimers clears all three. A report that reads a timer also restarts that timer's
 * running interval.
 */
package com.zaltatro.android.share.ccvideo.export;

import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.shortvideo.ccvideo.entity.SvCCSegmentVideoInfo;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

public class ShareStatsReporter {

    // Each timer keeps an accumulated total and the start of the running interval.
    private static long previewTotalMs;
    private static long itemTotalMs;
    private static long allVideoTotalMs;
    /**
     * A start value of 0 means the timer is not running, and the accumulate methods rely on that
     * value.
     */
    private static long previewStartMs;
    private static long itemStartMs;
    private static long allVideoStartMs;
    /**
     * Only reportPreviewBack reads this flag. While it is true, that report leaves the preview
     * time out of both of its events. The timers themselves keep running.
     */
    private static boolean timingPaused;

    /**
     * Zeroes every total and every start and clears the pause flag. Because the accumulate methods
     * skip a start of 0, they do nothing until the matching start method runs again.
     */
    public static void resetTimers() {
        previewTotalMs = 0;
        itemTotalMs = 0;
        allVideoTotalMs = 0;
        previewStartMs = 0;
        itemStartMs = 0;
        allVideoStartMs = 0;
        timingPaused = false;
    }

    public static void setTimingPaused(boolean paused) {
        timingPaused = paused;
    }

    /**
     * Overwrites any running start without adding the elapsed span to previewTotalMs. Call
     * accumulatePreviewTime first if the span so far should count.
     */
    public static void startPreviewTimer() {
        previewStartMs = System.currentTimeMillis();
    }

    /**
     * Adds the running interval to the total and restarts it at the current time. Example: with a
     * start of 10000, a call at 10400 and a total of 200, the total becomes 600 and the start
     * moves to about 10400. Before any start, or after resetTimers, the call does nothing.
     */
    public static void accumulatePreviewTime() {
        if (previewStartMs > 0) {
            long elapsed = System.currentTimeMillis() - previewStartMs;
            previewTotalMs += elapsed;
            previewStartMs = System.currentTimeMillis();
        }
    }

    /**
     * Starts the timer that reportShareItemClick reads. It overwrites the start in the same way as
     * startPreviewTimer.
     */
    public static void startItemTimer() {
        itemStartMs = System.currentTimeMillis();
    }

    /**
     * Works the same way as accumulatePreviewTime, on the item timer.
     */
    public static void accumulateItemTime() {
        if (itemStartMs > 0) {
            long elapsed = System.currentTimeMillis() - itemStartMs;
            itemTotalMs += elapsed;
            itemStartMs = System.currentTimeMillis();
        }
    }

    /**
     * Starts the timer that reportAllVideoItemClick reads.
     */
    public static void startAllVideoTimer() {
        allVideoStartMs = System.currentTimeMillis();
    }

    /**
     * Works the same way as accumulatePreviewTime, on the all-video timer.
     */
    public static void accumulateAllVideoTime() {
        if (allVideoStartMs > 0) {
            long elapsed = System.currentTimeMillis() - allVideoStartMs;
            allVideoTotalMs += elapsed;
            allVideoStartMs = System.currentTimeMillis();
        }
    }

    /**
     * Maps dataType to a code: 1 gives "1", 0 gives "2", 2 gives "3", and any other value, for
     * example 7, gives "4". A null info or null current play info gives "-1". The reports below
     * join this code into their comma-separated parameters.
     */
    public static String getDataTypeCode(SvCCSegmentVideoInfo info) {
        if (info == null || info.getCurPlayVideoInfo() == null) {
            return "-1";
        }
        if (info.getCurPlayVideoInfo().dataType == 1) {
            return "1";
        } else if (info.getCurPlayVideoInfo().dataType == 0) {
            return "2";
        } else if (info.getCurPlayVideoInfo().dataType == 2) {
            return "3";
        }
        return "4";
    }

    /**
     * Returns the label chosen for dataType 1, 0 or 2. A null info, a null current play info or
     * any other dataType gives the default label from the first line. Unlike getDataTypeCode, this
     * method has no separate result for null input.
     */
    public static String getPlayTypeName(SvCCSegmentVideoInfo info) {
        String playType = "其它";
        if (info == null || info.getCurPlayVideoInfo() == null) {
            return playType;
        }
        if (info.getCurPlayVideoInfo().dataType == 1) {
            playType = "mv";
        } else if (info.getCurPlayVideoInfo().dataType == 0) {
            playType = "随机串串";
        } else if (info.getCurPlayVideoInfo().dataType == 2) {
            playType = "用户串串";
        }
        return playType;
    }

    /**
     * Sends exactly one of three exposure events. With isWaitLoad it sends the before-load event.
     * With isSuccess it sends the exposure event and a trace. Otherwise it sends the load-fail
     * event. A null videoInfo or musicWrapper leaves that field empty instead of failing.
     */
    public static void reportShareExposure(SvCCSegmentVideoInfo videoInfo, KGMusicWrapper musicWrapper,
            String shareKey, boolean isWaitLoad, boolean isSuccess) {
        // "2" when PlayerSettings.isLongAudio() is true, otherwise "1". Most report methods below
        // repeat this rule; reportPreviewClose and reportChangeVideoExposure use fixed values
        // instead.
        String userId = PlayerSettings.isLongAudio() ? "2" : "1";
        String dataType = "";
        if (videoInfo != null) {
            dataType = getDataTypeCode(videoInfo);
        }
        String mixId = "";
        if (musicWrapper != null) {
            mixId = musicWrapper.getMixId() + "";
        }
        // isWaitLoad is checked first, so it wins even when isSuccess is also true.
        if (isWaitLoad) {
            UmsAgent.onEventWithThreeParams(KGCommonApplication.getContext(),
                    "fx_sv_songplay_cc_share_exposure_beforeload", "", userId, dataType, mixId);
            return;
        }
        if (isSuccess) {
            UmsAgent.onEventWithThreeParams(KGCommonApplication.getContext(), "fx_sv_songplay_cc_share_exposure", "",
                    userId, dataType, mixId);
            String longPlayOpen = PlayerSettings.isLongAudio() ? "打开" : "关闭";
            // In the trace, the first string carries one of two labels chosen by the long-audio
            // setting and the second carries the play-type label. The ints carry mixId, the video
            // id (empty when videoInfo is null) and shareKey.
            StatisticsReporter.report(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.SHARE_EXPOSURE)
                    .setSvar1(longPlayOpen)
                    .setSvar2(getPlayTypeName(videoInfo))
                    .setIvar1(mixId)
                    .setIvarr2(videoInfo != null ? videoInfo.getVideo_id() : "")
                    .setIvar3(shareKey));
            return;
        }
        UmsAgent.onEventWithThreeParams(KGCommonApplication.getContext(),
                "fx_sv_songplay_cc_share_exposure_loadfail", "", userId, dataType, mixId);
    }

    /**
     * Sends a load-fail event whose middle parameter is always empty, because no video info is
     * passed in. The mixId is empty when musicWrapper is null.
     */
    public static void reportShareLoadFail(KGMusicWrapper musicWrapper) {
        String userId = PlayerSettings.isLongAudio() ? "2" : "1";
        String mixId = "";
        if (musicWrapper != null) {
            mixId = musicWrapper.getMixId() + "";
        }
        UmsAgent.onEventWithThreeParams(KGCommonApplication.getContext(), "fx_sv_songplay_cc_share_loadfaile", "", userId, "", mixId);
    }

    /**
     * Sends the click event and a trace with the same field layout as the success branch of
     * reportShareExposure. A null videoInfo leaves dataType and videoId empty.
     */
    public static void reportShareClick(SvCCSegmentVideoInfo videoInfo, KGMusicWrapper musicWrapper, String shareKey) {
        String userId = PlayerSettings.isLongAudio() ? "2" : "1";
        String dataType = "";
        String videoId = "";
        String mixId = "";
        if (videoInfo != null) {
            dataType = getDataTypeCode(videoInfo);
            videoId = videoInfo.getVideoId();
        }
        if (musicWrapper != null) {
            mixId = musicWrapper.getMixId() + "";
            musicWrapper.getDisplayName();
        }
        UmsAgent.onEventWithThreeParams(KGCommonApplication.getContext(), "fx_sv_songplay_cc_share_click", "", userId, dataType, mixId);
        String longPlayOpen = PlayerSettings.isLongAudio() ? "打开" : "关闭";
        StatisticsReporter.report(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.SHARE_CLICK)
                .setSvar1(longPlayOpen)
                .setSvar2(getPlayTypeName(videoInfo))
                .setIvar1(mixId)
                .setIvarr2(videoId)
                .setIvar3(shareKey));
    }

    /**
     * Reports a preview exposure of a single segment. The trace's third string is "1" only when
     * videoIndex equals totalVideos.
     */
    public static void reportSharePreview(int videoIndex, int totalVideos, SvCCSegmentVideoInfo videoInfo,
            ShareSong shareSong) {
        String userId = PlayerSettings.isLongAudio() ? "2" : "1";
        // The first part is "1" when videoIndex equals totalVideos, otherwise "2". Example: index
        // 3 of 3 with dataType 0 gives "1,2".
        String playType = (videoIndex == totalVideos ? "1" : "2") + "," + getDataTypeCode(videoInfo);
        String mixId = "";
        if (shareSong != null) {
            mixId = shareSong.mixId + "";
        }
        String shareKey = "";
        if (shareSong != null) {
            shareKey = shareSong.shareKey;
        }
        String videoId = videoInfo != null ? videoInfo.getVideoId() : "";
        UmsAgent.onEventWithThreeParams(KGCommonApplication.getContext(), "fx_sv_songplay_cc_share_preview", "", userId, playType, mixId);
        String longPlayOpen = PlayerSettings.isLongAudio() ? "打开" : "关闭";
        StatisticsReporter.report(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.SHARE_PREVIEW_EXPOSURE)
                .setFt("片段")
                .setSvar1(longPlayOpen)
                .setSvar2(getPlayTypeName(videoInfo))
                .setAbsSvar3(videoIndex == totalVideos ? "1" : "0")
                .setIvar1(mixId)
                .setIvarr2(videoId)
                .setIvar3(shareKey));
    }

    /**
     * Uses the same trace key as reportSharePreview. The two reports are told apart by the ft
     * value and by the "3" prefix in the UMS play type when isAllVideo is true.
     */
    public static void reportAllVideoExposure(int videoIndex, int totalVideos, SvCCSegmentVideoInfo videoInfo,
            ShareSong shareSong, boolean isAllVideo) {
        String userId = PlayerSettings.isLongAudio() ? "2" : "1";
        // isAllVideo overrides the index comparison. Example: isAllVideo true with dataType 1
        // gives "3,1", and false with index 2 of 3 gives "2,1".
        String playType = (isAllVideo ? "3" : (videoIndex == totalVideos ? "1" : "2")) + ","
                + getDataTypeCode(videoInfo);
        String mixId = "";
        if (shareSong != null) {
            mixId = shareSong.mixId + "";
        }
        String shareKey = "";
        if (shareSong != null) {
            shareKey = shareSong.shareKey;
        }
        String videoId = videoInfo != null ? videoInfo.getVideoId() : "";
        UmsAgent.onEventWithThreeParams(KGCommonApplication.getContext(), "fx_sv_songplay_cc_share_allvideo_exposure", "",
                userId, playType, mixId);
        String longPlayOpen = PlayerSettings.isLongAudio() ? "打开" : "关闭";
        StatisticsReporter.report(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.SHARE_PREVIEW_EXPOSURE)
                .setFt("全曲")
                .setSvar1(longPlayOpen)
                .setSvar2(getPlayTypeName(videoInfo))
                .setAbsSvar3(videoIndex == totalVideos ? "1" : "0")
                .setIvar1(mixId)
                .setIvarr2(videoId)
                .setIvar3(shareKey));
    }

    /**
     * The UMS event is always sent, but the trace is built only for action 1. The action number
     * goes into the event as its decimal string.
     */
    public static void reportPreviewActionClick(int action, int videoIndex, int totalVideos,
            SvCCSegmentVideoInfo videoInfo, ShareSong shareSong) {
        String playType = (videoIndex == totalVideos ? "1" : "2") + "," + getDataTypeCode(videoInfo);
        String shareKey = "";
        if (shareSong != null) {
            shareKey = shareSong.shareKey;
        }
        UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx_sv_songplay_cc_share_preview_action_click",
                "", action + "", playType);
        if (action == 1) {
            String longPlayOpen = PlayerSettings.isLongAudio() ? "打开" : "关闭";
            StatisticsReporter.report(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.PREVIEW_ACTION_CLICK)
                    .setSvar1(longPlayOpen)
                    .setSvar2(getPlayTypeName(videoInfo))
                    .setAbsSvar3(videoIndex == totalVideos ? "1" : "0")
                    .setIvar1(shareKey));
        }
    }

    /**
     * Reports a successful share of a segment. The channel id picks an rt code for the UMS event
     * and a channel label for the trace. The preview timer supplies the elapsed time.
     */
    public static void reportShareItemSuccess(int channelId, int videoIndex, int totalVideos,
            SvCCSegmentVideoInfo videoInfo, ShareSong shareSong) {
        String rt;
        String ep;
        // Channel ids 1, 0, 3, 4 and 5 map to rt "1", "2", "4", "5" and "6". Id 13 has a label but
        // an empty rt, and any other id leaves both empty.
        if (channelId == 1) {
            rt = "1";
            ep = "微信";
        } else if (channelId == 0) {
            rt = "2";
            ep = "朋友圈";
        } else if (channelId == 3) {
            rt = "4";
            ep = "QQ";
        } else if (channelId == 4) {
            rt = "5";
            ep = "QQ空间";
        } else if (channelId == 5) {
            rt = "6";
            ep = "微博";
        } else if (channelId == 13) {
            rt = "";
            ep = "动态";
        } else {
            rt = "";
            ep = "";
        }
        String videoId = videoInfo != null ? videoInfo.getVideoId() : "";
        String shareKey = shareSong != null ? shareSong.shareKey : "";
        String keys = shareKey + "," + videoId;
        // The trailing ",1" marks a segment share, while reportAllVideoShareSuccess appends ",2".
        // Example: channel 1 with dataType 2 gives "1,3,1".
        String playType = rt + "," + getDataTypeCode(videoInfo) + ",1";
        // This expects startPreviewTimer to have run. With a start of 0 the subtraction yields the
        // whole current clock value.
        long newtotalTime = previewTotalMs + (System.currentTimeMillis() - previewStartMs);
        // The sum is reported but not stored in previewTotalMs. Because the start moves to now,
        // later reports do not count the span before this call.
        previewStartMs = System.currentTimeMillis();
        String mixId = "";
        if (shareSong != null) {
            mixId = shareSong.mixId + "";
        }
        UmsAgent.onEventWithThreeParams(KGCommonApplication.getContext(), "fx_sv_songplay_cc_share_item_success",
                "", keys, playType, newtotalTime + "");
        String longPlayOpen = PlayerSettings.isLongAudio() ? "打开" : "关闭";
        StatisticsReporter.report(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.SHARE_ITEM_SUCCESS)
                .setFt("片段")
                .setSvar1(longPlayOpen)
                .setSvar2(getPlayTypeName(videoInfo))
                .setAbsSvar3(videoIndex == totalVideos ? "1" : "0")
                .setAbsSvar5(ep)
                .setIvar1(mixId)
                .setIvarr2(videoId)
                .setIvar3(shareKey)
                .setIvar5(newtotalTime + ""));
    }

    /**
     * Mirrors reportShareItemSuccess with the same channel table and the same preview timer, but
     * sends the ",2" suffix and a different ft. It does not put the elapsed time in the trace.
     */
    public static void reportAllVideoShareSuccess(int channelId, int videoIndex, int totalVideos,
            SvCCSegmentVideoInfo videoInfo, ShareSong shareSong) {
        String rt;
        String ep;
        if (channelId == 1) {
            rt = "1";
            ep = "微信";
        } else if (channelId == 0) {
            rt = "2";
            ep = "朋友圈";
        } else if (channelId == 3) {
            rt = "4";
            ep = "QQ";
        } else if (channelId == 4) {
            rt = "5";
            ep = "QQ空间";
        } else if (channelId == 5) {
            rt = "6";
            ep = "微博";
        } else if (channelId == 13) {
            rt = "";
            ep = "动态";
        } else {
            rt = "";
            ep = "";
        }
        String videoId = videoInfo != null ? videoInfo.getVideoId() : "";
        String shareKey = shareSong != null ? shareSong.shareKey : "";
        String keys = shareKey + "," + videoId;
        String playType = rt + "," + getDataTypeCode(videoInfo) + ",2";
        long newtotalTime = previewTotalMs + (System.currentTimeMillis() - previewStartMs);
        previewStartMs = System.currentTimeMillis();
        String mixId = "";
        if (shareSong != null) {
            mixId = shareSong.mixId + "";
        }
        UmsAgent.onEventWithThreeParams(KGCommonApplication.getContext(), "fx_sv_songplay_cc_share_item_success",
                "", keys, playType, newtotalTime + "");
        String longPlayOpen = PlayerSettings.isLongAudio() ? "打开" : "关闭";
        StatisticsReporter.report(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.SHARE_ITEM_SUCCESS)
                .setFt("全曲")
                .setSvar1(longPlayOpen)
                .setSvar2(getPlayTypeName(videoInfo))
                .setAbsSvar3(videoIndex == totalVideos ? "1" : "0")
                .setAbsSvar5(ep)
                .setIvar1(mixId)
                .setIvarr2(videoId)
                .setIvar3(shareKey));
    }

    /**
     * Reports leaving the preview. Unlike the success reports, it stores the new preview total, so
     * the time keeps adding up across calls.
     */
    public static void reportPreviewBack(int videoIndex, int totalVideos, boolean isAllVideo,
            SvCCSegmentVideoInfo videoInfo, ShareSong shareSong) {
        String userId = PlayerSettings.isLongAudio() ? "2" : "1";
        // "3" when isAllVideo, otherwise "1" for the last index and "2" for any other. When
        // isAllVideo is true, the video code is then forced to "4".
        String playTypeName = isAllVideo ? "3" : (videoIndex == totalVideos ? "1" : "2");
        String videoType = isAllVideo ? "4" : getDataTypeCode(videoInfo);
        // Example: a total of 1200 and 300 ms since the start gives 1500. That value becomes the
        // stored total, and the start moves to now.
        long newtotalTime = previewTotalMs + (System.currentTimeMillis() - previewStartMs);
        previewTotalMs = newtotalTime;
        previewStartMs = System.currentTimeMillis();
        // When paused, the time part is dropped. Example: isAllVideo true gives "3,4" when paused
        // and "3,4,1500" when not.
        if (timingPaused) {
            playTypeName = playTypeName + "," + videoType;
        } else {
            playTypeName = playTypeName + "," + videoType + "," + newtotalTime;
        }
        String mixId = "";
        if (shareSong != null) {
            mixId = shareSong.mixId + "";
        }
        String videoId = "";
        if (videoInfo != null) {
            videoId = videoInfo.getVideoId();
        }
        String shareKey = "";
        if (shareSong != null) {
            shareKey = shareSong.shareKey;
        }

        UmsAgent.onEventWithThreeParams(KGCommonApplication.getContext(), "fx_sv_songplay_cc_share_preview_back", "", userId, playTypeName,
                mixId);
        String longPlayOpen = PlayerSettings.isLongAudio() ? "打开" : "关闭";
        StatisticsEvent traceEvent = new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.PREVIEW_BACK)
                .setSvar1(longPlayOpen)
                .setSvar2(getPlayTypeName(videoInfo))
                .setAbsSvar3(videoIndex == totalVideos ? "1" : "0")
                .setIvar1(mixId)
                .setIvarr2(videoId)
                .setIvar3(shareKey);
        // Matches the UMS string above: the time goes into the trace only when timing is not
        // paused.
        if (!timingPaused) {
            traceEvent.setIvar5(newtotalTime + "");
        }
        StatisticsReporter.report(traceEvent);
    }

    /**
     * Reports a channel click for a segment share, using the item timer. Here channel ids 3, 4 and
     * 5 map to rt "3", "4" and "5", unlike the success reports, so each table has to be edited on
     * its own.
     */
    public static void reportShareItemClick(int channelId, int videoIndex, int totalVideos,
            SvCCSegmentVideoInfo videoInfo, ShareSong shareSong) {
        String rt;
        String ep;
        if (channelId == 1) {
            rt = "1";
            ep = "微信";
        } else if (channelId == 0) {
            rt = "2";
            ep = "朋友圈";
        } else if (channelId == 3) {
            rt = "3";
            ep = "QQ";
        } else if (channelId == 4) {
            rt = "4";
            ep = "QQ空间";
        } else if (channelId == 5) {
            rt = "5";
            ep = "微博";
        } else if (channelId == 13) {
            rt = "";
            ep = "动态";
        } else {
            rt = "";
            ep = "";
        }
        String videoId = videoInfo != null ? videoInfo.getVideoId() : "";
        // "1" when videoIndex equals totalVideos, otherwise "2". It becomes the last field of
        // keys.
        String isSameDataType = videoIndex == totalVideos ? "1" : "2";
        String videoType = getDataTypeCode(videoInfo);
        // Reads the item timer without storing the total and restarts it. It expects
        // startItemTimer to have run first.
        long newtotalTime = itemTotalMs + (System.currentTimeMillis() - itemStartMs);
        itemStartMs = System.currentTimeMillis();
        // Example: channel 1, dataType 2, 800 ms and the last index give "1,3,800,1".
        String keys = rt + "," + videoType + "," + newtotalTime + "," + isSameDataType;
        String mixId = "";
        if (shareSong != null) {
            mixId = shareSong.mixId + "";
        }
        String shareKey = "";
        if (shareSong != null) {
            shareKey = shareSong.shareKey;
        }

        // The video id, not the long-audio flag, is the first UMS parameter here.
        UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx_sv_songplay_cc_share_item_click", "", videoId, keys);
        String longPlayOpen = PlayerSettings.isLongAudio() ? "打开" : "关闭";
        StatisticsReporter.report(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.SHARE_ITEM_CLICK)
                .setFt("片段")
                .setSvar1(longPlayOpen)
                .setSvar2(getPlayTypeName(videoInfo))
                .setAbsSvar3(videoIndex == totalVideos ? "1" : "0")
                .setAbsSvar5(ep)
                .setIvar1(mixId)
                .setIvarr2(videoId)
                .setIvar3(shareKey));
    }

    /**
     * All-video version of reportShareItemClick. It uses the all-video timer and a separate UMS
     * event name, but the same trace key with a different ft.
     */
    public static void reportAllVideoItemClick(int channelId, int videoIndex, int totalVideos,
            SvCCSegmentVideoInfo videoInfo, ShareSong shareSong) {
        String rt;
        String ep;
        if (channelId == 1) {
            rt = "1";
            ep = "微信";
        } else if (channelId == 0) {
            rt = "2";
            ep = "朋友圈";
        } else if (channelId == 3) {
            rt = "3";
            ep = "QQ";
        } else if (channelId == 4) {
            rt = "4";
            ep = "QQ空间";
        } else if (channelId == 5) {
            rt = "5";
            ep = "微博";
        } else if (channelId == 13) {
            rt = "";
            ep = "动态";
        } else {
            rt = "";
            ep = "";
        }
        String userId = PlayerSettings.isLongAudio() ? "2" : "1";
        String videoId = videoInfo != null ? videoInfo.getVideoId() : "";
        String videoType = getDataTypeCode(videoInfo);
        // Reads the all-video timer without storing the total and restarts it, so
        // startAllVideoTimer must have run first.
        long newtotalTime = allVideoTotalMs + (System.currentTimeMillis() - allVideoStartMs);
        allVideoStartMs = System.currentTimeMillis();
        // It has no index field, unlike the segment version. Example: channel 0, dataType 1 and
        // 500 ms give "2,1,500".
        String keys = rt + "," + videoType + "," + newtotalTime;
        String mixId = "";
        if (shareSong != null) {
            mixId = shareSong.mixId + "";
        }
        String shareKey = "";
        if (shareSong != null) {
            shareKey = shareSong.shareKey;
        }

        UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx_sv_songplay_cc_share_allvideo_item_click", "", userId, keys);
        String longPlayOpen = PlayerSettings.isLongAudio() ? "打开" : "关闭";
        StatisticsReporter.report(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.SHARE_ITEM_CLICK)
                .setFt("全曲")
                .setSvar1(longPlayOpen)
                .setSvar2(getPlayTypeName(videoInfo))
                .setAbsSvar3(videoIndex == totalVideos ? "1" : "0")
                .setAbsSvar5(ep)
                .setIvar1(mixId)
                .setIvarr2(videoId)
                .setIvar3(shareKey));
    }

    /**
     * Reports how the preview was closed. Actions 1, 2 and 3 each pick an ft label, and any other
     * action sends an empty ft.
     */
    public static void reportPreviewClose(int action, int videoIndex, int totalVideos,
            SvCCSegmentVideoInfo videoInfo, ShareSong shareSong) {
        String shareKey = shareSong != null ? shareSong.shareKey : "";
        // Fixed at "1" regardless of the long-audio setting. reportChangeVideoExposure sends the
        // same event name with "2".
        String userId = "1";
        String keys = "";
        if (action == 1) {
            keys = "关闭";
        } else if (action == 2) {
            // Only action 2 also sends this UMS event, before the trace that every action sends.
            UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx_sv_songplay_cc_share_preview_changevideo", "", userId, "");
            keys = "更换";
        } else if (action == 3) {
            keys = "未更换";
        }
        String longPlayOpen = PlayerSettings.isLongAudio() ? "打开" : "关闭";
        StatisticsReporter.report(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.PREVIEW_CHANGE_VIDEO)
                .setFt(keys)
                .setSvar1(longPlayOpen)
                .setSvar2(getPlayTypeName(videoInfo))
                .setAbsSvar3(videoIndex == totalVideos ? "1" : "0")
                .setIvar1(shareKey));
    }

    /**
     * keys joins the raw index and the data-type code. Example: index 2 with dataType 0 gives
     * "2,2".
     */
    public static void reportDownloadExposure(int videoIndex, SvCCSegmentVideoInfo videoInfo) {
        String userId = PlayerSettings.isLongAudio() ? "2" : "1";
        String keys = videoIndex + "," + getDataTypeCode(videoInfo);
        UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx_sv_songplay_cc_share_download_exposure", "", userId, keys);
    }

    /**
     * Sends only a trace, with no UMS event. The ft label is fixed and shareKey is empty when
     * shareSong is null.
     */
    public static void reportPanelClose(int videoIndex, int totalVideos, SvCCSegmentVideoInfo videoInfo, ShareSong shareSong) {
        String shareKey = shareSong != null ? shareSong.shareKey : "";
        String longPlayOpen = PlayerSettings.isLongAudio() ? "打开" : "关闭";
        StatisticsReporter.report(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.PANEL_CLOSE)
                .setFt("关闭")
                .setSvar1(longPlayOpen)
                .setSvar2(getPlayTypeName(videoInfo))
                .setAbsSvar3(videoIndex == totalVideos ? "1" : "0")
                .setIvar1(shareKey));
    }

    /**
     * Actions 1 and 2 pick an ft label. Any other action still sends the trace, with an empty ft.
     */
    public static void reportDownloadPrompt(int action, int videoIndex, int totalVideos, SvCCSegmentVideoInfo videoInfo,
            ShareSong shareSong) {
        String shareKey = shareSong != null ? shareSong.shareKey : "";
        String keys = "";
        if (action == 1) {
            keys = "取消下载";
        } else if (action == 2) {
            keys = "我再想想";
        }
        String longPlayOpen = PlayerSettings.isLongAudio() ? "打开" : "关闭";
        StatisticsReporter.report(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.DOWNLOAD_PROMPT)
                .setFt(keys)
                .setSvar1(longPlayOpen)
                .setSvar2(getPlayTypeName(videoInfo))
                .setAbsSvar3(videoIndex == totalVideos ? "1" : "0")
                .setIvar1(shareKey));
    }

    /**
     * result 1 sends the cancel event and result 2 the success event, each with the time as a
     * decimal string. Any other result sends only the trace, with an empty ft.
     */
    public static void reportDownloadResult(int result, long time, int videoIndex, int selectedIndex, int totalVideos,
            SvCCSegmentVideoInfo videoInfo, ShareSong shareSong) {
        String userId = PlayerSettings.isLongAudio() ? "2" : "1";
        String keys = videoIndex + "," + getDataTypeCode(videoInfo);
        String shareKey = shareSong != null ? shareSong.shareKey : "";
        String cests = "";
        if (result == 1) {
            UmsAgent.onEventWithThreeParams(KGCommonApplication.getContext(), "fx_sv_songplay_cc_share_download_cancel", "", userId, keys,
                    time + "");
            cests = "下载未完成";
        } else if (result == 2) {
            UmsAgent.onEventWithThreeParams(KGCommonApplication.getContext(), "fx_sv_songplay_cc_share_download_success", "", userId, keys,
                    time + "");
            cests = "下载完成";
        }

        String longPlayOpen = PlayerSettings.isLongAudio() ? "打开" : "关闭";
        // The third trace string compares selectedIndex, not videoIndex, with totalVideos, while
        // keys above uses videoIndex.
        StatisticsReporter.report(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.DOWNLOAD_RESULT)
                .setFt(cests)
                .setSvar1(longPlayOpen)
                .setSvar2(getPlayTypeName(videoInfo))
                .setAbsSvar3(selectedIndex == totalVideos ? "1" : "0")
                .setIvar1(shareKey)
                .setIvarr2(time + ""));
    }

    /**
     * Uses a fixed "2" for the same event that reportPreviewClose sends with "1" for action 2.
     */
    public static void reportChangeVideoExposure() {
        String userId = "2";
        UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx_sv_songplay_cc_share_preview_changevideo",
                "", userId, "");
    }

    /**
     * The second parameter is the data-type code, which is "-1" when videoInfo or its current play
     * info is null.
     */
    public static void reportImgEntranceClick(SvCCSegmentVideoInfo videoInfo) {
        String userId = PlayerSettings.isLongAudio() ? "2" : "1";
        String videoType = getDataTypeCode(videoInfo);
        UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx_sv_songplay_cc_share_img_entrance_click", "",
                userId, videoType);
    }

    /**
     * Same parameters as reportImgEntranceClick, under the image-change event name.
     */
    public static void reportImgChange(SvCCSegmentVideoInfo videoInfo) {
        String userId = PlayerSettings.isLongAudio() ? "2" : "1";
        String videoType = getDataTypeCode(videoInfo);
        UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx_sv_songplay_cc_share_img_change", "",
                userId, videoType);
    }
}
