package com.zaltatro.framework.musicfees;

import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.framework.database.LocalMusicDao;

import java.io.File;
import java.util.ArrayList;

/** Whether a song is among the local songs (the local list that is not deleted). */
public class LocalMusicChecker {

    /**
     * True when the local list holds the song: a row with its hash or song id, and with byMixId
     * also a row of its album audio id. With checkFile only a row whose file is still there counts.
     */
    public static boolean existInLocal(long songId, long albumAudioId, String hash, boolean checkFile, boolean byMixId) {
        ArrayList<LocalMusic> found = LocalMusicDao.queryByHash(hash, songId);
        if (byMixId && albumAudioId > 0) {
            ArrayList<Long> mixIds = new ArrayList<>(1);
            mixIds.add(albumAudioId);
            found.addAll(LocalMusicDao.queryByMixIds(mixIds));
        }
        for (LocalMusic music : found) {
            String path = music.getFilePath();
            if (!checkFile || (path != null && new File(path).exists())) {
                return true;
            }
        }
        return false;
    }
}
