package com.zaltatro.android.mymusic.localmusic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.framework.database.LocalMusicDao;

import java.util.ArrayList;

/**
 * The local songs page of "my music": every local song that is not deleted (LocalMusicDao), by its
 * display name, with a hint when there is none.
 */
public class LocalMusicFragment extends DelegateFragment {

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
        getTitleDelegate().setTitle(R.string.screens_local_music);
        View root = getView();
        emptyView = (TextView) root.findViewById(R.id.screen_page_empty);
        emptyView.setText(R.string.screens_local_music_empty);
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) root.findViewById(R.id.screen_page_list)).setAdapter(adapter);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<LocalMusic> songs = LocalMusicDao.getLocalMusicWithFile(-1);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showSongs(songs);
                    }
                });
            }
        });
    }

    private void showSongs(ArrayList<LocalMusic> songs) {
        if (getView() == null) {
            return;
        }
        adapter.clear();
        for (LocalMusic song : songs) {
            adapter.add(song.getDisplayName());
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(songs.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
