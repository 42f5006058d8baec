package com.zaltatro.android.musiccloud.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.os.Looper;

import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.android.mymusic.LocalMusicManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.framework.database.DatabaseHelperV7;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.database.musiccloud.MusicCloudDao;
import com.zaltatro.framework.database.wrapper.DatabaseWrapper;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.database.DatabaseContract;
import com.zaltatro.common.database.ProviderRouter;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The cloud's main page: its song tab lists the cloud's files, latest first; it opens on its backup tab, whose
 * local songs row opens the local upload page with the local songs.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicCloudPagesTest {

    private DatabaseWrapper db;

    /** The database helper outlives a test: its songs go before and after, so each test counts its own. */
    @After
    public void removeSongs() {
        db.delete("localmusic", null, null);
        db.delete("kugou_songs", null, null);
        db.delete("music_cloud", null, null);
        db.delete("kugou_playlists", "type = 2", null);
    }

    private static long addSong(DatabaseWrapper db, String name) {
        ContentValues song = new ContentValues();
        song.put("display_name", name);
        song.put("hashValue", "hash-" + name);
        return db.insert("kugou_songs", null, song);
    }

    /** Opens the cloud's main page and taps the row of its backup tab. */
    private static AbsFrameworkFragment openBackupRow(int row) throws InterruptedException {
        // No page of this version opens the cloud's main page: the test opens it as its host would.
        FragmentLauncher.startFragment(MusicCloudMainTabFragment.class, new Bundle());
        shadowOf(Looper.getMainLooper()).idle();
        AbsFrameworkFragment top = FragmentLauncher.getCurrentFragment();
        assertTrue(String.valueOf(top), top instanceof MusicCloudMainTabFragment);
        RecyclerView backupList = (RecyclerView) top.getView().findViewById(R.id.i22);
        for (int i = 0; i < 500 && backupList.getAdapter().getItemCount() <= row; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        backupList.scrollToPosition(row);
        shadowOf(Looper.getMainLooper()).idle();
        backupList.getLayoutManager().findViewByPosition(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return FragmentLauncher.getCurrentFragment();
    }

    private static DatabaseWrapper start() {
        UserPrefs.setLoggedIn(true);
        UserPrefs.setUserId(10001);
        Robolectric.setupContentProvider(ProviderRouter.class, DatabaseContract.AUTHORITY);
        MediaActivity main = Robolectric.buildActivity(MediaActivity.class).setup().get();
        return DatabaseHelperV7.getHelper(main).getWritableDatabase();
    }

    @Test
    public void backupTabOpensLocalUploadWithLocalSongs() throws InterruptedException {
        db = start();
        removeSongs();
        ContentValues local = new ContentValues();
        local.put("songid", addSong(db, "Night Drive"));
        local.put("is_delete", 0);
        db.insert("localmusic", null, local);
        LocalMusicManager.refreshLocalMusic();
        shadowOf(Looper.getMainLooper()).idle();
        AbsFrameworkFragment top = openBackupRow(0);
        assertTrue(String.valueOf(top), top instanceof MusicCloudLocalUploadFragment);
        ListView songs = (ListView) top.getView().findViewById(R.id.i0s);
        for (int i = 0; i < 500 && songs.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, songs.getAdapter().getCount());
        assertEquals("Night Drive", ((LocalMusic) songs.getAdapter().getItem(0)).getDisplayName());
    }

    /** A self-built playlist's row loads its icon through Glide (the row tags its cover view) and opens its upload page. */
    @Test
    public void backupTabShowsSelfBuiltPlaylistAndOpensItsUploadPage() throws InterruptedException {
        db = start();
        removeSongs();
        Playlist playlist = new Playlist();
        playlist.setListName("Road trip");
        playlist.setPosition(2);
        KGPlayListDao.insertPlaylist(playlist);
        PlaylistSongDao.addLocalSong(playlist.getListId(), addSong(db, "Night Drive"), 1, 0);
        // rows: local music, the self-built header, the playlist
        AbsFrameworkFragment top = openBackupRow(2);
        assertTrue(String.valueOf(top), top instanceof MusicCloudCloudUploadFragment);
        RecyclerView songs = (RecyclerView) top.getView().findViewById(R.id.i1y);
        for (int i = 0; i < 500 && ((CloudSongAdapter) songs.getAdapter()).getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, ((CloudSongAdapter) songs.getAdapter()).getCount());
    }

    /** A self-built playlist without songs opens no upload page: its row says so. */
    @Test
    public void emptySelfBuiltPlaylistOpensNothing() throws InterruptedException {
        db = start();
        removeSongs();
        Playlist playlist = new Playlist();
        playlist.setListName("Empty");
        playlist.setPosition(2);
        KGPlayListDao.insertPlaylist(playlist);
        AbsFrameworkFragment top = openBackupRow(2);
        assertTrue(String.valueOf(top), top instanceof MusicCloudMainTabFragment);
        assertEquals("暂无歌曲", String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void songTabListsTheCloudsFiles() throws InterruptedException {
        db = start();
        ArrayList<MusicCloudFile> files = new ArrayList<MusicCloudFile>();
        String[] names = {"Snow", "Rain"};
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            MusicCloudFile file = new MusicCloudFile();
            file.setCloudId(i + 1);
            file.setTrackName(name);
            file.setHashValue("hash-" + name);
            file.setRemotePath("cloud-" + name);
            files.add(file);
        }
        MusicCloudDao.insertFiles(files);
        // No page of this version opens the cloud's main page: the test opens it as its host would.
        FragmentLauncher.startFragment(MusicCloudMainTabFragment.class, new Bundle());
        shadowOf(Looper.getMainLooper()).idle();
        MusicCloudSongFragment songTab = null;
        for (android.support.v4.app.Fragment tab : FragmentLauncher.getCurrentFragment().getChildFragmentManager().getFragments()) {
            if (tab instanceof MusicCloudSongFragment) {
                songTab = (MusicCloudSongFragment) tab;
            }
        }
        RecyclerView songs = (RecyclerView) songTab.getView().findViewById(android.R.id.list);
        for (int i = 0; i < 500 && (songs.getAdapter() == null || ((MusicCloudListAdapter4) songs.getAdapter()).getCount() < 2); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        MusicCloudListAdapter4 listed = (MusicCloudListAdapter4) songs.getAdapter();
        assertEquals(2, listed.getCount());
        assertEquals("Rain", listed.getItem(0).getTrackName());
        assertTrue("the song list is shown", songs.isShown());
    }

    /** With the header scrolled away, coming back to the backup tab keeps its list where the user left it. */
    @Test
    public void backupTabKeepsItsPlaceWhileTheHeaderIsScrolledAway() throws InterruptedException {
        db = start();
        removeSongs();
        for (int i = 0; i < 30; i++) {
            Playlist playlist = new Playlist();
            playlist.setListName("List " + i);
            playlist.setPosition(2);
            KGPlayListDao.insertPlaylist(playlist);
        }
        FragmentLauncher.startFragment(MusicCloudMainTabFragment.class, new Bundle());
        shadowOf(Looper.getMainLooper()).idle();
        MusicCloudMainTabFragment page = (MusicCloudMainTabFragment) FragmentLauncher.getCurrentFragment();
        RecyclerView rows = (RecyclerView) page.getView().findViewById(R.id.i22);
        for (int i = 0; i < 500 && rows.getAdapter().getItemCount() < 30; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        page.getSwipeDelegate().getTabView().findViewWithTag(0).performClick();
        rows.scrollToPosition(25);
        shadowOf(Looper.getMainLooper()).idle();
        KtvScrollableLayout header = (KtvScrollableLayout) page.getView().findViewById(R.id.l9_);
        header.scrollTo(0, header.getMaxY());
        page.getSwipeDelegate().getTabView().findViewWithTag(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int first = rows.getChildAdapterPosition(rows.getChildAt(0));
        assertTrue("first row " + first + " of " + rows.getChildCount() + ", header " + header.getCurY(), first > 0);
    }
}
