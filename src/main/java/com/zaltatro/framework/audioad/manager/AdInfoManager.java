package com.zaltatro.framework.audioad.manager;

import android.os.Bundle;

import com.zaltatro.framework.audioad.entity.AudioKGMusicWrapper;
import com.zaltatro.framework.audioad.entity.SimpleAudioAdInfo;
import com.zaltatro.framework.service.ipc.remote.IpcCallback;

/**
 * Stand-in for the audio-ad service's client (the ad server is not rebuilt): it never has an ad.
 * It is always idle, so no ad is requested; queries find no ad and no ad image; it keeps only the
 * switch, the skips and the song play time that it would report.
 */
public class AdInfoManager {

    private static final AdInfoManager instance = new AdInfoManager();

    private volatile boolean adEnabled;
    private volatile int skips;
    private volatile long playTime;

    public static AdInfoManager getInstance() {
        return instance;
    }

    public boolean isIdle() {
        return true;
    }

    public SimpleAudioAdInfo queryAdInfo(AudioKGMusicWrapper wrapper) {
        return null;
    }

    /** Nothing to save: no ad is ever fetched. */
    public void saveAdInfo(AudioKGMusicWrapper wrapper) {
    }

    public void setAdState(boolean enabled) {
        adEnabled = enabled;
    }

    public void onSkip() {
        skips++;
    }

    public synchronized void recordPlayTime(long time) {
        playTime += Math.max(0, time);
    }

    public String getImagePath() {
        return null;
    }

    public String getWideImagePath() {
        return null;
    }

    public synchronized void release() {
        adEnabled = false;
        skips = 0;
        playTime = 0;
    }

    /** Serves other processes: method 1 isIdle, 2 getImagePath, 3 getWideImagePath (answer in "out0"). */
    public IpcCallback asIpcCallback() {
        return new IpcCallback() {
            @Override
            public void onRemoteCall(int methodKey, Bundle args) {
                if (methodKey == 1) {
                    args.putBoolean("out0", isIdle());
                } else if (methodKey == 2) {
                    args.putString("out0", getImagePath());
                } else if (methodKey == 3) {
                    args.putString("out0", getWideImagePath());
                }
            }
        };
    }
}
