package com.zaltatro.android.app.player.recommend;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.zaltatro.android.netmusic.bills.classfication.entity.AlbumSong;
import com.zaltatro.android.remix.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The player's related page: the popular playlists that hold the playing song. */
@RunWith(RobolectricTestRunner.class)
public class HotPlayListViewTest {

    /** Loaded playlists show without the empty note, and a song in no playlist shows the note. */
    @Test
    public void theEmptyNoteShowsOnlyWithoutPlaylists() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HotPlayListView view = new HotPlayListView(activity, null);
        view.bindFragment(null);
        activity.setContentView(view);
        ArrayList<AlbumSong> playlists = new ArrayList<>();
        AlbumSong playlist = new AlbumSong();
        playlist.setSpecialId(3001);
        playlist.setSpecialName("夜跑");
        playlists.add(playlist);

        view.setData(playlists);
        assertEquals(View.GONE, view.findViewById(R.id.g_6).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(com.zaltatro.common.R.id.recycler_view).getVisibility());

        view.setData(new ArrayList<AlbumSong>());
        assertEquals(View.VISIBLE, view.findViewById(R.id.g_6).getVisibility());
    }
}
