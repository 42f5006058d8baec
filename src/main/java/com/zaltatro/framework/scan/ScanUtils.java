package com.zaltatro.framework.scan;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.framework.database.LocalMusicDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Marks the songs that a list shows with what the device holds of them. It reads the database, so
 * callers run it off the main thread.
 */
public class ScanUtils {

    /**
     * Marks each song that has a local copy (a local song with its mix id or hash): list songs
     * (KGMusicForUI) as local, and with markCloud also as in the cloud when they are; other songs as
     * downloaded. Returns the same list.
     */
    public static <T> List<T> scanSongs(List<T> songs, boolean markCloud) {
        if (songs == null || songs.isEmpty()) {
            return songs;
        }
        List<KGMusicForUI> uiSongs = new ArrayList<>();
        for (T song : songs) {
            if (song instanceof KGMusicForUI) {
                uiSongs.add((KGMusicForUI) song);
            } else if (song instanceof KGMusic) {
                KGMusic music = (KGMusic) song;
                music.setDownloaded(LocalMusicDao.queryLocalMusic(music.getMixId(), music.getHashValue()) != null);
            } else if (song instanceof KGSong) {
                KGSong kgSong = (KGSong) song;
                kgSong.setDownloaded(LocalMusicDao.queryLocalMusic(kgSong.getMixId(), kgSong.getHashValue()) != null);
            }
        }
        ScanUtil.setupLocalMark(uiSongs, markCloud);
        return songs;
    }

    /**
     * The key a local file is known by in the scan: its encoded base name plus its extension, so a
     * file keeps its key when it moves to another folder.
     */
    public static String getFileKey(String filePath) {
        return NameHashUtil.encode(FileUtils2.getNameWithoutExtension(filePath)) + "." + FileUtils2.getExtension(filePath);
    }
}
