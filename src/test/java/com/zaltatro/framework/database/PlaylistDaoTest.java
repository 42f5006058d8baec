package com.zaltatro.framework.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.common.database.ProviderRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

/** A playlist created, a song added, listed and removed through the DAOs and the app's provider. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistDaoTest {

    @Test
    public void playlistSongAddedListedAndRemoved() {
        Robolectric.setupContentProvider(ProviderRouter.class, DatabaseContract.AUTHORITY);
        // a new database starts with its three default playlists
        assertEquals(3, KGPlayListDao.getPlaylists(1).size());

        Playlist playlist = new Playlist();
        playlist.setListName("Road trip");
        playlist.setType(2);
        assertNotNull(KGPlayListDao.insertPlaylist(playlist));
        int listId = playlist.getListId();
        assertEquals("Road trip", KGPlayListDao.getPlaylistById(listId).getListName());

        assertTrue(PlaylistSongDao.addLocalSong(listId, 42L, 1, 0) > 0);
        List<CloudMusicItem> songs = PlaylistSongDao.getPlaylistSongs(listId, "test");
        assertEquals(1, songs.size());
        assertEquals(42L, songs.get(0).getSongId());
        assertEquals(1, KGPlayListDao.getPlaylistById(listId).getSongCount());

        assertEquals(1, PlaylistSongDao.deleteSongs(listId, Collections.singletonList(songs.get(0).getSongId())));
        assertTrue(PlaylistSongDao.getPlaylistSongs(listId, "test").isEmpty());
        assertEquals(1, KGPlayListDao.deletePlaylist(listId));
        assertNull(KGPlayListDao.getPlaylistById(listId));
    }
}
