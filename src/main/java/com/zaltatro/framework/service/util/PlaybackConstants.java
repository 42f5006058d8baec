package com.zaltatro.framework.service.util;

import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;

/**
 * The file holders under which playback keeps the songs it plays, caches ahead and listens to.
 */
public final class PlaybackConstants {
    /** The playing song, held while it plays. */
    public static final FileHolder defaultFileHolder =
            new FileHolder(FileHolderType.FILE_HOLDER_TYPE_LISTEN.getValue(), "Playback");
    public static final FileHolder PLAYER_HOLDER = defaultFileHolder;
    /** The next song, cached ahead of its turn. */
    public static final FileHolder PRELOAD_HOLDER =
            new FileHolder(FileHolderType.FILE_HOLDER_TYPE_CACHE.getValue(), "Preload");
    public static final FileHolder FILE_HOLDER_CACHE = PRELOAD_HOLDER;
    public static final FileHolder FILE_HOLDER_LISTEN = defaultFileHolder;
    /** A holder for players outside the queue; callers rename it for their own use. */
    public static final FileHolder FILE_HOLDER =
            new FileHolder(FileHolderType.FILE_HOLDER_TYPE_LISTEN.getValue(), "Player");
    public static final FileHolder DOWNLOAD_MODULE =
            new FileHolder(FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getValue(), "Download");
    /** The same download holder, under the names the lyric video pages know it by. */
    public static final FileHolder DOWNLOAD_OPTION = DOWNLOAD_MODULE;
    public static final FileHolder downloadSource = DOWNLOAD_MODULE;

    private PlaybackConstants() {
    }
}
