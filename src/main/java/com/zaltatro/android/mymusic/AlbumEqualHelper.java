package com.zaltatro.android.mymusic;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.mymusic.localmusic.cover.AlbumCoverLoader;
import com.zaltatro.android.mymusic.model.ItemInfo;

import java.util.List;

/**
 * Tells which songs share an album cover: a song's credential is its album audio id, the key
 * that the cover service answers by.
 */
public class AlbumEqualHelper {

    public String getCredential(KGMusic music) {
        return String.valueOf(music.getAlbumAudioId());
    }

    /**
     * The covers of the songs from the cover service, one a song in their order, each with the
     * song's credential; null when the request failed.
     */
    public List<ItemInfo> queryAlbumInfos(List<KGMusic> musics) {
        List<ItemInfo> infos = new AlbumCoverLoader().fetchCovers(musics);
        if (infos != null) {
            for (int i = 0; i < infos.size() && i < musics.size(); i++) {
                infos.get(i).setCredential(getCredential(musics.get(i)));
            }
        }
        return infos;
    }
}
