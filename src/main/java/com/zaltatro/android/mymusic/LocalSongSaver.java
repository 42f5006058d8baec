package com.zaltatro.android.mymusic;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.mymusic.entity.LocalMusicEntry;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;
import com.zaltatro.framework.database.LocalMusicDao;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Completes the information of local songs before they are saved. */
public class LocalSongSaver {

    /** A song whose hash changed when its information was completed. */
    public static class ErrorMusic {
        public final KGMusic music;
        public final String displayName;
        public final String filePath;
        public final String oldHash;

        public ErrorMusic(KGMusic music, String displayName, String filePath, String oldHash) {
            this.music = music;
            this.displayName = displayName;
            this.filePath = filePath;
            this.oldHash = oldHash;
        }
    }

    /**
     * Gives each song the hash of its file; the songs whose hash changed come back, with the old
     * hash, so that the records that still name the old one can follow.
     */
    public List<ErrorMusic> completeInfo(List<KGMusic> musics) {
        List<ErrorMusic> changed = new ArrayList<ErrorMusic>();
        for (KGMusic music : musics) {
            String path = music.getFilePath();
            if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                continue;
            }
            String hash = DownloadManager2.calcFileHash(path);
            String oldHash = music.getHash();
            if (!TextUtils.isEmpty(hash) && !hash.equalsIgnoreCase(oldHash)) {
                music.setHash(hash);
                music.setHashValue(hash);
                changed.add(new ErrorMusic(music, music.getDisplayName(), path, oldHash));
            }
        }
        return changed;
    }
    /** A song looked up in the local list by its id. */
    public static class SongQuery {
        public long id;
    }

    /**
     * The local songs (not deleted) that the queries name, in the database's order; byMixId: the
     * ids are mix ids, else the ids of the local songs' own rows.
     */
    public List<LocalMusicEntry> querySongs(List<SongQuery> queries, boolean byMixId) {
        List<LocalMusicEntry> entries = new ArrayList<LocalMusicEntry>();
        if (queries == null || queries.isEmpty()) {
            return entries;
        }
        if (byMixId) {
            ArrayList<Long> mixIds = new ArrayList<Long>();
            for (SongQuery query : queries) {
                mixIds.add(query.id);
            }
            for (LocalMusic music : LocalMusicDao.queryByMixIds(mixIds)) {
                entries.add(new LocalMusicEntry(music));
            }
        } else {
            for (SongQuery query : queries) {
                LocalMusic music = LocalMusicDao.getyLocalMusicById(query.id);
                if (music != null) {
                    entries.add(new LocalMusicEntry(music));
                }
            }
        }
        return entries;
    }
}
