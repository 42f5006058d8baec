package com.zaltatro.framework.mymusic.cloudtool;

import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.player.manager.Initiator;

import java.util.ArrayList;
import java.util.List;

/**
 * The songs of a playlist that is being added (CloudAddPlaylistTask): sync puts them into the
 * playlist on this device, and the task, run by the CloudSyncDispatcher once the playlist has its
 * server id, uploads them, as CloudMusicUtil does for songs added to an existing playlist.
 */
public class ItemInfo extends CloudTask {
    private final List<CloudMusicItem> items = new ArrayList<CloudMusicItem>();
    private Playlist playlist;
    private AddMusicsToPlaylistTask task;
    private volatile boolean done;

    public ItemInfo(List<KGMusic> musics, Playlist playlist) {
        sessionId = UserPrefs.getValidUserId();
        this.playlist = playlist;
        if (musics != null) {
            for (KGMusic m : musics) {
                if (m != null) {
                    CloudMusicItem item = new CloudMusicItem();
                    item.setMusic(m);
                    item.setMusicId(m.getMusicId());
                    items.add(item);
                }
            }
        }
    }

    /** The playlist as it stands now (its local id, then its server id). */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        task = null;
    }

    private AddMusicsToPlaylistTask task() {
        if (task == null) {
            task = new AddMusicsToPlaylistTask(items, playlist);
        }
        return task;
    }

    /** Puts the songs into the playlist on this device, in the background with async. */
    public void sync(Initiator initiator, boolean async) {
        task().execute(initiator, async);
    }

    /** Uploads the songs to the playlist on the server. */
    @Override
    public void execute() {
        task().execute();
        done = true;
    }

    /** Whether the songs' upload has been run. */
    public boolean isDone() {
        return done;
    }
}
