package com.zaltatro.android.mymusic.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.AppLaunch;
import com.zaltatro.android.app.remixflutter.DartSide;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.service.LocalAudio;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The signed-in user's cloud playlists page, which another app opens, and the sort page of its lists. */
@RunWith(RobolectricTestRunner.class)
public class CloudPlaylistPagesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void stopPlayback() {
        PlaybackServiceUtil.pause();
        PlaybackServiceUtil.clearQueue();
        DartSide.await(() -> !PlaybackServiceUtil.isPlaying() && PlaybackServiceUtil.getQueueSize() == 0);
    }

    /**
     * Another app opens the page while a song plays (the main screen reads such a call once its player is ready);
     * answers its list, once the row showing the name is on screen.
     */
    private RecyclerView openPageAt(String name) throws Exception {
        AppLaunch.start();
        KGMusic music = new KGMusic();
        music.setDisplayName("Singer - Song");
        music.setFilePath(LocalAudio.wav(tmp.newFile("Singer - Song.wav"), 3000));
        PlaybackServiceUtil.playAll(RuntimeEnvironment.getApplication(), new KGMusicWrapper[] {new KGMusicWrapper(music, "test")},
                0, 0L, false, null);
        DartSide.await(PlaybackServiceUtil::isPlaying);
        AppLaunch.newIntent(new Intent("com.zaltatro.android.action.invoke_for_subapp"));
        DartSide.await(() -> FragmentLauncher.getTopFragment() instanceof MyCloudPlayListFragment);
        RecyclerView list = ((MyCloudPlayListFragment) FragmentLauncher.getTopFragment()).getRecyclerViewDelegate()
                .getRecyclerView();
        DartSide.await(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return row(list, name) != null;
        });
        return list;
    }

    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.cv3);
            if (title != null && title.getText().toString().contains(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void aListTheUserMadeIsShownBesideTheRowThatCreatesAnother() throws Exception {
        Playlist own = new Playlist();
        own.setListName("自建歌单");
        own.setPosition(2);
        KGPlayListDao.insertPlaylist(own);
        RecyclerView list = openPageAt(own.getListName());
        View create = null;
        for (int i = 0; i < list.getChildCount() && create == null; i++) {
            create = list.getChildAt(i).findViewById(R.id.i9s);
        }
        assertNotNull(create);
    }

    @Test
    public void theSortPageOfTheCollectedListsShowsThem() throws Exception {
        // a list the signed-in user collected (list type 1) among the cloud's lists (position 2)
        Playlist collected = new Playlist();
        collected.setListName("他人的歌单");
        collected.setPosition(2);
        collected.setListType(1);
        KGPlayListDao.insertPlaylist(collected);
        RecyclerView list = openPageAt(collected.getListName());
        View[] sort = new View[1];
        for (int i = 0; i < list.getChildCount() && sort[0] == null; i++) {
            View toggle = list.getChildAt(i).findViewById(R.id.iu2);
            sort[0] = toggle != null && Integer.valueOf(-2).equals(toggle.getTag()) ? toggle : null;
        }
        sort[0].performClick();

        DartSide.await(() -> FragmentLauncher.getTopFragment() instanceof MyPlaylistSortFragment);
        MyPlaylistSortFragment sortPage = (MyPlaylistSortFragment) FragmentLauncher.getTopFragment();
        RecyclerView sorted = sortPage.getRecyclerViewDelegate().getRecyclerView();
        DartSide.await(() -> row(sorted, collected.getListName()) != null);
        assertEquals(View.VISIBLE, sortPage.getView().findViewById(R.id.c6p).getVisibility());
        assertEquals(View.GONE, sortPage.getView().findViewById(R.id.gdf).getVisibility());
    }
}
