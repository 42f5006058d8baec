package com.zaltatro.android.aiRead.playmgr;

import com.zaltatro.framework.service.util.PlaybackInfo;

/**
 * A PlayerCallback that ignores every event but stop, which it reports as a pause, for pages that want only a few: override those.
 */
public class PlayerCallbackAdapter implements PlayerCallback {
    @Override
    public void onPrepared(PlaybackInfo track) {
    }

    @Override
    public void onPlay(PlaybackInfo track) {
    }

    @Override
    public void onPause(PlaybackInfo track) {
    }

    @Override
    public void onStop(PlaybackInfo track) {
        onPause(track);
    }

    @Override
    public void onCompletion(PlaybackInfo track) {
    }

    @Override
    public void onError(PlaybackInfo track, int what, int extra) {
    }

    @Override
    public void onDataSourceChange(PlaybackInfo track, int what, int extra) {
    }
}
