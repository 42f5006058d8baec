package com.zaltatro.framework.service.util;

import com.zaltatro.framework.service.entity.KGMusicWrapper;

/** A playback listener that must follow both the start and the stop of playing. */
public abstract class PlayStateListener extends PlaybackListener {

    @Override
    protected abstract void onPlay(KGMusicWrapper music);

    @Override
    protected abstract void onStop(KGMusicWrapper music);
}
