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
import com.zaltatro.android.common.entity.TrackInfo;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.database.RecentPlaylistManager;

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
            getTitleDelegate().setTitle(R.string.screens_history);
        } else {
            getTitleDelegate().setTitle(title);
        }
        View root = getView();
        emptyView = (TextView) root.findViewById(R.id.screen_page_empty);
        emptyView.setText(R.string.screens_history_empty);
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

    /**
     * Records a played special (a playlist of another user) in the recent playlists, as the
     * special's detail page does: specialId is the list that replaying loads, userId its owner.
     * A songCount of 0 keeps the count already stored.
     */
    public static void addSpecialHistory(String globalCollectionId, int specialId, String name, String imageUrl,
                                         int listId, long userId, int songCount) {
        saveSpecial(globalCollectionId, specialId, listId, name, imageUrl, null, userId, songCount);
    }

    /** Records a played special whose creator's name is known; see addSpecialHistory. */
    public static void recordSpecialHistory(String globalCollectionId, int specialId, String name, String imageUrl,
                                            String creatorName, long userId, int songCount) {
        saveSpecial(globalCollectionId, specialId, specialId, name, imageUrl, creatorName, userId, songCount);
    }

    /** Records a played special known by its id alone; see recordSpecialHistory. */
    public static void recordHistory(int specialId, String name, String imageUrl, String creatorName,
                                     long userId, int songCount) {
        recordSpecialHistory(null, specialId, name, imageUrl, creatorName, userId, songCount);
    }

    /**
     * Records a played album in the recent albums (the FLAG_TWO rows that the album history page
     * shows and replays by album id). The album's charge kind travels in the status column.
     */
    public static void addAlbumHistory(int albumId, String albumName, String imageUrl, String singerName,
                                       int songCount, int charge) {
        final TrackInfo album = new TrackInfo();
        album.setChannels(albumId);
        album.setFilePath(albumName);
        album.setArtistName(imageUrl);
        album.setHash(singerName);
        album.setBitrate(songCount);
        album.setStatus(charge);
        album.setDuration(UserPrefs.getValidUserId());
        album.setStartTime(System.currentTimeMillis());
        album.setPriority(TrackInfo.FLAG_TWO);
        save(album);
    }

    private static void saveSpecial(String globalCollectionId, int specialId, int listId, String name,
                                    String imageUrl, String creatorName, long userId, int songCount) {
        final TrackInfo special = new TrackInfo();
        special.setChannels(specialId);
        special.setSequence(listId != 0 ? listId : specialId);
        special.setFilePath(name);
        special.setArtistName(imageUrl);
        special.setLabel(globalCollectionId == null ? "" : globalCollectionId);
        special.setModifiedTime(userId);
        if (creatorName != null) {
            special.setHash(creatorName);
        }
        special.setSampleRate(2);
        special.setCodec(3);
        special.setBitrate(songCount);
        special.setDuration(UserPrefs.getValidUserId());
        special.setStartTime(System.currentTimeMillis());
        special.setPriority(TrackInfo.FLAG_ONE);
        special.setStatus(listId);
        save(special);
    }

    /** Writes the row off the main thread, as the list pages' other writes are. */
    private static void save(final TrackInfo row) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                RecentPlaylistManager.savePlaylist(row, true);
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
