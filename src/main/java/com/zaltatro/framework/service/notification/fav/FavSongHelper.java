package com.zaltatro.framework.service.notification.fav;

import android.text.TextUtils;

import com.zaltatro.android.remix.R;
import com.zaltatro.android.mymusic.meetbyaccident.FavoriteManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;

/**
 * Favourites the playing song from the notification's button: the song is added to the
 * favourites by its hash off the main thread, and the user is told how it went.
 */
public class FavSongHelper {

    private static final FavSongHelper instance = new FavSongHelper();

    public static FavSongHelper getInstance() {
        return instance;
    }

    public void favSong(final String hash, final String displayName) {
        if (TextUtils.isEmpty(hash)) {
            return;
        }
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                long id = FavoriteManager.getInstance().addByHash(hash, false);
                if (DebugLog.DEBUG) {
                    DebugLog.debug("FavSongHelper", "fav " + displayName + " -> " + id);
                }
                KGCommonApplication.showMsg(KGCommonApplication.getContext().getString(
                        id > 0 ? R.string.fav_song_done : R.string.fav_song_failed));
            }
        });
    }
}
