package com.zaltatro.android.mymusic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.framework.database.PlaylistSongDao;

import java.util.ArrayList;
import java.util.List;

/** The favourite songs: the songs of the favourites list (FavTagHelper) in their order. */
public class FavAudioListFragment extends DelegateFragment {

    private ArrayAdapter<String> adapter;
    private TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screen_page_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle(R.string.screens_fav_songs);
        View root = getView();
        emptyView = (TextView) root.findViewById(R.id.screen_page_empty);
        emptyView.setText(R.string.screens_fav_empty);
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) root.findViewById(R.id.screen_page_list)).setAdapter(adapter);
        final Playlist favorites = FavTagHelper.getFavPlaylist();
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<CloudMusicItem> songs = favorites == null ? new ArrayList<CloudMusicItem>()
                        : PlaylistSongDao.getPlaylistSongs(favorites.getListId(), "FavAudioListFragment");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showSongs(songs);
                    }
                });
            }
        });
    }

    private void showSongs(List<CloudMusicItem> songs) {
        if (getView() == null) {
            return;
        }
        adapter.clear();
        for (CloudMusicItem song : songs) {
            adapter.add(song.getDisplayName());
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(songs.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
