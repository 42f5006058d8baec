/*
 * Extends the player source info with state for one segment of a segmented video: whether it was
 * pre-created or already prepared, a seek offset, and a retry counter. It also accumulates real
 * playback time. setStartPlayTime marks an interval start with SystemClock.elapsedRealtime, and
 * calculationVideoPlayTime adds the elapsed span to the total and clears the mark.
 * getVideoRealPlayTimeMs reads the total plus any running span without changing state, and
 * resetPlayTime clears both. canPrepared and canRetry turn the flags and counters into yes/no
 * decisions.
 */
package com.zaltatro.android.app.player.shortvideo.ccplayview.v3;

import android.os.SystemClock;
import android.text.TextUtils;

import com.zaltatro.android.app.player.shortvideo.ccvideo.entity.SvCCSegmentVideoInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.base.entity.PtcBaseEntity;
import com.zaltatro.fanxing.allinone.base.common.utils.JsonUtils;
import com.zaltatro.svplayer.media.common.SourceInfo;

/**
 * 短视频路程里播放滴SourceInfo， 里面需要 记录加载多分段时 还有多个字段辅助
 * 包含信息： 当前可播放滴视频信息、播放资源、播放时长、当前视频是否可以准备、重试机制
 */
public class SvSourceInfo extends SourceInfo implements PtcBaseEntity {
    private static final String TAG = "SvSourceInfo";
    /**
     * 默认重试次数
     */
    private static final int DEFAULT_RETRY_TIMES = 3;

    /**
     * 是否已经prepared完成
     */
    public boolean isPrepared = false;

    /**
     * 分段视频小分段 视频信息
     */
    public SvCCSegmentVideoInfo mVideoInfo;
    /**
     * 此videoInfo 大分段播放器，进行 srek时的时间
     */
    public long mNeedSeekMs = 0L;
    /**
     * 是否为预创建
     */
    public boolean isPreCreate = false;
    /**
     * 视频开始播放时间，用于记录真实播放时间
     */
    private long mStartPlayTime;
    /**
     * 视频真实播放时间
     */
    private long mVideoRealPlayTime;
    /**
     * 加载重试次数
     */
    protected int mRetryTimes = 0;
    /**
     * Gets the value of mRetryTimes, which is 0 at this point because field initializers run in
     * declaration order.
     */
    protected int mRetryBeforeReset = mRetryTimes;
    /**
     *
     * 264地址
     */
    public String m264Url = "";

    /**
     * 计算当前视频实际播放的时间
     */
    protected void calculationVideoPlayTime() {
        // A zero mark means no interval is running, so calling this twice, or without
        // setStartPlayTime, adds nothing; a start of 10,000 and a current time of 12,500 add 2,500
        // ms.
        if (mStartPlayTime > 0) {
            mVideoRealPlayTime += SystemClock.elapsedRealtime() - mStartPlayTime;
            mStartPlayTime = 0;
        }
    }
    /**
     * 标记一下开始播放的时间
     */
    protected void setStartPlayTime() {
        // Overwrites any running mark, so calling this again before calculationVideoPlayTime drops
        // the earlier interval.
        mStartPlayTime = SystemClock.elapsedRealtime();
        if (DebugLog.isEnabled()) {
            DebugLog.debug(TAG, "setStartPlayTime: " +  toString());
        }
    }

    /**
     * 获取当前视频真实播放的时间 (ms)
     * @return 当前视频播放的时间
     */
    public long getVideoRealPlayTimeMs() {
        long realTimeMs = mVideoRealPlayTime;
        // Adds the running interval without closing it, so repeated calls keep growing during
        // playback and leave the fields unchanged.
        if (mStartPlayTime > 0) {
            realTimeMs += SystemClock.elapsedRealtime() - mStartPlayTime;
        }
        if (DebugLog.isEnabled()) {
            DebugLog.debug(TAG, "getVideoRealPlayTimeMS: realTimeMs = " + realTimeMs + toString());
        }
        return realTimeMs;
    }

    /**
     * 重置当前视频播放实际时间
     */
    public void resetPlayTime() {
        mStartPlayTime = 0;
        mVideoRealPlayTime = 0;
    }

    /**
     * 重置播放状态
     */
    public void resetState() {
        // Leaves the timing and retry fields untouched; resetPlayTime clears the timing.
        isPrepared = false;
        isPreCreate = false;
    }

    /**
     * 当前小分段视频信息是否可以去准备
     * 1、已经准备过，则不能再准备
     * 2、播放路劲为空则不能准备
     * @return 是否准备
     */
    public boolean canPrepared() {
        if (DebugLog.isEnabled()) {
            DebugLog.debug(TAG, "canPrepared info isPrepare= " + isPrepared +",mSourcePath=" + mSourcePath);
        }
        // True only when not yet prepared and mSourcePath is neither null nor empty, so a null
        // path gives false.
        return !isPrepared && !TextUtils.isEmpty(mSourcePath);
    }

    /**
     * 用于记录当前是否可以重试
     * @return 是否重试
     */
    public boolean canRetry() {
        // True while mRetryTimes is 0 through 3 and false from 4 on, since the comparison includes
        // DEFAULT_RETRY_TIMES itself.
        return mRetryTimes <=  DEFAULT_RETRY_TIMES;
    }

    @Override
    public String toString() {
        // Serializes the whole object with JsonUtils, and the debug logs above call this on each
        // logged event.
        return JsonUtils.toJson(this);
    }
}
