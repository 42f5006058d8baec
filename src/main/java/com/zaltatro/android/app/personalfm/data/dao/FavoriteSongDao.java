package com.zaltatro.android.app.personalfm.data.dao;

import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.framework.database.PlaylistSongDao;

import java.util.ArrayList;
import java.util.List;

/** The songs of the user's "我喜欢" list, which the personal FM's default recommendations start from. */
public class FavoriteSongDao {

    /** Every song of the favourites list; empty while the list isn't known. */
    public List<CloudMusicItem> queryAll() {
        Playlist fav = FavTagHelper.getFavPlaylist();
        if (fav == null) {
            return new ArrayList<>();
        }
        List<CloudMusicItem> songs = PlaylistSongDao.getPlaylistSongs(fav.getListId(), "");
        return songs == null ? new ArrayList<CloudMusicItem>() : songs;
    }
}
