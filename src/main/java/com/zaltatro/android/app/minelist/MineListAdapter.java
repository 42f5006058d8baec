/*
 * Builds the rows of a "mine" page RecyclerView: a created-playlist section, a favorites section,
 * a spacer row, an optional footer row and discovery recommendations. Each row is an ItemHolder
 * whose int type picks both its view holder and the data class it is bound to. The setters
 * (setPlaylists, setMiniApps, setDiscoveryRecommend and others) store per-section lists and
 * ListState headers in fields. Each setter then calls rebuildItems, which clears the adapter data
 * and appends the sections in a fixed order. Header taps flip a section's saved expanded flag and
 * rebuild again. A tap or long press on a playlist row builds a shared Menu and shows it in a
 * ListMoreDialog, whose item clicks go to the CommentListCallback.
 */
package com.zaltatro.android.app.minelist;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.minelist.entity.PlaylistItem;
import com.zaltatro.android.app.minelist.model.IntHolder;
import com.zaltatro.android.app.minelist.playlistrec.PlaylistRecData;
import com.zaltatro.android.app.navigation.minetab.MineRadioTabFragment;
import com.zaltatro.android.app.navigation.minetab.MineTabStatistics;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.adapter.CommentListCallback;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.android.mymusic.playlist.CloudSyncNotifier;
import com.zaltatro.android.mymusic.playlist.MineMiniAppManager;
import com.zaltatro.android.mymusic.playlist.PlaylistActions;
import com.zaltatro.android.mymusic.playlist.PlaylistAdapterCallback;
import com.zaltatro.android.mymusic.playlist.postrecord.state.Flag;
import com.zaltatro.android.mymusic.playlist.postrecord.util.PostRecordHelper;
import com.zaltatro.android.mymusic.program.entity.LocalProgram;
import com.zaltatro.android.netmusic.discovery.protocol.DiscoveryRecRequest.RecPlaylistItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.ListMoreDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.fxdialog.model.FollowArtistRoomInfo;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ViewClickUtils;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one flat row list in the base adapter's mDatas and builds it again whenever a section
 * changes, instead of inserting or removing single rows. Row positions are therefore valid only
 * until the next rebuild.
 */
public class MineListAdapter extends AbstractKGRecyclerAdapter<ItemHolder> implements PlaylistAdapterCallback {
    /**
     * Receives clicks from the recommendation title row, the footer's feedback and empty views,
     * and the type-18 row's holder.
     */
    public interface ItemClickListener {
        void onItemClick(View view);
    }

    public interface ItemSelectListener {
    }

    /**
     * Stored by setCallback; none of the code here calls it.
     */
    public interface ChangeListener {
        void onChanged();
    }

    private DelegateFragment fragment;
    private Context context;
    private List<ItemHolder> mineListItems = new ArrayList<ItemHolder>();
    private List<ItemHolder> favoriteListItems = new ArrayList<ItemHolder>();
    private List<ItemHolder> subscribedItems = new ArrayList<>();
    private List<ItemHolder> discoveryItems = new ArrayList<>();
    /**
     * Section header rows keyed by their ListState.stateCode. Keys 1 (created), 2 (favorites), 3
     * (subscribed) and 5 (mini apps) are written here, and rebuildItems reads only keys 1 and 2.
     */
    private Map<Integer, ItemHolder> sectionItems = new HashMap<>();
    /**
     * Maps a view type to the index of its first row, filled by findItemPosition. Every
     * data-changing override below clears it, so an index cached before a rebuild is never
     * returned afterwards.
     */
    private HashMap<Integer, Integer> positionCache = new HashMap<Integer, Integer>();
    /**
     * First qualifying created and favorite playlists found by updateSpecialPlaylists. They are
     * kept between calls and are overwritten only when a new match is found.
     */
    private Playlist createdPlaylist, subscribedPlaylist;
    private ChangeListener callback;
    private RecyclerView recyclerView;
    private CommentListCallback menuListener;
    private ItemHolder summaryItem;
    private ItemHolder followItem;
    private ItemHolder recommendItem;
    /**
     * Row last passed to onItemClick, with -1 for none. The menu builder, the dialog title and the
     * menu callback all read it, so it must be set before buildPlaylistMenu and showMoreDialog
     * run.
     */
    private int selectedPosition = -1;
    /**
     * One Menu, created once in the constructor and cleared and refilled for every dialog.
     */
    private Menu menu;
    /**
     * 自建歌单 ：header
     */
    private MinePlaylistViewHolder headerHolder;
    /**
     * 收藏歌单 ： header
     */
    private ListState favoriteHeader;
    private MinePlaylistViewHolder favoriteViewHolder;
    public boolean editMode;
    private List<FollowArtistRoomInfo> followArtists = new ArrayList<FollowArtistRoomInfo>();
    public ItemSelectListener itemListener;
    private LinearLayout footerLayout;
    private View emptyView;
    private View feedbackView;
    private View myTabView;
    /**
     * Index of the footer row after the last rebuildItems that had a footer, returned by
     * getFollowIndex.
     */
    private int followPosition = -1;
    private HashMap<String, Drawable> drawableCache = new HashMap<String, Drawable>();
    private PlaylistActions.VoidCallback syncCallback;
    private ListMoreDialog.ListMoreAdapter moreDialogAdapter;
    private ItemClickListener itemClickListener;
    private TextView feedbackText;
    /**
     * Only compared and stored by setCollapsed; no other code here reads it.
     */
    private boolean collapsedState;
    /**
     * Filters the favorites in setPlaylists: 2 keeps recommended lists only, 1 keeps the rest
     * only, and any other value keeps all of them.
     */
    private int displayMode;
    /**
     * Footer row (type 16). Once set it is appended after the spacer on every rebuild.
     */
    private ItemHolder footerItem;
    private ItemHolder miniAppItem;

    public List<Playlist> playlists = null;

    /**
     * Takes the context from the fragment, so the fragment must already be attached. displayMode
     * starts at 3, which shows every favorite.
     */
    public MineListAdapter(DelegateFragment fragment) {
        this.fragment = fragment;
        context = fragment.getContext();
        menu = DisplayUtils.createMenu(context);
        displayMode = 3;
    }

    public void setRecyclerView(RecyclerView rv) {
        this.recyclerView = rv;
    }

    public void setMenuListener(CommentListCallback menuListener) {
        this.menuListener = menuListener;
    }

    public void setCallback(ChangeListener callback) {
        this.callback = callback;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public View getEmptyView() {
        return emptyView;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Creates a holder for each row type that has a layout here. The type-9 header holder gets a
     * click listener that toggles its section. The type-16 footer reuses the single footerLayout,
     * which is inflated on first use.
     */
    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = fragment.getLayoutInflater(null);
        KGRecyclerView.ViewHolder viewHolder = null;
        View view = null;
        if (viewType == 4) {
            view = inflater.inflate(R.layout.axf, parent, false);
            viewHolder = new PlaylistItemViewHolder(view, fragment, this, drawableCache);
        } else if (viewType == 7) {
            view = inflater.inflate(R.layout.axl, parent, false);
            viewHolder = new SubscribeShelfViewHolder(view, fragment);
        } else if (viewType == 5) {
            view = inflater.inflate(R.layout.axm, parent, false);
            viewHolder = new ProgramItemViewHolder(view, fragment);
        } else if (viewType == 9) {
            view = inflater.inflate(R.layout.ax2, parent, false);
            viewHolder = new MinePlaylistViewHolder(view, fragment);
            ((MinePlaylistViewHolder) viewHolder).setClickListener(new MinePlaylistViewHolder.OnPlaylistClickListener() {
                @Override
                public void onClick2(ListState state) {
                    setPlaylistExpanded(state.stateCode, !state.visible);
                    rebuildItems();
                    // Only the created (1) and favorites (2) sections announce the toggle, as an
                    // IntHolder carrying the state code on the default EventBus.
                    if (state.stateCode == 1 || state.stateCode == 2) {
                        IntHolder holder = new IntHolder(state.stateCode);
                        EventBus.getDefault().post(holder);
                    }
                }
            });
        } else if (viewType == 11) {
            view = inflater.inflate(R.layout.awl, parent, false);
            viewHolder = new SpacerViewHolder(view, fragment);
        } else if (viewType == 12) {
            view = inflater.inflate(R.layout.awo, parent, false);
            viewHolder = new HorizontalPlaylistViewHolder(view, fragment);
        } else if (viewType == 13) { //推荐标题
            view = inflater.inflate(R.layout.avg, parent, false);
            viewHolder = new MineTitleViewHolder(view, new View.OnClickListener() {
                public void handleClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v);
                    }
                }

                @Override
                public void onClick(View v) {
                    // The click statistics call is wrapped so that any Throwable it raises cannot
                    // stop the listener from handling the click.
                    try {
                        DataCollector.getInstance().collectClick(v);
                    } catch (Throwable e) {
                    }
                    handleClick(v);
                }
            });
        } else if (viewType == 14) {
            view = inflater.inflate(R.layout.c3z, parent, false);
            viewHolder = new MineDiscoveryViewHolder(view, fragment);
        } else if (viewType == 15) {
            view = inflater.inflate(R.layout.axk, parent, false);
            viewHolder = new MineRecommendViewHolder(view);
        } else if (viewType == 16) {
            // Every type-16 holder wraps the same footerLayout, so the footer's views and their
            // listeners are set up only once.
            if (footerLayout == null) {
                createFooterView(parent);
            }
            viewHolder = new MineContextViewHolder(footerLayout);
        } else if (viewType == 17) {
            view = inflater.inflate(R.layout.awl, parent, false);
            viewHolder = new MineDividerViewHolder(view);
        } else if (viewType == 18) {
            view = inflater.inflate(R.layout.avp, parent, false);
            viewHolder = new MineClickViewHolder(view, itemClickListener);
        }
        return viewHolder;
    }

    /**
     * Casts each row's data to the class its type expects. A row whose data is of another class
     * throws ClassCastException here.
     */
    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        int type = getItemType(position);
        ItemHolder mItemHolder = getItem(position);
        if (type == 4) {
            PlaylistItemViewHolder playlistItemViewHolder = (PlaylistItemViewHolder) holder;
            playlistItemViewHolder.setItemClickListener(clickListener);
            // Passes the row's position so the holder can tag its views; clickListener reads that
            // tag back.
            playlistItemViewHolder.bind((Playlist) mItemHolder.data, position);
        } else if (type == 3) {
            ((MyPlaylistSectionViewHolder) holder).bind((SubscribedPlaylistData) mItemHolder.data, position);
        } else if (type == 7) {
            ((SubscribeShelfViewHolder) holder).bind((ChildData) mItemHolder.data, position);
        } else if (type == 5) {
            ((ProgramItemViewHolder) holder).bind((LocalProgram) ((Playlist) mItemHolder.data).getPayload(), position);
        } else if (type == 2) {
            ((FollowArtistViewHolder) holder).bindData((FollowArtistItem) mItemHolder.data, position);
        } else if (type == 1) {
            ((PlaylistSummaryViewHolder) holder).bind((PlaylistSummaryData) mItemHolder.data, position);
        } else if (type == 8) {
            ((SpecialEntryViewHolder) holder).bind((HeaderCardData) mItemHolder.data, position);
        } else if (type == 9) {
            MinePlaylistViewHolder headerHolder = (MinePlaylistViewHolder) holder;
            // Keeps the created-section header holder so refreshHeader can update its title layout
            // later.
            if (((ListState) mItemHolder.data).stateCode == 1) {
                this.headerHolder = headerHolder;
            } else if (((ListState) mItemHolder.data).stateCode == 2) {
                ((ListState) mItemHolder.data).pageIndex = displayMode;
                // Keeps the favorites ListState that getFavoriteCount and getFavoriteTotal read.
                // Before displayMode is passed to the holder it is copied into pageIndex, so the
                // holder always sees the mode the rows were filtered with.
                this.favoriteHeader = (ListState) mItemHolder.data;
                favoriteViewHolder = headerHolder;
                // The split button calls syncCallback, so setSyncCallback must have been called
                // before the favorites header can be clicked.
                headerHolder.setSplitListener(new MinePlaylistViewHolder.OnSplitClickListener() {
                    @Override
                    public void onSplitClick(ListState state) {
                        syncCallback.onDone();
                    }
                });
            }
            headerHolder.bind((ListState) mItemHolder.data, position);
        } else if (type == 10) {
            ((PlaylistViewHolder) holder).bindData((PlaylistItem) mItemHolder.data, position);
        } else if (type == 11) {
            ((SpacerViewHolder) holder).bindData((DiscoveryHeaderData) mItemHolder.data, position);
        } else if (type == 12) {
            ((HorizontalPlaylistViewHolder) holder).bindData((List) mItemHolder.data, position);
        } else if (type == 15) {
            ((MineRecommendViewHolder) holder).bindItem((RecPlaylistItem) mItemHolder.data, position);
        } else if (type == 17) {
            ((MineDividerViewHolder) holder).refresh(mItemHolder.data, position);
        } else if (type == 18) {
            ((MineClickViewHolder) holder).refresh(mItemHolder, position);
        }
    }

    /**
     * Returns -1 when getItem finds no row at the position.
     */
    @Override
    public int getItemType(int position) {
        ItemHolder mItemHolder = getItem(position);
        if (mItemHolder != null) {
            return mItemHolder.type;
        } else {
            return -1;
        }
    }

    /**
     * Shared by all playlist rows. It expects each clicked view to carry an Integer under
     * R.id.c7x, and it opens the menu as a normal tap (menuOnly false).
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        public void handleClick(View v) {
            int position = (int) v.getTag(R.id.c7x);
            onItemClick(position, false);
        }

        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().collectClick(v);
            } catch (Throwable e) {
            }
            handleClick(v);
        }
    };

    /**
     * Clamps the position into [0, size - 1] before the lookup, so an out-of-range index reads the
     * first or last row. It returns null when that row's data is not a Playlist.
     */
    public Playlist getPlaylist(int position) {
        if (position < 0) {
            position = 0;
        } else if (position >= getDatas().size()) {
            position = getDatas().size() - 1;
        }

        ItemHolder mItemHolder = getItem(position);
        if (mItemHolder != null && mItemHolder.data != null) {
            if (mItemHolder.data instanceof Playlist) {
                return (Playlist) mItemHolder.data;
            }
        }
        return null;
    }

    /**
     * Refreshes the list only when the flag actually changes.
     */
    public void setCollapsed(boolean isCollapsed) {
        if (collapsedState != isCollapsed) {
            this.collapsedState = isCollapsed;
            notifyDataSetChanged();
        }
    }

    /**
     * 重命名歌单的名称
     *
     * @param oldPlayListId 歌单id
     * @param name          歌单名称
     */
    public void renamePlaylist(long oldPlayListId, String name) {
        // Renames every type-4 row whose object id matches, including duplicates. It does not
        // notify the adapter, so the new name shows only when rows are bound again.
        if (mDatas != null) {
            for (ItemHolder mItemHolder : mDatas) {
                if (mItemHolder.type == 4) {
                    Playlist t = (Playlist) mItemHolder.data;
                    if (t != null && oldPlayListId == t.getObjectId()) {
                        t.setOname(name);
                    }
                }
            }
        }
    }


    /**
     * Stores each playlist's index within its own filtered section as its extra flag. For example,
     * created [A, B] and favorites [C] give A=0, B=1, C=0.
     */
    private void updatePlaylistPositions(List<ItemHolder> mineListItems, List<ItemHolder> favoriteListItems) {
        for (int i = 0; i < mineListItems.size(); i++) {
            Playlist temp = (Playlist) mineListItems.get(i).data;
            temp.setExtraFlag(i);
        }
        for (int i = 0; i < favoriteListItems.size(); i++) {
            Playlist temp = (Playlist) favoriteListItems.get(i).data;
            temp.setExtraFlag(i);
        }
    }

    /**
     * Splits one combined list into sections. It counts recommended and other favorites, builds
     * the ListState headers, stores the rows and rebuilds. The markers themselves never become
     * rows.
     */
    public void setPlaylists(List<Playlist> playlists) {
        this.playlists = playlists;
        int recommendFavCount = 0, normalFavCount = 0;
        List<ItemHolder> mineListItems = new ArrayList<ItemHolder>();
        List<ItemHolder> favoriteListItems = new ArrayList<ItemHolder>();
        // Loops over a copy of the caller's list.
        ArrayList<Playlist> tempList = new ArrayList<Playlist>(playlists);
        boolean isPostHot = false;
        // listId 为 -1、-2 的条目是分组标记，之后的歌单分别归入自建(0)、收藏(1)
        int type = 0;
        for (Playlist p : tempList) {
            int listId = p.getListId();
            // Checks the list type as it arrives, before setListType overwrites it below.
            // isPostHot becomes true at the first match and is posted once as a Flag after the
            // loop.
            if (p.getListType() == 0 && p.getPosition() == 2 && p.getPubType() != 0
                    && UserPrefs.isLogin() && !isPostHot) {
                isPostHot = true;
            }
            if (listId == -1) {
                type = 0;
            } else if (listId == -2) {
                type = 1;
            } else {
                // Every playlist after a -1 marker becomes type 0 and every one after a -2 marker
                // type 1. Playlists before the first marker get type 0.
                p.setListType(type);
                ItemHolder mItemHolder = createItem(4, p);
                if (p.getListType() == 0) {
                    mineListItems.add(mItemHolder);
                } else {
                    // Both counts include every favorite, whatever displayMode filters out.
                    if (p.isRecommended()) {
                        ++recommendFavCount;
                    } else {
                        ++normalFavCount;
                    }
                    // Trace with displayMode 2 and favorites [C recommended, D not]: only C is
                    // added, yet recommendFavCount=1 and normalFavCount=1.
                    if (displayMode == 2) {
                        if (p.isRecommended()) {
                            favoriteListItems.add(mItemHolder);
                        }
                    } else if (displayMode == 1) {
                        if (!p.isRecommended()) {
                            favoriteListItems.add(mItemHolder);
                        }
                    } else {
                        favoriteListItems.add(mItemHolder);
                    }
                }
            }
        }
        // Reports both favorite counts and the mode through PlaylistActions before the rows are
        // stored.
        PlaylistActions.postPlaylistCountEvents(displayMode, recommendFavCount, normalFavCount);
        EventBus.getDefault().post(new Flag(isPostHot));
        updatePlaylistPositions(mineListItems, favoriteListItems);
        this.mineListItems.clear();
        {
            // Reads the saved expanded flag, so collapsing survives a rebuild.
            ListState state = new ListState();
            state.visible = MineListUtils.isListExpanded(1);
            state.stateCode = 1;
            state.title = "自建歌单";
            // A single created playlist whose list id is 3 or lower gives an unloaded header with
            // an empty subtitle. rebuildItems then shows that row without any header. Any other
            // count gives a loaded header whose subtitle is the count, for example "2" for two
            // playlists.
            if (mineListItems.size() == 1) {
                if (((Playlist) mineListItems.get(0).data).getListId() <= 3) {
                    state.subtitle = ("");
                    state.loaded = false;
                } else {
                    state.subtitle = ("1");
                    state.loaded = true;
                }
            } else {
                state.loaded = true;
                state.subtitle = String.valueOf(mineListItems.size());
            }
            ItemHolder mItemHolder = createItem(9, state);
            sectionItems.put(Integer.valueOf(1), mItemHolder);
        }
        this.mineListItems.addAll(mineListItems);
        // The type-18 row is appended after the playlists, so it is shown and hidden along with
        // them.
        this.mineListItems.add(createItem(18, null)); //增加自建歌单中点击进入我的下方的条目

        //收藏的歌单的
        this.favoriteListItems.clear();
        // The local list is never null here; an empty favorites list, including one emptied by the
        // displayMode filter, removes the section header.
        boolean isValid = favoriteListItems != null && !favoriteListItems.isEmpty();
        if (isValid) {
            ListState state = new ListState();
            state.visible = MineListUtils.isListExpanded(2);
            state.stateCode = 2;
            state.title = "收藏列表";
            state.subtitle = String.valueOf(favoriteListItems.size());
            // itemCount holds the recommended count and pageSize the other favorites.
            // getFavoriteCount and getFavoriteTotal read them in that order, while the subtitle
            // shows the filtered row count.
            state.itemCount = recommendFavCount;
            state.pageSize = normalFavCount;
            ItemHolder mItemHolder = createItem(9, state);
            sectionItems.put(Integer.valueOf(2), mItemHolder);
            this.favoriteListItems.addAll(favoriteListItems);
        } else {
            sectionItems.remove(Integer.valueOf(2));
        }
        rebuildItems();
    }

    /**
     * A null recommendation list removes the existing recommendation row straight from the data
     * and clears the position cache. Any other input, including a null list when no row exists
     * yet, stores a new type-6 row and rebuilds.
     */
    public void setRecommendData(PlaylistRecData data) {
        if (data.getList() == null && recommendItem != null) {
            mDatas.remove(recommendItem);
            positionCache.clear();
            notifyDataSetChanged();
            recommendItem = null;
        } else {
            recommendItem = createItem(6, data);
            rebuildItems();
        }
    }

    /**
     * miniApps must not be null. A non-empty list registers header 5 with its saved expanded flag
     * and a type-12 row; an empty list removes both.
     */
    public void setMiniApps(List<MineMiniAppManager.MineMiniDataBean> miniApps) {
        miniAppItem = new ItemHolder();
        if (miniApps.size() > 0) {
            ListState state = new ListState();
            state.visible = MineListUtils.isListExpanded(5);
            state.stateCode = 5;
            state.title = "小程序";
            ItemHolder mItemHolder = createItem(9, state);
            sectionItems.put(Integer.valueOf(5), mItemHolder);

            miniAppItem = createItem(12, miniApps);
        } else {
            miniAppItem = null;
            sectionItems.remove(Integer.valueOf(5));
        }
        rebuildItems();
    }

    /**
     * Returns the index of the first type-6 row whose PlaylistRecData type is -7, or -1 when there
     * is none.
     */
    public int findRecommendIndex() {
        for (int i = 0; i < mDatas.size(); i++) {
            ItemHolder holder = mDatas.get(i);
            if (holder.type == 6) {
                if (((PlaylistRecData) holder.data).getType() == -7) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the id of the entry at the data's current index, or 0 when the row, its list or the
     * index is missing or out of range. The three getters below use the same checks with "" as
     * their fallback.
     */
    public long getRecommendSongId() {
        if (this.recommendItem != null && this.recommendItem.data != null
                && this.recommendItem.data instanceof PlaylistRecData) {
            PlaylistRecData data = (PlaylistRecData) this.recommendItem.data;
            List<RecPlaylistItem> recList = data.getList();
            int index = data.getIndex();
            if (recList != null && recList.size() > 0 && index >= 0 && index < recList.size()) {
                return recList.get(index).id;
            }
        }
        return 0;
    }
    public String getRecommendVaildId() {
        if (this.recommendItem != null && this.recommendItem.data != null
                && this.recommendItem.data instanceof PlaylistRecData) {
            PlaylistRecData data = (PlaylistRecData) this.recommendItem.data;
            List<RecPlaylistItem> recList = data.getList();
            int index = data.getIndex();
            if (recList != null && recList.size() > 0 && index >= 0 && index < recList.size()) {
                return recList.get(index).getVaildID();
            }
        }
        return "";
    }
    public String getRecommendSongName() {
        if (this.recommendItem != null && this.recommendItem.data != null
                && this.recommendItem.data instanceof PlaylistRecData) {
            PlaylistRecData data = (PlaylistRecData) this.recommendItem.data;
            List<RecPlaylistItem> recList = data.getList();
            int index = data.getIndex();
            if (recList != null && recList.size() > 0 && index >= 0 && index < recList.size()) {
                return recList.get(index).name;
            }
        }
        return "";
    }

    public String getRecommendSongExtra() {
        if (this.recommendItem != null && this.recommendItem.data != null
                && this.recommendItem.data instanceof PlaylistRecData) {
            PlaylistRecData data = (PlaylistRecData) this.recommendItem.data;
            List<RecPlaylistItem> recList = data.getList();
            int index = data.getIndex();
            if (recList != null && recList.size() > 0 && index >= 0 && index < recList.size()) {
                return recList.get(index).reportInfo;
            }
        }
        return "";
    }
    /**
     * Both this method and resetDiscoveryItems empty the discovery rows and rebuild.
     */
    public void clearDiscoveryItems() {
        discoveryItems.clear();
        rebuildItems();
    }

    public void resetDiscoveryItems() {
        discoveryItems.clear();
        rebuildItems();
    }

    public void notifyChanged() {
        notifyDataSetChanged();
    }

    /**
     * A null or empty list removes the subscribed rows and header 3. Otherwise only playlists
     * whose payload is a LocalProgram with a program id of 0 or more become type-5 rows.
     */
    public void setSubscribedPlaylists(List<Playlist> datas) {
        if (datas == null || datas.isEmpty()) {
            subscribedItems.clear();
            sectionItems.remove(Integer.valueOf(3));
        } else {
            List<ItemHolder> subitems = new ArrayList<ItemHolder>();

            for (Playlist data : datas) {
                LocalProgram subscribedProgram = (LocalProgram) data.getPayload();
                // The payload is cast to LocalProgram before the null check, so every playlist
                // passed here must carry a LocalProgram payload or none.
                if (subscribedProgram != null && subscribedProgram.getProgramId() >= 0) {
                    ItemHolder mItemHolder = createItem(5, data);
                    subitems.add(mItemHolder);
                }
            }
            {
                // The header is registered even when no playlist passed the filter; its subtitle
                // is then "0".
                ListState state = new ListState();
                state.visible = MineListUtils.isListExpanded(3);
                state.title = "订阅书架";
                state.subtitle = String.valueOf(subitems.size());
                state.stateCode = 3;
                ItemHolder mItemHolder = createItem(9, state);
                sectionItems.put(Integer.valueOf(3), mItemHolder);
                this.subscribedItems = subitems;
            }
        }
        rebuildItems();
    }

    /**
     * A count of 0 or less removes the follow row from the data directly. A positive count
     * replaces it with a fresh item whose list stays hidden and whose count is shown.
     */
    public void setFollowCount(int count) {
        if (count <= 0) {
            if (followItem != null) {
                mDatas.remove(followItem);
                positionCache.clear();
                notifyDataSetChanged();
                followItem = null;
            }
        } else {
            FollowArtistItem data = new FollowArtistItem();
            data.count = count;
            data.visible = false;
            data.countVisible = true;
            followItem = createItem(2, data);
            rebuildItems();
        }
    }

    /**
     * A load-more call appends to followArtists, and any other call replaces them. A null list
     * keeps the current artists while still creating a new follow row with the given flags.
     */
    public void setFollowArtistData(boolean isLoadMore, List<FollowArtistRoomInfo> list, boolean isSuccess) {
        if (DebugLog.DEBUG && isSuccess) {
            DebugLog.log("NavigationMineListAdapter", "setFollowArtistDetailData: loadingMore: " + isLoadMore + " success: " + isSuccess);
            for (FollowArtistRoomInfo info : list) {
                DebugLog.log("NavigationMineListAdapter", "setFollowArtistDetailData: " + info + " name: " + info.getNickName());
            }
        }
        if (list != null) {
            if (isLoadMore) {
                this.followArtists.addAll(list);
            } else {
                this.followArtists.clear();
                this.followArtists.addAll(list);
            }
        }
        FollowArtistItem data = new FollowArtistItem();
        data.visible = true;
        // The item holds the adapter's own followArtists list, not a copy, so later appends are
        // visible through items that were built earlier.
        data.artists = followArtists;
        data.success = isSuccess;
        data.loadingMore = isLoadMore;
        followItem = createItem(2, data);
        rebuildItems();
    }

    private ItemHolder createItem(int type, Object data) {
        ItemHolder mItemHolder = new ItemHolder();
        mItemHolder.type = type;
        mItemHolder.data = data;
        return mItemHolder;
    }

    /**
     * Unknown section types are ignored. A known one updates its in-memory state, saves the flag
     * through MineListUtils and reports the click.
     */
    private void setPlaylistExpanded(int type, boolean visible) {
        ItemHolder mItemHolder = sectionItems.get(Integer.valueOf(type));
        if (mItemHolder != null && mItemHolder.data != null) {
            ListState state = (ListState) mItemHolder.data;
            state.visible = visible;
            MineListUtils.setListExpanded(type, visible);
            reportExpandClick(state, visible);
        }
    }

    /**
     * Every section from 1 to 5 reports the expand or collapse label with its section name. Any
     * other state code reports nothing.
     */
    private void reportExpandClick(ListState state, boolean visible) {
        EasyTraceTask trace = new EasyTraceTask(EasyTraceKeys.MINE_LIST_EXPAND_CLICK);
        switch (state.stateCode) {
            case 1:
            case 2: {
                if (state.stateCode == 1) {
                    trace.setFt("自建歌单");
                    if (visible) {
                        // Sends CloudSyncNotifier code 16 on expand and 15 on collapse for the
                        // created section, and 18 and 17 for favorites.
                        CloudSyncNotifier.getInstance().reportAction(16);
                        trace.setSvar1("点击展开");
                    } else {
                        CloudSyncNotifier.getInstance().reportAction(15);
                        trace.setSvar1("点击收起");
                    }
                } else if (state.stateCode == 2) {
                    trace.setFt("收藏歌单");
                    if (visible) {
                        CloudSyncNotifier.getInstance().reportAction(18);
                        trace.setSvar1("点击展开");
                    } else {
                        CloudSyncNotifier.getInstance().reportAction(17);
                        trace.setSvar1("点击收起");
                    }
                }
                StatisticsReporter.report(trace);
            }
            break;
            case 3: {
                trace.setSvar1(visible ? "点击展开" : "点击收起");
                trace.setFt("我的订阅");
                StatisticsReporter.report(trace);
            }
            break;
            case 4: {
                trace.setSvar1(visible ? "点击展开" : "点击收起");
                trace.setFt("已购音乐");
                StatisticsReporter.report(trace);
            }
            break;
            case 5: {
                trace.setSvar1(visible ? "点击展开" : "点击收起");
                trace.setFt("小程序");
                StatisticsReporter.report(trace);
            }
        }
    }

    /**
     * Row order is divider, created header and rows, favorites header and rows, spacer, footer,
     * then discovery rows. The summary, follow, recommendation, subscribed and mini-app items
     * stored by other setters are not appended here.
     */
    private void rebuildItems() {
        if (DebugLog.DEBUG) {
            DebugLog.log("NavigationMineListAdapter", "onDataChange");
        }
        // clearData is not overridden, but the addData calls that follow clear positionCache.
        clearData();
        ItemHolder divider = createItem(17, new RefreshData());
        addData(divider);
        // 记录最后一个分组是否处于收起状态
        boolean prevExpand = false;
        // An unloaded created section adds its rows without a header, whatever its visible flag,
        // and leaves prevExpand false.
        ItemHolder _mineListItem = sectionItems.get(Integer.valueOf(1));
        if (_mineListItem != null && _mineListItem.data != null) {
            ListState listState = (ListState) _mineListItem.data;
            if (DebugLog.DEBUG) {
                DebugLog.log("NavigationMineListAdapter",
                        "onDataChange MINE_PLAY_LIST:  isValid: " + listState.loaded + " isExpand: " + listState.visible);
            }
            if (listState.loaded) {
                addData(_mineListItem);
                if (listState.visible) {
                    addData(mineListItems);
                }
                // prevExpand is true when this header is collapsed. The next header reads it, and
                // so does the spacer.
                prevExpand = !listState.visible;
            } else {
                addData(mineListItems);
            }
        }

        ItemHolder favoriteListItem = sectionItems.get(Integer.valueOf(2));
        if (favoriteListItem != null && favoriteListItem.data != null) {
            addData(favoriteListItem);
            ListState listState = (ListState) favoriteListItem.data;
            // The favorites header's checked flag records whether the section above it is
            // collapsed. For example, a collapsed created section gives checked=true.
            listState.checked = prevExpand;
            prevExpand = !listState.visible;
            if (DebugLog.DEBUG) {
                DebugLog.log("NavigationMineListAdapter", "onDataChange FAV_PLAY_LIST:  isExpand: " + listState.visible);
            }
            if (listState.visible) {
                addData(favoriteListItems);
            }
        }
        DiscoveryHeaderData data = new DiscoveryHeaderData();
        // The spacer is marked expanded unless the last header shown is collapsed. With no header
        // shown, prevExpand stays false and it is expanded.
        data.expanded = !prevExpand;
        addData(createItem(11, data));

        if (footerItem != null) {
            ItemHolder itemHolder = footerItem;
            addData(itemHolder);
            if (getDatas() != null) {
                // Records the footer's index, which is the last row at this point because the
                // discovery rows are added after it.
                followPosition = getDatas().size() - 1;
            }
        }

        if (!discoveryItems.isEmpty()) {
            addData(discoveryItems);
        }
        notifyDataSetChanged();
        if (recyclerView != null) {
            // 来回滚动一像素以触发列表重新布局
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (DebugLog.DEBUG) {
                        DebugLog.log("NavigationMineListAdapter", "onDataChange scrollBy: ");
                    }
                    // Each scroll is posted separately, so the -1 runs on a later message-loop
                    // pass after the +1 has been applied.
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
     * Each data-changing override calls the base method and then drops every cached position,
     * because any change can shift the first row of a type.
     */
    @Override
    public void setData(List mDatas) {
        super.setData(mDatas);
        positionCache.clear();
    }

    @Override
    public void setData(ItemHolder[] items) {
        super.setData(items);
        positionCache.clear();
    }

    @Override
    public void addData(List mDatas) {
        super.addData(mDatas);
        positionCache.clear();
    }

    @Override
    public void addData(ItemHolder items) {
        super.addData(items);
        positionCache.clear();
    }

    @Override
    public void insertData(int start, List newDatas) {
        super.insertData(start, newDatas);
        positionCache.clear();
    }

    @Override
    public void updateItemObject(int position, ItemHolder items) {
        super.updateItemObject(position, items);
        positionCache.clear();
    }

    /**
     * Does nothing until a created-section header has been bound.
     */
    public void refreshHeader() {
        if (headerHolder != null && headerHolder.getTitleLayout() != null) {
            headerHolder.getTitleLayout().refreshVisibility();
        }
    }

    @Override
    public void onPlaylistChanged() {
        notifyDataSetChanged();
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    /**
     * Passes the row from the last onItemClick, not the menu's own position, to the menu listener.
     */
    private void onMenuItemClick(MenuItem item, View v) {
        if (menuListener != null) {
            menuListener.onMenuItemClick(item, selectedPosition, v);
        }
    }

    /** A row chosen by a long press (menuOnly true): as onItemClick, it opens the row's menu. */
    public void setItemSelected(int position, boolean menuOnly) {
        onItemClick(position, menuOnly);
    }

    /**
     * The menu is built before any check, so it is already cleared and rebuilt when the method
     * returns early. Rows with a list id of 0 or less, and offline or private playlists, return
     * without a dialog or statistics.
     */
    public void onItemClick(int position, boolean menuOnly) {
        this.selectedPosition = position;
        buildPlaylistMenu();
        if (getDatas() != null && getDatas().size() > selectedPosition && selectedPosition >= 0) {
            Playlist playlist = getPlaylist(selectedPosition);
            if (playlist != null) {
                if (playlist.getListId() <= 0) {
                    return;
                }
                if (PlaylistActions.isOfflinePlaylist(playlist) || PlaylistActions.isPrivatePlaylist(playlist)) {
                    return;
                }
                // Reports the long-press label when menuOnly is true and the content-menu label
                // otherwise, under the created or favorites name chosen by list type.
                MineTabStatistics.reportEventWithValue(
                        playlist.getListType() == 0 ? "自建歌单" : "收藏歌单",
                        menuOnly ? "长按内容" : "内容菜单");
                CloudSyncNotifier.getInstance().reportPlaylistAction(playlist.getListType(), playlist.getListName(), 20);
            }
        }
        showMoreDialog();
    }

    /**
     * The menu is left empty when no row is selected, the index is past the data, or the row holds
     * no Playlist.
     */
    private void buildPlaylistMenu() {
        menu.clear();
        if (selectedPosition != -1) {
            if (selectedPosition < mDatas.size()) {
                Playlist playlist = getPlaylist(selectedPosition);
                if (playlist == null) {
                    return;
                }
                PlaylistActions.addTopMenuItem(menu, playlist, updateSpecialPlaylists(playlist));
                // The pin entry is added only on the radio tab fragment, for a logged-in user, and
                // only for a playlist that is not pinned yet.
                if (fragment != null && fragment instanceof MineRadioTabFragment
                        && UserPrefs.isLogin() && !playlist.isPinned()) {
                    menu.add(0, R.id.czr, 0, R.string.c_f).setIcon(R.drawable.ca);
                }

                menu.add(0, R.id.cz4, 0, R.string.c9q).setIcon(R.drawable.bu);
                PlaylistActions.addPlaylistMenuItems(menu, playlist);
                // && binds before ||, so every favorite (type 1) gets this entry, and so does a
                // created playlist (type 0) not named one of the two default names.
                if (!"我喜欢".equals(playlist.getListName()) && !"默认收藏".equals(playlist.getListName())
                        && playlist.getListType() == 0 || playlist.getListType() == 1) {
                    menu.add(0, R.id.cz3, 0, R.string.c9p).setIcon(R.drawable.bt);
                }
            }
        }
    }

    /**
     * Each call makes a new adapter over the shared menu. Menu clicks go to onMenuItemClick, which
     * uses selectedPosition.
     */
    private void showMoreDialog() {
        moreDialogAdapter = new ListMoreDialog.ListMoreAdapter(new ListMoreDialog.MenuItemClickListener() {
            @Override
            public void onItemClick3(MenuItem menuItem, View view) {
                onMenuItemClick(menuItem, view);
            }
        });
        if (moreDialogAdapter != null) {
            moreDialogAdapter.setMenu(menu);
            moreDialogAdapter.notifyDataSetChanged();
        }
        // The dialog is built before the playlist lookup, and when that lookup finds no Playlist
        // the method returns without showing it.
        ListMoreDialog dlg = new ListMoreDialog(context, moreDialogAdapter);

        // The tip text is the offline-listening string when NetworkUtils reports no network and
        // the download tip otherwise.
        String downtips = KGCommonApplication.getContext().getString(NetworkUtils.isOffNet()
                ? com.zaltatro.common.R.string.downcache_offnet_listen : com.zaltatro.common.R.string.download_tips);

        Playlist playlist = getPlaylist(selectedPosition);
        if (playlist == null) {
            return;
        }
        dlg.setTitleText(playlist.getListName());
        // Compares playlist.getType() with the song count. With type 10 and count 10 the subtitle
        // is "10首，全部" plus the tip; with type 3 and count 10 it is the song-count string, "，3首"
        // and the tip; with type 0 it is only the song count.
        if (playlist.getType() == playlist.getSongCount() && playlist.getType() != 0) {
            dlg.setSubTitleText(playlist.getType() + "首，全部" + downtips);
        } else if (playlist.getType() > 0 && playlist.getType() <= playlist.getSongCount()) {
            dlg.setSubTitleText(context.getResources().getString(com.zaltatro.common.R.string.numofsongs, playlist
                    .getSongCount()) + "，" + playlist.getType() + "首" + downtips);
        } else {
            dlg.setSubTitleText(context.getResources().getString(com.zaltatro.common.R.string.numofsongs, playlist
                    .getSongCount()));
        }

        dlg.show();
        // The listener is attached after show(). On dismiss it drops the adapter reference that
        // was created for this dialog.
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                moreDialogAdapter = null;
            }
        });
    }

    /** The summary row's data as the list's pages hand it over (setSummaryData). */
    public void setMinelistData(PlaylistSummaryData summaryData) {
        setSummaryData(summaryData);
    }

    /**
     * Null clears the summary item and any other value replaces it; both paths rebuild.
     */
    public void setSummaryData(PlaylistSummaryData summaryData) {
        if (summaryData == null) {
            summaryItem = null;
        } else {
            summaryItem = createItem(1, summaryData);
        }
        rebuildItems();
    }

    /**
     * Returns the index of the first row of the given type and caches it until the next data
     * change. With no such row, pos ends at the row count. For example, rows of types [17, 9, 4,
     * 18, 11] give 4 for type 11 and 5 for type 99. An empty list returns 0 without caching.
     */
    public int findItemPosition(int viewType) {
        ArrayList<ItemHolder> mDatas = getDatas();
        if (mDatas == null || getDatas().isEmpty()) {
            return 0;
        }
        if (positionCache.containsKey(viewType)) {
            Integer cachePosition = positionCache.get(viewType);
            if (cachePosition != null) {
                return cachePosition;
            }
            // A key mapped to null is dropped and computed again below.
            positionCache.remove(viewType);
        }

        int pos = 0;
        ArrayList<ItemHolder> datas = new ArrayList<ItemHolder>();
        datas.addAll(getDatas());
        for (ItemHolder data : datas) {
            if (data.type == viewType) {
                break;
            }
            ++pos;
        }
        positionCache.put(viewType, pos);
        return pos;
    }

    public ItemHolder getFollowItem() {
        return followItem;
    }

    /**
     * Returns the follow row's index, plus one when isAnchor is false, or -1 when the item is
     * unset or not in the data.
     */
    public int getFollowPosition(boolean isAnchor) {
        if (followItem == null || mDatas == null) {
            return -1;
        }
        int index = mDatas.indexOf(followItem);
        if (index != -1 && !isAnchor) {
            ++index;
        }
        return index;
    }

    /**
     * Same rule as getFollowPosition, applied to the summary item.
     */
    public int getRecommendPosition(boolean isAnchor) {
        if (summaryItem == null || mDatas == null) {
            return -1;
        }
        int index = mDatas.indexOf(summaryItem);
        if (index != -1 && !isAnchor) {
            ++index;
        }
        return index;
    }

    /** The summary row's position, by the rule of getRecommendPosition. */
    public int getPlayingPosition(boolean isAnchor) {
        return getRecommendPosition(isAnchor);
    }

    /**
     * A non-empty list becomes a type-13 title, one type-15 row per item and a type-14 row. For
     * example, three items give five rows with recIndex 0, 1 and 2. A null or empty list leaves no
     * discovery rows.
     */
    public void setDiscoveryRecommend(List<RecPlaylistItem> playlistSummaryData, int type) {
        discoveryItems.clear();
        if (playlistSummaryData != null && !playlistSummaryData.isEmpty()) {
            discoveryItems.clear();
            ItemHolder header = createItem(13, null);
            ItemHolder footer = createItem(14, null);
            discoveryItems.add(header);

            for (int i = 0; i < playlistSummaryData.size(); ++i) {
                RecPlaylistItem recPlaylistItem = playlistSummaryData.get(i);
                recPlaylistItem.recIndex = i;
                discoveryItems.add(createItem(15, recPlaylistItem));
            }

            discoveryItems.add(footer);
        }
        rebuildItems();
    }

    /**
     * Creates the footer row if it is missing but does not rebuild, so a new footer appears only
     * at the next rebuildItems. The views change only after the footer view has been inflated.
     */
    public void setFeedbackVisible(boolean visible) {
        if (footerItem == null) {
            footerItem = createItem(16, new FooterData());
        }
        if (feedbackView != null) {
            feedbackView.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visible) {
                String targetText = context.getString(com.zaltatro.common.R.string.navigation_exp_feedback,
                        DisplayUtils.getFeedbackInfo(context));
                ViewClickUtils.setText(feedbackText, targetText);
            }
        }
    }

    /**
     * Creates the footer row if it is missing; isAnim is not used.
     */
    public void ensureFooterItem(boolean isAnim) {
        if (footerItem == null) {
            footerItem = createItem(16, new FooterData());
        }
    }

    /**
     * Called from onMakeViewHolder the first time a type-16 holder is needed. It replaces
     * footerItem with an item whose data is null and binds the footer's three click targets.
     */
    public void createFooterView(ViewGroup parent) {
        footerLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.avw, parent, false);
        footerItem = createItem(16, null);
        emptyView = footerLayout.findViewById(R.id.i_9);
        feedbackView = footerLayout.findViewById(R.id.i__);
        feedbackText = (TextView) footerLayout.findViewById(R.id.bhp);
        feedbackView.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v);
                }
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });
        emptyView.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(v);
                }
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });
        // Opens the record page from the footer. It assumes the fragment has an arguments Bundle,
        // because it writes a custom identifier into it first.
        myTabView = footerLayout.findViewById(R.id.i_8);
        myTabView.setOnClickListener(new View.OnClickListener() {
            public void handleClick(View v) {
                fragment.getArguments().putString("key_custom_identifier", "我的tab");
                PostRecordHelper.openRecord(v, fragment, "我首页");
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable e) {
                }
                handleClick(v);
            }
        });
    }

    /**
     * Like setFeedbackVisible, this only changes the footer view when it exists and never rebuilds
     * the list.
     */
    public void setEmptyVisible(boolean visible) {
        if (footerItem == null) {
            footerItem = createItem(16, new FooterData());
        }
        if (emptyView != null) {
            emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Creates the footer only when showing the entry, and sets the visibility only when it differs
     * from the current one.
     */
    public void setMyTabVisible(boolean visible) {
        if (footerItem == null && visible) {
            footerItem = createItem(16, new FooterData());
        }
        if (myTabView != null) {
            if (myTabView.getVisibility() != (visible ? View.VISIBLE : View.GONE)) {
                myTabView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    public int getFollowIndex() {
        return this.followPosition;
    }

    public void setListener(ItemSelectListener listener) {
        this.itemListener = listener;
    }

    public void setSyncCallback(PlaylistActions.VoidCallback callback) {
        this.syncCallback = callback;
    }

    public int getDisplayMode() {
        return this.displayMode;
    }

    /**
     * Does not refilter by itself; the new mode applies at the next setPlaylists.
     */
    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * Returns the recommended favorite count, or 0 until a favorites header has been bound.
     */
    public int getFavoriteCount() {
        return this.favoriteHeader != null ? this.favoriteHeader.itemCount : 0;
    }

    /**
     * Returns the pageSize stored by setPlaylists, which is the count of favorites that are not
     * recommended.
     */
    public int getFavoriteTotal() {
        return this.favoriteHeader != null ? this.favoriteHeader.pageSize : 0;
    }

    /**
     * Reports a row as visible when its vertical center is below half its height from the window
     * top (that is, its top is below 0) and no lower than the screen height minus the status bar.
     */
    public boolean isItemVisible(int position) {
        if (recyclerView == null) {
            return false;
        }
        if (position >= 0 && position <= getCount()) {
            int viewPos[] = new int[2];
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            // Looks up the view at position + 1 in the layout manager, not at position itself.
            View itemView = manager.findViewByPosition(position + 1);
            if (itemView == null) {
                return false;
            }
            itemView.getLocationInWindow(viewPos);
            int screenHeight = DisplayUtils.getScreenHeight(KGCommonApplication.getContext());
            int statusHeight = DeviceUtil.getStatusBarHeight();
            // For example, a 200-pixel row at window y 50 has center 150 > 100, so it is visible
            // on a 1920-pixel screen with a 60-pixel status bar. At y -60 its center is 40 ≤ 100,
            // so it is not.
            int halfHeight = itemView.getMeasuredHeight() / 2;
            viewPos[1] = viewPos[1] + halfHeight;
            if (viewPos[1] <= halfHeight || viewPos[1] > screenHeight - statusHeight) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Left empty; the callback does nothing here.
     */
    @Override
    public void setPlaylistType(final int position) {
    }

    /**
     * 判断歌单是否为第一个非默认('我喜欢','默认收藏')的自建歌单或第一个收藏歌单
     *
     * @param playlist 歌单信息
     * @return 是否为该位置的歌单
     */
    protected boolean updateSpecialPlaylists(Playlist playlist) {
        // Returns whether the playlist is the first created row not named one of the two default
        // names, or the first favorite row, by object identity.
        if (mDatas == null || mDatas.isEmpty()) {
            return false;
        }
        // Searches only in the playlist's own section. A search that finds nothing keeps the
        // earlier cached match, so the identity test below still compares against it.
        if (playlist.getListType() == 0) {
            for (ItemHolder mItemHolder : mDatas) {
                if (mItemHolder.type == 4) {
                    Playlist data = (Playlist) mItemHolder.data;
                    if (data.getListType() == 0 && !("我喜欢".equals(data.getListName())
                            || "默认收藏".equals(data.getListName()))) {
                        createdPlaylist = data;
                        break;
                    }
                }
            }
        }

        if (playlist.getListType() == 1) {
            for (ItemHolder mItemHolder : mDatas) {
                if (mItemHolder.type == 4) {
                    Playlist data = (Playlist) mItemHolder.data;
                    if (data.getListType() == 1) {
                        subscribedPlaylist = data;
                        break;
                    }
                }
            }
        }
        // The check uses ==, so an equal playlist object that is not in the current rows never
        // matches.
        boolean fromDefault = (createdPlaylist != null && createdPlaylist == playlist)
                || (subscribedPlaylist != null && subscribedPlaylist == playlist);

        return fromDefault;
    }

}
