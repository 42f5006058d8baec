/*
 * Supplies the CC segment player base with a data source for each segment video info and ties the
 * play and pause lifecycle to ad bookkeeping, event posting and played-id records.
 * createDataSource copies path and video id and chooses the decoder. On the non-HEVC branch it
 * forces software decoding, then sets the HEVC flag to true on both the view and the info. play
 * runs the base first and then posts a VideoDataEvent and records the played id. pause marks ads
 * as played before the base pauses. Seek position and start offset are fixed at zero.
 */
package com.zaltatro.android.app.player.shortvideo.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.zaltatro.android.app.player.shortvideo.event.VideoDataEvent;
import com.zaltatro.android.app.player.shortvideo.ccplayview.SvCCSegmentPlayerViewBase;
import com.zaltatro.android.app.player.shortvideo.ccvideo.entity.SvCCSegmentVideoInfo;
import com.zaltatro.android.app.player.shortvideo.ccvideo.playrecord.SvCCVideoPresenter;
import com.zaltatro.android.app.player.shortvideo.report.VideoTypeHelper;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.SvDecodeConfigHelper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.svplayer.DataSource;

import de.greenrobot.event.EventBus;

/**
 * CC视频片段播放器
 */
public class SvCCSegmentPlayerViewWrapper extends SvCCSegmentPlayerViewBase<SvCCSegmentVideoInfo> {

    public SvCCSegmentPlayerViewWrapper(Context context) {
        this(context, null);
    }

    public SvCCSegmentPlayerViewWrapper(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SvCCSegmentPlayerViewWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected DataSource createDataSource(SvCCSegmentVideoInfo videoInfo) {
        DataSource source = new DataSource();
        videoInfo.setHevcDecode(isHevcDecode());
        source.setPath(videoInfo.getUrl());
        source.setVideoId(videoInfo.getVideo_id());
        if (isHevcDecode()) {
            // Hardware decoding is used unless the decode config helper reports soft decoding.
            source.setUseHardware(!SvDecodeConfigHelper.isSoftDecode());
        } else {
            // 非 HEVC 时走软解，并把 HEVC 标记置为 true
            source.setUseHardware(false);
            setHevcDecode(true);
            videoInfo.setHevcDecode(true);
        }
        // A report is sent only when the URL is empty but the info still claims to be valid.
        // Invalid infos with empty URLs go unreported, and in both cases the source is returned
        // with its empty path.
        if (TextUtils.isEmpty(videoInfo.getUrl()) && videoInfo.isValid()) {
            if (DebugLog.isDebug()) {
                DebugLog.logError("SvCCSegmentPlayerViewBase", "buildDataSource error url: " + videoInfo.getUrl());
            }
            ExceptionReporter.getInstance().report(11163040, "videoid=" + videoInfo.getVideo_id() + " mixid=" + PlaybackServiceUtil.getCurrentMixId() + " videoStatus=" + videoInfo.getVideoStatus());
        }
        return source;
    }

    @Override
    protected int getSeekPosMs(SvCCSegmentVideoInfo videoInfo) {
        // Always 0, so each segment starts from its beginning rather than a saved position.
        return 0;
    }

    @Override
    public long getStartOffsetMs() {
        return 0L;
    }

    @Override
    public synchronized void play() {
        super.play();
        // Runs on every play call that has a current item, so a resume posts the event again and
        // re-adds the id.
        if (currentItem != null) {
            if (VideoTypeHelper.isAdType(currentItem.getType())) {
                currentItem.mIsAdUsed = true;
                currentItem.startAdPlaying();
            }
            EventBus.getDefault().post(new VideoDataEvent(currentItem.getCurPlayVideoInfo()));
            SvCCVideoPresenter.getInstance().addPlayedVideoId(currentItem.getVideo_id());
        }
    }

    @Override
    public synchronized void pause() {
        // Ad state is marked as played before the base pause runs, while currentItem is still the
        // item being paused.
        if (currentItem != null) {
            if (VideoTypeHelper.isAdType(currentItem.getType())) {
                currentItem.mIsAdUsed = true;
                currentItem.setAdPlayed();
            }
        }
        super.pause();
    }

    @Override
    public String getPlayVideoId() {
        // Any throwable from the getter is swallowed, so callers get "" both when there is no item
        // and when reading the id fails.
        try {
            if (currentItem != null)
                return currentItem.getVideo_id();
        } catch (Throwable e) {
        }
        return "";
    }


    @Override
    public long getSegmentDurationMs() {
        // Prefers the item's segment duration and falls back to the texture view's play duration
        // only when there is no item. It returns 0 when neither is available.
        long segLen = 0;
        if (currentItem != null) {
            segLen = currentItem.getSegmentDuration();
            if (DebugLog.isDebug()) {
                DebugLog.log("SvCCSegmentPlayerViewBase", "getSegmentDurationMs: segLen=" + segLen);
            }
        } else if (textureView != null) {
            segLen = textureView.getPlayDurationMs();
            if (DebugLog.isDebug()) {
                DebugLog.log("SvCCSegmentPlayerViewBase", "getPlayDurationMs: segLen=" + segLen);
            }
        }
        return segLen;
    }

    @Override
    public void resetTimes() {
        super.resetTimes();
        // After the base reset, the current play info is flagged with needSendStatistics = 1, so
        // its statistics are marked for sending again.
        if (currentItem != null && currentItem.getCurPlayVideoInfo() != null) {
            currentItem.getCurPlayVideoInfo().needSendStatistics = 1;
        }
        if (DebugLog.isDebug()) {
            DebugLog.log("SvCCSegmentPlayerViewBase", "resetPlayTime: " + toString());
        }
    }
}
