/*
 * Builds one play record for the short video shown on the player page, then reports it.
 * buildPlayRecord turns the current segment info and the played clock into an SVPlayRecordEntity.
 * It returns a bare entity when there is nothing to report. reportPlayRecord stores the record
 * locally and sends it to the trace and UMS statistics channels. It also adds the played time to
 * young mode and may post a dialog event. The musicWrapper and online fields are shared state on
 * one process-wide instance, so callers set them before reporting.
 */
package com.zaltatro.android.app.player.shortvideo.ccvideo.playrecord;

import android.text.TextUtils;

import com.zaltatro.android.ads.statistics.AdUnionStatistics;
import com.zaltatro.android.ads.statistics.model.AdSysUnionEntity;
import com.zaltatro.android.advertise.AdvertiseUtils;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.android.app.player.shortvideo.ccvideo.entity.SvCCSegmentVideoInfo;
import com.zaltatro.android.app.player.shortvideo.cctab.view.CcTabController;
import com.zaltatro.android.app.player.shortvideo.entity.SVPlayRecordEntity;
import com.zaltatro.android.app.player.shortvideo.entity.SvVideoInfoEntity;
import com.zaltatro.android.app.player.shortvideo.manager.SvAdPlayRecordManager;
import com.zaltatro.android.app.player.shortvideo.cache.PlayRecordManager;
import com.zaltatro.android.app.player.shortvideo.report.VideoTypeHelper;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.youngmode.YoungModeDialogEvent;
import com.zaltatro.common.youngmode.YoungModeManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.NumberParser2;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import de.greenrobot.event.EventBus;

/**
 * Description: 播放页短视频播放统计类
 */
public class SvPlayRecordReporter {
    /**
     * When this is set, reportPlayRecord uses it in place of the wrapper the playback service is
     * currently playing.
     */
    private KGMusicWrapper musicWrapper;
    /**
     * Chooses the source flag sent as ivar5: "1" when true and "2" when false.
     */
    private boolean online = false;
    private static SvPlayRecordReporter instance;

    /**
     * Lazy singleton. The null check runs a second time inside the class lock, so two threads
     * racing on the first call still produce only one instance.
     */
    public static SvPlayRecordReporter getInstance() {
        if (instance == null) {
            synchronized (SvPlayRecordReporter.class) {
                if (instance == null) {
                    instance = new SvPlayRecordReporter();
                }
            }
        }
        return instance;
    }

    public KGMusicWrapper getMusicWrapper() {
        return musicWrapper;
    }

    public void setMusicWrapper(KGMusicWrapper musicWrapper) {
        this.musicWrapper = musicWrapper;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void reportPlayRecord(SVPlayRecordEntity playRecordEntity) {

        KGMusicWrapper wrapper = PlaybackServiceUtil.getCurKGMusicWrapper();
        // The wrapper set on this reporter overrides the service's current one. If neither exists,
        // nothing is recorded at all.
        if(getMusicWrapper() != null){
            wrapper = getMusicWrapper();
        }
        if(wrapper == null){
            return;
        }
        /* 播放记录上报*/
        PlayRecordManager.getInstance().recordPlayVideo(playRecordEntity);

        /* sec<=0 直接返回*/
        if (playRecordEntity.sec <= 0) {
            // The video is already recorded by this point. Statistics, the young-mode time and
            // addToPlayRecord are skipped when no time was played.
            return;
        }
        if (DebugLog.isDebug){
            DebugLog.log("SvCCVideoPlayRecordPres", "biStatistics: realReport addQueue video_id=" + playRecordEntity.video_id + " entity.sec=" + playRecordEntity.sec);
        }


        // The numeric special id is the fallback. A non-empty special code replaces it.
        String specId = String.valueOf(wrapper.getSpecialId());
        if (!TextUtils.isEmpty(wrapper.getSpecialCode())) {
            specId = wrapper.getSpecialCode();
        }
        // Data type 5 is the ad case. It also sends the ad exposure to the union statistics, the
        // ad's expose track and an SV_AD_EXPOSE trace.
        if (playRecordEntity.dataType == 5) {//广告
            AdUnionStatistics.reportAsync(new AdSysUnionEntity(playRecordEntity.adId, "expose", "short_video"));
            AdvertiseUtils.send(playRecordEntity.exposeTrack);
            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.SV_AD_EXPOSE).setSvar1(playRecordEntity.adId + ""));
        }

        String fo = wrapper.getSource();//歌曲来源
        String fromType;//短视频来源标识
        String scidAlbumid = String.valueOf(playRecordEntity.mixsongid);
        // Screen size as a "width*height" string, for example "1080*2340". The same value goes
        // into both ivar4 and the UMS dpi field.
        String dpi = DisplayUtil.getScreenWidth(KGApplication.getContext()) + "*" + DisplayUtil.getScreenHeight(KGApplication.getContext());


        if (online) {
            fromType = "1";
        } else {
            fromType = "2";
        }

        // The trace event and the UMS event below carry mostly the same values under different
        // keys. In both, the video length is multiplied by 1000, for example 30 becomes "30000".
        StatisticsReporter.report(new EasyTraceTask(KGApplication.getContext(), EasyTraceKeys.SV_PLAY)
                .addParam("scid_albumid", scidAlbumid)
                .addParam("special_id", specId)
                .addParam("fo", fo)
                .addParam("ss", String.valueOf(playRecordEntity.video_filesize))
                .setContentExp(playRecordEntity._exp)
                .setSty("视频")
                .setFs(playRecordEntity.fs)
                .setSt(String.valueOf(playRecordEntity.video_timelength * 1000))//视频时长(毫秒)
                .setSpt(String.valueOf(playRecordEntity.sec))//实际播放时长
                .setSvar1(VideoTypeHelper.getTypeName(playRecordEntity.dataType))//短视频类型
                .setSvar2(playRecordEntity.video_id)//当前短视频id
                .setIvar1(playRecordEntity.isStar ? "1" : "0")
                .setIvarr2(String.valueOf(playRecordEntity.roomId))
                .setIvar3(playRecordEntity.isLiving ? "1" : "0")
                .setIvar4(UmsAgent.EventParams.create()
                        .put("h", playRecordEntity.isHevcSupport ? "1" : "0")
                        .put("a", String.valueOf(PlayerSettings.getH5From()))
                        .put("b", String.valueOf(PlayerSettings.getCcFromLink()))
                        .put("d", dpi).toJson())
                .setIvar5(fromType)//短视频来源
                .setAbsSvar3(String.valueOf(PlayerSettings.getCcPlaySource()))//短视频播放来源
                .setAbsSvar6(String.valueOf(playRecordEntity.subtype))
                .setAbsSvar5(playRecordEntity.line));

        // The UMS copy names its fields directly, such as video_id and short_video_type, where the
        // trace task uses its generic svar and ivar slots.
        UmsAgent.onEventWithBuilder("dk_ting_player_sv_play", UmsAgent.EventParams.create()
                .put("scid_albumid", scidAlbumid)
                .put("special_id", specId)
                .put("fo", fo)
                .put("ss", String.valueOf(playRecordEntity.video_filesize))
                .put("video_id", playRecordEntity.video_id)
                .put("short_video_type", String.valueOf(playRecordEntity.dataType))
                .put("fs", playRecordEntity.fs)
                .put("video_timelength", String.valueOf(playRecordEntity.video_timelength * 1000))
                .put("sec", String.valueOf(playRecordEntity.sec))
                .put("h265", playRecordEntity.isHevcSupport ? "1" : "0")
                .put("live_status", playRecordEntity.isLiving ? "1" : "0")
                .put("enterpos", CcTabController.getBlankClickFlag())
                .put("subtype", String.valueOf(playRecordEntity.subtype))
                .put("from", String.valueOf(PlayerSettings.getH5From()))
                .put("fromlink", PlayerSettings.getCcFromLink())
                .put("dpi", dpi)
                .put("source", String.valueOf(PlayerSettings.getCcPlaySource()))
                .put("tag_id", playRecordEntity.line));

        if (playRecordEntity.isHevcSupport) {
            UmsAgent.onEvent("dk_sv_play_265_source");
        }

        if (DebugLog.isDebug){
            DebugLog.log("SvCCVideoPlayRecordPres", "biStatistics: fo=" + fo + ",fs=" + playRecordEntity.fs);
        }

        /*记录播放时长*/
        final int sec = playRecordEntity.sec;
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                YoungModeManager.addPlayTime(sec);
            }
        });

        // The dialog check runs on the calling thread right after the add is queued. It may run
        // before the new time has been added.
        boolean showDialog = YoungModeManager.checkAndShowDialog(null, null);
        if (DebugLog.isDebug){
            DebugLog.log("dev_youngmode", "biStatistics 播放页短视频是否显示弹窗 " + showDialog);
        }
        if (showDialog) {
            EventBus.getDefault().post(new YoungModeDialogEvent());
        }

        // The entity is added to the play record list only after all reporting. A zero-sec entity
        // never gets this far.
        PlayRecordManager.getInstance().addToPlayRecord(playRecordEntity);
    }

    /**
     * Returns a new entity in every case. Only a record that passes the checks below is filled
     * with video fields. Callers pass that record to reportPlayRecord.
     */
    public SVPlayRecordEntity buildPlayRecord(boolean isFromMetaChange, SvCCSegmentVideoInfo curPlayVideoInfo, long clockPtms) {

        SVPlayRecordEntity playRecordEntity = new SVPlayRecordEntity();
        if (curPlayVideoInfo == null || curPlayVideoInfo.getCurPlayVideoInfo() == null) {
            return playRecordEntity;
        }

        if (DebugLog.isDebugEnabled()) {
            DebugLog.log("SvCCVideoPlayRecordPres", "buildSvPlayRecord targetInfo= " + curPlayVideoInfo.toString());
        }

        SvVideoInfoEntity.DataBean dataBean = curPlayVideoInfo.getCurPlayVideoInfo();

        long segDuration = curPlayVideoInfo.getSegmentDuration();

        if (DebugLog.isDebug){
            DebugLog.log("SvCCVideoPlayRecordPres", "buildSvPlayRecord: " +
                    "clockPtms=" + clockPtms +
                    " dataType=" + dataBean.dataType +
                    " getUrl=" + dataBean.getUrl() +
                    " video_id=" + dataBean.video_id +
                    " curPlayViewTime=" + clockPtms);
        }

        /*补偿0.9秒*/
        float curPlayTime = (clockPtms + 900L) / 1000f;

        if (DebugLog.isDebug){
            DebugLog.log("SvCCVideoPlayRecordPres", "statSvPlay: audioPos=" + PlaybackServiceUtil.getCurrentPosition()
                    + " isFromMetaChange=" + isFromMetaChange);
        }

        // A clock of 100 ms or less counts as not played, unless the call comes from a metadata
        // change.
        if (clockPtms <= 100 && !isFromMetaChange) {
            if (DebugLog.isDebug){
                DebugLog.log("SvCCVideoPlayRecordPres", "statSvPlay: clockPtms = 0   " + (clockPtms + 500L));
            }
            return playRecordEntity;
        }

        // Only a bean marked 1 is reported. It is then set to 2, so a second build for the same
        // bean returns an empty entity.
        if (dataBean.needSendStatistics != 1) {
            if (DebugLog.isDebug){
                DebugLog.log("SvCCVideoPlayRecordPres", "needSendStatistics:" + dataBean.needSendStatistics);
            }
            return playRecordEntity;
        } else {
            dataBean.needSendStatistics = 2;
        }

        playRecordEntity.video_id = dataBean.video_id;

        playRecordEntity.dataType = dataBean.dataType;

        playRecordEntity.rowId = dataBean.rowID;

        playRecordEntity.vstr_id = dataBean.vstr_id;
        playRecordEntity.video_filesize = dataBean.video_filesize;
        // A positive room id marks the video as live.
        playRecordEntity.isLiving = (dataBean.room_id > 0);
        playRecordEntity.video_timelength = dataBean.video_timelength;
        playRecordEntity.isHevcSupport = dataBean.isHevcSupport();

        playRecordEntity.adId = dataBean.getAdId();
        playRecordEntity.exposeTrack = dataBean.getExposeTrack();

        playRecordEntity._exp = dataBean._exp;

        if (DebugLog.isDebug){
            DebugLog.log("SvCCVideoPlayRecordPres", "statisticsSvPlay: clockPtms=" + clockPtms +
                    " segDurationMs=" + segDuration);
        }

        // Counts as finished when the compensated time is within 1 of the segment span E_time −
        // S_time. For example, 15.1 against a span of 15 differs by 0.1, so is_end is 1.
        boolean isEnd = (Math.abs(curPlayTime - (curPlayVideoInfo.getE_time() - curPlayVideoInfo.getS_time())) <= 1); /*相差1s内算播完，否则isEnd状态为0*/
        playRecordEntity.is_end = isEnd ? 1 : 0;

        // sec holds milliseconds here. It is capped at the video length in ms, so a clock of 31500
        // on a 30-length video gives 30000.
        if (clockPtms > dataBean.video_timelength * 1000) {
            if (DebugLog.isDebug) {
                DebugLog.logWarn("SvCCVideoPlayRecordPres", "buildSvPlayRecord: clockPtms=" + clockPtms + " video_timelength=" + dataBean.video_timelength * 1000
                        + " videoid=" + dataBean.video_id + " url=" + dataBean.getUrl() +
                        " mixid=" + PlaybackServiceUtil.getCurrentMixSongId());
            }
            playRecordEntity.sec = dataBean.video_timelength * 1000;  //播放时长不超过视频时长
        } else {
            playRecordEntity.sec = (int) clockPtms;
        }
        playRecordEntity.sliceMs = (int) curPlayVideoInfo.getSegmentDuration();
        playRecordEntity.mixsongid = NumberParser2.parseLong(dataBean.mixsongid);
        playRecordEntity.slice_id = dataBean.slice_id;
        playRecordEntity.theme_id = curPlayVideoInfo.mThemeId;
        playRecordEntity.line = dataBean.line;
        playRecordEntity.subtype = curPlayVideoInfo.getSubtype();
        // fs is set only for a finished play and is otherwise left at the entity's default.
        if (playRecordEntity.is_end == 1) { //短视频完整播放
            playRecordEntity.fs = KGCommonApplication.getContext().getString(R.string.crr);
        }


        // The bean is handed to the ad play record manager only for a record that passed every
        // check above.
        SvAdPlayRecordManager.getInstance().addPlayRecord(dataBean);
        return playRecordEntity;
    }
}
