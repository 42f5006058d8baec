package com.zaltatro.framework.service;

import android.content.Context;

import com.zaltatro.common.player.base.PlayStateListener;

/**
 * A player that plays the queue somewhere other than this device (the cross-platform player that
 * PlayerManager loads by name). PlayerManager hands playback to it while it is in use and takes it
 * back with switchToLocal().
 */
public interface PlayerEngine {

    boolean isUsing();

    boolean isRemoteConnected();

    boolean isConnectedDevice(String deviceId);

    boolean switchToCrossPlatform(String json, String from);

    void switchToLocal();

    void switchToLocalIfDisconnected();

    void handleConnectionChange(boolean isConnect2NetWork);

    boolean loadSource(String url, boolean autoStart, long startTime, long endTime, boolean isUseLocal);

    boolean isPrepared();

    void clearPrepared();

    boolean isPlaying();

    void start();

    void pause();

    void askStop();

    void seekTo(int position);

    int getPlayPosition();

    int getDuration2();

    int getBufferedPercent();

    void setPlaySpeed(float speed);

    boolean handleNext();

    boolean handlePrevious();

    void addPlayStateListener(PlayStateListener listener);

    void onPlayerStateChanged(Context context, int playStatus);

    void askPauseVolume();

    void askResumeVolume();
}
