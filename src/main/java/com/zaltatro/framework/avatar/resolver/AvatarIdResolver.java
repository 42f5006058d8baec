package com.zaltatro.framework.avatar.resolver;

import com.zaltatro.framework.database.authorid.AuthorIdHelper;

import java.util.Collections;
import java.util.List;

/** Finds the singers (author ids) whose avatars belong to a song. */
public class AvatarIdResolver {
    /**
     * The author ids of the song: the given one when it is known (positive), else those the
     * authorid table holds for the file name, hash and mix id; null when there are none.
     */
    public static List<Integer> resolveIds(String hash, long authorId, String fileName, long mixId) {
        if (authorId > 0) {
            return Collections.singletonList((int) authorId);
        }
        return AuthorIdHelper.queryAuthorIds(fileName, hash, mixId);
    }

    /** The first singer of the song by hash and display name, or 0 when none is known. */
    public static Integer resolveSingerId(String hash, long authorId, String fileName) {
        List<Integer> ids = resolveIds(hash, authorId, fileName, 0L);
        return ids == null || ids.isEmpty() ? 0 : ids.get(0);
    }

    /** The first singer of the song by hash, file name and mix id, or 0 when none is known. */
    public static int resolveAvatarId(String hash, long authorId, String fileName, long mixId) {
        List<Integer> ids = resolveIds(hash, authorId, fileName, mixId);
        return ids == null || ids.isEmpty() ? 0 : ids.get(0);
    }
}
