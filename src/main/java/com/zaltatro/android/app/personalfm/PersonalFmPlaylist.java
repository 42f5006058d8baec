package com.zaltatro.android.app.personalfm;

import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The user's own playlists as the recommendation requests upload them ("client_playlist"): each
 * list with its id, name and song count, and with the hashes of its songs when asked. The flag
 * that goes beside it ("client_playlist_flag") tells whether the last build held any song.
 */
public class PersonalFmPlaylist {
    /** Lists of the device itself (KGPlayListDao position 1) and of the signed-in user's cloud (2). */
    private static final int POSITION_LOCAL = 1;
    private static final int POSITION_CLOUD = 2;

    private final long userId;
    private int mode;
    private boolean playlistFlag;

    /** userId: the user whose lists are sent, 0 for the one signed in on this device. */
    public PersonalFmPlaylist(long userId) {
        this.userId = userId;
    }

    /** The page the upload is made for (4: the recommendation pages); sent with each list. */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * The lists as a JSON array. withSongs adds each list's song hashes; withLocal adds the
     * device's own lists to the cloud lists.
     */
    public JSONArray buildPlaylistJson(boolean withSongs, boolean withLocal) {
        JSONArray result = new JSONArray();
        playlistFlag = false;
        try {
            if (withLocal) {
                addLists(result, KGPlayListDao.getPlaylistsByPosition(POSITION_LOCAL), withSongs);
            }
            addLists(result, KGPlayListDao.getPlaylistsByPosition(POSITION_CLOUD), withSongs);
        } catch (JSONException e) {
            // a list that can't be written is left out; what was built goes up
        }
        return result;
    }

    /** Whether the last build held at least one song. */
    public boolean isPlaylistFlagSet() {
        return playlistFlag;
    }

    private void addLists(JSONArray out, List<Playlist> lists, boolean withSongs) throws JSONException {
        if (lists == null) {
            return;
        }
        for (Playlist list : lists) {
            JSONObject item = new JSONObject();
            item.put("listid", list.getListId());
            item.put("name", list.getListName());
            item.put("count", list.getSongCount());
            item.put("userid", userId);
            item.put("mode", mode);
            if (list.getSongCount() > 0) {
                playlistFlag = true;
            }
            if (withSongs) {
                JSONArray songs = new JSONArray();
                List<CloudMusicItem> items = PlaylistSongDao.getPlaylistSongs(list.getListId(), "");
                if (items != null) {
                    for (CloudMusicItem song : items) {
                        JSONObject s = new JSONObject();
                        s.put("hash", song.getMusicHash());
                        s.put("mixsongid", song.getMusicMixId());
                        songs.put(s);
                    }
                    if (!items.isEmpty()) {
                        playlistFlag = true;
                    }
                }
                item.put("songs", songs);
            }
            out.put(item);
        }
    }
}
