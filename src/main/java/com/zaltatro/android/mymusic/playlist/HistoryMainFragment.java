package com.zaltatro.android.mymusic.playlist;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.framework.database.PlaylistSongDao;

import java.util.ArrayList;
import java.util.List;

/**
 * The recently played songs: the songs of the list that "playlist_id_key" names (the recent list),
 * under the title "title_key".
 */
public class HistoryMainFragment extends DelegateFragment {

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
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        String title = args.getString("title_key");
        if (TextUtils.isEmpty(title)) {
            getTitleDelegate().setTitle(R.string.h13_screens_history);
        } else {
            getTitleDelegate().setTitle(title);
        }
        View root = getView();
        emptyView = (TextView) root.findViewById(R.id.screen_page_empty);
        emptyView.setText(R.string.h13_screens_history_empty);
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) root.findViewById(R.id.screen_page_list)).setAdapter(adapter);
        final int listId = args.getInt("playlist_id_key", 2);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final List<CloudMusicItem> songs = PlaylistSongDao.getPlaylistSongs(listId, "HistoryMainFragment");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showSongs(songs);
                    }
                });
            }
        });
    }

    /** Scrolls the list so that the row at the position is at the top. */
    public void scrollToPosition(int position) {
        View root = getView();
        if (root != null) {
            ((ListView) root.findViewById(R.id.screen_page_list)).setSelection(position);
        }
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
