/*
 * Shows the signed-in user's own playlists in two collapsible groups so one can be chosen.
 * loadPlaylists reads them from the database on an IO thread and removes any that are already
 * selected, shared or pinned. It splits the rest by list type into a group keyed -1 (type 0) and a
 * group keyed -2 (all other types), then passes the flattened header-plus-children list to the
 * adapter on the main thread. playlistGroups keeps each group's full child list, so onItemClick
 * can rebuild the visible rows when a header is tapped without reloading. checkedStates carries
 * each group's expanded flag across reloads, and the receiver registered in onActivityCreated
 * reloads on cloud playlist broadcasts.
 */
package com.zaltatro.android.app.common.comment.addplaylist.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;

import com.zaltatro.android.app.common.comment.addplaylist.adapter.AddPlaylistBaseAdapter;
import com.zaltatro.android.app.common.comment.addplaylist.adapter.MyPlaylistAdapter;
import com.zaltatro.android.app.common.comment.addplaylist.entity.PlaylistItem;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.framework.database.KGPlayListDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@FragmentId(id = 397813437)
public class AddPlaylistMyFragment extends AbsAPShowSubBaseFragment implements AddPlaylistBaseAdapter.ItemListener {
    /**
     * Expanded flag per group id (-1 or -2). It stays null until the first header tap, and a group
     * with no entry counts as expanded.
     */
    protected HashMap<Integer, Boolean> checkedStates;
    /**
     * Handle to the latest load, kept so the next call can cancel it while it is still running.
     */
    private Subscription playlistSubscription;
    /**
     * Maps each group header item to all of its children, whether the group is collapsed or not.
     * It is filled under its own lock on the IO thread in loadPlaylists and read under the same
     * lock on the main thread in onItemClick.
     */
    protected Map<PlaylistItem, List<PlaylistItem>> playlistGroups = Collections.synchronizedMap(new HashMap<PlaylistItem, List<PlaylistItem>>());

    private final BroadcastReceiver cloudReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Reloads with showEmpty false, so a refresh that finds nothing leaves the current
            // screen as it is instead of switching to the empty view.
            if ("com.zaltatro.android.cloud_music_saved".equals(action) || "com.zaltatro.android.mycloudplaylistfragment.got_first_playlist".equals(action)) {
                loadPlaylists(false);
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitleText("还没有自建或收藏列表");
        // Paired with the unregister in onDestroyView.
        registerCloudReceiver();
    }

    public void registerCloudReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.cloud_music_saved");
        filter.addAction("com.zaltatro.android.mycloudplaylistfragment.got_first_playlist");
        BroadcastHelper.registerReceiver(this.cloudReceiver, filter);
    }

    @Override
    public void loadPlaylists(final boolean showEmpty) {
        if (showEmpty) {
            showLoadingView();
        }
        // Cancelling the previous load keeps an older, slower query from replacing the newer
        // result.
        if (this.playlistSubscription != null && !this.playlistSubscription.isUnsubscribed()) {
            this.playlistSubscription.unsubscribe();
            this.playlistSubscription = null;
        }
        // The map step runs on an IO thread. A missing valid user, a null query result, or a list
        // that filtering leaves empty all yield null.
        this.playlistSubscription = Observable.just(Boolean.valueOf(UserPrefs.hasValidUser())).map(new Func1<Boolean, List<PlaylistItem>>() {
            @Override
            public List<PlaylistItem> call(Boolean hasValidUser) {
                if (hasValidUser.booleanValue()) {
                    List<Playlist> playlists = KGPlayListDao.getPlaylists(2, true);
                    // filterAddedPlaylists edits the list in place, so the size check below sees
                    // only the playlists that remain.
                    AddPlaylistMyFragment.this.filterAddedPlaylists(playlists);
                    if (playlists != null && playlists.size() > 0) {
                        // Clearing and refilling while holding the lock keeps onItemClick from
                        // reading a half-built map.
                        synchronized (AddPlaylistMyFragment.this.playlistGroups) {
                        AddPlaylistMyFragment.this.playlistGroups.clear();
                        List<Playlist> collectedPlaylists = new ArrayList<>();
                        List<Playlist> createdPlaylists = new ArrayList<>();
                        List<PlaylistItem> finalList = new ArrayList<>();
                        // List type 0 is self-created, anything else is collected
                        for (Playlist playlist : playlists) {
                            if (playlist.getListType() == 0) {
                                createdPlaylists.add(playlist);
                            } else {
                                collectedPlaylists.add(playlist);
                            }
                        }
                        if (createdPlaylists.size() > 0) {
                            // Group -1 holds the type-0 playlists and comes first. Its expanded
                            // flag is true unless a tap stored false, and it decides whether the
                            // children go into the visible list. For example, 3 type-0 and 2 other
                            // playlists, both expanded, give 7 rows (header, 3 children, header, 2
                            // children); with this group collapsed they give 4.
                            PlaylistItem collectedHeaderItem = AddPlaylistMyFragment.this.newPlaylistItem(0, "自建歌单", createdPlaylists.size(), -1, AddPlaylistMyFragment.this.isGroupExpanded(-1));
                            List<PlaylistItem> playlistItems = AddPlaylistMyFragment.this.newPlaylistItems(1, true, createdPlaylists, "自建");
                            finalList.add(collectedHeaderItem);
                            if (collectedHeaderItem.selected) {
                                finalList.addAll(playlistItems);
                            }
                            // The full child list is stored even when the group is collapsed, so a
                            // later tap can show it.
                            AddPlaylistMyFragment.this.playlistGroups.put(collectedHeaderItem, playlistItems);
                        }
                        if (collectedPlaylists.size() > 0) {
                            // Same steps for group -2, which holds every other list type and comes
                            // second.
                            PlaylistItem createdHeaderItem = AddPlaylistMyFragment.this.newPlaylistItem(0, "收藏列表", collectedPlaylists.size(), -2, AddPlaylistMyFragment.this.isGroupExpanded(-2));
                            List<PlaylistItem> collectedItems = AddPlaylistMyFragment.this.newPlaylistItems(1, true, collectedPlaylists, "收藏");
                            finalList.add(createdHeaderItem);
                            if (createdHeaderItem.selected) {
                                finalList.addAll(collectedItems);
                            }
                            AddPlaylistMyFragment.this.playlistGroups.put(createdHeaderItem, collectedItems);
                        }
                        return finalList;
                        }
                    }
                }
                return null;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<PlaylistItem>>() {
            @Override
            public void call(List<PlaylistItem> playlistItems) {
                // The result can arrive after the fragment is gone, so nothing is touched unless
                // it is still alive.
                if (AddPlaylistMyFragment.this.isAlive()) {
                    // For an empty result, the empty view appears only when the load asked for it
                    // through showEmpty. Otherwise the screen is left untouched.
                    if (playlistItems == null || playlistItems.size() <= 0) {
                        if (showEmpty) {
                            AddPlaylistMyFragment.this.showEmptyView();
                            return;
                        }
                        return;
                    }
                    AddPlaylistMyFragment.this.showRecyclerView();
                    AddPlaylistMyFragment.this.getMyAdapter().setData(playlistItems);
                    AddPlaylistMyFragment.this.getMyAdapter().notifyDataSetChanged();
                }
            }
        });
        getSubscriptions().add(this.playlistSubscription);
    }

    // Drops playlists that are already selected, and moves shared or pinned ones into the selected sets
    private void filterAddedPlaylists(List<Playlist> playlist) {
        if (playlist != null && playlist.size() > 0) {
            Iterator<Playlist> it = playlist.iterator();
            while (it.hasNext()) {
                Playlist list = it.next();
                if (list != null) {
                    // A playlist with a global id is matched by that id. One without is matched
                    // using the empty id and its origin id, and if it is kept it gets its special
                    // id as its global id.
                    if (!TextUtils.isEmpty(list.getGlobalId())) {
                        if (isPlaylistSelected(list.getGlobalId(), list.getOriginId())) {
                            it.remove();
                            continue;
                        }
                    } else if (isPlaylistSelected(list.getGlobalId(), list.getOriginId())) {
                        it.remove();
                        continue;
                    } else {
                        list.setGlobalId(String.valueOf(list.getSpecialId()));
                    }
                    // Shared or pinned playlists are not offered in the list. Instead they are
                    // recorded in the inherited selected sets, by global id or, failing that, by a
                    // positive origin id.
                    if (list.getShareStatus() > 0 || list.isPinned()) {
                        if (!TextUtils.isEmpty(list.getGlobalId())) {
                            selectedPlaylistNames.add(list.getGlobalId());
                        } else if (list.getOriginId() > 0) {
                            selectedPlaylistIds.add(list.getOriginId());
                        }
                        it.remove();
                    }
                }
            }
        }
    }

    /**
     * Builds the adapter lazily on first call and attaches it to recyclerView with a linear
     * layout. Registering this fragment as the item listener is what routes header taps to
     * onItemClick. Call it on the main thread once the view exists.
     */
    public AddPlaylistBaseAdapter getMyAdapter() {
        if (this.playlistAdapter == null) {
            this.playlistAdapter = new MyPlaylistAdapter(this);
            this.playlistAdapter.setItemListener(this);
            this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            this.recyclerView.setAdapter(this.playlistAdapter);
        }
        return this.playlistAdapter;
    }

    /**
     * Groups default to expanded, so on the first load both groups show their children.
     */
    private boolean isGroupExpanded(int id) {
        if (this.checkedStates == null || !this.checkedStates.containsKey(Integer.valueOf(id))) {
            return true;
        }
        return this.checkedStates.get(Integer.valueOf(id)).booleanValue();
    }

    private void setGroupExpanded(int id, boolean expanded) {
        if (this.checkedStates == null) {
            this.checkedStates = new HashMap<>();
        }
        this.checkedStates.put(Integer.valueOf(id), Boolean.valueOf(expanded));
    }

    @Override
    public void onItemClick(PlaylistItem groupData) {
        if (groupData != null && groupData.type == 0 && groupData.playlist != null) {
            setGroupExpanded(groupData.playlist.getListId(), groupData.selected);
            List<PlaylistItem> headerGroup1 = new ArrayList<>();
            List<PlaylistItem> headerGroup2 = new ArrayList<>();
            List<PlaylistItem> results = new ArrayList<>();
            synchronized (this.playlistGroups) {
            // A HashMap has no fixed iteration order. The two groups are therefore collected
            // separately and joined with -1 first and -2 second, matching the order loadPlaylists
            // builds.
            for (Map.Entry<PlaylistItem, List<PlaylistItem>> entry : this.playlistGroups.entrySet()) {
                if (entry.getKey().playlist.getListId() == -1) {
                    headerGroup1.add(entry.getKey());
                    // Children are included according to the selected flag of the header stored as
                    // the map key.
                    if (entry.getKey().selected) {
                        headerGroup1.addAll(entry.getValue());
                    }
                } else if (entry.getKey().playlist.getListId() == -2) {
                    headerGroup2.add(entry.getKey());
                    if (entry.getKey().selected) {
                        headerGroup2.addAll(entry.getValue());
                    }
                }
            }
            }
            if (headerGroup1.size() > 0) {
                results.addAll(headerGroup1);
            }
            if (headerGroup2.size() > 0) {
                results.addAll(headerGroup2);
            }
            // If no group exists, the adapter keeps its current rows.
            if (results.size() > 0) {
                getMyAdapter().setData(results);
                getMyAdapter().notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BroadcastHelper.unregisterReceiver(this.cloudReceiver);
        // Empties the inherited selected sets that filterAddedPlaylists adds shared and pinned
        // playlists to.
        selectedPlaylistNames.clear();
        selectedPlaylistIds.clear();
    }
}
