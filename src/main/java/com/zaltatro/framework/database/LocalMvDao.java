package com.zaltatro.framework.database;

import android.database.Cursor;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;

import java.util.List;

/**
 * The MVs known on this device through the local songs matched to them (kugou_songs' mvHashvalue,
 * written by KGMusicDao.updateMvHashByMusicHash). The song's ids stand for the MV's audio.
 */
public class LocalMvDao {

    /**
     * The MV of this hash as the local songs know it: its audio id and music hash are those of the
     * first matched song that has an audio id. Null when no local song is matched to it.
     */
    public static MV queryByHash(String mvHash) {
        if (TextUtils.isEmpty(mvHash)) {
            return null;
        }
        try {
            Cursor cursor = KGCommonApplication.getContext().getContentResolver().query(KGMusicDao.songsUri, null,
                    "mvHashvalue = ? AND audio_id > 0", new String[]{mvHash}, null);
            List<KGMusic> musics = KGMusicDao.getKGMusicFromCursor(cursor);
            if (musics.isEmpty()) {
                return null;
            }
            KGMusic music = musics.get(0);
            MV mv = new MV("");
            mv.setMvHash(mvHash);
            mv.setAudioId(music.getAudioId());
            mv.setMusicHash(music.getHashValue());
            return mv;
        } catch (Exception e) {
            DebugLog.error(e);
            return null;
        }
    }
}
