package com.zaltatro.framework.avatar.cache;

import com.zaltatro.framework.avatar.entity.AuthorAvatarEntity;
import com.zaltatro.framework.database.authorid.AuthorIdHelper;

import java.util.ArrayList;
import java.util.List;

/** Keeps which singers (authors) the avatar service found for a song, so they are found again without asking. */
public final class AvatarCacheManager {
    private AvatarCacheManager() {
    }

    /**
     * Stores the ids of the authors found for the song (by hash, file name and mix id). With
     * replace the stored ids give way to these; without it ids already kept stay. onSaved, when
     * given, runs once the ids are written. False when nothing was written.
     */
    public static boolean saveAuthorAvatars(boolean replace, String hash, String fileName,
                                            List<AuthorAvatarEntity> authors, Runnable onSaved, long mixSongId) {
        if (authors == null || authors.isEmpty()) {
            return false;
        }
        List<Integer> ids = new ArrayList<>();
        for (AuthorAvatarEntity author : authors) {
            if (author != null && author.getAuthorId() > 0 && !ids.contains(author.getAuthorId())) {
                ids.add(author.getAuthorId());
            }
        }
        if (ids.isEmpty()) {
            return false;
        }
        boolean saved;
        if (replace) {
            saved = AuthorIdHelper.updateAuthorIds(ids, hash, fileName, mixSongId);
        } else {
            saved = AuthorIdHelper.saveAuthorInfo(AuthorIdHelper.AuthorInfo.create(ids, fileName, hash, mixSongId));
        }
        if (saved && onSaved != null) {
            onSaved.run();
        }
        return saved;
    }
}
