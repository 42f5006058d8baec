/*
 * Holds the track that is currently playing and its start offset, and reports how much of it was
 * played. setMusic must come before sendPlayRate, which only sends when the given mixId matches
 * that track. The request is built on the calling thread, then the call and its local counter run
 * on an IO thread, so each video, song and theme key is sent at most a bounded number of times.
 * reset clears the state between tracks.
 */
package com.zaltatro.android.app.player.shortvideo.playrate;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.player.shortvideo.ccvideo.playrecord.SvCCVideoPresenter;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.delegate.SimpleErrorAction1;
import com.zaltatro.fanxing.allinone.base.common.utils.JsonUtils;
import com.zaltatro.framework.database.PlayRateDao;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.util.Locale;

import rx.functions.Action1;
import rx.Observable;
import rx.schedulers.Schedulers;

public class PlayRatePresenter {
    /**
     * Lazily created process-wide instance; the null check is repeated inside the lock so that two
     * racing callers still create only one object.
     */
    private static PlayRatePresenter instance;
    private KGMusicWrapper curMusic;
    private long startTimeMs;

    public static PlayRatePresenter getInstance() {
        if (instance == null) {
            synchronized (PlayRatePresenter.class) {
                if (instance == null) {
                    instance = new PlayRatePresenter();
                }
            }
        }
        return instance;
    }

    /**
     * Both fields are replaced together under the instance lock, so the synchronized readers never
     * see a start time paired with another track.
     */
    public synchronized void setMusic(long startTime, KGMusicWrapper kGMusicWrapper) {
        this.startTimeMs = startTime;
        this.curMusic = kGMusicWrapper;
    }

    /**
     * For tracks over 30 s the start offset is taken off the duration, e.g. 180000 - 60000 =
     * 120000; tracks of 30 s or less return their full duration whatever the start. Without a
     * track it returns 0.
     */
    public synchronized long getPlayTimeMs() {
        long duration;
        if (this.curMusic == null) {
            duration = 0;
        } else {
            duration = this.curMusic.getDuration();
            if (duration > 30000) {
                duration -= this.startTimeMs;
            }
        }
        return duration;
    }

    public synchronized void reset() {
        this.startTimeMs = 0;
        this.curMusic = null;
    }

    /**
     * Not synchronized, unlike the other accessors. It prefers the file's duration for file
     * sources, otherwise uses the song's, and returns 0 when neither is available.
     */
    public long getSourceDuration() {
        long duration = 0;
        if (this.curMusic == null) {
            duration = 0;
        } else if (this.curMusic.isFileSource()) {
            duration = this.curMusic.getFile().getDuration();
        } else if (this.curMusic.getSong() != null) {
            duration = this.curMusic.getSong().getDuration();
        }
        return duration;
    }

    public void sendPlayRate(final long playTimeMs, final String vstrId, final long mixId) {
        // The report is gated by a remote config switch that must equal exactly 1; a missing value
        // defaults to 0, which means off.
        final boolean isSwitchOn = ConfigManager.getInstance().getInt(AppConstants.SV_CC_PLAY_RATE_SWITCH, 0) == 1;
        if (DebugLog.isEnabled()) {
            StringBuilder append = new StringBuilder().append("sendPlayRate: ").append(",isSwitchOn=").append(isSwitchOn).append(" ,svCCPlayTimeMs=").append(playTimeMs).append(" ,vstrId=").append(vstrId).append(" ,mixId=").append(mixId).append(" ,.mCurMusicWrappermixId=");
            KGMusicWrapper kGMusicWrapper = this.curMusic;
            DebugLog.debug("SvCCPlayRatePresenter", append.append(kGMusicWrapper == null ? 0L : kGMusicWrapper.getMixId()).toString());
        }
        // Nothing is sent unless play time is positive, a track is set, the video id is non-empty
        // and the caller's mixId is the current track's. This stops a late call for a previous
        // song from being reported against the new one.
        if (isSwitchOn && playTimeMs > 0 && this.curMusic != null && !TextUtils.isEmpty(vstrId) && mixId == this.curMusic.getMixId()) {
            final SvCCPlayRateProtocol.PlayRateParams playRateParams = new SvCCPlayRateProtocol.PlayRateParams();
            playRateParams.themeId = SvCCVideoPresenter.getInstance().getThemeId();
            playRateParams.mixSongId = this.curMusic.getMixId();
            playRateParams.totalTime = this.curMusic.getDuration();
            playRateParams.playTime = playTimeMs;
            playRateParams.startTime = this.startTimeMs;
            // For example, a 180000 ms track started at 60000 leaves 120000;
            // PlayRateParams.isValid rejects the request if this is not positive.
            playRateParams.remainTime = this.curMusic.getDuration() - this.startTimeMs;
            playRateParams.sourceTime = getSourceDuration();
            playRateParams.vstrId = vstrId;
            if (DebugLog.isEnabled()) {
                DebugLog.debug("SvCCPlayRatePresenter", "sendPlayRate: ,reqParam=" + JsonUtils.toJson(playRateParams) + " ,checkValid=" + playRateParams.isValid());
            }
            if (playRateParams.isValid()) {
                // The request itself is blocking, so it runs on the IO scheduler; any error thrown
                // there goes to SimpleErrorAction1 instead of the caller.
                Observable.just(playRateParams).subscribeOn(Schedulers.io()).subscribe(new Action1() {
                    @Override
                    public void call(Object obj) {
                        report((SvCCPlayRateProtocol.PlayRateParams) obj);
                    }

                    // Each video, song and theme combination is reported at most three times
                    public void report(SvCCPlayRateProtocol.PlayRateParams params) {
                        // For example, "v1-123-7" for video "v1", song 123 and theme 7; this
                        // string is the key for the local count.
                        String key = String.format(Locale.getDefault(), "%s-%d-%d", params.vstrId, Long.valueOf(params.mixSongId), Long.valueOf(params.themeId));
                        int rateTimes = PlayRateDao.getRateTimes(key);
                        // Once three reports are stored for a key, no further request is made for
                        // it.
                        if (rateTimes >= 3) {
                            if (DebugLog.isEnabled()) {
                                DebugLog.debug("SvCCPlayRatePresenter", "sendPlayRate: return with max limit=3,exitCount=" + rateTimes);
                                return;
                            }
                            return;
                        }
                        SvCCPlayRateProtocol.ResponseData responseData = new SvCCPlayRateProtocol(params).execute();
                        boolean success = true;
                        // Only a non-null response with status 1 counts as success; failures leave
                        // the count unchanged, so a later call can retry.
                        if (responseData == null || responseData.status != 1) {
                            success = false;
                        }
                        if (DebugLog.isEnabled()) {
                            DebugLog.debug("SvCCPlayRatePresenter", "sendPlayRate: ,responseData=" + JsonUtils.toJson(responseData) + ",exitCount=" + rateTimes);
                        }
                        if (success) {
                            // The first success inserts a row for the key; later successes store
                            // the previous count plus one.
                            if (rateTimes <= 0) {
                                long insertId = PlayRateDao.insert(key);
                                if (DebugLog.isEnabled()) {
                                    DebugLog.debug("SvCCPlayRatePresenter", "sendPlayRate: insertId=" + insertId + ",exitCount=" + rateTimes);
                                }
                            } else {
                                int newTimes = rateTimes + 1;
                                boolean updateRateTimes = PlayRateDao.updateRateTimes(key, newTimes);
                                if (DebugLog.isEnabled()) {
                                    DebugLog.debug("SvCCPlayRatePresenter", "sendPlayRate: uploadResult=" + updateRateTimes + ",exitCount=" + newTimes);
                                }
                            }
                        }
                    }
                }, new SimpleErrorAction1());
            }
        }
    }
}
