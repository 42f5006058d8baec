package com.zaltatro.android.audiobook.detail.data;

import com.zaltatro.android.audiobook.api.AudioBookProtocol;
import com.zaltatro.android.audiobook.helper.AudioBookFormatter;
import com.zaltatro.android.mymusic.model.AlbumDetailInfo;

/** How often an audio book album was played, as its detail (play_times) tells. */
public final class PlayCountLoader {

    private PlayCountLoader() {
    }

    /** Blocks on the network; a failed request throws, and a detail without data gives 0. */
    public static int getPlayCount(int albumId) {
        AlbumDetailInfo info;
        try {
            info = AudioBookProtocol.loadAlbumDetail(albumId);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        if (info == null || info.data == null || info.data.isEmpty() || info.data.get(0) == null) {
            return 0;
        }
        return AudioBookFormatter.parseCount(info.data.get(0).play_times);
    }
}
