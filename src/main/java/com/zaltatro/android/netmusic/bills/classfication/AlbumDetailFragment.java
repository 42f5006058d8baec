package com.zaltatro.android.netmusic.bills.classfication;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.netmusic.bills.classfication.fetch.AlbumSongListApi;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.framework.netmusic.bills.entity.AlbumSongsResult;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * An album's page: its title and singer, and its songs, loaded by album id ("albumid"). A tap
 * plays the album from that song; "isauto_play" plays it from the first song once loaded.
 */
public class AlbumDetailFragment extends DelegateFragment {

    /** Set when the page is opened for the album of the song playing (from the player). */
    public static final String KEY_IS_FOR_LOCAL = "is_for_local";

    private static final int PAGE_SIZE = 100;

    private TextView titleView;
    private TextView singerView;
    private TextView statusView;
    private ArrayAdapter<String> adapter;
    private final List<KGSong> songs = new ArrayList<>();

    /** Opens an album's page from a jump (an ad or a link), with the jump's extras. */
    public static void startAlbumDetail(AbsFrameworkFragment fragment, int albumId, String identifier, boolean autoPlay, Bundle extras) {
        if (albumId <= 0) {
            return;
        }
        Bundle bundle = extras != null ? new Bundle(extras) : new Bundle();
        bundle.putInt("albumid", albumId);
        bundle.putBoolean("isauto_play", autoPlay);
        bundle.putString("key_identifier", identifier);
        FragmentLauncher.startFragment(AlbumDetailFragment.class, bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.album_page_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = (TextView) view.findViewById(R.id.album_page_title);
        singerView = (TextView) view.findViewById(R.id.album_page_singer);
        statusView = (TextView) view.findViewById(R.id.album_page_status);
        ListView listView = (ListView) view.findViewById(R.id.album_page_songs);
        adapter = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                playFrom(position);
            }
        });

        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        String title = args.getString("mTitle");
        titleView.setText(TextUtils.isEmpty(title) ? "" : title);
        singerView.setText(args.getString("singer", ""));
        loadSongs(args.getInt("albumid"), args.getBoolean("isauto_play", false));
    }

    private void loadSongs(final int albumId, final boolean autoPlay) {
        if (albumId <= 0) {
            statusView.setText(R.string.album_page_not_found);
            return;
        }
        statusView.setText(R.string.album_page_loading);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final AlbumSongsResult result = AlbumSongListApi.fetchAlbumSongs(albumId, PAGE_SIZE, 1, null, null);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isAlive()) {
                            showSongs(result, autoPlay);
                        }
                    }
                });
            }
        });
    }

    private void showSongs(AlbumSongsResult result, boolean autoPlay) {
        songs.clear();
        adapter.clear();
        if (result == null || result.getSongs() == null || result.getSongs().isEmpty()) {
            statusView.setText(R.string.album_page_empty);
            return;
        }
        statusView.setText("");
        for (KGSong song : result.getSongs()) {
            songs.add(song);
            adapter.add(song.getDisplayName());
        }
        adapter.notifyDataSetChanged();
        if (autoPlay) {
            playFrom(0);
        }
    }

    /** Makes the album the play queue and plays it from the song at position. */
    private void playFrom(int position) {
        if (position < 0 || position >= songs.size()) {
            return;
        }
        KGMusicWrapper[] queue = new KGMusicWrapper[songs.size()];
        for (int i = 0; i < songs.size(); i++) {
            queue[i] = new KGMusicWrapper(songs.get(i).toKGMusic(), getSourcePath());
        }
        PlaybackServiceUtil.setQueue(queue, true);
        PlaybackServiceUtil.playByIndex(position);
    }
}
