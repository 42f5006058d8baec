/*
 * Accumulates video ad play time in one shared instance. sendStatistics notifies weakly held
 * listeners that the video ended, reports the total together with the current play mode as a
 * statistics event, and resets all counters. Switching between two different non-zero play modes
 * discards the time gathered under the earlier mode.
 */
package com.zaltatro.framework.audioad;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 视频广告播放计时工具类
 */

public class AudioAdVideoDelegate {

    private static final String TAG = "Audio_ad_AudioAdVideoDelegate";

    /**
     * Sum of every addPlayTime amount since the last reset; resetState sets it back to 0.
     */
    private long playTime;
    private boolean playing;
    /**
     * 0 means no mode is set; sendStatistics reports only when this is positive.
     */
    private int playMode ;

    private static class VideoDelegateHolder {
        private static final AudioAdVideoDelegate instance = new AudioAdVideoDelegate();
    }

    public static AudioAdVideoDelegate getInstance() {
        return VideoDelegateHolder.instance;
    }

    private AudioAdVideoDelegate() {
    }

    public void addPlayTime(long amount) {
        playTime += amount;
    }

    public long getPlayTime() {
        return this.playTime;
    }


    public void setPlaying(boolean playing) {
        this.playing = playing;
    }


    public void setPlayMode(int playMode) {
        // Example: going from mode 1 to mode 2 clears the accumulated time before storing 2, while
        // going from 0 to 2 keeps the time already added.
        if(playMode !=  this.playMode) {

            if(this.playMode != 0) {
                resetState();
            }
            this.playMode = playMode;

        }
    }

    /**
     * Keyed by hashCode, so a listener whose hash is already present is ignored; weak references
     * let listeners be collected without unregistering.
     */
    private HashMap<Integer, WeakReference<PlayTimeListener>> listeners = new HashMap<>();
    public void registerListener(PlayTimeListener listener) {
        if(listener == null) return;

        if(!listeners.containsKey(listener.hashCode())) {
            listeners.put(listener.hashCode(), new WeakReference<>(listener));
        }
    }


    public void sendStatistics() {

        for(Map.Entry<Integer, WeakReference<PlayTimeListener>> entry : listeners.entrySet()) {
            PlayTimeListener listaner1 = entry.getValue().get();
            if(listaner1 != null) {
                listaner1.onVideoEnd();
            }
        }
        // Listeners are notified once per sendStatistics and then dropped, so each must register
        // again for the next video.
        listeners.clear();

        //发送统计数据
        if (DebugLog.DEBUG) DebugLog.info(TAG, "sendVideoPlayTimeStatistics videoPlayTime:" + this.playTime);
        // Nothing is sent when no mode is set or no time was added, but the state is still reset
        // below.
        if(this.playMode > 0 && playTime > 0) {
            StatisticsReporter.send(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.VIDEO_AD_PLAY_TIME)
                    .setSvar2(String.valueOf(this.playMode))
                    .setIvarr2(String.valueOf(this.playTime))
            );
            if (DebugLog.DEBUG) DebugLog.info(TAG, "sendVideoPlayTimeStatistics ok");
        }

        resetState();
    }


    private void resetState() {
        this.playTime = 0;
        this.playing = false;
        this.playMode = 0;
    }


    public interface PlayTimeListener {
        void onVideoEnd();
    }

}
