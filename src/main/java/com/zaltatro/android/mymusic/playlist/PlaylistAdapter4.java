/*
 * Backs a grid-capable recycler list of playlists that is split into a self-built group and a
 * favorites group, with a synthetic "create" row and a per-playlist more-actions dialog. Group
 * header rows carry negative list ids: -1 for self-built and -2 for favorites. The create row is a
 * lazily built playlist with id -3, inserted at headerOffset. Data enters through updatePlaylists,
 * which decodes the expand bits, then filters, then recomputes the top playlists and the header
 * offset. Row views are picked by getItemType, and taps on a row's toggle feed selectItemAt, which
 * rebuilds the shared Menu and opens a ListMoreDialog whose item clicks go back to the
 * CommentListCallback with selectedPosition.
 */
package com.zaltatro.android.mymusic.playlist;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.minelist.MineClickViewHolder;
import com.zaltatro.android.app.personalfm.middlepage.PersonalFmMiddlePage;
import com.zaltatro.android.common.adapter.CommentListCallback;
import com.zaltatro.android.common.config.AppConfig;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.AnimationHelper;
import com.zaltatro.android.common.utils.DownloadStateUtils;
import com.zaltatro.android.common.widget.SongItemToggleBtn;
import com.zaltatro.android.mymusic.playlist.importotherplaylist.util.ImportPlaylistHelper;
import com.zaltatro.android.mymusic.widget.PostTextView;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.ListMoreDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.font.AkrobatFont;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.AbstractKGRecyclerAdapter;
import com.zaltatro.common.widget.KGTransTextView;
import com.zaltatro.common.widget.PlaylistTagView;
import com.zaltatro.common.widget.SelectPlaylistSourceView;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.netmusic.loader.RadioSongLoader;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlaylistAdapter4 extends AbstractKGRecyclerAdapter<Playlist> implements AdapterView.OnItemClickListener, PlaylistAdapterCallback, RadioSongLoader.RadioSongLoadListener {

    /**
     * View type ids. Group headers (-1/-2) map to viewTypeNormal, the create row (-3) to
     * viewTypeCreate, and every other playlist to viewTypeSpecial.
     */
    protected final int viewTypeCreate = 3;
    protected final int viewTypeSpecial = 2;
    protected final int viewTypeNormal = 1;
    private PlaylistListener listener;
    private CommentListCallback menuListener;
    protected boolean selectable;
    private RadioSongLoader netMusicLoader;
    private Context context;
    private LayoutInflater inflater;
    private DelegateFragment fragment;
    private Playlist createPlaylist;
    /**
     * Shared by every PlaylistViewHolder and handed to PlaylistActions.loadPlaylistIconCached, so
     * icons resolved for one row can be reused by others.
     */
    private HashMap<String, Drawable> drawableCache = new HashMap<String, Drawable>();
    private boolean menuShowing = false;
    /**
     * Row whose more-dialog is open; -1 means none, and buildMenu then leaves the menu empty.
     */
    private int selectedPosition = -1;
    protected boolean visible = true;
    /**
     * syncedPlaylistCount and localPlaylistCount are recomputed on every filterPlaylists pass from
     * the collected flag of type-1 playlists.
     */
    private int playlistType, syncedPlaylistCount, localPlaylistCount, spanCount;
    private float dividerHeight;
    private String sourceTag;

    /**
     * Expanded state of the self-built group (bit 2 of the cloud group status); cloudOpen holds
     * bit 1.
     */
    private boolean selfBuiltOpen;
    private boolean cloudOpen;

    private View.OnClickListener headerClickListener;
    /**
     * Bound to the "我喜欢" row's like button and to its parent container; each click is traced
     * before the favorites middle page opens.
     */
    private View.OnClickListener favoriteClickListener = new View.OnClickListener() {

        public void handleClick(View v) {
            BackgroundServiceUtil.trace(EasyTraceEvent.FAVORITE_PAGE_CLICK, "收藏页面");
            openFavoritePage();
        }

        @Override
        public void onClick(View v) {
            try {DataCollector.getInstance().trackClick(v);} catch (Throwable e) {}
            handleClick(v);
        }
    };

    /**
     * Protected, so a subclass can send the favorites tap to a different page.
     */
    protected void openFavoritePage() {
        PersonalFmMiddlePage.start(fragment, "收藏", false, "猜你喜欢 为你推荐");
    }


    /**
     * Values of the cloudGroupStatus switch in filterPlaylists; they coincide with the bit pairs
     * decoded by setCloudGroupStatus (1 = cloud bit, 2 = self-built bit, 3 = both).
     */
    private final int modeCloud = 1;
    private final int modeFavorite = 2;
    private final int modeAll = 3;

    /**
     * Reads the adapter position stored under R.id.c7x by bindPlaylist and opens the more dialog
     * for that row.
     */
    private View.OnClickListener toggleClickListener = new View.OnClickListener() {

        public void handleClick(View v) {
            int position = (Integer) v.getTag(R.id.c7x);
            selectItemAt(position);
        }

        @Override
        public void onClick(View v) {
            try {DataCollector.getInstance().trackClick(v);} catch (Throwable e) {}
            handleClick(v);
        }
    };

    /**
     * Uses the same R.id.c7x position tag, bounds-checks it against getCount, and only offers
     * deletion, with confirmation, for offline or private playlists. The adapter is passed as the
     * PlaylistAdapterCallback, so onPlaylistChanged refreshes the list afterwards.
     */
    private View.OnClickListener moreMenuClickListener = new View.OnClickListener() {

        public void handleClick(View v) {
            int position = (Integer) v.getTag(R.id.c7x);
            if (getDatas() != null && getCount() > position && position >= 0) {
                Playlist playlist = getPlaylistAt(position);
                if (playlist != null && (PlaylistActions.isOfflinePlaylist(playlist) || PlaylistActions.isPrivatePlaylist(playlist))) {
                    PlaylistActions.deletePlaylistWithConfirm(context, playlist, PlaylistAdapter4.this, fragment.getPageKey(),fragment.getSourcePath());
                }
            }
        }

        @Override
        public void onClick(View v) {
            try {DataCollector.getInstance().trackClick(v);} catch (Throwable e) {}
            handleClick(v);
        }
    };

    private Menu menu;
    private ListMoreDialog.ListMoreAdapter moreDialogAdapter;
    /**
     * Compared by reference in isTopPlaylist. Only updateTopPlaylists assigns these fields.
     */
    private Playlist firstUserPlaylist = null;
    private Playlist firstCloudPlaylist = null;
    /**
     * Adapter position of the synthetic create row. A value of 0 disables the row, because
     * getPlaylistAt and getCount only account for it when it is positive.
     */
    private int headerOffset;

    /**
     * Routed through getPlaylistAt so that callers of getItem see the create row and the header
     * shift, not raw list indices.
     */
    @Override
    public Playlist getItem(int position) {
        return getPlaylistAt(position);
    }

    /**
     * The context is taken from the fragment's activity, so the adapter must be built while the
     * fragment is attached. buildMenu runs here with selectedPosition still -1, so it only clears
     * the menu. dividerHeight is 2dp converted to pixels with the current display density.
     */
    public PlaylistAdapter4(DelegateFragment fragment, ArrayList<Playlist> playlists, int playlistType,
                            CommentListCallback menuListener, View.OnClickListener headerClickListener, String sourceTag) {
        super(playlists);
        this.context = fragment.getActivity();
        this.fragment = fragment;
        this.headerClickListener = headerClickListener;
        this.netMusicLoader = new RadioSongLoader(fragment, this, sourceTag);
        this.netMusicLoader.setPlaySource(AppConfig.DEFAULT_MUSIC_SOURCE);
        this.inflater = fragment.getLayoutInflater(null);
        this.menuListener = menuListener;
        this.playlistType = playlistType;
        this.menu = DisplayUtils.createMenu(context);
        this.sourceTag = sourceTag;
        buildMenu();
        spanCount = 3;
        dividerHeight = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 2, fragment.getResources().getDisplayMetrics());
    }

    /**
     * Plays the loaded songs as a new queue under this page's key, passing start index -1 and id
     * -3L. If the array is null or empty, the user gets a failure toast instead.
     */
    @Override
    public void onGetSongDataComplete(KGSong[] songs) {
        if (songs != null && songs.length > 0) {
            Initiator initiator = Initiator.create(fragment.getPageKey());
            PlaybackServiceUtil.playAll(context, songs, -1, -3L, initiator, fragment.getContext().getMusicFeesDelegate());
        } else {
            fragment.showToast("获取歌曲列表失败");
        }
    }

    /**
     * Same as onGetSongDataComplete, but keeps the source list id and position. An empty result is
     * dropped without a toast.
     */
    @Override
    public void onGetListSongDataComplete(KGSong[] songs, long listId, int position) {
        if (songs != null && songs.length > 0) {
            Initiator initiator = Initiator.create(fragment.getPageKey());
            PlaybackServiceUtil.playAllFromList(context, songs, -1, -3L, initiator, fragment.getContext().getMusicFeesDelegate(), listId, position);
        }
    }

    public int getSpanCount() {
        return spanCount;
    }

    public void setSpanCount(int count) {
        spanCount = count;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * Rebuilds the shared Menu from scratch for selectedPosition. The extra R.id.czr item appears
     * only on MyCloudPlayListFragment, for unpinned playlists, while logged in. R.id.cz3 is added
     * for type-1 playlists and for type-0 playlists other than the two default lists "我喜欢" and
     * "默认收藏".
     */
    private void buildMenu() {
        menu.clear();
        if (selectedPosition == -1 || selectedPosition >= getCount()) {
            return;
        }
        Playlist playlist = getPlaylistAt(selectedPosition);
        PlaylistActions.addTopMenuItem(menu, playlist, isTopPlaylist(playlist));
        if (fragment != null &&
                (fragment instanceof MyCloudPlayListFragment) &&
                !playlist.isPinned() &&
                UserPrefs.isLoggedIn()
                ) {
            menu.add(Menu.NONE, R.id.czr, Menu.NONE, R.string.c_f).setIcon(R.drawable.ca);
        }
        menu.add(Menu.NONE, R.id.cz4, Menu.NONE, R.string.c9q).setIcon(R.drawable.bu);
        PlaylistActions.addPlaylistMenuItems(menu, playlist);
        if ((!"我喜欢".equals(playlist.getListName()) && !"默认收藏".equals(playlist.getListName()) && playlist.getListType() == 0) || playlist.getListType() == 1) {
            menu.add(Menu.NONE, R.id.cz3, Menu.NONE, R.string.c9p).setIcon(R.drawable.bt);
        }
    }


    /**
     * Picks the row type from the list id, not from the list type. For example, id -2 gives
     * viewTypeNormal (group header), -3 gives viewTypeCreate, and 42 gives viewTypeSpecial.
     */
    @Override
    public int getItemType(int position) {
        Playlist playlist = getPlaylistAt(position);
        if (playlist.getListId() == -1 || playlist.getListId() == -2) {
            return viewTypeNormal;
        } else if (playlist.getListId() == -3) {
            return viewTypeCreate;
        } else {
            return viewTypeSpecial;
        }
    }

    @Override
    public KGRecyclerView.ViewHolder onMakeViewHolder(ViewGroup viewGroup, int viewType) {
        // Group and playlist rows are inflated without a parent, so their constructors set
        // MATCH_PARENT/WRAP_CONTENT layout params themselves. An unknown view type returns null.
        if (viewType == viewTypeNormal) {
            View item = inflater.inflate(R.layout.b2a, null);
            return new GroupViewHolder(item);
        } else if (viewType == viewTypeSpecial) {
            View item = inflater.inflate(R.layout.b2b, null);
            return new PlaylistViewHolder(item);
        } else if (viewType == viewTypeCreate) {
            View item = inflater.inflate(R.layout.avp, viewGroup, false);
            return new MineClickViewHolder(item, headerClickListener);
        }
        return null;
    }

    @Override
    public void onBoundViewHolder(KGRecyclerView.ViewHolder holder, int position) {
        // Each holder's refresh does the binding; the position is forwarded so playlist rows can
        // tag their buttons with it.
        if (holder != null) {
            holder.refresh(getPlaylistAt(position), position);
        }
    }

    /**
     * Maps an adapter position to a playlist, taking the create row into account. For example,
     * with headerOffset 5, position 5 returns the create row, position 7 reads list index 6, and
     * position 3 reads index 3. Out-of-range results are clamped to the first or last list entry.
     */
    public Playlist getPlaylistAt(int position) {
        if (position == headerOffset && headerOffset > 0) {
            return getCreatePlaylist();
        } else {
            if (position > headerOffset && headerOffset > 0) {
                position--;
            }
            if (position < 0) {
                position = 0;
            } else if (position >= getDatas().size()) {
                position = getDatas().size() - 1;
            }
            return super.getItem(position);
        }
    }

    /**
     * Created once and reused, so the create row keeps the same Playlist instance across binds.
     */
    public Playlist getCreatePlaylist() {
        if (createPlaylist == null) {
            createPlaylist = new Playlist();
            createPlaylist.setListId(-3);
        }
        return createPlaylist;
    }

    @Override
    public long getItemId(int position) {
        // Stable ids are the list ids, so header rows report -1 or -2 and the create row -3.
        return getPlaylistAt(position) != null ? getPlaylistAt(position).getListId() : -1;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int arg2, long id) {
        try {DataCollector.getInstance().trackItemClick(parent, view, arg2, id);} catch (Throwable e) {}
        handleItemClick(parent, view, arg2, id);
    }

    /**
     * Requires a live more dialog: moreDialogAdapter is nulled when the dialog is dismissed.
     * Enabled items clear the selection before being dispatched with the still-current
     * selectedPosition.
     */
    public void handleItemClick(AdapterView<?> parent, View view, int arg2, long id) {
        MenuItem item = moreDialogAdapter.getMenuItem(arg2);
        if (item != null && item.isEnabled()) {
            clearSelection();
            dispatchMenuItem(item, view);
        }
    }

    private void dispatchMenuItem(MenuItem item, View view) {
        if (menuListener != null) {
            menuListener.onMenuItemClick(item, selectedPosition, view);
        }
    }

    /**
     * The menu must be rebuilt before showMoreDialog, because the dialog adapter reads it. A valid
     * selection also reports the playlist's type and name to CloudSyncNotifier, with code 20.
     */
    public void selectItemAt(int position) {
        selectedPosition = position;
        buildMenu();
        if (moreDialogAdapter != null)
            moreDialogAdapter.notifyDataSetChanged();
        if (getDatas() != null && getCount() > position && position >= 0) {
            Playlist playlist = getPlaylistAt(position);
            if (playlist != null) {
                CloudSyncNotifier.getInstance().report(playlist.getListType(), playlist.getListName(), 20);
            }
        }
        showMoreDialog();
    }

    /**
     * 打开更多菜单列表
     */
    private void showMoreDialog() {
        moreDialogAdapter = new ListMoreDialog.ListMoreAdapter(new ListMoreDialog.MenuItemClickListener() {

            @Override
            public void onItemClick3(MenuItem item, View view) {
                dispatchMenuItem(item, view);
            }
        });
        if (moreDialogAdapter != null)
            moreDialogAdapter.setMenu(menu);
        ListMoreDialog moreDialog = new ListMoreDialog(context, moreDialogAdapter);
        Playlist playlist = getPlaylistAt(selectedPosition);
        moreDialog.setTitleText(playlist.getListName());
        // In offline mode the offline-listen string replaces the download tip in both subtitle
        // forms.
        String download = KGCommonApplication.getContext().getString(
                DownloadStateUtils.isOfflineMode() ? com.zaltatro.common.R.string.downcache_offnet_listen : com.zaltatro.common.R.string.download_tips);
        if (playlist.getDownloadedCount() == playlist.getSongCount() && playlist.getDownloadedCount() != 0) {
            moreDialog.setSubTitleText(playlist.getDownloadedCount() + "首，全部" + download);
        } else if ((playlist.getDownloadedCount() > 0) && (playlist.getDownloadedCount() <= playlist.getSongCount())) {
            String songCount = context.getResources().getString(com.zaltatro.common.R.string.numofsongs, playlist.getSongCount());
            moreDialog.setSubTitleText(songCount + "，" + playlist.getDownloadedCount() + "首" + download);
        } else {
            String songCount = context.getResources().getString(com.zaltatro.common.R.string.numofsongs, playlist.getSongCount());
            moreDialog.setSubTitleText(songCount);
        }
        moreDialog.show();
        moreDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                moreDialogAdapter = null;
            }
        });
    }

    /**
     * Restores the row's animation only while menuShowing is set. The selected row is then redrawn
     * with payload false.
     */
    public void clearSelection() {
        if (menuShowing) {
            if (selectedPosition >= 0 && null != fragment)
                AnimationHelper.restoreItem(-1, selectedPosition, fragment.getRecyclerViewDelegate().getRecyclerView());
        }
        menuShowing = false;
        notifyItemChanged(selectedPosition, false);
    }

    @Override
    public void setPlaylistType(int playlistType) {
        this.playlistType = playlistType;
    }

    @Override
    public void onGetRadioSongDataComplete(KGSong[] array, int flag, int fmType, Channel channel) {

    }

    public void setListener(PlaylistListener listener) {
        this.listener = listener;
    }

    /** Whether the page that shows the list is on screen. */
    public void setShown(boolean shown) {
        this.visible = shown;
    }

    /**
     * Decodes the status bits. For example, status 3 marks both groups open, 2 only the self-built
     * group, and 1 only the favorites group.
     */
    public void setCloudGroupStatus(int cloudStatus) {
        selfBuiltOpen = ((cloudStatus & 2) > 0);
        if (DebugLog.isDebug)
            DebugLog.debug("PlayListAdapter", "setCloudGroupArrowStatus mSelfBuiltCloudIsOpen: " + selfBuiltOpen);
        cloudOpen = ((cloudStatus & 1) > 0);
    }

    /**
     * The order matters: the flags must be set before filtering, and setData then recomputes the
     * top playlists and the header offset on the filtered list.
     */
    public void updatePlaylists(ArrayList<Playlist> playlists, int cloudGroupStatus) {
        setCloudGroupStatus(cloudGroupStatus);
        setData(filterPlaylists(playlists, cloudGroupStatus));
    }

    @Override
    public void setData(List datas) {
        super.setData(datas);
        updateTopPlaylists();
    }

    /**
     * Adds one slot for the create row only when there is no header group and headerOffset is
     * positive. For example, 6 entries with headerOffset 5 give a count of 7.
     */
    @Override
    public int getCount() {
        if (mDatas == null) {
            return 0;
        }
        return mDatas.size() + (hasHeaderGroup() || headerOffset <= 0 ? 0 : 1);
    }

    /**
     * Finds the first user-created and the first cloud playlist for the "top" menu item, and
     * places the create row. For example, a -1 header with songCount 4, not followed by -2, gives
     * cloudStart = 2 + 1 + 4 = 7 and headerOffset 5, right after the header's four playlists. When
     * the list does not start with -1, headerOffset keeps its previous value. The first loop stops
     * at the first type-1 playlist, so a user playlist that comes after the cloud ones is never
     * picked.
     */
    protected void updateTopPlaylists() {
        long startTime = SystemClock.elapsedRealtime();
        if (mDatas == null || mDatas.isEmpty()) {
            firstUserPlaylist = null;
            firstCloudPlaylist = null;
            return;
        }
        int start = 0;
        int cloudStart = 0;
        if (mDatas.get(0).getListId() == -1) {
            start = 1;
            if (hasHeaderGroup()) {
                headerOffset = 0;
                cloudStart = 2;
            } else {
                cloudStart = 2 + 1 + mDatas.get(0).getSongCount();
                headerOffset = cloudStart - 2;
            }
        }
        // getCount can exceed the list size by one, so each index is checked against mDatas.size
        // before it is read.
        for (int i = start; i < getCount(); i++) {
            if (i < (mDatas != null ? mDatas.size() : 0)) {
                Playlist playlist = mDatas.get(i);
                if (playlist != null) {
                    if (playlist.getListType() == 0) {
                        if (!"我喜欢".equals(playlist.getListName()) && !"默认收藏".equals(playlist.getListName())) {
                            firstUserPlaylist = playlist;
                            break;
                        }
                    } else if (playlist.getListType() == 1) {
                        break;
                    }
                }
            }
        }
        for (int i = cloudStart; i < getCount(); i++) {
            if (i < (mDatas != null ? mDatas.size() : 0)) {
                Playlist playlist = mDatas.get(i);
                if (playlist != null) {
                    if (playlist.getListType() == 1) {
                        firstCloudPlaylist = playlist;
                        break;
                    }
                }
            }
        }
        long payTime = SystemClock.elapsedRealtime() - startTime;
        if (DebugLog.isPerfLogEnabled() && DebugLog.isDebug)
            DebugLog.info("MyCloudPlayListAdapter", "checkTopPlaylist pay time:" + payTime);
    }

    /**
     * True when -1 is the first entry and it is either alone or directly followed by the -2
     * header, meaning the self-built group shows no playlists.
     */
    private boolean hasHeaderGroup() {
        return mDatas != null && !mDatas.isEmpty() && mDatas.get(0).getListId() == -1 && (mDatas.size() <= 1 || mDatas.get(1).getListId() == -2);
    }

    /**
     * Compares by reference against the playlist found for the same list type. Types other than 0
     * and 1 never count as top.
     */
    protected boolean isTopPlaylist(Playlist info) {
        if (info == null) {
            return false;
        } else if (info.getListType() == 0) {
            return info == firstUserPlaylist;
        } else if (info.getListType() == 1) {
            return info == firstCloudPlaylist;
        } else {
            return false;
        }
    }

    /**
     * Builds a new list and leaves the input unchanged. A null input gives an empty list, and
     * counts are not reset on that path. Counting covers every type-1 playlist whatever the mode,
     * so the favorites header can show totals even when its group is collapsed. Mode 0 keeps only
     * the header rows.
     */
    protected ArrayList<Playlist> filterPlaylists(ArrayList<Playlist> list, int cloudGroupStatus) {
        ArrayList<Playlist> data = new ArrayList<Playlist>();
        if (list == null) {
            return data;
        }
        int size = list.size();
        syncedPlaylistCount = 0;
        localPlaylistCount = 0;
        // group headers (negative ids) are always kept
        for (int i = 0; i < size; i++) {
            Playlist playlist = list.get(i);
            if (playlist != null) {
                if (playlist.getListId() >= 0) {
                    if (playlist.getListType() == 1) {
                        if (playlist.isCollected())
                            syncedPlaylistCount++;
                        else
                            localPlaylistCount++;
                    }
                    switch (cloudGroupStatus) {
                        case 0:
                            break;
                        case modeCloud:
                            if (playlist.getListType() == 1) {
                                // Whether a type-1 playlist is added in this mode is decided by
                                // PlaylistActions.filterPlaylistByType together with spanCount.
                                PlaylistActions.filterPlaylistByType(spanCount, data, playlist);
                            }
                            break;
                        case modeFavorite:
                            if (playlist.getListType() == 0) {
                                data.add(playlist);
                            }
                            break;
                        case modeAll:
                            data.add(playlist);
                            break;
                        default:
                            break;
                    }
                } else {
                    data.add(playlist);
                }
            }
        }
        // The fresh counts are published after each filter pass.
        PlaylistActions.postPlaylistCountEvents(spanCount, syncedPlaylistCount, localPlaylistCount);
        return data;
    }

    /**
     * Binds a group header row (-1 or -2). Its clickable parts all share headerClickListener.
     */
    private class GroupViewHolder extends KGRecyclerView.ViewHolder {
        TextView groupTitle;
        TextView groupCountText;
        ImageView groupArrowIcon;
        View expandContainer;
        SongItemToggleBtn expandToggle;
        KGTransTextView transText;
        SelectPlaylistSourceView sourceView;
        View headerDivider;

        @Override
        public void refresh(Object data, int position) {
            bindGroup((Playlist) data, position);
        }

        public GroupViewHolder(View itemView) {
            super(itemView);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            groupTitle = (TextView) itemView.findViewById(R.id.cuw);
            groupArrowIcon = (ImageView) itemView.findViewById(R.id.cuu);
            expandToggle = (SongItemToggleBtn) itemView.findViewById(R.id.iu2);
            // Normal and pressed alpha for the expand toggle; transText below gets the same
            // 0.6/0.3 pair.
            expandToggle.setColorAlpha(0.6f);
            expandToggle.setPressAlpha(0.3F);
            transText = (KGTransTextView) itemView.findViewById(R.id.iu1);
            groupCountText = (TextView) itemView.findViewById(R.id.iu0);
            groupCountText.setTypeface(AkrobatFont.getInstance().getTypeface());
            transText.setEnableTrans(true);
            transText.setPressedAlpha(0.3F);
            transText.setNormalAlpha(0.6F);
            expandContainer = itemView.findViewById(R.id.itz);
            headerDivider = itemView.findViewById(R.id.ity);
            sourceView = (SelectPlaylistSourceView) itemView.findViewById(com.zaltatro.common.R.id.btn_split);
        }

        /**
         * Each clickable view is tagged with the header's list id, so the shared
         * headerClickListener can tell the self-built header (-1) from favorites (-2).
         */
        public void bindGroup(Playlist playlist, int position) {
            groupArrowIcon.setTag(playlist.getListId());
            groupTitle.setTag(playlist.getListId());
            groupCountText.setTag(playlist.getListId());
            headerDivider.setTag(playlist.getListId());
            groupTitle.setOnClickListener(headerClickListener);
            groupArrowIcon.setOnClickListener(headerClickListener);
            groupCountText.setOnClickListener(headerClickListener);
            headerDivider.setOnClickListener(headerClickListener);
            expandToggle.setTag(playlist.getListId());
            expandToggle.setOnClickListener(headerClickListener);
            transText.setOnClickListener(headerClickListener);

            if (playlist.getListId() == -1) {
                groupTitle.setText("自建歌单");
                groupCountText.setText(String.valueOf(playlist.getSongCount()));

                // The self-built toggle needs at least 2 playlists, or 3 when logged in. For
                // example, a header with songCount 2 shows the toggle for a guest but not for a
                // logged-in user.
                int contCount = 2;
                if (UserPrefs.isLoggedIn())
                    contCount = 3;
                expandToggle.setVisibility(playlist.getSongCount() >= contCount ? View.VISIBLE : View.GONE);
                if (selfBuiltOpen) {
                    groupArrowIcon.setContentDescription("收起");
                } else {
                    groupArrowIcon.setContentDescription("展开");
                }
                // An open group keeps the arrow at 0 degrees; a collapsed one rotates it -90
                // degrees. The content description follows the same state.
                groupArrowIcon.setRotation(selfBuiltOpen ? 0 : -90.0f);

                transText.setVisibility(ImportPlaylistHelper.isEnabled() ? View.VISIBLE : View.GONE);
                expandContainer.setVisibility(View.GONE);
            } else if (playlist.getListId() == -2) {
                groupTitle.setText("收藏列表");
                PlaylistActions.updateCountText(groupCountText, spanCount, syncedPlaylistCount, localPlaylistCount);

                // In the favorites header, expandContainer's visibility follows selfBuiltOpen, not
                // cloudOpen.
                expandToggle.setVisibility(playlist.getSongCount() < 1 ? View.GONE : View.VISIBLE);
                if (cloudOpen) {
                    groupArrowIcon.setContentDescription("收起");
                } else {
                    groupArrowIcon.setContentDescription("展开");
                }
                groupArrowIcon.setRotation(cloudOpen ? 0 : -90.0f);

                transText.setVisibility(View.GONE);
                expandContainer.setVisibility(selfBuiltOpen ? View.VISIBLE : View.GONE);
            }

            sourceView.setOnClickListener(headerClickListener);
            // The source selector is bound for every header, but only the -2 row passes true for
            // being favorites, and canExpandFavorite also demands both counts to be positive.
            PlaylistActions.bindSourceView(sourceView, spanCount, playlist.getListId() == -2, canExpandFavorite(playlist));
        }

    }

    /**
     * Binds a normal playlist row: cover, title, counts, status, download state and like button.
     */
    private class PlaylistViewHolder extends KGRecyclerView.ViewHolder {
        TextView titleText, songCountText, creatorText;
        ImageView downloadingIcon, coverImage, badgeIcon, arrowIcon, statusIcon, privateIcon;
        SongItemToggleBtn toggleButton;
        View moreArea, promoContainer;
        KGCommonButton likeButton;
        PlaylistTagView tagView;
        ImageView redDotIcon;
        PostTextView postStateText;

        public PlaylistViewHolder(View itemView) {
            super(itemView);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            downloadingIcon = (ImageView) itemView.findViewById(R.id.cuy);
            coverImage = (ImageView) itemView.findViewById(R.id.cv_);
            titleText = (TextView) itemView.findViewById(R.id.cv3);
            creatorText = (TextView) itemView.findViewById(com.zaltatro.common.R.id.playlist_by_name);
            songCountText = (TextView) itemView.findViewById(R.id.cv9);
            toggleButton = (SongItemToggleBtn) itemView.findViewById(R.id.nn);
            toggleButton.setPressAlpha(0.3f);
            toggleButton.setColorAlpha(0.6f);
            // Set once here. bindPlaylist also hands toggleClickListener to
            // PlaylistActions.bindPlaylistClick, together with the delete listener.
            toggleButton.setOnClickListener(toggleClickListener);
            badgeIcon = (ImageView) itemView.findViewById(R.id.cvb);
            privateIcon = (ImageView) itemView.findViewById(com.zaltatro.common.R.id.iv_private);
            privateIcon.setVisibility(View.GONE);
            postStateText = (PostTextView) itemView.findViewById(com.zaltatro.common.R.id.tv_poststate);
            badgeIcon.setVisibility(View.GONE);
            moreArea = itemView.findViewById(R.id.b8m);
            promoContainer = itemView.findViewById(R.id.ie4);
            likeButton = (KGCommonButton) itemView.findViewById(R.id.ie5);
            arrowIcon = (ImageView) itemView.findViewById(R.id.cvc);
            redDotIcon = (ImageView) itemView.findViewById(com.zaltatro.common.R.id.iv_reddot);
            tagView = (PlaylistTagView) itemView.findViewById(R.id.hs2);
            tagView.applySmallBlueStyle();
            statusIcon = (ImageView) itemView.findViewById(R.id.gdg);
        }

        @Override
        public void refresh(Object data, int position) {
            bindPlaylist((Playlist) data, position);
        }

        /**
         * Holders are recycled, so any spinning download animation is cleared first. The icon is
         * hidden when nothing is downloaded; otherwise it keeps the visibility of the previous
         * bind unless a sub-type branch below sets it.
         */
        public void bindPlaylist(final Playlist playlist, final int position) {
            downloadingIcon.clearAnimation();
            if (playlist.getDownloadedCount() <= 0) {
                downloadingIcon.setVisibility(View.GONE);
            }

            PlaylistActions.updatePlaylistTag(tagView, playlist);

            PlaylistActions.bindPlaylistClick(playlist, toggleButton, toggleClickListener, moreMenuClickListener);
            redDotIcon.setVisibility(View.GONE);
            PlaylistActions.bindPlaylistOwnerIcon(playlist, privateIcon);

            PlaylistActions.bindPlaylistStatusText(context, postStateText, playlist);

            // Only for permission 1: sub-type 2 shows the b82 icon with a linear rotation, and
            // sub-type 3 shows the static b83 icon.
            if (playlist.getPermission() == 1) {
                if (playlist.getSubType() == 1) {
                    if (playlistType == 1) {
                        if (playlist.getDownloadedCount() <= 0) {
                            downloadingIcon.setVisibility(View.GONE);
                        }
                    }
                } else if (playlist.getSubType() == 2) {
                    downloadingIcon.setVisibility(View.VISIBLE);
                    downloadingIcon.setBackgroundResource(R.drawable.b82);
                    Animation operatingAnim = AnimationUtils.loadAnimation(context, com.zaltatro.common.R.anim.downloading_music_rotate);
                    operatingAnim.setInterpolator(new LinearInterpolator());
                    downloadingIcon.startAnimation(operatingAnim);
                } else if (playlist.getSubType() == 3) {
                    downloadingIcon.setVisibility(View.VISIBLE);
                    downloadingIcon.setBackgroundResource(R.drawable.b83);
                }
            }

            PlaylistActions.bindPlaylistTitle(playlist, titleText);
            PlaylistActions.bindPlaylistSongCount(PlaylistAdapter4.this.context, playlist, songCountText, playlist.isDeleted());
            PlaylistActions.bindPlaylistVisibility(playlist, creatorText);
            coverImage.setScaleType(context.getString(R.string.b1h).equals(playlist.getListName()) ? ImageView.ScaleType.FIT_XY
                    : ImageView.ScaleType.CENTER_CROP);
            // The position tag is read back by toggleClickListener and moreMenuClickListener.
            toggleButton.setTag(R.id.c7x, position);

            // 列表图标设置处理
            String picUrl = playlist.getUrl(76);
            int pic_cache_id = 0;
            // Fallback drawable: the list named by R.string.b1h gets the favorites default icon.
            // Other lists get f07 when they have songs and f08 when empty.
            if (context.getString(R.string.b1h).equals(playlist.getListName())) {
                pic_cache_id = com.zaltatro.common.R.drawable.kg_ucenter_my_fav_list_default_icon_small;
            } else {
                if (playlist.getSongCount() > 0)
                    pic_cache_id = R.drawable.f07;
                else
                    pic_cache_id = R.drawable.f08;
            }

            final boolean night = DisplayUtils.isNightModeSupported() && com.zaltatro.common.skinpro.utils.SkinUtils.isNightMode();
            // Playlists with position 1 load their cover through Glide. The placeholder is f0_ in
            // night mode and the fallback drawable otherwise. The fallback drawable is also used
            // on error, for an empty URL, for an empty list and for the b1h list. Other positions
            // go through the shared icon cache.
            if (playlist.getPosition() == 1) {
                statusIcon.setVisibility(View.GONE);
                if (playlist.getSongCount() > 0 && !TextUtils.isEmpty(picUrl) && !context.getString(R.string.b1h).equals(playlist.getListName())) {
                    if (night) {
                        com.bumptech.glide.Glide.with(fragment.getActivity()).load(picUrl).placeholder(R.drawable.f0_).error(pic_cache_id).crossFade().into(coverImage);
                    } else {
                        com.bumptech.glide.Glide.with(fragment.getActivity()).load(picUrl).placeholder(pic_cache_id).error(pic_cache_id).crossFade().into(coverImage);
                    }
                } else {
                    coverImage.setImageResource(pic_cache_id);
                }
            } else {
                PlaylistActions.loadPlaylistIconCached(fragment.getActivity(), playlist, coverImage, statusIcon, drawableCache);
            }

            // The like shortcut appears only on the type-0 "我喜欢" list with at least one song. Its
            // parent container is shown or hidden along with it and is clickable too.
            if (playlist.getListName().equals("我喜欢") && playlist.getSongCount() > 0
                    && playlist.getListType() == 0) {
                likeButton.setVisibility(View.VISIBLE);
                likeButton.setTag(playlist);
                likeButton.setOnClickListener(favoriteClickListener);
                ((View) likeButton.getParent()).setVisibility(View.VISIBLE);
                ((View) likeButton.getParent()).setOnClickListener(favoriteClickListener);
            } else {
                ((View) likeButton.getParent()).setVisibility(View.GONE);
                likeButton.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Holds only for the favorites header when both synced and local playlists exist, for example
     * 2 synced and 1 local.
     */
    public boolean canExpandFavorite(Playlist playlist) {
        return syncedPlaylistCount > 0 && localPlaylistCount > 0 && playlist.getListId() == -2;
    }

    public static interface PlaylistListener {
    }

    public boolean hasFavoritePlaylist() {
        // mDatas must be non-null here.
        for (Playlist i : mDatas) {
            if (i.getListId() == -2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches by comparing the numeric id, as a string, with each playlist's global id, and
     * renames every match in place. No refresh is triggered here.
     */
    public void renamePlaylist(long playlistId, String title) {
        if (mDatas != null) {
            for (Playlist playlistInfo : mDatas) {
                if (playlistInfo != null && String.valueOf(playlistId).equals(playlistInfo.getGlobalId())) {
                    playlistInfo.setListName(title);
                }
            }
        }
    }

    public boolean isSelfBuiltOpen() {
        return selfBuiltOpen;
    }

    public boolean isCloudOpen() {
        return cloudOpen;
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    public int getSyncedPlaylistCount() {
        return syncedPlaylistCount;
    }

    public int getLocalPlaylistCount() {
        return localPlaylistCount;
    }

    @Override
    public void onPlaylistChanged() {
        notifyDataSetChanged();
    }
}
