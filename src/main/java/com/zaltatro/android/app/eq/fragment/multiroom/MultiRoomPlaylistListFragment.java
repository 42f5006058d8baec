/*
 * Lists the user's playlists so that songs can be picked from one for multi-room playback. Once
 * the activity is created, it queries playlists on an IO thread and drops null or song-less ones.
 * It then splits the rest into created and followed groups and shows them as sections in a
 * RecyclerView, or shows an empty view when nothing remains. Clicking a playlist opens either a
 * local-list or a network-list fragment and passes along the current song selection. That
 * selection arrives through EventBus, so the fragment registers in onCreate and unregisters in
 * onDestroy.
 */
package com.zaltatro.android.app.eq.fragment.multiroom;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.eq.EqTraceEvents;
import com.zaltatro.android.app.eq.widget.DarkLoadingLayout;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.lifecycle.event.FragmentLifecycleEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 多房间播放 - 选择歌单
 */
@FragmentId(id = 427815951)
public class MultiRoomPlaylistListFragment extends DelegateFragment {

    private View emptyView;
    private RecyclerView playlistRecycler;
    private DarkLoadingLayout loadingLayout;

    /**
     * Latest selection taken from a MultiRoomPlaylist event; it stays null until one arrives and
     * is handed unchanged to whichever playlist fragment is opened.
     */
    private ArrayList<KGMusic> selectedMusic;

    private PlaylistAdapter.OnPlaylistClickListener playlistClickListener = new PlaylistAdapter.OnPlaylistClickListener() {
        @Override
        public void onPlaylistClick(Playlist playlist) {
            // Reports the global id when there is one, otherwise the numeric special id; for
            // example, an empty global id with special id 42 reports "42".
            String svar2 = TextUtils.isEmpty(playlist.getGlobalId()) ? String.valueOf(playlist.getSpecialId()) : playlist.getGlobalId();
            StatisticsReporter.report(new EasyTraceTask(EqTraceEvents.MULTI_ROOM_PLAYLIST_CLICK).setSvar2(String.valueOf(svar2)).setAbsSvar3(playlist.getListName()));

            Bundle bundle = new Bundle();
            // && binds tighter than ||, so this reads as (type 1 and source 2) or type 0; both
            // cases open as local lists keyed by list id, and every other playlist is passed whole
            // as a Parcelable.
            if (playlist.getListType() == 1 && playlist.getSource() == 2 || playlist.getListType() == 0) { // 本地歌单
                bundle.putString("arg_play_list_name", playlist.getListName());
                bundle.putInt("arg_play_list_id", playlist.getListId());
                bundle.putParcelableArrayList("selected_music", selectedMusic);
                startFragment(MultiRoomPlayListFragment.class, bundle);
            } else { // 网络歌单
                bundle.putParcelable("key_play_list", playlist);
                bundle.putParcelableArrayList("selected_music", selectedMusic);
                startFragment(MultiRoomNetPlayListFragment.class, bundle);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onEventMainThread keep selectedMusic current; it is undone in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cth, container, false);
        loadingLayout = (DarkLoadingLayout) view.findViewById(R.id.c75);
        emptyView = view.findViewById(R.id.a8s);
        playlistRecycler = (RecyclerView) view.findViewById(R.id.c39);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        playlistRecycler.setLayoutManager(layoutManager);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableRxLifeDelegate();
        initDelegates();

        // The loading layout stays visible until showPlaylists switches to either the list or the
        // empty view.
        showLoading();
        // The DAO query runs on an IO thread and its result is delivered on the main thread;
        // bindUntilEvent ties the subscription to the DESTROY lifecycle event.
        Observable.create(new Observable.OnSubscribe<List<Playlist>>() {
            @Override
            public void call(Subscriber<? super List<Playlist>> subscriber) {
                subscriber.onNext(KGPlayListDao.queryPlaylists(2, true));
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(bindUntilEvent(FragmentLifecycleEvent.DESTROY))
                .subscribe(new Action1<List<Playlist>>() {
                    @Override
                    public void call(List<Playlist> playlists) {
                        if (playlists == null || playlists.size() == 0) {
                            showPlaylists(null, null);
                            return;
                        }
                        List<Playlist> createdPlaylist = new ArrayList<Playlist>();
                        List<Playlist> followedPlaylist = new ArrayList<Playlist>();
                        for (Playlist each : playlists) {
                            // Playlists without songs are skipped, so they count toward neither
                            // section nor the tab total.
                            if (each == null || each.getSongCount() == 0) {
                                continue;
                            }

                            // Type 1 lists are followed lists and are shown only when not pinned;
                            // every other type counts as created.
                            if (each.getListType() == 1) {
                                if (!each.isPinned()) {
                                    followedPlaylist.add(each);
                                }
                            } else {
                                createdPlaylist.add(each);
                            }
                        }

                        showPlaylists(createdPlaylist, followedPlaylist);
                        // Tells the add-music screen how many playlists tab 1 holds; for example,
                        // 3 created plus 2 followed gives 5. It is still posted with 0 when every
                        // list was filtered out, but not when the query returned nothing or
                        // failed.
                        EventBus.getDefault().post(new MultiRoomAddMusicFragment.TabCountEvent(1, createdPlaylist.size() + followedPlaylist.size()));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed query shows the empty view, the same as an empty result.
                        showPlaylists(null, null);
                    }
                });
    }

    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    private void showEmpty() {
        loadingLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void showPlaylistList() {
        loadingLayout.setVisibility(View.GONE);
        playlistRecycler.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a new adapter on each call and adds a section only for a non-empty list, so when one
     * list is empty only the other section appears.
     */
    private void showPlaylists(List<Playlist> createdPlaylist, List<Playlist> favoritePlaylist) {
        if ((createdPlaylist == null || createdPlaylist.size() == 0) && (favoritePlaylist == null || favoritePlaylist.size() == 0)) {
            showEmpty();
            return;
        }

        showPlaylistList();
        PlaylistAdapter playlistAdapter = new PlaylistAdapter(playlistClickListener);
        if (createdPlaylist != null && !createdPlaylist.isEmpty()) {
            playlistAdapter.addOrUpdatePlaylist(new PlaylistAdapter.CreatedPlaylistSection(createdPlaylist, true));
        }

        if (favoritePlaylist != null && !favoritePlaylist.isEmpty()) {
            playlistAdapter.addOrUpdatePlaylist(new PlaylistAdapter.FavoritePlaylistSection(favoritePlaylist, true));
        }
        playlistRecycler.setAdapter(playlistAdapter);
    }

    /**
     * Replaces selectedMusic with the list carried by each MultiRoomPlaylist event, such as the
     * one the search fragment posts after a song is removed.
     */
    public void onEventMainThread(MultiRoomPlaylist multiRoomPlaylist) {
        selectedMusic = multiRoomPlaylist.getMusics();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
