package com.zaltatro.framework.mymusic.cloudtool;

import android.content.Context;

import com.zaltatro.android.app.dialog.addtoplaylist.AddToPlaylistDialog;
import com.zaltatro.android.app.dialog.callback.ActionCallback;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.config.AppConfig;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.player.manager.Initiator;

import java.util.Arrays;
import java.util.List;

/**
 * The cloud source that songs downloaded from a cloud list carry: the rank of the page that the
 * list was opened from, or the music cloud's own source when the page gives none.
 */
public class CloudPlaylistManager2 {
    private static final CloudPlaylistManager2 INSTANCE = new CloudPlaylistManager2();

    public static CloudPlaylistManager2 getInstance() {
        return INSTANCE;
    }

    /** hash names the list's songs for the page; the source itself comes from the rank. */
    public int buildSource(String hash, int rank) {
        return rank > 0 ? rank : AppConfig.SOURCE_MUSIC_CLOUD;
    }

    /**
     * Opens the add-to-playlist dialog over the activity for the songs: the user picks the
     * playlists and the dialog adds them. sourceId is where they come from (0 the player, -1 a
     * page's songs, -2 a batch); model carries their cloud source and source playlist.
     */
    public void addToCloud(Context context, Initiator initiator, List<? extends KGMusic> musics, long sourceId,
            ActionCallback callback, CloudMusicModel model) {
        if (!(context instanceof AbsBaseActivity) || musics == null || musics.isEmpty()) {
            return;
        }
        new AddToPlaylistDialog((AbsBaseActivity) context, initiator, musics, sourceId, callback,
                model == null ? new CloudMusicModel() : model, false).show();
    }

    public void addToCloud(Context context, Initiator initiator, KGMusic[] musics, long sourceId,
            ActionCallback callback, CloudMusicModel model) {
        addToCloud(context, initiator, musics == null ? null : Arrays.asList(musics), sourceId, callback, model);
    }

    /** As above, the songs' source named by the page. */
    public void addToCloud(Context context, Initiator initiator, List<? extends KGMusic> musics, long sourceId,
            ActionCallback callback, String sourceName) {
        CloudMusicModel model = new CloudMusicModel();
        model.setSourceName(sourceName);
        addToCloud(context, initiator, musics, sourceId, callback, model);
    }
}
