/*
 * Backs a playlist's RecyclerView rows with KGMusicForUI entries and drives the per-song more-menu
 * dialog. Taps on a row's insert-play icon go through PlaylistSelectClickListener, which queues
 * positions in pendingPositions; uiHandler message 1 later plays those positions and clears the
 * queue. Taps on a row's menu button call showMoreDialog, which rebuilds currentMenu for that song
 * and records selectedPos; dialog choices reach handleMenuItem directly, while onItemClick first
 * runs the item animation through locateAndStop and MenuItemAnimationListener, and either way the
 * action uses selectedPos. SongViewHolder binds each row and prefers states cached by cacheStates
 * over the entity's own flags, and release drops the dialog, queued handler work and listener
 * references.
 */
package com.zaltatro.android.mymusic.playlist;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.common.comment.helper.CommentHelper;
import com.zaltatro.android.app.common.comment.helper.CommentMenuHelper;
import com.zaltatro.android.app.player.sv.MvPlayHelper;
import com.zaltatro.android.common.adapter.CommentListCallback;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.AnimationHelper;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.utils.ViewClickTagListener;
import com.zaltatro.android.common.widget.songItem.SongItem;
import com.zaltatro.android.musiccloud.MusicCloudHelper;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.mv.MvBatchDownloader;
import com.zaltatro.android.mymusic.PlayingItemContainer;
import com.zaltatro.android.mymusic.meetbyaccident.PlayingRecyclerAdapter;
import com.zaltatro.android.mymusic.playing.PlayingItemInfo;
import com.zaltatro.android.netmusic.GoHotCountManager;
import com.zaltatro.android.netmusic.NetMusicMenuHelper;
import com.zaltatro.android.netmusic.loader.NetMusicLoader;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.ListMoreDialog;
import com.zaltatro.common.exception.PlaybackException;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.common.utils.MusicListUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.musicfees.check.task.FeesCheckTask;
import com.zaltatro.framework.musicfees.check.FeeInfoFactory;
import com.zaltatro.framework.musicfees.feesmgr.FeesManager;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

public class PlaylistSongAdapter extends PlayingRecyclerAdapter<KGMusicForUI> implements AdapterView.OnItemClickListener {

    private static int TYPE_HEADER = 2;
    private static int TYPE_SONG = 1;
    /**
     * Trace source for click events, also read by PlaylistSelectClickListener; setSourceTag keeps
     * it equal to the base class's biSource.
     */
    String sourceTag;
    private boolean editable;
    private boolean editMode;
    /**
     * Handles message 1 by playing every queued position in pendingPositions; it is
     * package-visible so PlaylistSelectClickListener can send that message when its insert
     * animation ends.
     */
    Handler uiHandler;
    /**
     * Row positions waiting to be played, in click order. PlaylistSelectClickListener fills the
     * list and the uiHandler runnable drains and clears it; duplicates are kept, so a position
     * clicked twice is played twice.
     */
    List<Integer> pendingPositions;
    private String filterKeyword;
    private int sortType;
    private Bitmap tagBitmap;
    private int selectedCount;
    private boolean largeLayout;
    private boolean showSmallMv;
    private boolean showCheckbox;
    private boolean isLocal;
    private View.OnClickListener insetPlayClickListener;
    private View.OnClickListener toggleMenuClickListener;
    private com.zaltatro.android.common.widget.songItem.SongItemCreator itemCallback;
    private int fragmentHash;
    private Resources resources;
    private int basicWidgetColor;
    private Menu defaultMenu;
    private boolean showRank;
    private DelegateFragment fragment;
    private Menu currentMenu;
    private ListMoreDialog moreDialog;
    private ListMoreDialog.ListMoreAdapter moreMenuAdapter;
    /**
     * Row whose more-menu was opened last, -1 until showMoreDialog gets past its checks;
     * handleMenuItem acts on this row, not on the clicked menu view.
     */
    private int selectedPos;
    private RefreshCallback refreshCallback;
    /**
     * Optional highlighted song and singer text keyed by audio id; bindPlaceholder reads index 0
     * as the song name and index 1 as the singer name.
     */
    private HashMap<Long, List<SpannableString>> songNameSpans;
    private Menu extraMenu;
    private Menu menu;
    private boolean canUseNetService;
    /**
     * needPay flags cached by entity id by cacheStates; when an id is present its value overrides
     * the entity's own isNeedPay during binding.
     */
    private HashMap<Long, Boolean> flagStates;
    private boolean oneRecOneMode;
    /**
     * Read by showMoreDialog and locateAndStop; locateAndStop resets it to false on every call.
     */
    private boolean menuShowing;
    /**
     * Last row found to match the playing song; a later scan that finds no match keeps the old
     * value.
     */
    private int playingPosition;
    /**
     * -1 by default; 0 marks a normal list (isNormalList and the net-music loader lookup), and 4
     * forces the comment and hot menu updates in showMoreDialog.
     */
    private int listType;

    private ViewHolderCallback viewHolderCallback;

    private Playlist playlist;

    private CommentListCallback menuItemListener;
    private boolean showRecTag;
    private FavTagHelper.FavTagInfo favTagConfig;
    private ViewClickTagListener favTagListener;
    Context context;
    private CommentHelper commentHelper;
    private CommentMenuHelper commentMenuHelper;
    private float itemSpacing;
    private boolean showFavMenu;
    /**
     * Download states cached by entity id as 1 or 0 by cacheStates, preferred over isDownloaded
     * when a row is bound.
     */
    private HashMap<Long, Integer> downloadStates;

    public void setShowSmallMv(boolean showSmallMv) {
        this.showSmallMv = showSmallMv;
    }

    public void setLargeLayout(boolean largeLayout) {
        this.largeLayout = largeLayout;
    }

    public void setOneRecOneMode(boolean mode) {
        this.oneRecOneMode = mode;
    }

    /**
     * Sets defaults, wires the click listeners and the play handler, finds the playing row and
     * builds the more-menu dialog. The three menus are stored as given; currentMenu starts as
     * defaultMenu and is rebuilt per song by showMoreDialog.
     */
    public PlaylistSongAdapter(final DelegateFragment fragment, final List<KGMusicForUI> list, ViewHolderCallback callback, CommentListCallback menuItemListener, final Menu menu, final Menu extraMenu,
            final Menu defaultMenu) {

        super(fragment.getActivity(), fragment);

        this.filterKeyword = "";

        this.showRank = true;

        this.playlist = new Playlist();

        this.listType = -1;

        this.showRecTag = false;

        this.canUseNetService = true;

        this.showFavMenu = true;

        this.showCheckbox = false;

        this.largeLayout = false;
        this.showSmallMv = false;

        this.basicWidgetColor = SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET);

        this.menuShowing = false;

        this.selectedPos = -1;

        // Row menu button listener: the button's plain tag holds the row position, which opens the
        // more-menu for that row and sends a trace event.
        this.toggleMenuClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View l2) {
                try {
                    DataCollector.getInstance().trackClick(l2);
                } catch (Throwable e) {
                }
                toggleMenu(l2);
            }

            public void toggleMenu(View l2) {
                int tagposition = (Integer) l2.getTag();
                showMoreDialog(tagposition);
                BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.TOGGLE_MENU_CLICK).setSource(sourceTag));
            }
        };

        this.pendingPositions = new ArrayList<>();

        // One listener is shared by every row's insert-play icon; it reads the row position from
        // the icon's tag on each click.
        this.insetPlayClickListener = new PlaylistSelectClickListener(this);

        this.uiHandler = new SafeHandler() {
            @Override
            public void handleMessage(Message msg) {

                // Message 1 is the only message handled; it is sent when the insert-play animation
                // ends.
                if (msg.what == 1) {

                    // Posting again runs the play loop on a later pass of this handler's queue
                    // rather than inside handleMessage.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // release sets fragment to null, so work that is already queued stops
                            // here.
                            if (PlaylistSongAdapter.this.fragment == null) {
                                return;
                            }

                            Initiator initiator = Initiator.create(PlaylistSongAdapter.this.fragment.getPageKey());

                            // Plays the queued positions in click order with one shared Initiator;
                            // a failed play is logged and the loop moves on to the next position.
                            for (int i = 0; i < pendingPositions.size(); i++) {

                                int position = pendingPositions.get(i);

                                // Positions can be out of range if the list shrank after the
                                // click: with 5 rows, a queued 7 is skipped.
                                if (position < 0 || position >= getDatas().size()) {
                                    continue;
                                }

                                KGMusicForUI entity = getDatas().get(position);

                                try {
                                    PlaybackServiceUtil.playMusic(context, entity, false, initiator, PlaylistSongAdapter.this.fragment.getContext().getMusicFeesDelegate());
                                } catch (PlaybackException e) {
                                    DebugLog.logError(e);
                                }
                            }

                            // The queue is cleared after each pass; when two clicks queue before
                            // the first message runs, the first pass plays both and the second
                            // pass finds the list empty.
                            pendingPositions.clear();
                        }
                    });
                }
            }
        };

        this.commentHelper = null;

        this.commentMenuHelper = null;

        // The fragment's hash is what itemCallback.release receives in release.
        fragmentHash = fragment.hashCode();

        context = fragment.getActivity();
        resources = context.getResources();
        itemSpacing = this.resources.getDimension(R.dimen.ajk);
        this.fragment = new WeakReference<>(fragment).get();
        int index = fragment.getArguments().getInt("activity_index_key", -1);

        // For activity index 4 or 35 the rank column is hidden; any other value, including the -1
        // default, keeps it shown.
        if (index == 4 || index == 35) {
            showRank = false;
        }
        setData(list);

        // An empty list or net playback starts at row 0. Otherwise the first row matching the
        // playing song wins, and with no match playingPosition keeps its default of 0.
        if (list == null || list.size() <= 0 || PlaybackServiceUtil.isNetPlay()) {
            playingPosition = 0;
        } else {
            for (int i = 0, size = list.size(); i < size; ++i) {
                if (PlaybackServiceUtil.comparePlaySongAndInputSong(list.get(i).getSong())) {
                    playingPosition = i;
                    break;
                }
            }
        }

        // Taps inside the dialog go straight to handleMenuItem, which acts on selectedPos.
        moreMenuAdapter = new ListMoreDialog.ListMoreAdapter(new ListMoreDialog.MenuItemClickListener() {
            @Override
            public void onItemClick3(MenuItem item, View l2) {
                handleMenuItem(item, l2);
            }
        });
        moreDialog = new ListMoreDialog(context, moreMenuAdapter);
        this.viewHolderCallback = callback;
        this.menuItemListener = menuItemListener;
        this.menu = menu;
        this.extraMenu = extraMenu;
        this.defaultMenu = defaultMenu;
        this.currentMenu = this.defaultMenu;
        // Decoded up front; bindPlaceholder decodes it again if it is ever null.
        this.tagBitmap = BitmapFactory.decodeResource(context.getResources(), com.zaltatro.android.remix.R.drawable.ehf);
        // Registers the row menu button listener with the base adapter as well.
        this.setRightMenuClickListener(toggleMenuClickListener);
    }

    /**
     * Same as the main constructor, plus a fav-tag config that bindPlaceholder copies per row and
     * a listener set on each fav view.
     */
    public PlaylistSongAdapter(DelegateFragment fragment, List<KGMusicForUI> list, ViewHolderCallback callback, CommentListCallback menuItemListener, Menu menu, Menu extraMenu,
            Menu defaultMenu, FavTagHelper.FavTagInfo favTagInfo, ViewClickTagListener favListener) {
        this(fragment, list, callback, menuItemListener, menu, extraMenu, defaultMenu);
        this.favTagConfig = favTagInfo;
        this.favTagListener = favListener;
    }

    public void setItemCallback(com.zaltatro.android.common.widget.songItem.SongItemCreator callback) {
        itemCallback = callback;
    }

    /**
     * Queries MusicCloudManager.isInCloud for each entity before the base class stores the list; a
     * null list is passed on without the query.
     */
    @Override
    public void setData(List<KGMusicForUI> list) {
        if (list != null) {
            for (KGMusic entity : list) {
                MusicCloudManager.getInstance().isInCloud(entity);
            }
        }
        super.setData(list);
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    /**
     * Uses the entity id when the position has an item, otherwise the base class id.
     */
    @Override
    public long getItemId(int position) {
        if (getItem(position) != null) {
            return getItem(position).getId();
        }
        return super.getItemId(position);
    }

    /**
     * Under the adapter lock, removes only the first entry whose song id matches; no change
     * notification is sent here.
     */
    @Deprecated
    public void removeById(long id) {
        synchronized (this) {
            for (int i = 0, size = getDatas().size(); i < size; i++) {
                if (getDatas().get(i).getSong().getId() == id) {
                    getDatas().remove(i);
                    break;
                }
            }
        }
    }

    synchronized public void replaceData(List<KGMusicForUI> list) {
        setData(list);
    }

    public void setSongNameSpans(HashMap<Long, List<SpannableString>> map) {
        songNameSpans = map;
    }

    /**
     * Records download and needPay state per entity id so bound rows show the cached values
     * instead of the entity's own. Ids of 0 or below are skipped, a null list does nothing, and
     * when an id repeats the last entry's values are kept.
     */
    public void cacheStates(List<KGMusicForUI> list) {
        if (list == null) {
            return;
        }

        if (downloadStates == null) {
            downloadStates = new HashMap<>();
        }

        if (flagStates == null) {
            flagStates = new HashMap<>();
        }

        KGMusicForUI entity;
        for (int i = 0, size = list.size(); i < size; i++) {
            entity = list.get(i);

            if (entity.getId() > 0) {
                downloadStates.put(entity.getId(), entity.isDownloaded() ? 1 : 0);
            }

            if (entity.getId() > 0) {
                flagStates.put(entity.getId(), entity.isNeedPay());
            }
        }
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setShowCheckbox(boolean showCheckbox) {
        this.showCheckbox = showCheckbox;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    @Override
    protected KGRecyclerView.ViewHolder createPlayingHolder(PlayingItemContainer container, int viewType) {
        return new SongViewHolder(container, this);
    }

    /**
     * A row gets playing treatment only when its SongItem reports it is playing and the adapter is
     * not in edit mode.
     */
    @Override
    protected boolean isPlayingItem(int position, View view, KGRecyclerView.ViewHolder viewHolder, KGMusicForUI entity, int type) {
        SongItem songItem = (SongItem) ((PlayingItemContainer) view).songItem;
        return songItem.isCurIsPlaying() && !isEditMode();
    }

    public void setCanUseNetService(boolean canUseNetService) {
        this.canUseNetService = canUseNetService;
    }

    /**
     * Entity ids in list order; an empty list gives an empty array.
     */
    @Override
    public long[] getItemIdArray() {
        List<KGMusicForUI> list = getDatas();
        long[] ids = new long[list.size()];

        for (int i = 0; i < list.size(); i++) {
            ids[i] = list.get(i).getId();
        }

        return ids;
    }

    public List<KGMusicForUI> getDataList() {
        return getDatas();
    }

    public List<KGMusicForUI> getSongList() {
        return copyDatas();
    }

    /**
     * A null or empty list gives a new zero-length array rather than null.
     */
    public KGMusicForUI[] getSongArray() {
        List<KGMusicForUI> list = getDatas();
        if (list == null || list.size() <= 0) {
            return new KGMusicForUI[0];
        }
        return list.toArray(new KGMusicForUI[list.size()]);
    }

    @Override
    public int getSongCount() {
        return getCount();
    }

    /**
     * Dismisses the dialog, removes every queued handler message and runnable so no pending play
     * starts, and drops the listener and fragment references. itemCallback must have been set
     * before this is called.
     */
    public void release() {
        itemCallback.release(fragmentHash);
        itemCallback = null;

        if (moreDialog != null) {
            if (moreDialog.isShowing()) {
                moreDialog.dismiss();
            }

            moreDialog = null;
        }

        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }

        menuItemListener = null;

        moreMenuAdapter = null;

        insetPlayClickListener = null;
        toggleMenuClickListener = null;

        fragment = null;
    }

    @Override
    public void clearData() {
        synchronized (this) {
            getDatas().clear();
        }
    }

    /**
     * Maps the dialog row to its MenuItem and defers handleMenuItem until the item animation ends,
     * by way of MenuItemAnimationListener.
     */
    public void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
        MenuItem menuItem = moreMenuAdapter.getMenuItem(position);

        MenuItemAnimationListener listener = new MenuItemAnimationListener(this, menuItem, view);

        locateAndStop(listener, true);
    }

    /**
     * Dispatches a more-menu choice for the row in selectedPos. Id czf traces clicks and opens MV
     * playback, czp starts a fees check, and every other id goes to menuItemListener if one is
     * set.
     */
    void handleMenuItem(MenuItem menuItem, View v) {

        if (menuItem.getItemId() == R.id.czf) {

            String source = fragment.getSourcePath();
            BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.MV_CLICK).setSource(source));
            BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.SONG_MENU_CLICK)
                    .setSource(source)
                    .setSvar1("歌曲菜单"));
            // Keeps the last '/'-separated segment of the source path as the playlist name:
            // 'a/b/c' gives 'c', and an empty source leaves the name empty.
            String playlistname = "";
            if (!TextUtils.isEmpty(source)) {
                StringTokenizer st = new StringTokenizer(source, "/");
                while (st.hasMoreTokens()) {
                    playlistname = st.nextToken();
                    if (!st.hasMoreTokens()) {
                        break;
                    }
                }
            }
            // Local lists pass every song with selectedPos as the start index; otherwise a single
            // MV is built from the selected entry and opened at index 0.
            if (isLocal) {
                ArrayList<KGSong> mvs1 = new ArrayList<>();
                for (int i = 0; i < getSongCount(); i++) {
                    mvs1.add(getSongArray()[i].getSong());
                }

                MvPlayHelper.openMvFromSongListWithName(mvs1, source, selectedPos, playlistname, 2);
            } else {
                try {
                    KGMusicForUI entity = getItem(selectedPos);
                    if (entity != null) {
                        ArrayList<MV> mvs = new ArrayList<>();
                        MV mv = new MV(source);
                        mv.setGenre(entity.getSongName());
                        mv.setSongName(entity.getSingerName());
                        mv.setSingerName(entity.getSingerAlias());
                        mv.setHash(entity.getHash());
                        mvs.add(mv);
                        MvPlayHelper.openMvList(mvs, source, 0, 2);
                    }
                } catch (Exception e1) {
                    DebugLog.logError(e1);
                }
            }

        } else if (menuItem.getItemId() == R.id.czp) {

            KGMusicForUI entity = getItem(selectedPos);

            new FeesCheckTask<>(fragment, fragment.getContext().getMusicFeesDelegate(), entity).execute();

        } else {

            // Other ids are ignored when no listener is set, as after release.
            if (menuItemListener != null) {
                menuItemListener.onMenuItemClick(menuItem, selectedPos, v);
            }
        }
    }

    public void openMoreDialog(final int position) {
        showMoreDialog(position);
    }

    /**
     * Rebuilds currentMenu for the song at pos, records pos as selectedPos, and shows the dialog
     * with the song's fee info.
     */
    public void showMoreDialog(int pos) {
        fragment.hideSoftInput();

        // Computed before selectedPos is updated below, so it is true only when the same row is
        // requested again while the menu is showing.
        boolean sameSelected = (pos == selectedPos && menuShowing);

        // An out-of-range position returns after the soft input is hidden but before any state
        // changes.
        if (pos < 0 || pos >= getDatas().size()) {
            return;
        }

        if (menuShowing) {
            int oldPos = selectedPos;
        }

        // Nothing is shown when the current menu is null or empty.
        if (currentMenu == null || currentMenu.size() < 1) {
            return;
        }

        // Each call starts again from defaultMenu, then applies download state and, for local
        // lists, the accompaniment flag.
        currentMenu = defaultMenu;
        KGMusicForUI entity = getDatas().get(pos);
        if (entity != null) {
            currentMenu = KGSystemUtil.setDownloadMenuItemState(FeeInfoFactory.buildFeeSongBean(entity), currentMenu, entity.isDownloaded());
            if (isLocal) {
                NetMusicMenuHelper.updateAccompanimentItem(entity.getAccompanyFlag() == 1, currentMenu);
            }
        }

        KGMusicForUI item = getItem(pos);

        // True for any non-null item from a non-local list, because the item is already typed as
        // KGMusicForUI.
        boolean visible = (item instanceof KGMusicForUI) && !isLocal;

        if (visible) {
            updateCommentMenu(sameSelected, entity.getHash());
            GoHotCountManager.showGoHotMenu(sameSelected, moreMenuAdapter, currentMenu, entity.getAudioId());
        }

        // A listType of 4 runs the comment and hot menu updates even for local lists.
        if (listType == 4) {
            updateCommentMenu(sameSelected, entity.getHash());
            GoHotCountManager.showGoHotMenu(sameSelected, moreMenuAdapter, currentMenu, entity.getAudioId());
        }

        // Fees are refreshed only when the menu is opened, not while it is already showing.
        if (!menuShowing) {

            FeesManager.getInstance().updateFees(java.util.Collections.singletonList(item)).execute();
        }
        // Accompaniment is cleared here; the category check below turns it back on for isYiTuiYi
        // entries whose accompany flag is 1.
        NetMusicMenuHelper.updateAccompanimentItem(false, currentMenu);
        NetMusicMenuHelper.updateFavItem(FavTagHelper.isFavTagged(entity.getHash(), entity.getAudioId()), currentMenu);

        if (!TextUtils.isEmpty(entity.getSingerAlias())) {
            NetMusicMenuHelper.updateMvItem(true, currentMenu);
        } else {
            NetMusicMenuHelper.updateMvItem(false, currentMenu);
        }

        NetMusicMenuHelper.updateKtvItem(true, currentMenu);

        // With showFavMenu off, cz3 is hidden; with it on, updateCz3Item(true) runs only when the
        // menu has no cz3 item.
        if (!showFavMenu) {
            NetMusicMenuHelper.updateCz3Item(false, currentMenu);
        } else {
            if (currentMenu.findItem(R.id.cz3) == null) {
                NetMusicMenuHelper.updateCz3Item(true, currentMenu);
            }
        }

        if (MusicListUtils.isYiTuiYi(entity.getCategory())) {
            NetMusicMenuHelper.updateAccompanimentItem(entity.getAccompanyFlag() == 1, currentMenu);
        } else {
            if (visible) {

                final KGMusicForUI data = getItem(pos);

                // Normal lists ask the loader registered for this fragment class; the result
                // arrives later through the callback and updates the menu that is open.
                if (listType == 0) {
                    NetMusicLoader loader = NetMusicLoader.forClass(fragment.getClass().getName());
                    if (loader != null) {
                        String hash = data.getHash();
                        if (!TextUtils.isEmpty(hash)) {
                            final KGMusicForUI finalEntity = entity;
                            loader.load(data.getHashKey(), hash, data.getAudioId(), data.getLanguage(), new NetMusicLoader.NetMusicLoadCallback() {
                                @Override
                                public void onLoaded(NetMusicLoader loader, boolean status, String key) {
                                    // Only results for which isLatest(key) holds are applied, so a
                                    // load overtaken by a newer request leaves the menu unchanged.
                                    if (loader.isLatest(key)) {
                                        updateMenuState(status, finalEntity);
                                        moreMenuAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }

        // An encrypted fee key, disabled cloud, a song already in the cloud or an isYiTuiYi entry
        // each hide the item after cz3.
        boolean hasOwner = MusicFeeUtils.isEncrypted(item.getFeeKey());

        if (!hasOwner && MusicCloudHelper.isCloudEnabled() && !MusicCloudManager.getInstance().isInCloud(item) && !MusicListUtils.isYiTuiYi(entity.getCategory())) {
            NetMusicMenuHelper.updateAfterCz3Item(true, currentMenu);
        } else {
            NetMusicMenuHelper.updateAfterCz3Item(false, currentMenu);
        }

        moreMenuAdapter.setMenu(currentMenu);
        moreMenuAdapter.notifyDataSetChanged();

        updateCommentHelper(entity.getSong());

        // Stored before the dialog opens so menu callbacks act on this row.
        selectedPos = pos;

        moreDialog.setTitleText(item.getSongName());

        moreDialog.showWithInfo(FeeInfoFactory.buildFeeStatisticsEntity(item), item.getSingerName(), item.getSongName());
        moreDialog.setInfo(FeeInfoFactory.buildFeeStatisticsEntity(item));
        moreDialog.show();
    }

    private void updateCommentMenu(boolean sameSelected, String hash) {
        if (commentHelper == null) {
            commentHelper = new CommentHelper();
        }

        commentHelper.update(sameSelected, moreMenuAdapter, currentMenu, hash);
    }

    /**
     * The callback reaches AnimationHelper only while the menu is showing and a row is selected; a
     * null callback passes -1 as the row. In every case menuShowing becomes false and selectedPos
     * is re-bound with payload false.
     */
    public void locateAndStop(AnimationHelper.AnimationCallback callback, boolean stop) {
        if (menuShowing) {
            if (selectedPos >= 0) {
                KGRecyclerView listView = fragment.getRecyclerViewDelegate().getRecyclerView();
                AnimationHelper.animateItemView(-1, callback == null ? -1 : selectedPos, listView, true, stop, callback);
            }
        }

        menuShowing = false;
        notifyItemChanged(selectedPos, false);
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    /**
     * Rescans on each call. If no row matches the playing song, the last position found is
     * returned, and a null or empty list returns 0.
     */
    @Override
    public int getPlayingPosition() {
        if (getDatas() == null || getDatas().size() <= 0) {
            return 0;
        }

        for (int i = 0, size = getDatas().size(); i < size; ++i) {

            KGMusicForUI entity = getDatas().get(i);

            if (PlaybackServiceUtil.comparePlaySongAndInputSong(entity)) {
                playingPosition = i;
                break;
            }
        }

        return playingPosition;
    }

    public void setFilterKeyword(String filterKeyword) {
        this.filterKeyword = filterKeyword;
    }

    /**
     * Returns row indices, not entity ids: three rows give {0, 1, 2}.
     */
    @Override
    public int[] getSelectedIds() {
        int[] ids = new int[getDatas().size()];

        for (int i = 0; i < getDatas().size(); i++) {

            ids[i] = i;
        }

        return ids;
    }

    @Override
    public void setPlaybackListener(AnimationHelper.AnimationCallback callback) {
        locateAndStop(callback, false);
    }

    /**
     * Adapter positions and data positions are the same here.
     */
    public int resolvePosition(int adapterPosition) {
        return adapterPosition;
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
        biSource = sourceTag;
    }

    /**
     * Applies a net-music load result. True re-evaluates cz3 against showFavMenu, turns MV and KTV
     * off and then sets MV by singer alias and KTV on, and refreshes the comment items; false only
     * clears accompaniment.
     */
    private void updateMenuState(boolean status, KGMusicForUI entity) {
        if (status) {
            if (!showFavMenu) {
                NetMusicMenuHelper.updateCz3Item(false, currentMenu);
            } else {
                if (currentMenu.findItem(R.id.cz3) == null) {
                    NetMusicMenuHelper.updateCz3Item(true, currentMenu);
                }
            }

            NetMusicMenuHelper.updateMvItem(false, currentMenu);
            NetMusicMenuHelper.updateKtvItem(false, currentMenu);
            NetMusicMenuHelper.updateAccompanimentItem(status, currentMenu);

            NetMusicMenuHelper.updateMvItem(!TextUtils.isEmpty(entity.getSingerAlias()), currentMenu);
            NetMusicMenuHelper.updateKtvItem(true, currentMenu);
            updateCommentHelper(entity.getSong());
        } else {
            NetMusicMenuHelper.updateAccompanimentItem(status, currentMenu);
        }
    }

    public boolean isNormalList() {
        return listType == 0;
    }

    @Override
    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setRefreshCallback(RefreshCallback callback) {
        refreshCallback = callback;
    }

    public void refreshSkinColor() {
        basicWidgetColor = SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET);
    }

    /**
     * Does nothing once moreMenuAdapter is null, as after release; the helper is created on first
     * use.
     */
    private void updateCommentHelper(KGSong song) {
        if (moreMenuAdapter == null) {
            return;
        }
        if (commentMenuHelper == null) {
            commentMenuHelper = new CommentMenuHelper();
        }
        commentMenuHelper.prepareMenuForSong(moreMenuAdapter, currentMenu, song);
    }

    public static interface RefreshCallback {
        void onRefresh();
    }

    public static interface ViewHolderCallback {
        void onViewHolderBound(KGRecyclerView.ViewHolder holder);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Tracking failures are swallowed so the item click is still handled.
        try {
            DataCollector.getInstance().trackItemClick(parent, view, position, id);
        } catch (Throwable e) {
        }
        this.handleItemClick(parent, view, position, id);
    }

    /**
     * Binds one song row. The adapter is reached through a weak reference, so every access goes
     * through parentAdapter.get(). Listeners shared by all rows are attached once in the
     * constructor, and per-row state is set in bindPlaceholder.
     */
    public class SongViewHolder extends PlayingRecyclerAdapter<KGMusicForUI>.PlayingItemHolder {

        private WeakReference<PlaylistSongAdapter> parentAdapter;
        private SongItem songItem;
        private PlayingItemContainer container;
        private View.OnTouchListener touchListener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    DataCollector.getInstance().trackTouch(v, event);
                } catch (Throwable e) {
                }
                return handleTouch(v, event);
            }

            public boolean handleTouch(View v, MotionEvent event) {

                // On ACTION_DOWN on the drag view, the holder is handed to viewHolderCallback and
                // the event is consumed; without a callback, or for any other action, the event is
                // not consumed.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    if (parentAdapter.get().viewHolderCallback != null) {
                        parentAdapter.get().viewHolderCallback.onViewHolderBound(SongViewHolder.this);
                        return true;
                    }
                }

                return false;
            }
        };

        public SongViewHolder(PlayingItemContainer container, PlaylistSongAdapter parentAdapter) {
            super(container);
            this.parentAdapter = new WeakReference<>(parentAdapter);
            this.container = container;
            this.songItem = (SongItem) container.songItem;

            // Rows fill the parent's width and size their height to their content.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(params);

            // The shared listeners read the row position from view tags, so the same instances
            // serve every row.
            songItem.getInsetPlayIcon().setOnClickListener(parentAdapter.insetPlayClickListener);

            songItem.getToggleMenuBtn().setOnClickListener(parentAdapter.toggleMenuClickListener);

            songItem.getDragView().setOnTouchListener(touchListener);

            songItem.setLargeLayout(parentAdapter.largeLayout);
        }

        @Override
        public void bindPlayingItem(int position, View container, PlayingItemInfo playingItem, KGMusicForUI entity) {
            super.bindPlayingItem(position, container, playingItem, entity);

            PlayingItemContainer playingItemContainer = (PlayingItemContainer) container;

            // The one-rec-one look is used only in oneRecOneMode and only for isYiTuiYi entries;
            // the separator is updated after the flag is set so that it reflects the flag.
            if (parentAdapter.get().oneRecOneMode) {
                if (MusicListUtils.isYiTuiYi(entity.getCategory())) {
                    playingItemContainer.setIsOneRecOne(true);
                } else {
                    playingItemContainer.setIsOneRecOne(false);
                }
            } else {
                playingItemContainer.setIsOneRecOne(false);
            }
            playingItemContainer.updateSeparator();
        }

        @Override
        public void bindPlaceholder(int position, View coverLayout, KGMusicForUI dataObject, int startIndex) {
            super.bindPlaceholder(position, coverLayout, dataObject, startIndex);

            // Without data only the base binding runs.
            if (dataObject == null) {
                return;
            }

            if (DebugLog.enabled) {
                DebugLog.log("zhpu_music3", dataObject.getHashKey() + "  " + dataObject.getFileName());
            }

            songItem.setEditMode(parentAdapter.get().isEditMode());
            songItem.setWhichSort(parentAdapter.get().sortType);
            songItem.setAudioSelectedPos(position);

            songItem.setShowSmallMv(parentAdapter.get().showSmallMv);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.songItem.getLayoutParams();

            // Reset on every bind because row views are recycled.
            params.rightMargin = 0;
            container.songItem.setLayoutParams(params);

            // The cached value wins when a positive id is in downloadStates: an entity with
            // isDownloaded false but a cached 1 binds 1.
            int downloadState = dataObject.isDownloaded() ? 1 : 0;

            downloadState = parentAdapter.get().downloadStates != null && dataObject.getId() > 0 && parentAdapter.get().downloadStates.containsKey(dataObject.getId()) ?
                    parentAdapter.get().downloadStates.get(dataObject.getId()) :
                    downloadState;

            boolean needPay = dataObject.isNeedPay();

            // Same override for needPay, taken from flagStates.
            needPay = parentAdapter.get().flagStates != null && dataObject.getId() > 0 && parentAdapter.get().flagStates.containsKey(dataObject.getId()) ?
                    parentAdapter.get().flagStates.get(dataObject.getId()) :
                    needPay;

            songItem.bindData(parentAdapter.get().isNormalList(), parentAdapter.get().showRank, parentAdapter.get().playlist, downloadState, needPay);

            // The fav view is set up only for isYiTuiYi entries; the shared fav-tag config is
            // copied with this row's entity so each row's tag points at its own song.
            if (MusicListUtils.isYiTuiYi(dataObject.getCategory())) {
                songItem.getmFavView().setNotFavDrawableColor(parentAdapter.get().basicWidgetColor);
                // 判断是否已经被星标过
                songItem.getmFavView().setHasFav(FavTagHelper.getInstance().isFavorite(dataObject.getAudioId(), dataObject.getHash(), dataObject.getHashKey()));
                songItem.getmFavView().setClickWithTagListener(parentAdapter.get().favTagListener);
                if (parentAdapter.get().favTagConfig != null) {
                    FavTagHelper.FavTagInfo favTagInfoCopy = new FavTagHelper.FavTagInfo(parentAdapter.get().favTagConfig.getFavTagId(), dataObject,
                            parentAdapter.get().favTagConfig.getFavTagType(), parentAdapter.get().favTagConfig.getFavTagName());
                    songItem.getmFavView().setFavTag(favTagInfoCopy);
                }
            }
            songItem.setCheckShowOneRecOneBackGroundColor(parentAdapter.get().oneRecOneMode);

            songItem.bind((Object) dataObject, parentAdapter.get().largeLayout ? 13 : 5);

            songItem.setCanUseNetService(parentAdapter.get().canUseNetService);

            // A new listener is made on each bind and captures this row's position, so a recycled
            // view opens the MV of the song it now shows.
            songItem.getMvIcon().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    handleMvClick(v);
                }

                private void handleMvClick(View v) {
                    if (v == null) {
                        return;
                    }
                    String source = parentAdapter.get().fragment.getSourcePath();
                    BackgroundServiceUtil.trace(new EasyTraceTask(parentAdapter.get().context, EasyTraceEvent.MV_CLICK).setSource(source));
                    BackgroundServiceUtil.trace(new EasyTraceTask(parentAdapter.get().context, EasyTraceEvent.SONG_MENU_CLICK)
                            .setSource(source)
                            .setSvar1("歌曲列表"));
                    new MvBatchDownloader(parentAdapter.get().fragment);
                    // Last path segment as the playlist name, as in handleMenuItem.
                    String playlistname = "";
                    if (!TextUtils.isEmpty(source)) {
                        StringTokenizer st = new StringTokenizer(source, "/");
                        while (st.hasMoreTokens()) {
                            playlistname = st.nextToken();
                            if (!st.hasMoreTokens()) {
                                break;
                            }
                        }
                    }
                    if (parentAdapter.get().isLocal) {
                        ArrayList<KGSong> mvs1 = new ArrayList<>();
                        for (int i = 0; i < parentAdapter.get().getSongCount(); i++) {
                            mvs1.add(parentAdapter.get().getSongArray()[i].getSong());
                        }

                        MvPlayHelper.openMvFromSongListWithName(mvs1, source, position, playlistname, 2);
                    } else {
                        try {
                            KGMusicForUI entity = parentAdapter.get().getItem(position);
                            if (entity != null) {
                                // Entries whose category contains "一推一" get a suffix on their
                                // source: 'x' becomes 'x/歌曲列表/一推一'.
                                source = (!TextUtils.isEmpty(entity.getCategory()) && entity.getCategory().contains("一推一")) ? source + "/歌曲列表/一推一" : source;
                                ArrayList<MV> mvs = new ArrayList<>();
                                MV mv = new MV(source);
                                mv.setGenre(entity.getSongName());
                                mv.setSongName(entity.getSingerName());
                                mv.setSingerName(entity.getSingerAlias());
                                mv.setHash(entity.getHash());
                                mvs.add(mv);
                                MvPlayHelper.checkAndOpenMvList(entity.getAudioId(), mvs, source, 0, 2);
                            }
                        } catch (Exception e) {
                            DebugLog.logError(e);
                        }
                    }
                }
            });
            KGMusicForUI nextSong = position > parentAdapter.get().getSongCount() ? null : parentAdapter.get().getItem(position + 1);
            if (nextSong != null) {
                MusicListUtils.isYiTuiYi(nextSong.getCategory());
            }
            // The recommendation tag image is appended after the name only for rec tag type 1 with
            // showRecTag on; the bitmap is decoded again if it was cleared.
            if (dataObject.getRecTagType() == 1 && parentAdapter.get().showRecTag) {
                if (parentAdapter.get().tagBitmap == null) {
                    parentAdapter.get().tagBitmap = BitmapFactory.decodeResource(parentAdapter.get().context.getResources(), R.drawable.ehf);
                }

                songItem.getSongNameView().append(StringUtils.buildImageSpan(parentAdapter.get().context, parentAdapter.get().tagBitmap));
            }
            // Show flag -1 shows the tag icon; any other value hides it.
            if (dataObject.getShowFlag() == -1) {
                songItem.getTagIconView().setVisibility(View.VISIBLE);
            } else {
                songItem.getTagIconView().setVisibility(View.GONE);
            }
            // Highlight spans replace the bound texts when present for this audio id. The list
            // needs at least two entries, and a null entry falls back to the plain name.
            if (parentAdapter.get().songNameSpans != null) {

                List<SpannableString> spans = parentAdapter.get().songNameSpans.get(dataObject.getAudioId());

                if (spans != null) {

                    CharSequence songName = null;
                    CharSequence singerName = null;

                    songName = spans.get(0);

                    songName = songName == null ? dataObject.getSongName() : songName;

                    singerName = spans.get(1);

                    singerName = singerName == null ? dataObject.getSingerName() : singerName;

                    songItem.getSongNameView().setText(songName);
                    songItem.getSingerNameView().setSingerText(singerName, dataObject.getSingerType());
                }
            }
            TextView tvLanguage = ((SongItem) container.songItem).getTvLanguage();
            // The language tag shows '<language>版', for example 'en' gives 'en版', and also shows
            // the rec view. With the flag on but no language both are hidden, and with the flag
            // off the rec view is left as it was.
            if (dataObject.showLanguageTag && !TextUtils.isEmpty(dataObject.getLanguage())) {
                tvLanguage.setBackground(itemView.getContext().getResources().getDrawable(R.drawable.a7e));
                tvLanguage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8.5f);
                tvLanguage.setMaxLines(1);
                tvLanguage.setTextColor(Color.parseColor("#FF6ED7FF"));
                String lan = dataObject.getLanguage();
                tvLanguage.setText(lan + "版");
                tvLanguage.setVisibility(View.VISIBLE);
                ((SongItem) container.songItem).getSongRecView().setVisibility(View.VISIBLE);
            } else {
                tvLanguage.setVisibility(View.GONE);
                if (dataObject.showLanguageTag) {
                    ((SongItem) container.songItem).getSongRecView().setVisibility(View.GONE);
                }
            }
        }
    }
}
