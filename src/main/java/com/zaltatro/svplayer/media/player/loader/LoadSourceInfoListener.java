package com.zaltatro.svplayer.media.player.loader;

import com.zaltatro.svplayer.media.common.SourceInfo;

/**
 * Told when a source (segment) of the player has loaded and is ready to play, and when it is
 * released again.
 */
public interface LoadSourceInfoListener {
    void onLoadSuccess(SourceInfo sourceInfo);

    void onRelease(SourceInfo sourceInfo);
}
