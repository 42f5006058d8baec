package com.zaltatro.framework.avatar.cache;

import com.zaltatro.framework.database.authorid.AuthorIdHelper;

import java.util.List;

/** Keeps the singers (author ids) found for a song, so its avatars are found again without asking. */
public final class AvatarSingerCache {
    private AvatarSingerCache() {
    }

    /** Stores the song's singer ids under its hash, file (singer) name and mix id; false when nothing changed. */
    public static boolean saveSingerIds(long mixSongId, String hash, List<Integer> singerIds, String fileName) {
        if (singerIds == null || singerIds.isEmpty()) {
            return false;
        }
        return AuthorIdHelper.updateAuthorIds(singerIds, hash, fileName, mixSongId);
    }
}
