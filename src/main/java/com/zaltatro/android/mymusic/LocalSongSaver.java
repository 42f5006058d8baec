package com.zaltatro.android.mymusic;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.filemanager.service.download.DownloadManager2;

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
}
