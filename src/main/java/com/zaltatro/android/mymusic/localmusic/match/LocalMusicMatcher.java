package com.zaltatro.android.mymusic.localmusic.match;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.framework.database.LocalMusicDao;

/**
 * Finds a song among the local songs: by its file or display name first, else by its hash. A share
 * whose link no longer works tries again with what the local copy knows (its hash, singer, size).
 * Reads the database: call it off the main thread.
 */
public class LocalMusicMatcher {

    /** The local song that matches, with its hash filled in; a song without a hash when none does. */
    public LocalMusic match(LocalMusic music) {
        if (music == null) {
            return new LocalMusic();
        }
        LocalMusic found = null;
        String name = !TextUtils.isEmpty(music.getFileName()) ? music.getFileName() : music.getDisplayName();
        if (!TextUtils.isEmpty(name)) {
            for (LocalMusic local : LocalMusicDao.getLocalMusicWithFile(-1)) {
                if (name.equalsIgnoreCase(local.getFileName()) || name.equalsIgnoreCase(local.getDisplayName())) {
                    found = local;
                    break;
                }
            }
        }
        if (found == null) {
            String hash = !TextUtils.isEmpty(music.getHash()) ? music.getHash() : music.getHashValue();
            if (!TextUtils.isEmpty(hash)) {
                found = LocalMusicDao.queryLocalMusic(0, hash);
            }
        }
        if (found == null) {
            return new LocalMusic();
        }
        if (TextUtils.isEmpty(found.getHash())) {
            found.setHash(found.getHashValue());
        }
        return found;
    }
}
