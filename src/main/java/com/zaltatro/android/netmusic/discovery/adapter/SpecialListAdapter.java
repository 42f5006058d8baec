/*
 * Extends the song-list adapter with one extra footer row that hosts a nested vertical list of
 * SpecialMasterInfo entries, grouped by key and picked by a tab key. setData or setSongGroups
 * turns the footer on once a flat list or grouped map is non-empty, and clearData turns it off.
 * The footer sits after at most three rows per column of regular items, so position lookups shift
 * indexes past it by one. When the footer is bound with nothing to show, it removes itself on a
 * later UI pass.
 */
package com.zaltatro.android.netmusic.discovery.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.discovery.CategorySpecialResult.SpecialItem;
import com.zaltatro.android.netmusic.discovery.special.master.adapter2.SpecialMasterAdapter;
import com.zaltatro.android.netmusic.discovery.special.master.model.SpecialMasterInfo;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.view.KgDataRecylerView;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SpecialListAdapter extends BaseSongListAdapter {

    /**
     * Once true it stays true through setData and setSongGroups; only clearData or the footer's
     * empty-data removal set it back to false.
     */
    private boolean hasFooter = false;
    private int columns;
    private Map<String, List<SpecialMasterInfo>> groupedSongs = new HashMap();
    private Map<String, List<SpecialMasterInfo>> groupedSongsCopy = new HashMap();
    private List<String> groupKeys = new ArrayList();
    /**
     * Stored by reference from setSongGroups; cachedSongs holds a separate copy of the same
     * elements.
     */
    private List<SpecialMasterInfo> songs;
    private List<SpecialMasterInfo> cachedSongs;
    private Set<Long> favoriteIds;
    private Set<Long> newSongIds;
    private DelegateFragment fragment;
    private StringBuilder tabKey;
    private View.OnClickListener moreListener;
    private NestedListHolder currentHolder;

    public SpecialListAdapter(Context context, SongAdapterCallback callback,
                              com.bumptech.glide.RequestManager requestManager, int columns,
                              DelegateFragment fragment,
                              View.OnClickListener moreListener,
                              Set<Long> newSongIds) {
        super(context, callback, requestManager);
        this.columns = columns;
        this.fragment = fragment;
        this.moreListener = moreListener;
        this.newSongIds = newSongIds;
    }

    public boolean isFooterShown() {
        return hasFooter;
    }

    @Override
    public int getCount() {
        int count = getSongCount();
        return hasFooter ? count + 1 : count;
    }

    private int getSongCount() {
        return super.getCount();
    }

    /**
     * Does not depend on hasFooter. With fewer than columns*3 items the footer goes at the end;
     * otherwise it goes at min(count - 1, columns*3). For example, columns 2 gives a limit of 6: 4
     * items put the footer at 4, and 10 items put it at min(9, 6) = 6.
     */
    public int getFooterPosition() {
        return getSongCount() < getMaxRows()
                ? getSongCount()
                : Math.min(getSongCount() - 1, getMaxRows());
    }

    private int getMaxRows() {
        return columns * 3;
    }

    /**
     * Maps an adapter position to a data index. The footer position has no item and yields null,
     * and positions after it step back by one; with the footer at 6, position 7 reads item 6.
     */
    public SpecialItem getSongAt(int position) {
        if (hasFooter) {
            if (position == getFooterPosition()) {
                return null;
            }
            if (position > getFooterPosition()) {
                position -= 1;
            }
        }
        return super.getItem(position);
    }

    @Override
    public SpecialItem getItem(int position) {
        return getSongAt(position);
    }

    @Override
    public void refreshData() {
        notifyDataSetChanged();
    }

    @Override
    public void setData(List<SpecialItem> data) {
        if (data == null) return;
        if (!hasFooter) {
            // Reads the fields that setSongGroups fills; if group data has not arrived yet,
            // setSongGroups turns the footer on later.
            hasFooter = (groupedSongs != null && !groupedSongs.isEmpty())
                    || (songs != null && !songs.isEmpty());
        }
        super.setData(data);
    }

    @Override
    public void clearData() {
        hasFooter = false;
        super.clearData();
    }

    @Override
    public void releaseHolder() {
        super.releaseHolder();
        // Also redraws the nested list in the most recently bound footer, if there is one.
        if (currentHolder != null) {
            currentHolder.refresh();
        }
    }

    public void setSongGroups(List<SpecialMasterInfo> songs,
                              Map<String, List<SpecialMasterInfo>> groupedSongs,
                              List<String> groupKeys,
                              StringBuilder tabKey,
                              Set<Long> favoriteIds) {
        // Favorites are stored before the early return, so they update even when the key list is
        // null or the tab key is empty, in which case nothing else changes.
        this.favoriteIds = favoriteIds;
        if (groupKeys == null || TextUtils.isEmpty(tabKey)) return;

        if (this.groupedSongs == null) {
            this.groupedSongs = new LinkedHashMap();
        } else {
            this.groupedSongs.clear();
        }

        // The live map was just cleared, so a null map leaves it empty while groupedSongsCopy
        // keeps its previous contents.
        if (groupedSongs != null) {
            this.groupedSongs.putAll(groupedSongs);
            groupedSongsCopy.clear();
            groupedSongsCopy.putAll(groupedSongs);
        }

        this.groupKeys.clear();
        this.groupKeys.addAll(groupKeys);
        this.songs = songs;
        if (cachedSongs == null) {
            cachedSongs = new ArrayList();
        }
        cachedSongs.clear();
        if (songs != null) {
            cachedSongs.addAll(songs);
        }
        // The tab key is a StringBuilder kept by reference, so bindSongs reads whatever text the
        // caller holds in it at bind time.
        this.tabKey = tabKey;
        if (!hasFooter) {
            // These names are the parameters, not the fields, so the test looks at the data just
            // passed in.
            hasFooter = (groupedSongs != null && !groupedSongs.isEmpty())
                    || (songs != null && !songs.isEmpty());
        }
    }

    @Override
    public int getItemType(int position) {
        // Only the footer row gets view type 1, and onMakeViewHolder answers that type with the
        // nested-list holder.
        return position == getFooterPosition() && hasFooter ? 1 : 0;
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new NestedListHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.aef, parent, false));
        } else {
            return super.onMakeViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NestedListHolder) {
            // Remembered so that releaseHolder can redraw this footer's nested list.
            this.currentHolder = (NestedListHolder) holder;
            this.currentHolder.bindSongs(songs, groupedSongs, groupKeys, tabKey,
                    favoriteIds, fragment, moreListener, newSongIds);
        } else {
            super.onBoundViewHolder(holder, position);
        }
    }

    public int getViewTypeAt(int position) {
        // Unlike getItemType, returns 1 for every position after the footer rather than for the
        // footer itself.
        return hasFooter && position > getFooterPosition() ? 1 : 0;
    }

    private class NestedListHolder extends KGRecyclerView.ViewHolder {
        KgDataRecylerView recyclerView;
        SpecialMasterAdapter adapter;

        NestedListHolder(View itemView) {
            super(itemView);
            recyclerView = (KgDataRecylerView) itemView.findViewById(R.id.h71);
        }

        void bindSongs(List<SpecialMasterInfo> songs,
                       Map<String, List<SpecialMasterInfo>> groupedSongs,
                       List<String> groupKeys,
                       StringBuilder tabKey,
                       Set<Long> favoriteIds,
                       DelegateFragment fragment,
                       View.OnClickListener moreListener,
                       Set<Long> newSongIds) {
            // With no flat songs and no groups the footer has nothing to show and is queued for
            // removal.
            if ((songs == null || songs.isEmpty()) && groupedSongs.isEmpty()) {
                scheduleFooterRemoval();
                return;
            }

            itemView.setVisibility(View.VISIBLE);
            LinearLayoutManager layoutManager = new LinearLayoutManager(
                    itemView.getContext(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);

            // The first bind builds the nested adapter from the current tab's group, or from the
            // flat list when that group is missing or empty. Later binds reuse the adapter and
            // pass the flat list and groups to refreshData.
            if (adapter == null) {
                List<SpecialMasterInfo> tabSongs = groupedSongs.get(tabKey.toString());
                List<SpecialMasterInfo> displaySongs = tabSongs != null && !tabSongs.isEmpty()
                        ? tabSongs
                        : songs;
                adapter = new SpecialMasterAdapter(displaySongs, groupedSongs,
                        groupKeys, tabKey, fragment, moreListener, newSongIds);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.refreshData(songs, groupedSongs, groupKeys, tabKey,
                        moreListener, newSongIds);
            }

            adapter.setFollowedIds(favoriteIds);
            adapter.notifyDataSetChanged();
        }

        private void scheduleFooterRemoval() {
            // Removal is posted to the view's message queue so the data change happens after the
            // current bind returns. It rechecks that the footer is still on and that its slot
            // holds a null entry before removing it.
            itemView.post(new Runnable() {
                @Override
                public void run() {
                    int footerPosition = getFooterPosition();
                    if (hasFooter && footerPosition < getDatas().size()
                            && getDatas().get(footerPosition) == null) {
                        hasFooter = false;
                        getDatas().remove(getFooterPosition());
                        notifyItemRemoved(getFooterPosition() + 1);
                    }
                }
            });
        }

        public void refresh() {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
