package com.zaltatro.framework.scan;

import com.zaltatro.android.common.entity.KGFileForUI;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.musiccloud.MusicCloudManager;

/**
 * Where a song that a list shows is held, which picks its row's icon: on the device as a local
 * file, as a cached copy of a play, or only in the user's music cloud.
 */
public class ScanStateHelper {
    /** Neither on the device nor in the cloud. */
    public static final int STATE_NONE = 0;
    /** A copy cached by playing it. */
    public static final int STATE_CACHED = 1;
    /** A local file: downloaded or found by the scan. */
    public static final int STATE_LOCAL = 2;
    /** Only in the user's music cloud. */
    public static final int STATE_CLOUD = 3;

    /**
     * The state of the song (a list song, local song, song or file row); scene is the list that
     * asks (0, or a page code such as 1000 for search), for its own statistics, and doesn't change
     * the answer. A local file wins over a cached copy, and both over the cloud.
     */
    public static int getScanState(Object song, int scene) {
        if (song instanceof LocalMusic) {
            return STATE_LOCAL;
        }
        if (song instanceof KGMusicForUI) {
            KGMusicForUI music = (KGMusicForUI) song;
            return stateOf(music.isLocal() || music.isDownloaded(), music.isCached(),
                    music.isInCloud() || MusicCloudManager.getInstance().isInCloudNoLoad(music));
        }
        if (song instanceof KGMusic) {
            KGMusic music = (KGMusic) song;
            return stateOf(music.isDownloaded(), music.isCached(), MusicCloudManager.getInstance().isInCloudNoLoad(music));
        }
        if (song instanceof KGSong) {
            KGSong kgSong = (KGSong) song;
            return stateOf(kgSong.isDownloaded(), kgSong.isCached(),
                    MusicCloudManager.getInstance().isInCloudNoLoad(kgSong.toKGMusic()));
        }
        if (song instanceof KGFileForUI) {
            KGFileForUI file = (KGFileForUI) song;
            return stateOf(file.isDownloaded(), file.isCached() || file.isLocalCache(), file.isInCloud());
        }
        return STATE_NONE;
    }

    private static int stateOf(boolean local, boolean cached, boolean inCloud) {
        if (local) {
            return STATE_LOCAL;
        }
        if (cached) {
            return STATE_CACHED;
        }
        return inCloud ? STATE_CLOUD : STATE_NONE;
    }
}
