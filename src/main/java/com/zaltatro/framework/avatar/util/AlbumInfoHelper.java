package com.zaltatro.framework.avatar.util;

import android.util.Pair;

import com.zaltatro.framework.service.entity.KGMusicWrapper;

/** The album of a playing song as the photo pages use it. */
public final class AlbumInfoHelper {
    private AlbumInfoHelper() {
    }

    /** The album's id and name; (0, "") for no song. */
    public static Pair<Integer, String> getAlbumInfo(KGMusicWrapper wrapper) {
        if (wrapper == null) {
            return new Pair<>(0, "");
        }
        String name = wrapper.getAlbumName();
        return new Pair<>((int) wrapper.getAlbumId(), name == null ? "" : name);
    }
}
