package com.zaltatro.android.mymusic.meetbyaccident;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicUtil;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Favourites the songs that the playing side marks (the notification's and the remote control's
 * heart, a song found by its hash): they go to the user's favourite list, and through it to the
 * cloud, as CloudMusicUtil adds them.
 */
public class FavoriteManager {

    private static final String SOURCE = "PlaybackService";

    private static final FavoriteManager INSTANCE = new FavoriteManager();

    private final Uploader uploader = new Uploader();

    public static FavoriteManager getInstance() {
        return INSTANCE;
    }

    public Uploader getUploader() {
        return uploader;
    }

    /**
     * Favourites the song of the hash that the song table holds. cache: the song plays from the
     * cache, whose file then counts as downloaded once the favourite list downloads on WiFi.
     * Returns the song's id in the table, or -1 when the table has no such song.
     */
    public long addByHash(String hash, boolean cache) {
        KGMusic music = KGMusicDao.getKGMusicByMusicHash(hash);
        if (music == null) {
            return -1;
        }
        List<KGMusic> songs = new ArrayList<>();
        songs.add(music);
        uploader.favorite(songs, cache);
        return music.getId();
    }

    /** Hands the marked songs on to the favourite list. */
    public static class Uploader {

        public void add(KGMusicWrapper... wrappers) {
            if (wrappers == null) {
                return;
            }
            List<KGMusic> songs = new ArrayList<>();
            for (KGMusicWrapper wrapper : wrappers) {
                if (wrapper != null && wrapper.getKGMusic() != null) {
                    songs.add(wrapper.getKGMusic());
                }
            }
            favorite(songs, false);
        }

        void favorite(List<KGMusic> songs, boolean traceDownload) {
            if (songs.isEmpty()) {
                return;
            }
            CloudMusicUtil.getInstance().favoriteMusics(Initiator.create(0), false, songs,
                    FavTagHelper.getFavPlaylist(), true, traceDownload, null, SOURCE, false, null);
        }
    }
}
