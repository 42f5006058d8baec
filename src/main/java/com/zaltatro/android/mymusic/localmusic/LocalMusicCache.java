package com.zaltatro.android.mymusic.localmusic;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.framework.database.LocalMusicDao;

import java.util.ArrayList;

/** Answers whether a song (by hash) is among the local songs. */
public final class LocalMusicCache {
    private static final LocalMusicCache INSTANCE = new LocalMusicCache();

    public static LocalMusicCache getInstance() {
        return INSTANCE;
    }

    /** True when the local songs hold one with this hash. */
    public boolean contains(String hashValue) {
        if (TextUtils.isEmpty(hashValue)) {
            return false;
        }
        ArrayList<String> hashes = new ArrayList<>();
        hashes.add(hashValue);
        ArrayList<LocalMusic> found = LocalMusicDao.queryByHashes(hashes);
        return found != null && !found.isEmpty();
    }
}
