/*
 * Builds and shows the rows of a radio page in a RecyclerView: created programs, subscribed
 * playlists, followed anchors, state and login prompts, and album recommendations. Setter methods
 * fill per-section lists and section headers, and each ends by calling refreshItems. That method
 * clears the inherited item list, rebuilds it in a fixed order from the login state and each
 * header's expanded flag, and then notifies the view. Each row is a MineRadioItem: its viewType
 * picks the holder in createHolder, and its payload is the span that getItemSpan returns. Clicking
 * a header toggles its expansion, stores the choice and rebuilds the list.
 */
package com.zaltatro.android.app.minelist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.audiobook.entity.AudioBookYuekuRecommendEntity;
import com.zaltatro.android.audiobook.rec.BookRecAdapter;
import com.zaltatro.android.audiobook.widget.KGBookRecRecyclerView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.mymusic.playlist.PlaylistAdapterCallback;
import com.zaltatro.android.mymusic.program.entity.LocalProgram;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.netmusic.bills.entity.SingerProgram;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavigationMineListAdapter extends BookRecAdapter implements PlaylistAdapterCallback {

    /**
     * Per-section row lists. They only take effect when refreshItems copies them into the
     * inherited list, so a change here without a refresh is not shown.
     */
    private List<MineRadioItem> createdItems = new ArrayList<>();
    private List<MineRadioItem> subscribedItems = new ArrayList<>();
    private List<MineRadioItem> albumItems = new ArrayList<>();
    private List<MineRadioItem> fixedItems = new ArrayList<>();
    private List<MineRadioItem> stateItems = new ArrayList<>();
    private List<MineRadioItem> followedAnchorItems = new ArrayList<>();
    /**
     * Section headers keyed by section type (10 created, 20 subscribed, 60 followed). refreshItems
     * shows a section only when its key is present with non-null data.
     */
    private Map<Integer, MineRadioItem> sectionHeaders = new HashMap<>();
    /**
     * After the first three rows, the subscribed section grows by this many rows per page; see
     * setSubscribedPlaylists.
     */
    private int pageSize = 10;
    private int initialSelection = -1;
    private ViewClickListener itemClickListener;
    /**
     * Load-more rows are kept so their data type can be changed later. setCreatedPrograms fills
     * moreSubscribedItem and setSubscribedPlaylists fills moreCreatedItem.
     */
    private MineRadioItem moreSubscribedItem;
    private MineRadioItem moreCreatedItem;
    private MineRadioItem moreItemUnused;
    private DelegateFragment fragment;
    private Context context;
    /**
     * When set, refreshItems nudges this view's scroll after each rebuild.
     */
    private RecyclerView recyclerView;

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setItemClickListener(ViewClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((KGBookRecRecyclerView.BookRecViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public NavigationMineListAdapter(DelegateFragment fragment) {
        super(fragment.getContext());
        this.fragment = fragment;
        this.context = fragment.getContext();
    }

    /**
     * Maps a row's viewType to its layout and holder class. Type 8 is a section title and types 13
     * to 15 share one space holder. A type not listed returns null, which bindHolder skips.
     */
    public KGBookRecRecyclerView.BookRecViewHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = fragment.getLayoutInflater(null);
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.avq, parent, false);
            return new SingerProgramViewHolder(view, fragment, this);
        } else if (viewType == 2) {
            View view = inflater.inflate(R.layout.axm, parent, false);
            ProgramRadioViewHolder holder = new ProgramRadioViewHolder(view, fragment);
            holder.setListener(new ProgramRadioViewHolder.ProgramActionListener() {
            });
            return holder;
        } else if (viewType == 8) {
            View view = inflater.inflate(R.layout.awz, parent, false);
            MineRadioTitleViewHolder holder = new MineRadioTitleViewHolder(view, fragment);
            holder.setOnTitleClickListener(new MineRadioTitleViewHolder.OnTitleClickListener() {
                @Override
                public void onTitleClick(MineRadioData data) {
                    // Flips the header's own expanded flag, then rebuilds so the section's rows
                    // are added or dropped.
                    setSectionExpanded(data.type, !data.enabled);
                    refreshItems();
                }
            });
            return holder;
        } else if (viewType == 10) {
            View view = inflater.inflate(R.layout.awn, parent, false);
            return new MineRadioDividerViewHolder(view, fragment);
        } else if (viewType == 13 || viewType == 14 || viewType == 15) {
            View view = inflater.inflate(R.layout.awn, parent, false);
            return new MineRadioSpaceViewHolder(view, fragment);
        } else if (viewType == 3) {
            View view = inflater.inflate(R.layout.awx, parent, false);
            return new MineRadioItemViewHolder(view, fragment);
        } else if (viewType == 5) {
            View view = inflater.inflate(R.layout.avh, parent, false);
            return new MineGuessLikeViewHolder(view, new View.OnClickListener() {
                public void dispatchClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onViewClick(v);
                    }
                }

                @Override
                public void onClick(View v) {
                    // Click tracking runs first and any throwable from it is swallowed, so a
                    // tracking failure never stops the listener call.
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable ignore) {
                    }
                    dispatchClick(v);
                }
            });
        } else if (viewType == 7) {
            View view = inflater.inflate(R.layout.c40, parent, false);
            return new MineRadioDiscoverViewHolder(view, fragment);
        } else if (viewType == 6) {
            View view = inflater.inflate(R.layout.a6q, parent, false);
            return new AlbumRecommendViewHolder(view, fragment);
        } else if (viewType == 4) {
            View view = inflater.inflate(R.layout.avk, parent, false);
            return new MineRadioAnchorViewHolder(view, fragment);
        } else if (viewType == 9) {
            View view = inflater.inflate(R.layout.aws, parent, false);
            return new MineRadioLoadingViewHolder(view, fragment);
        } else if (viewType == 11) {
            View view = inflater.inflate(R.layout.awr, parent, false);
            return new MineRadioFollowViewHolder(view, fragment);
        } else if (viewType == 12) {
            View view = inflater.inflate(R.layout.awq, parent, false);
            return new MineRadioViewHolder(view, 1, fragment);
        }
        return null;
    }

    /**
     * getItem reads from the list that refreshItems built, so position must be within that list.
     */
    public void bindHolder(KGBookRecRecyclerView.BookRecViewHolder holder, int position) {
        if (holder != null) {
            holder.bindData(getItem(position), position);
        }
    }
    
    @Override
    public int getItemViewType(int position) {
        // A position without an item falls back to the base adapter's type.
        if (getItem(position) != null) {
            return ((MineRadioItem) getItem(position)).viewType;
        } else {
            return super.getItemViewType(position);
        }
    }

    /**
     * Returns the span stored in the item's payload by createItem: 12 for full-width rows and 4
     * for album cells. It returns 4 when no item exists at the position.
     */
    public int getItemSpan(int position) {
        if (getItem(position) != null) {
            MineRadioItem item = (MineRadioItem) getItem(position);
            return ((MineRadioItem) getItem(position)).getPayload();
        } else {
            return 4;
        }
    }

    /**
     * Removes only the album block; the other sections stay as they are.
     */
    public void clearAlbumItems() {
        albumItems.clear();
        refreshItems();
    }

    private MineRadioItem createItem(int viewType, Object data, int spanSize) {
        MineRadioItem item = new MineRadioItem();
        item.viewType = viewType;
        item.data = data;
        item.setPayload(spanSize);
        return item;
    }

    
    /**
     * Sets the header's enabled flag and stores the choice through MineListUtils, so later setters
     * read it back with isListExpanded. For sections 10, 20 and 60 it reports a click trace with
     * the section label and whether the section was expanded or collapsed. Nothing happens if the
     * header is absent, and the shown caller refreshes afterwards.
     */
    private void setSectionExpanded(int sectionType, boolean expand) {
        MineRadioItem sectionItem = this.sectionHeaders.get(sectionType);
        if (sectionItem == null || sectionItem.data == null) {
            return;
        }
        MineRadioData data = (MineRadioData) sectionItem.data;
        data.enabled = expand;
        MineListUtils.setListExpanded(sectionType, expand);
        if (sectionType == 10) {
            EasyTraceTask traceTask = new EasyTraceTask(EasyTraceKeys.MINE_RADIO_CLICK);
            traceTask.setSvar1(data.enabled ? "点击展开" : "点击收起");
            traceTask.setFt("我创建的电台");
            StatisticsReporter.report(traceTask);
        }
        if (sectionType == 20) {
            EasyTraceTask traceTask2 = new EasyTraceTask(EasyTraceKeys.MINE_RADIO_CLICK);
            traceTask2.setSvar1(data.enabled ? "点击展开" : "点击收起");
            traceTask2.setFt("我订阅的电台");
            StatisticsReporter.report(traceTask2);
        }
        if (sectionType == 60) {
            EasyTraceTask traceTask3 = new EasyTraceTask(EasyTraceKeys.MINE_RADIO_CLICK);
            traceTask3.setSvar1(data.enabled ? "点击展开" : "点击收起");
            traceTask3.setFt("我关注的鱼声主播");
            StatisticsReporter.report(traceTask3);
        }
    }
    
    /**
     * Only redraws the existing rows; the section lists are not rebuilt.
     */
    @Override
    public void onPlaylistChanged() {
        notifyDataSetChanged();
    }

    public void notifyChanged() {
        notifyDataSetChanged();
    }
    
    /**
     * Rebuilds the album block in this order: a type 5 header, one type 6 cell per album kept, a
     * type 14 space, a type 7 discovery row and a type 13 space. A null or empty list leaves the
     * block empty, so refreshItems adds nothing for it.
     */
    public void setAlbumRecommendations(List<AudioBookYuekuRecommendEntity.DataBean.AlbumRecommendBean> list, int initialSelection) {
        this.albumItems.clear();
        if (list != null && !list.isEmpty()) {
            MineRadioItem item = createItem(5, null, 12);
            MineRadioItem discoverySpace = createItem(7, null, 12);
            this.albumItems.add(item);

            // The parameter, not the field of the same name, and the list size bound this loop.
            // Entries with an empty album name are skipped, so fewer than initialSelection cells may appear.
            for (int index = 0; index < initialSelection && index < list.size(); index++) {
                if(!TextUtils.isEmpty(list.get(index).getAlbum_name())){
                    MineRadioItem albumItem = createItem(6, list.get(index), 4);
                    this.albumItems.add(albumItem);
                }
            }
            MineRadioItem space = createItem(14, new DiscoveryHeaderData(), 12);
            this.albumItems.add(space);
            this.albumItems.add(discoverySpace);
            MineRadioItem space2 = createItem(13, new DiscoveryHeaderData(), 12);
            this.albumItems.add(space2);
        }
        refreshItems();
    }

    /**
     * Replaces the created-programs header and rows; the header is expanded according to the
     * stored preference for section 10, and its subtitle is totalCount as text. For example, 2
     * programs with hasMore true give two type 1 rows plus a type 9 loading row whose data type is
     * 11. A null or empty list gives one type 3 row with data type 30 and an empty subtitle.
     */
    public void setCreatedPrograms(List<SingerProgram> programs, int totalCount, boolean hasMore) {
        MineRadioData titleData = new MineRadioData();
        titleData.enabled = MineListUtils.isListExpanded(10);
        titleData.title = "我创建的电台";
        titleData.type = 10;
        MineRadioItem titleItem = createItem(8, titleData, 12);
        this.sectionHeaders.put(10, titleItem);

        this.createdItems.clear();
        if (programs != null && !programs.isEmpty()) {
            titleData.subtitle = "" + totalCount;
            for (int i = 0; i < programs.size(); i++) {
                MineRadioItem programItem = createItem(1, programs.get(i), 12);
                this.createdItems.add(programItem);
            }
            if (hasMore) {
                MineRadioData loadMoreData = new MineRadioData();
                loadMoreData.type = 11;
                this.moreSubscribedItem = createItem(9, loadMoreData, 12);
                this.createdItems.add(this.moreSubscribedItem);
            }
        } else {
            titleData.subtitle = "";
            MineRadioData emptyData = new MineRadioData();
            emptyData.type = 30;
            MineRadioItem emptyItem = createItem(3, emptyData, 12);
            this.createdItems.add(emptyItem);
        }
        refreshItems();
    }
    
    /**
     * Replaces the subscribed header and rows, keeping only playlists whose LocalProgram payload
     * is non-null with a programId of at least 0. At most 3 + (page - 1) * pageSize rows are
     * shown, so with the default pageSize of 10, page 1 shows 3 and page 2 shows 13. The subtitle
     * counts every valid entry, and when that count exceeds the limit a type 9 loading row with
     * data type 12 is appended; for example, 20 valid entries on page 1 show 3 rows plus the
     * loading row.
     */
    public void setSubscribedPlaylists(List<Playlist> playlists, int page) {
        MineRadioData titleData = new MineRadioData();
        titleData.enabled = MineListUtils.isListExpanded(20);
        titleData.title = "我订阅的电台";
        titleData.type = 20;
        MineRadioItem titleItem = createItem(8, titleData, 12);
        this.sectionHeaders.put(20, titleItem);
        this.subscribedItems.clear();
        if (playlists != null && !playlists.isEmpty()) {
            List<MineRadioItem> items = new ArrayList<>();
            int validCount = 0;
            for (int i = 0; i < playlists.size(); i++) {
                Playlist playlist = playlists.get(i);
                LocalProgram program = (LocalProgram) playlist.getPayload();
                if (program != null && program.getProgramId() >= 0) {
                    // Stops once the page limit is reached; invalid entries skipped before it do
                    // not count toward the limit.
                    if (validCount == 3 + (page - 1) * this.pageSize) {
                        break;
                    }
                    MineRadioItem item = createItem(2, playlist, 12);
                    items.add(item);
                    validCount++;
                }
            }
            int totalValid = countValidPrograms(playlists);
            titleData.subtitle = String.valueOf(totalValid);
            // Replaces the list object instead of filling the one cleared above.
            this.subscribedItems = items;
            if (totalValid > 3 + (page - 1) * this.pageSize) {
                MineRadioData loadMoreData = new MineRadioData();
                loadMoreData.type = 12;
                this.moreCreatedItem = createItem(9, loadMoreData, 12);
                this.subscribedItems.add(this.moreCreatedItem);
            }
        } else {
            titleData.subtitle = "";
            MineRadioData promptData = new MineRadioData();
            promptData.type = 40;
            MineRadioItem promptItem = createItem(3, promptData, 12);
            this.subscribedItems.add(promptItem);
        }
        refreshItems();
    }
    
    /**
     * Writes count into the data type of the item stored by setSubscribedPlaylists, then rebuilds.
     * Without such an item only the rebuild happens.
     */
    public void updateCreatedCount(int count) {
        if (this.moreCreatedItem != null) {
            ((MineRadioData) this.moreCreatedItem.data).type = count;
        }
        refreshItems();
    }

    /**
     * Same as above, for the item stored by setCreatedPrograms.
     */
    public void updateSubscribedCount(int count) {
        if (this.moreSubscribedItem != null) {
            ((MineRadioData) this.moreSubscribedItem.data).type = count;
        }
        refreshItems();
    }
    
    /**
     * Clears every section except the album block and adds a prompt row with data type 50.
     * fixedItems are shown only while the user is logged out.
     */
    public void addLoginPrompt() {
        clearAllLists();
        MineRadioData promptData = new MineRadioData();
        promptData.type = 50;
        MineRadioItem promptItem = createItem(3, promptData, 12);
        this.fixedItems.add(promptItem);
        refreshItems();
    }
    
    /**
     * Uses the same validity test as the loop in setSubscribedPlaylists, so the subtitle and the
     * load-more check agree with the rows that loop accepts.
     */
    private int countValidPrograms(List<Playlist> playlists) {
        int count = 0;
        for (Playlist playlist : playlists) {
            LocalProgram program = (LocalProgram) playlist.getPayload();
            if (program != null && program.getProgramId() >= 0) {
                count++;
            }
        }
        return count;
    }
    
    /**
     * Leaves albumItems untouched.
     */
    private void clearAllLists() {
        this.createdItems.clear();
        this.subscribedItems.clear();
        this.fixedItems.clear();
        this.stateItems.clear();
        this.sectionHeaders.clear();
        this.followedAnchorItems.clear();
        this.moreItemUnused = null;
    }
    
    public void setNavigationState(int state) {
        addStateItem(state);
    }

    /**
     * Maps the state to a row data type: -1 gives 51, 0 gives 54 and 2 gives 53; any other value
     * leaves the type at its default. The single state row replaces any earlier one and is shown
     * whether or not the user is logged in.
     */
    private void addStateItem(int state) {
        MineRadioData data = new MineRadioData();
        if (state != -1) {
            if (state != 0) {
                if (state == 2) {
                    data.type = 53;
                }
            } else {
                data.type = 54;
            }
        } else {
            data.type = 51;
        }
        this.stateItems.clear();
        MineRadioItem item = createItem(4, data, 12);
        this.stateItems.add(item);
        refreshItems();
    }

    public void clearStateItems() {
        this.stateItems.clear();
        refreshItems();
    }

    /**
     * Rebuilds in this order: login prompt rows (only when logged out) and the state rows come
     * first. For a logged-in user the created, subscribed and followed sections follow, each as
     * its header plus its rows when expanded, then a type 10 discovery header. Last come the album
     * block and a closing type 15 space. The whole list is rebuilt each time, so callers only
     * change the section lists and call this.
     */
    private void refreshItems() {
        if (DebugLog.isDebug) {
            DebugLog.logInfo("NavigationMineListAdapter", "onDataChange");
        }
        clearItems();
        if (!UserPrefs.isLoggedIn()) {
            addItems(this.fixedItems);
        }
        addItems(this.stateItems);
        if (UserPrefs.isLoggedIn()) {
            // Holds whether the previous section is collapsed: each later header's visible flag
            // takes that value, and the discovery header's expanded flag is its inverse. For
            // example, with created collapsed and subscribed expanded, the subscribed header gets
            // visible true, nextVisible becomes false and the discovery header is marked expanded.
            boolean nextVisible = false;
            MineRadioItem createdTitle = this.sectionHeaders.get(10);
            if (createdTitle != null && createdTitle.data != null) {
                MineRadioData data = (MineRadioData) createdTitle.data;
                nextVisible = !data.enabled;
                addItem(createdTitle);
                // The created header is always added when present; its rows follow only while it
                // is expanded.
                if (data.enabled) {
                    addItems(this.createdItems);
                }
            }
            MineRadioItem subscribedTitle = this.sectionHeaders.get(20);
            if (subscribedTitle != null && subscribedTitle.data != null) {
                addItem(subscribedTitle);
                MineRadioData data = (MineRadioData) subscribedTitle.data;
                data.visible = nextVisible;
                nextVisible = !data.enabled;
                if (data.enabled) {
                    addItems(this.subscribedItems);
                }
            }
            MineRadioItem followedTitle = this.sectionHeaders.get(60);
            if (followedTitle != null && followedTitle.data != null) {
                addItem(followedTitle);
                MineRadioData data = (MineRadioData) followedTitle.data;
                data.visible = nextVisible;
                nextVisible = !data.enabled;
                if (data.enabled) {
                    addItems(this.followedAnchorItems);
                }
            }
            DiscoveryHeaderData headerData = new DiscoveryHeaderData();
            headerData.expanded = !nextVisible;
            MineRadioItem discoveryHeader = createItem(10, headerData, 12);
            addItem(discoveryHeader);
        }
        // A filled album block holds at least four rows, so this adds it whenever
        // setAlbumRecommendations was given a non-empty list.
        if (!this.albumItems.isEmpty() && this.albumItems.size() > 2) {
            addItems(this.albumItems);
        }
        // The closing space row is added for logged-in and logged-out users alike.
        addItem(createItem(15, new DiscoveryHeaderData(), 12));
        notifyDataSetChanged();
        
        // 先下移1像素再移回
        if (this.recyclerView != null) {
            // Both scroll steps are posted, so each runs on a later pass of the view's message
            // queue after the data change, and the net scroll offset is zero.
            this.recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (DebugLog.isDebug) {
                        DebugLog.logInfo("NavigationMineListAdapter", "onDataChange scrollBy: ");
                    }
                    recyclerView.scrollBy(0, 1);
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.scrollBy(0, -1);
                        }
                    });
                }
            });
        }
    }
    
    /**
     * Receives clicks from the views of the type 5 row.
     */
    public interface ViewClickListener {
        void onViewClick(View view);
    }

    /**
     * This adapter ignores the playlist type.
     */
    @Override
    public void setPlaylistType(int id) {
    }
}
