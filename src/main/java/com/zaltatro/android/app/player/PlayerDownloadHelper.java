package com.zaltatro.android.app.player;

import com.zaltatro.android.common.entity.KGMusic;

/** The player page's song downloads, asked for through its message 3. */
public final class PlayerDownloadHelper {
    private PlayerDownloadHelper() {
    }

    /** A song to download from the player page: the initiator's source name, the song and where it goes. */
    public static class DownloadInfo {
        public final String initiator;
        public final KGMusic music;
        public final String path;

        public DownloadInfo(String initiator, KGMusic music, String path) {
            this.initiator = initiator;
            this.music = music;
            this.path = path;
        }
    }
}
