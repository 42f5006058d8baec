package com.zaltatro.common.player.kgplayer;

import android.media.MediaDataSource;

/** Audio bytes that the player reads from a stream rather than a file or a URL. */
public abstract class StreamDataSource extends MediaDataSource {
}
