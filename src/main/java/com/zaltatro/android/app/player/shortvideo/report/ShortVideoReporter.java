/*
 * Sends analytics events for the short-video player view. Most report methods build an escaped
 * JSON parameter string for a UmsAgent event and pass an EasyTraceTask with matching fields to
 * StatisticsReporter. reportLyricsLocation is the exception and sends only the UmsAgent event.
 * Several methods read the shared static currentData, which is stored by setCurrentData. When
 * currentData is null, or when long-audio mode is off for some of these methods, they fall back to
 * the album id of the current KGMusicWrapper. Stay time depends on call order: startPlayTimer arms
 * the timer, and the first later reportPlayStay sends the duration and disarms the timer.
 */
package com.zaltatro.android.app.player.shortvideo.report;

import android.os.SystemClock;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.shortvideo.entity.SvVideoInfoEntity;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

/**
 * A static-only holder: every method and field is static, so all callers in the process share one
 * currentData and one timer.
 */
public class ShortVideoReporter {

    /**
     * The item the data-driven reports describe. It may be null, which selects the album-id
     * fallback. reportPost and reportSwitchExit ignore this field and take their bean as an
     * argument.
     */
    private static SvVideoInfoEntity.DataBean currentData;
    // 0: 未开始计时, -1: 已上报
    private static long playStartTime;

    /**
     * Stores only the reference. Passing null makes reportPlayer, reportCatalogClick,
     * reportPlayShare, reportLyricsLocation and reportPlayStay use their fallback branch.
     */
    public static void setCurrentData(SvVideoInfoEntity.DataBean data) {
        currentData = data;
    }

    /** 左右滑动切换统计
     * @param index 切换到第几个
     * @param tab 0 和其他值上报为1, 1 上报为3, 2 上报为2
     */
    public static void reportSwitch(int index, int tab) {
        // The album id stays 0 when nothing is playing, so both reports still go out with "0"
        // rather than being skipped.
        KGMusicWrapper curKgMusicWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        long albumId = 0;
        if (curKgMusicWrapper != null) albumId = curKgMusicWrapper.getScidAlbumId();

        // Reassigns the parameter itself, so both sinks below send the mapped code, not the
        // caller's value. For example, tab 1 goes out as "3", and tab 7 falls to default and goes
        // out as "1".
        switch (tab) {
            case 1:
                tab = 3;
                break;
            case 2:
                tab = 2;
                break;
            case 0:
            default:
                tab = 1;
        }
        // The switch index is the third positional argument. The same index, album id and mapped
        // tab are repeated in the EasyTrace task below.
        UmsAgent.onEventWithThreeParams(KGCommonApplication.getContext(), "dk_ting_player_sv_switch",
                "", "", index + "",
                UmsAgent.EventParams.
                        create().
                        put("scid_albumid", albumId + "").
                        put("tab", tab + "").
                        toEscapedJson());

        // EasyTrace mirror of the event above: svar1 carries the index and svar2 the mapped tab.
        StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(), EasyTraceKeys.SWITCH).
                setSvar1(index + "").
                setScidAlbumid(albumId + "").
                setSvar2(tab + ""));
    }

    /** 播放器统计
     * @param tab int
     */
    public static void reportPlayer(int tab) {
        long albumId;
        String jsonText;
        // The detailed payload needs both long-audio mode and a non-null currentData. Otherwise
        // only tab and album id are reported.
        if (PlayerSettings.isLongAudio() && currentData != null) {
            // The fields map one-to-one onto the trace task below: mixsongid to scid_albumid,
            // video_id to ivar1, dataType to absSvar3, subtype to svar2, and line (sent as tag_id)
            // to ivarr2.
            jsonText = UmsAgent.EventParams.
                    create().
                    put("scid_albumid", currentData.mixsongid).
                    put("video_id", currentData.video_id).
                    put("short_video_type", String.valueOf(currentData.dataType)).
                    put("subtype", String.valueOf(currentData.subtype)).
                    put("tab", String.valueOf(tab)).
                    put("tag_id", currentData.line).
                    toEscapedJson();

            // ivar3 re-reads the mode flag rather than reusing the earlier check, giving "2" for
            // long audio and "1" otherwise.
            StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(), EasyTraceKeys.PLAYER).
                    setSvar1(tab + "").
                    setSvar2(String.valueOf(currentData.subtype)).
                    setAbsSvar3(String.valueOf(currentData.dataType)).
                    setScidAlbumid(currentData.mixsongid).
                    setIvar1(currentData.video_id).
                    setIvarr2(currentData.line).
                    setIvar3(PlayerSettings.isLongAudio() ? "2" : "1"));
        } else {
            // Fallback when not in long-audio mode or no item is stored. A missing wrapper leaves
            // albumId at 0.
            KGMusicWrapper curKgMusicWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
            albumId = 0;
            if (curKgMusicWrapper != null) albumId = curKgMusicWrapper.getScidAlbumId();
            jsonText = UmsAgent.EventParams.
                    create().
                    put("tab", String.valueOf(tab)).
                    put("scid_albumid", albumId + "").
                    toEscapedJson();

            StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(), EasyTraceKeys.PLAYER).
                    setScidAlbumid(albumId + "").
                    setSvar1(tab + "").
                    setIvar3(PlayerSettings.isLongAudio() ? "2" : "1"));
        }

        // Sent once after whichever branch ran, carrying that branch's jsonText. The mode flag
        // ("2"/"1") is repeated as the fifth argument.
        UmsAgent.onEventWithThreeParams(KGCommonApplication.getContext(),
                "dk_ting_player_sv_player",
                "",
                tab + "",
                PlayerSettings.isLongAudio() ? "2" : "1",
                jsonText);
    }

    /** 目录点击统计
     * @param index 点击第几个
     *
     */
    public static void reportCatalogClick(int index) {
        // Unlike reportPlayer, only a stored item is needed here; long-audio mode is not checked.
        if (currentData != null) {
            // No tab key here; the clicked index travels only as the positional argument and
            // svar1.
            String jsonText = UmsAgent.EventParams.create().
                    put("scid_albumid", currentData.mixsongid).
                    put("video_id", currentData.video_id).
                    put("short_video_type", String.valueOf(currentData.dataType)).
                    put("subtype", String.valueOf(currentData.subtype)).
                    put("tag_id", currentData.line).
                    toEscapedJson();
            StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(), EasyTraceKeys.CATALOG_CLICK).
                    setSvar1(index + "").
                    setSvar2(String.valueOf(currentData.subtype)).
                    setAbsSvar3(String.valueOf(currentData.dataType)).
                    setScidAlbumid(currentData.mixsongid).
                    setIvar1(currentData.video_id).
                    setIvarr2(currentData.line));

            UmsAgent.onEventWithThreeParams(KGCommonApplication.getContext(),
                    "dk_ting_player_sv_catalog_click",
                    "",
                    index + "",
                    "",
                    jsonText);
        } else {
            KGMusicWrapper curKgMusicWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
            // In this fallback the album id is a string that stays empty when no wrapper exists,
            // rather than "0" as in the other methods.
            String albumId = "";
            if (curKgMusicWrapper != null) albumId = curKgMusicWrapper.getScidAlbumId() + "";
            StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(), EasyTraceKeys.CATALOG_CLICK).
                    setSvar1(index + "").
                    setScidAlbumid(albumId));

            // The same empty-or-id string is used for both the trace task and the JSON, so the two
            // sinks agree.
            UmsAgent.onEventWithThreeParams(KGCommonApplication.getContext(),
                    "dk_ting_player_sv_catalog_click",
                    "",
                    index + "",
                    "",
                    UmsAgent.EventParams.
                            create().
                            put("scid_albumid", albumId).
                            toEscapedJson());
        }
    }

    /** 目录操作统计
     * @param tab 操作类型
     *
     */
    public static void reportCatalogOps(int tab) {
        // Uses the two-parameter event variant: only the operation code is sent, with no item or
        // album data.
        UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(),
                "dk_ting_player_sv_catalog_ops",
                "",
                tab + "",
                "");
        StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(), EasyTraceKeys.CATALOG_OPS).
                setSvar1(tab + ""));
    }

    /**** 视频目录曝光
     *
     */
    public static void reportCatalogShow() {
        // A pure exposure count: neither sink receives any field beyond the event key.
        StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(), EasyTraceKeys.CATALOG));
        UmsAgent.onEventWithThreeParams(KGCommonApplication.getContext(),
                "dk_ting_player_sv_catalog",
                "",
                "",
                "",
                "");
    }

    /**** 评论统计
     * @param i 评论类型
     *
     */
    public static void reportPost(SvVideoInfoEntity.DataBean dataBean, int i) {
        // A null bean sends nothing at all, neither the UmsAgent event nor the trace task.
        if (dataBean == null) return;

        // The comment type i is the fourth positional argument here but svar1 in the trace task.
        UmsAgent.onEventWithThreeParams(KGCommonApplication.getContext(),
                "dk_ting_player_sv_post",
                "",
                "",
                i + "",
                UmsAgent.EventParams.
                        create().
                        put("scid_albumid", dataBean.mixsongid).
                        put("video_id", dataBean.video_id).
                        put("short_video_type", String.valueOf(dataBean.dataType)).
                        put("subtype", String.valueOf(dataBean.subtype)).
                        put("tag_id", dataBean.line).
                        toEscapedJson());

        StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(), EasyTraceKeys.POST).
                setSvar1(i + "").
                setSvar2(String.valueOf(dataBean.subtype)).
                setAbsSvar3(String.valueOf(dataBean.dataType)).
                setScidAlbumid(dataBean.mixsongid).
                setIvar1(dataBean.video_id).
                setIvarr2(dataBean.line));
    }

    /**       左右滑动退出统计
     * @param tab
     */
    public static void reportSwitchExit(SvVideoInfoEntity.DataBean currentDataBean, int tab) {
        // Like reportPost, this works on the caller's bean, so it can describe the item being left
        // even after currentData has moved on.
        if (currentDataBean == null) return;

        // The tab appears only inside the JSON and as svar1. All positional arguments of the event
        // are empty.
        String jsontext = UmsAgent.EventParams.
                create().
                put("scid_albumid", currentDataBean.mixsongid).
                put("video_id", currentDataBean.video_id).
                put("short_video_type", String.valueOf(currentDataBean.dataType)).
                put("subtype", String.valueOf(currentDataBean.subtype)).
                put("tab", String.valueOf(tab)).
                put("tag_id", currentDataBean.line).
                toEscapedJson();
        UmsAgent.onEventWithThreeParams(KGCommonApplication.getContext(),
                "dk_ting_player_sv_switch_exit",
                "",
                "",
                "",
                jsontext);

        StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(), EasyTraceKeys.SWITCH_EXIT).
                setSvar1(tab + "").
                setSvar2(String.valueOf(currentDataBean.subtype)).
                setAbsSvar3(String.valueOf(currentDataBean.dataType)).
                setScidAlbumid(currentDataBean.mixsongid).
                setIvar1(currentDataBean.video_id).
                setIvarr2(currentDataBean.line));
    }

    /*****
     * @param i
     */
    public static void reportPlayNew(int i) {
        // No item context: only the number i is reported, as a positional argument and as svar1.
        UmsAgent.onEventWithThreeParams(KGCommonApplication.getContext(),
                "dk_ting_player_sv_play_new",
                "",
                i + "",
                "",
                "");

        StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(), EasyTraceKeys.PLAY_NEW).
                setSvar1(i + ""));
    }

    /**** 分享点击次数
     *
     */
    public static void reportPlayShare() {
        String jsonText;
        // Same branch choice as reportPlayer: the detailed item fields need long-audio mode and a
        // stored item.
        if (PlayerSettings.isLongAudio() && currentData != null) {
            jsonText = UmsAgent.EventParams.
                    create().
                    put("scid_albumid", currentData.mixsongid).
                    put("video_id", currentData.video_id).
                    put("short_video_type", String.valueOf(currentData.dataType)).
                    put("subtype", String.valueOf(currentData.subtype)).
                    put("tag_id", currentData.line).
                    toEscapedJson();

            // svar1 carries the mode flag ("2" long audio, "1" otherwise), not a tab, since this
            // method takes no tab.
            StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(), EasyTraceKeys.PLAY_SHARE).
                    setSvar1(PlayerSettings.isLongAudio() ? "2" : "1").
                    setSvar2(String.valueOf(currentData.subtype)).
                    setAbsSvar3(String.valueOf(currentData.dataType)).
                    setScidAlbumid(currentData.mixsongid).
                    setIvar1(currentData.video_id).
                    setIvarr2(currentData.line));
        } else {
            // Fallback payload holds only the album id, which defaults to "0" with no wrapper.
            KGMusicWrapper curKgMusicWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
            long albumId = 0;
            if (curKgMusicWrapper != null) albumId = curKgMusicWrapper.getScidAlbumId();

            jsonText = UmsAgent.EventParams.
                    create().
                    put("scid_albumid", albumId + "").
                    toEscapedJson();

            StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(), EasyTraceKeys.PLAY_SHARE).
                    setSvar1(PlayerSettings.isLongAudio() ? "2" : "1").
                    setScidAlbumid(albumId + ""));
        }

        // The mode flag is sent again as the fifth argument, with whichever JSON the branch built.
        UmsAgent.onEventWithThreeParams(KGCommonApplication.getContext(),
                "dk_ting_player_sv_play_share",
                "",
                "",
                PlayerSettings.isLongAudio() ? "2" : "1",
                jsonText);
    }

      /*统计定位到当前视频的次数
     * */
    public static void reportLyricsLocation() {

        // Outside long-audio mode nothing is sent. This method never builds an EasyTrace task, so
        // only UmsAgent receives the event.
        if (!PlayerSettings.isLongAudio()) return;

        String jsonText;
        // The item fields are used when present. Otherwise the album id of the current wrapper is
        // used, as in the other fallbacks.
        if (currentData != null) {
            jsonText = UmsAgent.EventParams.
                    create().
                    put("scid_albumid", currentData.mixsongid).
                    put("video_id", currentData.video_id).
                    put("short_video_type", String.valueOf(currentData.dataType)).
                    put("subtype", String.valueOf(currentData.subtype)).
                    put("tag_id", currentData.line).
                    toEscapedJson();
        } else {
            KGMusicWrapper curKgMusicWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
            long albumId = 0;
            if (curKgMusicWrapper != null) albumId = curKgMusicWrapper.getScidAlbumId();
            jsonText = UmsAgent.EventParams.
                    create().
                    put("scid_albumid", albumId + "").
                    toEscapedJson();
        }

        UmsAgent.onEventWithThreeParams(KGCommonApplication.getContext(),
                "dk_ting_player_sv_lyrics_location",
                "",
                "",
                "",
                jsonText);
    }

    /**
     * Arms the timer only from the unstarted state 0. Repeated calls keep the first start time.
     * After reportPlayStay sets -1, this no longer restarts it, because nothing in this class
     * resets the field to 0.
     */
    public static void startPlayTimer() {
        if (playStartTime == 0) {
            playStartTime = SystemClock.elapsedRealtime();
        }
    }

    /*统计停留时长, 只上报一次
     * */
    public static void reportPlayStay(int tab) {
        // Returns early both before the timer is armed (0) and after it has been reported (-1).
        // This is how the single report is enforced.
        if (playStartTime == 0 || playStartTime == -1) {
            return;
        }

        long albumId = 0;
        // elapsedRealtime is monotonic, so changing the wall clock does not skew the duration, and
        // the value is in milliseconds. For example, a start at 120000 and a call at 185500 send
        // 65500.
        long timeStamp = SystemClock.elapsedRealtime() - playStartTime;
        // Marks the timer as reported before anything is sent, so a second call returns at the
        // guard even if it comes while these reports are being built.
        playStartTime = -1;

        String jsonText;
        // The item fields are chosen exactly as in reportPlayer. Both branches carry the duration
        // as "sec" in the JSON and as spt in the trace task.
        if (PlayerSettings.isLongAudio() && currentData != null) {
            jsonText = UmsAgent.EventParams.
                    create().
                    put("scid_albumid", currentData.mixsongid).
                    put("video_id", currentData.video_id).
                    put("short_video_type", String.valueOf(currentData.dataType)).
                    put("subtype", String.valueOf(currentData.subtype)).
                    put("tag_id", currentData.line).
                    put("sec", timeStamp + "").
                    toEscapedJson();

            StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(), EasyTraceKeys.PLAY_STAY).
                    setSvar1(tab + "").
                    setSpt(timeStamp + "").
                    setSvar2(String.valueOf(currentData.subtype)).
                    setAbsSvar3(String.valueOf(currentData.dataType)).
                    setScidAlbumid(currentData.mixsongid).
                    setIvar1(currentData.video_id).
                    setIvarr2(currentData.line));
        } else {
            // Fallback: albumId was initialised to 0 above, so a missing wrapper reports "0".
            KGMusicWrapper curKgMusicWrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
            if (curKgMusicWrapper != null) albumId = curKgMusicWrapper.getScidAlbumId();

            jsonText = UmsAgent.EventParams.
                    create().put("scid_albumid", albumId + "").
                    put("sec", timeStamp + "").
                    toEscapedJson();

            StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(), EasyTraceKeys.PLAY_STAY).
                    setSvar1(tab + "").
                    setSpt(timeStamp + "").
                    setScidAlbumid(albumId + ""));
        }

        // The tab is the fourth positional argument and also svar1 in the trace task, with the
        // branch's JSON as the payload.
        UmsAgent.onEventWithThreeParams(KGCommonApplication.getContext(),
                "dk_ting_player_sv_play_stay",
                "",
                tab + "",
                "",
                jsonText);
    }
}
