/*
 * Lists the playlists the current user played recently so one can be chosen, as a single flat list
 * with no groups. loadPlaylists queries the recent-play store on an IO thread and drops records
 * whose label is already selected. Each remaining TrackInfo record is turned into a Playlist by
 * toPlaylist and wrapped as a type-1 item, then the list goes to the adapter on the main thread. A
 * newer load cancels an unfinished one. An empty result shows the empty view only when the caller
 * asked for it.
 */
package com.zaltatro.android.app.common.comment.addplaylist.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;

import com.zaltatro.android.app.common.comment.addplaylist.adapter.AddPlaylistBaseAdapter;
import com.zaltatro.android.app.common.comment.addplaylist.adapter.CollectPlaylistAdapter;
import com.zaltatro.android.app.common.comment.addplaylist.entity.PlaylistItem;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.entity.TrackInfo;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.framework.database.RecentPlaylistManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@FragmentId(id = 739793178)
public class AddPlaylistRecentFragment extends AbsAPShowSubBaseFragment {
    /**
     * Handle to the latest load, kept so the next call can cancel it while it is still running.
     */
    private Subscription playlistSubscription;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitleText("最近没有播放歌单");
    }

    @Override
    public void loadPlaylists(final boolean showEmpty) {
        if (showEmpty) {
            showLoadingView();
        }
        // Cancels an older query that is still running, so its result cannot replace a newer one.
        if (this.playlistSubscription != null && !this.playlistSubscription.isUnsubscribed()) {
            this.playlistSubscription.unsubscribe();
            this.playlistSubscription = null;
        }
        this.playlistSubscription = Observable.just(Integer.valueOf(TrackInfo.TYPE_PLAYLIST)).map(new Func1<Integer, List<PlaylistItem>>() {
            @Override
            public List<PlaylistItem> call(Integer type) {
                // Runs on an IO thread and reads the playlist records stored for the current valid
                // user id.
                List<TrackInfo> playlists = RecentPlaylistManager.queryPlaylists(type, UserPrefs.getValidUserId());
                AddPlaylistRecentFragment.this.removeInvalidRecords(playlists);
                // Returns null when nothing is left, which the subscriber treats as empty.
                return AddPlaylistRecentFragment.this.toPlaylistItems(playlists);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<PlaylistItem>>() {
            @Override
            public void call(List<PlaylistItem> playlistItems) {
                if (AddPlaylistRecentFragment.this.isAlive()) {
                    // With showEmpty false, an empty result keeps the current screen.
                    if (playlistItems == null || playlistItems.size() <= 0) {
                        if (showEmpty) {
                            AddPlaylistRecentFragment.this.showEmptyView();
                            return;
                        }
                        return;
                    }
                    AddPlaylistRecentFragment.this.showRecyclerView();
                    AddPlaylistRecentFragment.this.getRecentAdapter().setData(playlistItems);
                    AddPlaylistRecentFragment.this.getRecentAdapter().notifyDataSetChanged();
                }
            }
        });
        getSubscriptions().add(this.playlistSubscription);
    }

    /**
     * Builds the adapter once on first use and attaches it with a linear layout. No item listener
     * is set, so taps here do not regroup anything. Call it on the main thread after the view
     * exists.
     */
    public AddPlaylistBaseAdapter getRecentAdapter() {
        if (this.playlistAdapter == null) {
            this.playlistAdapter = new CollectPlaylistAdapter(this);
            this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            this.recyclerView.setAdapter(this.playlistAdapter);
        }
        return this.playlistAdapter;
    }

    /**
     * Returns null for null or empty input, so the subscriber gets a single empty signal. Each
     * record becomes a type-1 item carrying the same label.
     */
    private List<PlaylistItem> toPlaylistItems(List<TrackInfo> trackInfos) {
        if (trackInfos == null || trackInfos.size() <= 0) {
            return null;
        }
        List<PlaylistItem> results = new ArrayList<>();
        for (TrackInfo trackInfo : trackInfos) {
            results.add(newPlaylistItemFrom(1, toPlaylist(trackInfo), true, "最近播放"));
        }
        return results;
    }

    /**
     * The record's label holds the playlist's global id, the same value toPlaylist copies into
     * setGlobalId. It is checked with origin id 0, and matching records are removed from the list
     * in place.
     */
    private void removeInvalidRecords(List<TrackInfo> infos) {
        if (infos != null && infos.size() > 0) {
            Iterator<TrackInfo> it = infos.iterator();
            while (it.hasNext()) {
                TrackInfo info = it.next();
                if (info != null && isPlaylistSelected(info.getLabel(), 0)) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Recent-play records reuse TrackInfo fields to store playlist data. The file path holds the
     * name, the sample rate the list type, and the label the global id. The sequence serves as
     * special id and origin id, and also as favorite count below.
     */
    private Playlist toPlaylist(TrackInfo info) {
        Playlist playlist = new Playlist();
        playlist.setListName(info.getFilePath());
        playlist.setListType(info.getSampleRate());
        playlist.setAuthorName(info.getArtistName());
        playlist.setSource(info.getRetryCount());
        playlist.setSongCount(info.getBitrate());
        playlist.setObjectId(info.getModifiedTime());
        playlist.setGlobalId(info.getLabel());
        playlist.setTypeFlag(info.getStatus());
        playlist.setSpecialId(info.getSequence());
        playlist.setOriginId(info.getSequence());
        // For codec 3 and 2 the owner name comes from the hash. Favorite count and user id are
        // set only in the other branch.
        if (info.getCodec() == 3) {
            playlist.setOname(info.getHash());
        } else if (info.getCodec() == 2) {
            playlist.setOname(info.getHash());
        } else {
            // A stored list type (sample rate) of 0 marks a self-created playlist, whose owner
            // name is the current user's nickname. For example, codec 1 with sample rate 0 gets
            // the nickname, while sample rate 4 gets the hash.
            boolean isSelfCreated;
            if (info.getSampleRate() == 0) {
                isSelfCreated = true;
            } else {
                isSelfCreated = false;
            }
            if (isSelfCreated) {
                playlist.setOname(UserPrefs.getNickname());
            } else {
                playlist.setOname(info.getHash());
            }
            playlist.setFavoriteCount(info.getSequence());
            // The user id is the channels field converted to a string.
            playlist.setUserId(String.valueOf(info.getChannels()));
        }
        return playlist;
    }
}
