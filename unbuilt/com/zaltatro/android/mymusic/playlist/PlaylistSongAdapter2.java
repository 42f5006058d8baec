/*
 * A list adapter for playlist song rows: it binds each song to a SongItem, tracks the playing row,
 * and builds a per-song "more" menu shown in a ListMoreDialog. Rows are bound through
 * bindSongItem, which wires the insert-play icon, menu toggle, MV and add-to-playlist clicks. On
 * the local-file tab it prefers the fav and flag states cached by buildFavMaps. showMenu rebuilds
 * activeMenu from menuDefault for one row and records menuPosition, and handleMenuItem reads both
 * when a dialog item is clicked. Positions queued in pendingPositions are inserted into playback
 * when handler receives message 1, then cleared. notifyDataSetChanged refreshes skin color and
 * network state, drops nameless songs and re-reads the current song before the base refresh.
 */
package com.zaltatro.android.mymusic.playlist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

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
import com.zaltatro.android.common.widget.songItem.SongItemCreator;
import com.zaltatro.android.mymusic.PlayingItemContainer;
import com.zaltatro.android.netmusic.GoHotCountManager;
import com.zaltatro.android.netmusic.NetMusicMenuHelper;
import com.zaltatro.android.netmusic.loader.NetMusicLoader;
import com.zaltatro.android.musiccloud.MusicCloudHelper;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.dialog8.ListMoreDialog;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.exception.PlaybackException;
import com.zaltatro.common.filemanager.util.HashMapping;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FavTagHelper;
import com.zaltatro.common.utils.MusicListUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.entity.FileFavKey;
import com.zaltatro.framework.musicfees.MusicFeeUtils;
import com.zaltatro.framework.musicfees.check.FeeInfoFactory;
import com.zaltatro.framework.musicfees.check.task.FeesCheckTask;
import com.zaltatro.framework.musicfees.feesmgr.FeesManager;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.ipc.peripheral.IpcException;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class PlaylistSongAdapter2 extends com.zaltatro.android.mymusic.meetbyaccident.PlayingItemAdapter {
    private static int viewTypeCount = 2;
    private static int viewTypeSong = 1;
    protected DelegateFragment delegateFragment;
    public LayoutInflater inflater;
    protected Context context;
    private Resources resources;
    private float sidePadding;
    /**
     * Hash code of the owning fragment, handed to songItemCreator.release in releaseCreator.
     */
    private int fragmentHash;
    /**
     * Flag state per song, keyed by FileFavKey of hash and mix id; filled by buildFavMaps and read
     * in bindSongItem only on the local-file tab.
     */
    private HashMap<String, Boolean> flagStateMap;
    /**
     * Fav state per song as 1 or 0, using the same keys and rules as flagStateMap.
     */
    private HashMap<String, Integer> favStateMap;
    /**
     * ANDed in showMenu with "row is not a label song" to decide whether the category item
     * R.id.cz3 is kept or shown.
     */
    private boolean extraFlag;
    private AnimationCallback.Listener changeListener;
    /**
     * showMenu treats a request for the already open position as a refresh; endAnimation resets
     * this to false.
     */
    private boolean menuOpened;// 标识是否正打开menu
    private boolean sqMarkEnabled = false;
    private Bitmap sqMarkBitmap;
    /**
     * Keyed by song id; entry 0 overrides the song name and entry 1 the singer name, and a null
     * entry falls back to the model's own text, so each list needs at least two entries.
     */
    private HashMap<Long, List<SpannableString>> spannableMap;
    /**
     * 更多菜单的 adapter
     */
    private ListMoreDialog.ListMoreAdapter moreAdapter;
    /**
     * Base menu that showMenu resets activeMenu to before applying per-song changes.
     */
    private Menu menuDefault;
    /**
     * Exposed only through isPendingFlag and setPendingFlag; the local pendingFlag inside showMenu
     * shadows it and is computed separately.
     */
    private boolean pendingFlag = false;
    private int whichSort;
    /**
     * Stays -1 until showMenu accepts a position; handleMenuItem uses it to pick the song the
     * dialog was opened for.
     */
    private int menuPosition = -1;//记录当前展开menu的items index
    /**
     * Passed to every row's bindPlaylistState; the constructor sets it to false for page keys 4
     * and 35.
     */
    private boolean showNumber;
    /**
     * Cached index of the playing song; getPlayingPosition rescans and keeps the old value when
     * nothing matches.
     */
    private int playingPosition;
    private int initialIndex = 0;
    String sourceTag;
    private String biSourceKey = "";
    long lastClickTime = 0L;
    private CommentListCallback commentCallback;
    /**
     * 皮肤颜色
     */
    private int skinColor = SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET);
    /**
     * Shared by every row's fav view, so a tag click rebinds the whole list rather than one row.
     */
    private ViewClickTagListener clickTagListener = new ViewClickTagListener(new ViewClickTagListener.TagClickCallback() {

        @Override
        public void onTagClick(View v) {
            notifyDataSetChanged();
        }
    });

    /**
     * Menus and callbacks are stored for later use by showMenu and handleMenuItem; nothing is
     * shown until a row asks for its menu.
     */
    public PlaylistSongAdapter2(DelegateFragment delegateFragment, List<KGMusicForUI> songs,
                                View.OnClickListener menuClickListener, View.OnClickListener rightMenuListener, CommentListCallback commentCallBack, Menu menu_main, Menu menu_second, Menu menuDefault, int listType, FavTagHelper.FavTagInfo favTagInfo) {
        super(delegateFragment.getActivity(), delegateFragment);
        this.fragmentHash = delegateFragment.hashCode();
        this.context = delegateFragment.getActivity();
        this.resources = this.context.getResources();
        this.sidePadding = resources.getDimension(R.dimen.ajk);
        this.delegateFragment = delegateFragment;
        // getArguments() must be non-null here or construction fails; a missing key reads as -1,
        // which keeps numbers shown.
        int pageKey = delegateFragment.getArguments().getInt("activity_index_key", -1);
        if (pageKey == 4 || pageKey == 35) {
            showNumber = false;
        } else {
            showNumber = true;
        }
        setData(songs);
        // Finds the first row matching the song now playing: for rows A, B, C with C playing,
        // playingPosition becomes 2. For net play or an empty list it is 0, and with no match it
        // keeps its default of 0.
        if (songs != null && songs.size() > 0 && !PlaybackServiceUtil.isNetPlay()) {
            int size = songs.size();
            for (int i = 0; i < size; i++) {
                if (PlaybackServiceUtil.comparePlaySongAndInputSong(songs.get(i).toKGSong())) {
                    playingPosition = i;
                    break;
                }
            }
        } else {
            playingPosition = 0;
        }
        inflater = this.delegateFragment.getLayoutInflater(null);
        // Every item clicked in the more-menu dialog is routed to handleMenuItem together with its
        // anchor view.
        moreAdapter = new ListMoreDialog.ListMoreAdapter(new ListMoreDialog.MenuItemClickListener() {
            @Override
            public void onItemClick3(MenuItem menuItem, View v) {
                handleMenuItem(menuItem, v);
            }
        });
        commentCallback = commentCallBack;
        this.menuMain = menu_main;
        this.menuSecondary = menu_second;
        this.menuDefault = menuDefault;
        // showMenu returns early while activeMenu is null or empty, so menuDefault must contain
        // items for any dialog to open.
        activeMenu = this.menuDefault;
        // Decoded eagerly; bindSongItem decodes it again if it is ever null.
        sqMarkBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ehf);
        this.listType = listType;
        this.favTagInfo = favTagInfo;
        setRightMenuClickListener(rightMenuListener);
    }

    public void setSpannableMap(HashMap<Long, List<SpannableString>> spannableMap) {
        this.spannableMap = spannableMap;
    }

    /**
     * 待插播的歌曲位置
     */
    List<Integer> pendingPositions = new ArrayList<>();
    /**
     * A single listener instance, holding this adapter, is attached to every row's insert-play
     * icon.
     */
    private View.OnClickListener playIconListener = new PlaylistSelectClickListener(this);

    /**
     * Removes, in place through the iterator, every song whose name is null or empty;
     * notifyDataSetChanged and notifyDataSetInvalidated call it before refreshing, so such songs
     * never render.
     */
    private void removeEmptyKeys() {
        if (getDatas() != null) {
            Iterator<KGMusicForUI> iterator = getDatas().iterator();
            while (iterator.hasNext()) {
                if (TextUtils.isEmpty(iterator.next().getName())) {
                    iterator.remove();
                }
            }
        }
    }

    private SongItemCreator songItemCreator;

    public void setSongItemCreator(SongItemCreator songItemCreator) {
        this.songItemCreator = songItemCreator;
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new SafeHandler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                // The insertion work is re-posted to this same handler, so it runs on a later pass
                // of the handler's looper, not inside handleMessage.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // One Initiator, built from the fragment's page key, is shared by every
                        // insertion in this batch.
                        Initiator initiator = Initiator.create(delegateFragment.getPageKey());
                        for (Integer position : pendingPositions) {
                            // Positions may be stale if the list shrank after queuing: with three
                            // songs, a queued position 5 is skipped.
                            if (position >= 0 && position < getDatas().size()) {
                                KGMusicForUI model = getDatas().get(position);
                                // The song takes the current playlist's type flag before it is
                                // inserted, so playlist must be non-null (see loadPlaylist).
                                model.setTypeFlag(playlist.getTypeFlag());
                                EncryptedMusicChecker.checkForceDownloadMusic(model);
                                try {
                                    PlaybackServiceUtil
                                            .insertPlay(context, model, false, initiator, delegateFragment.getContext().getMusicFeesDelegate());
                                } catch (PlaybackException e) {
                                    DebugLog.e(e);
                                }
                                // Label songs also send an insert-play trace carrying their mix id
                                // under scid_albumid.
                                if ("VIEW_TYPE_LABEL_SONG".equals(model.getViewType())) {
                                    EasyTraceTask traceTask = new EasyTraceTask(EasyTraceKeys.LABEL_SONG_INSERT_PLAY);
                                    traceTask.setFo(delegateFragment.getSourcePath());

                                    HashMap<String, Object> extraParams = new HashMap<>();
                                    extraParams.put("scid_albumid", model.getMixId());
                                    traceTask.setCustomParamMap(extraParams);
                                    StatisticsReporter.report(traceTask);
                                }
                            }
                        }
                        // Cleared after the loop so each queued position is inserted once;
                        // positions skipped as out of range are dropped too.
                        pendingPositions.clear();
                    }
                });

            }
        }
    };
    /**
     * TAB_TYPE_LOCAL_FILE (0) enables the cached fav/flag maps and the net lookup in showMenu;
     * showMenu also tests for the value 4.
     */
    private int tabType = TAB_TYPE_UNKNOWN;
    /**
     * Starts as an empty Playlist and loadPlaylist never leaves it null, so binding and
     * insert-play can read it safely.
     */
    protected Playlist playlist = new Playlist();
    private boolean defaultFlag = false;

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public void setTabType(int tabType) {
        this.tabType = tabType;
    }

    @Override
    public long getItemId(int position) {
        // Items must be KGMusicForUI; the row id is the song's database id.
        return ((KGMusicForUI) getItem(position)).getId();
    }

    public synchronized void removeItem(int position) {
        removeData(position);
    }

    /**
     * Only songs with an id above 0 are cached. A later song with the same hash and mix id
     * overwrites an earlier one. The maps are created lazily and never cleared here, so keys from
     * earlier calls remain.
     */
    public void buildFavMaps(List<KGMusicForUI> mMdList) {
        if (mMdList == null)
            return;

        if (favStateMap == null) {
            favStateMap = new HashMap<String, Integer>();
        }
        if (flagStateMap == null) {
            flagStateMap = new HashMap<String, Boolean>();
        }
        for (KGMusicForUI model : mMdList) {
            if (model.getId() > 0) {
                favStateMap.put(FileFavKey.create(model.getHash(),
                        model.getMixId()),
                        model.isFav() ? 1 : 0);
                flagStateMap.put(FileFavKey.create(model.getHash(),
                        model.getMixId()),
                        model.isFlagged());
            }
        }
    }

    public synchronized void replaceData(List<KGMusicForUI> datas) {
        setData(datas);
    }

    /**
     * These three overrides cast the generic row object to KGMusicForUI and forward to the typed
     * versions below.
     */
    @Override
    protected void onBindExtra(int position, View convertView, Object obj, int position2) {
        bindSongItem(position, convertView, (KGMusicForUI) obj, position2);
    }

    @Override
    protected boolean isPlayingItem(int position, View convertView, Object obj, int position2) {
        return isPlayingItem(position, convertView, (KGMusicForUI) obj, position2);
    }

    @Override
    protected void bindNotPlaying(int position, View convertView, Object obj, int position2) {
        bindNotPlayingItem(position, convertView, (KGMusicForUI) obj, position2);
    }

    /**
     * Runs the base binding first, then attaches the insert-play and menu-toggle listeners even
     * when model is null, so recycled rows keep working before returning early.
     */
    protected void bindSongItem(int position, View convertView, KGMusicForUI model, int position2) {
        super.onBindExtra(position, convertView, model, position2);
        // convertView must be a PlayingItemContainer whose songItem is a SongItem, or these casts
        // throw.
        SongItem item = (SongItem) ((PlayingItemContainer) convertView).songItem;
        item.setPlaylistStyle(true);
        item.setShowSmallMv(true);
        item.setShowIncomeTag(getCommentsEnabled());
        item.getInsetPlayIcon().setOnClickListener(playIconListener);
        item.getToggleMenuBtn().setOnClickListener(toggleMenuListener);
        if (model == null) {
            return;
        }
        // Label-song rows never enter edit mode, even while the adapter is in edit mode.
        boolean useTagFunc = "VIEW_TYPE_LABEL_SONG".equals(model.getViewType());
        item.setEditMode(isEditMode() && !useTagFunc);
        item.setWhichSort(whichSort);
        item.setAudioSelectedPos(position);

        item.setLabelSong(useTagFunc);

        int isFav_ = model.isFav() ? 1 : 0;


        // 本地列表优先使用缓存的收藏状态
        isFav_ = tabType != TAB_TYPE_LOCAL_FILE
                || favStateMap == null
                || model.getId() <= 0
                || !favStateMap.containsKey(FileFavKey.create(model.getHash(),
                        model.getMixId())) ? isFav_ : favStateMap.get(FileFavKey.create(
                model.getHash(),
                model.getMixId()));

        boolean flag_ = model.isFlagged();
        // Same rule as the fav state above, applied to the flagged state with flagStateMap.
        flag_ = tabType != TAB_TYPE_LOCAL_FILE
                || flagStateMap == null
                || model.getId() <= 0
                || !flagStateMap.containsKey(FileFavKey.create(model.getHash(),
                        model.getMixId())) ? flag_ : flagStateMap.get(FileFavKey
                .create(model.getHash(),
                        model.getMixId()));

        item.bindPlaylistState(isTabTypeZero(), showNumber, playlist, isFav_, flag_);

        item.setCurrentPlayingSong(currentPlaying);
        item.bind((Object) model, listType);
        item.setCanUseNetService(canUseNetService);

        // Assumes the SongItem sits in a RelativeLayout: its right margin is zeroed and it is
        // centered in the parent.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) item.getLayoutParams();
        params.rightMargin = 0;
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        item.setLayoutParams(params);

        // A new listener is made on each bind so it captures this row's position for the MV list.
        item.getMvIcon().setOnClickListener(new View.OnClickListener() {

            public void handleClick(View v) {
                if (v != null) {
                    String path = delegateFragment.getSourcePath();
                    BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.CLICK_PLAY_MV).setSource(path));
                    BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.CLICK_PLAY_MV_ENTRY).setSource(path).setSvar1("歌曲列表"));
                    String sourceName = "";
                    if (TextUtils.isEmpty(path)) {
                        sourceName = "";
                    } else {
                        // 取路径的最后一段
                        StringTokenizer st = new StringTokenizer(path, "/");
                        while (st.hasMoreTokens()) {
                            sourceName = st.nextToken();
                            if (!st.hasMoreTokens()) {
                                break;
                            }
                        }
                    }

                    // In local mode every row, up to getCount(), is converted to a KGSong and the
                    // MV player opens at the tapped row.
                    if (localMode) {
                        ArrayList<KGSong> songs = new ArrayList<KGSong>();
                        KGMusicForUI[] array = getItemArray();
                        int len = array == null ? 0 : array.length;
                        len = Math.min(len, c());
                        for (int i = 0; i < len && i < array.length; i++) {
                            songs.add(array[i].toKGSong());
                        }
                        MvPlayHelper.openMvFromSongListWithName(
                                songs,
                                path,
                                position,
                                sourceName, 2
                        );
                    } else {
                        try {
                            KGMusicForUI model = (KGMusicForUI) getItem(position);
                            if (model != null) {
                                ArrayList<MV> list = new ArrayList<MV>();

                                long mixId = model.getMixId();
                                KGMusic music = null;
                                // A song with a mapped or origin hash is looked up in the
                                // database, using the mapped hash when present and otherwise its
                                // own hash. A hit supplies the MV's name, singer and MV hash for
                                // openMvList; otherwise the row's own fields go to
                                // checkAndOpenMvList with its mix id.
                                if (!TextUtils.isEmpty(HashMapping.getMappedHash(model.getHash()))
                                        || !TextUtils.isEmpty(HashMapping.getOriginHash(model
                                        .getHash()))) {
                                    music = KGMusicDao
                                            .queryByMixIdAndHash(mixId,
                                                    !TextUtils
                                                            .isEmpty(HashMapping
                                                                    .getMappedHash(model
                                                                            .getHash())) ? HashMapping
                                                            .getMappedHash(model
                                                                    .getHash())
                                                            : model.getHash());
                                }
                                if (music != null) {
                                    MV mv = new MV(path);
                                    mv.setDisplayName(music.getDisplayName());
                                    mv.setSingerName(music.getSingerName());
                                    mv.setMvHash(music.getMvHash());
                                    list.add(mv);
                                    MvPlayHelper.openMvList(
                                            list,
                                            path,
                                            0,
                                            2
                                    );

                                } else {
                                    MV mv = new MV(path);
                                    mv.setDisplayName(model.getDisplayName());
                                    mv.setSingerName(model.getSingerName());
                                    mv.setMvHash(model.getMvHash());
                                    list.add(mv);
                                    MvPlayHelper.checkAndOpenMvList(model.getMixId(),
                                            list, path, 0, 2);

                                }

                            }
                        } catch (Exception e) {
                            DebugLog.e(e);
                        }
                    }
                }
            }

            @Override
            public void onClick(View v) {
                // Errors from the click collector are swallowed so handleClick always runs.
                try {
                    DataCollector.getInstance().onClick(v);
                } catch (Throwable throwable) {
                }
                handleClick(v);
            }
        });

        // List type 10 gets a skin-colored fav toggle whose state comes from FavTagHelper, not
        // from the cached maps above.
        if (listType == 10) {
            item.getmFavView().setNotFavDrawableColor(skinColor);
            item.getmFavView().setHasFav(FavTagHelper.getInstance().isFav(model.getMixId(), model.getHash(), model.getName()));

            item.getmFavView().setClickWithTagListener(clickTagListener);

            // 往FavTagView里面set FavTagInfo
            if (favTagInfo != null) {
                // A per-row copy of the shared tag info is made, with this row's song in it, so
                // each fav view tags its own song.
                FavTagHelper.FavTagInfo favTagInfo = new FavTagHelper.FavTagInfo(this.favTagInfo.getPageSource(), model, this.favTagInfo.getListId(), this.favTagInfo.getListName());
                item.getmFavView().setFavTag(favTagInfo);
            }
        }

        // Quality type 1 appends an image span after the song name, but only when sqMarkEnabled is
        // true.
        if (model.getQualityType() == 1 && sqMarkEnabled) {
            if (sqMarkBitmap == null)
                sqMarkBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ehf);
            item.getSongNameView().append(StringUtils.createImageSpan(context, sqMarkBitmap));
        }
        // The tag icon shows only for tag state -1 and is hidden for every other value, which
        // clears it on recycled rows.
        if (model.getTagState() == -1) {
            item.getTagIconView().setVisibility(View.VISIBLE);
        } else {
            item.getTagIconView().setVisibility(View.GONE);
        }
        // This runs after item.bind, so a matching entry replaces the bound name and singer text,
        // including any mark appended just above.
        if (spannableMap != null) {
            List<SpannableString> spannableList = spannableMap.get(model.getId());
            if (spannableList != null) {
                item.getSongNameView().setText((spannableList.get(0) == null) ? model.getDisplayName() : spannableList.get(0));
                item.getSingerNameView().setSingerText(
                        (spannableList.get(1) == null) ? (CharSequence) model.getSingerName() : (CharSequence) spannableList.get(1),
                        model.getSingerInfo());
            }

        }

        // Delegates to onAddPlayListClick, which does nothing here and is meant to be overridden.
        View.OnClickListener addPlayListClick = new View.OnClickListener() {
            public void handleClick(View v) {
                onAddPlayListClick(v, model);
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onClick(v);
                } catch (Throwable throwable) {
                }
                handleClick(v);
            }
        };
        item.getmAddPlayListBtn().setOnClickListener(addPlayListClick);
        // Clears any background the row view carried from earlier use.
        convertView.setBackgroundDrawable(null);// 清除条目背景
    }

    public void onAddPlayListClick(View v, KGMusicForUI model) {
    }

    protected void bindNotPlayingItem(int position, View convertView, KGMusicForUI model, int position2) {
        super.bindNotPlaying(position, convertView, model, position2);
    }

    /**
     * A row counts as playing only when its SongItem says so and the adapter is not in edit mode.
     */
    protected boolean isPlayingItem(int position, View convertView, KGMusicForUI model, int position2) {
        SongItem item = (SongItem) ((PlayingItemContainer) convertView).songItem;
        return item.isCurIsPlaying() && !isEditMode();
    }

    public void setWhichSort(int whichSort) {
        this.whichSort = whichSort;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    private boolean selectMode;

    @Override
    public long[] b() {
        List<KGMusicForUI> dataList = getDatas();
        long[] list = new long[dataList.size()];
        for (int i = 0; i < dataList.size(); i++) {
            list[i] = (dataList.get(i)).getId();
        }
        return list;
    }

    public List<KGMusicForUI> getDataList() {
        return getDatas();
    }

    /**
     * Returns a new array copy of the rows, or an empty array when the list is null or empty.
     */
    public KGMusicForUI[] getItemArray() {
        List<KGMusicForUI> dataList = getDatas();
        if (dataList != null && dataList.size() > 0) {
            KGMusicForUI[] array = new KGMusicForUI[dataList.size()];
            array = dataList.toArray(array);
            return array;
        } else {
            return new KGMusicForUI[0];
        }
    }

    @Override
    public int c() {
        return getCount();
    }

    /**
     * setSongItemCreator must have been called first; afterwards the creator is null, so a second
     * call throws NullPointerException.
     */
    public void releaseCreator() {
        songItemCreator.release(fragmentHash);
        songItemCreator = null;
        commentCallback = null;
    }

    /**
     * Clamps the index into the list: with three songs, -2 becomes 0 and 7 becomes 3, which
     * appends. A null item or null list is ignored, and no notify is sent.
     */
    public void insertItem(KGMusicForUI item, int index) {
        synchronized (this) {
            if (item != null && getDatas() != null) {
                if (index <= 0) {
                    index = 0;
                }
                if (index >= getDatas().size()) {
                    index = getDatas().size();
                }
                getDatas().add(index, item);
            }
        }
    }

    @Override
    public void clearData() {
        synchronized (this) {
            getDatas().clear();
        }
    }

    public void setIgnoreSearch(boolean ignoreSearch) {
        this.ignoreSearch = ignoreSearch;
    }

    private boolean ignoreSearch;
    /**
     * R.id.czf opens MVs, R.id.czp rechecks the song's fees, and every other item goes to
     * commentCallback. All three use menuPosition from the last showMenu.
     */
    private void handleMenuItem(MenuItem menuItem, View anchorView) {
        if (menuItem.getItemId() == R.id.czf) {
            String path = this.delegateFragment.getSourcePath();
            BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.CLICK_PLAY_MV).setSource(path));
            BackgroundServiceUtil.trace(new EasyTraceTask(context, EasyTraceEvent.CLICK_PLAY_MV_ENTRY).setSource(path).setSvar1("歌曲菜单"));
            // The traces above are sent with the fragment's path; only the MV source path is
            // swapped for LocalMusicSortFragment.
            if (this.delegateFragment instanceof LocalMusicSortFragment) {
                path = ((LocalMusicSortFragment) this.delegateFragment)
                        .getMvSourcePath();
            }
            String sourceName = "";
            if (TextUtils.isEmpty(path)) {
                sourceName = "";
            } else {
                StringTokenizer st = new StringTokenizer(path, "/");
                while (st.hasMoreTokens()) {
                    sourceName = st.nextToken();
                    if (!st.hasMoreTokens()) {
                        break;
                    }
                }
            }
            // Same local-mode MV list as the row's MV icon, but it opens at the menu's row.
            if (localMode) {
                ArrayList<KGSong> songs = new ArrayList<KGSong>();
                KGMusicForUI[] array = getItemArray();
                int len = array == null ? 0 : array.length;
                len = Math.min(len, c());
                for (int i = 0; i < len && i < array.length; i++) {
                    songs.add(array[i].toKGSong());
                }
                MvPlayHelper.openMvFromSongListWithName(songs, path, menuPosition,
                        sourceName, 2);
            } else {
                // Unlike the row's MV icon, this skips the hash-mapping lookup and also sets the
                // song hash on the MV.
                KGMusicForUI model = (KGMusicForUI) getItem(menuPosition);
                if (model != null) {
                    ArrayList<MV> list = new ArrayList<MV>();
                    MV mv = new MV(path);
                    mv.setDisplayName(model.getDisplayName());
                    mv.setSingerName(model.getSingerName());
                    mv.setMvHash(model.getMvHash());
                    mv.setHash(model.getHash());
                    list.add(mv);
                    MvPlayHelper.checkAndOpenMvList(model.getMixId(),
                            list, path, 0, 2);
                }
            }

        } else if (menuItem.getItemId() == R.id.czp) {
            // 刷新付费状态
            KGMusicForUI current = (KGMusicForUI) getItem(menuPosition);
            new FeesCheckTask<>(
                    delegateFragment, delegateFragment.getContext().getMusicFeesDelegate(), current)
                    .execute();
        } else {
            // 其余菜单项交给回调处理
            if (commentCallback != null) {
                commentCallback.onMenuItemClick(menuItem, menuPosition, anchorView);
            }
        }
    }


    /**
     * Each toggle button's tag must be the Integer row position.
     */
    private View.OnClickListener toggleMenuListener = new View.OnClickListener() {
        public void handleClick(View v) {
            int position = (Integer) v.getTag();
            showMenu(position);
            BackgroundServiceUtil
                    .trace(new EasyTraceTask(context, EasyTraceEvent.CLICK_SONG_MORE_MENU)
                            .setSource(sourceTag));
        }

        @Override
        public void onClick(View v) {
            try {
                DataCollector.getInstance().onClick(v);
            } catch (Throwable throwable) {
            }
            handleClick(v);
        }
    };

    public void openMenuAt(int position) {
        showMenu(position);

    }

    public void showMenu(final int position) {
        // Computed before the bounds check: true only when the same row is requested while the
        // menu is marked open, and passed to the comment and hot-count updaters.
        boolean refresh = position == menuPosition && menuOpened;
        if (position < 0 || position >= getDatas().size()) {
            return;
        }
        if (menuOpened) {
            int previousPosition = menuPosition;
        }

        // Checks the menu left by the previous open, or menuDefault on the first open.
        if (activeMenu == null || activeMenu.size() < 1) {// 菜单未初始化
            return;
        }
        // Reset to the default menu, then replaced with what setDownloadMenuItemState returns for
        // this song's download fee info and fav state.
        activeMenu = menuDefault;
        final KGMusicForUI curMusic = getDatas().get(position);
        if (curMusic != null) {

            activeMenu = KGSystemUtil.setDownloadMenuItemState(FeeInfoFactory.createDownloadFeeInfo(curMusic), activeMenu, curMusic.isFav());

            if (localMode) {
                NetMusicMenuHelper.updateSourceMenu(curMusic.getSourceFlag() == 1, activeMenu);
            }
        }

        // The fee check starts only when the menu is not already marked open.
        if (!menuOpened) {
            FeesManager.getInstance().createCheck(curMusic).start();
        }
        // For a non-local adapter whose tabType is 4, both this block and the next run, so the
        // comment and hot-count items are updated twice.
        if (!localMode) {
            updateCommentMenu(refresh, curMusic.getHash());
            GoHotCountManager.updateHotCountMenu(refresh, moreAdapter, activeMenu, curMusic.getMixId());
        }
        if (tabType == 4) {
            updateCommentMenu(refresh, curMusic.getHash());
            GoHotCountManager.updateHotCountMenu(refresh, moreAdapter, activeMenu, curMusic.getMixId());
        }
        // The accompaniment item is always removed here; only a successful net lookup in
        // handleNetMusicResult adds it back.
        updateAccomMenu(false);
        if (!TextUtils.isEmpty(curMusic.getMvHash())) {
            updateMvMenu(true);
        } else {
            updateMvMenu(false);
        }
        NetMusicMenuHelper.setCommonItemsVisible(true, activeMenu);

        // 根据是否收藏 设置是否展示 收藏标签
        boolean hasFav = FavTagHelper.getInstance().isFav(curMusic.getMixId(), curMusic.getHash(), curMusic.getName());
        NetMusicMenuHelper.setFavTagItemVisible(hasFav, activeMenu);

        // Label songs never get the category item; other songs follow extraFlag.
        final boolean pendingFlag = this.extraFlag && !"VIEW_TYPE_LABEL_SONG".equals(curMusic.getViewType());
        if (!localMode) {
            final KGMusicForUI model = (KGMusicForUI) getItem(position);
            // A net lookup runs only for non-local adapters on the local-file tab with a non-empty
            // hash. Its callback applies only if the loader's current hash still matches, so a
            // late result for an earlier row is ignored.
            if (tabType == TAB_TYPE_LOCAL_FILE) {
                NetMusicLoader loader = NetMusicLoader.getInstance(delegateFragment.getClass().getName());
                if (loader != null) {
                    String hash = model.getHash();
                    if (!TextUtils.isEmpty(hash)) {
                        loader.load(model.getName(), hash, model.getMixId(), model.getExtraInfo(),
                                new NetMusicLoader.NetMusicLoadCallback() {
                                    @Override
                                    public void onLoaded(NetMusicLoader loader, boolean success, String hash) {
                                        if (loader.isCurrentHash(hash)) {
                                            handleNetMusicResult(pendingFlag, success, curMusic);
                                            moreAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                    }
                }
            }
        }

        // With menus disabled, R.id.cz3 is removed unless pendingFlag is set; with menus enabled,
        // its visibility simply follows pendingFlag.
        if (!menuEnabled) {
            if (!pendingFlag && activeMenu.findItem(R.id.cz3) != null) {
                activeMenu.removeItem(R.id.cz3);
            }
        } else {
            NetMusicMenuHelper.setCategoryItemVisible(pendingFlag, activeMenu);
        }
        // The cloud item is hidden when the song needs payment, cloud use is off, the song is
        // already in the cloud, or isYiTuiYi holds for its music source; otherwise it is shown.
        boolean isFeesCanUsed = MusicFeeUtils.needsPay(curMusic.getFeeType());
        boolean isUserCanUse = MusicCloudHelper.isCloudEnabled();


        if (isFeesCanUsed || !isUserCanUse || MusicCloudManager.getInstance().isInCloud(curMusic) || MusicListUtils.isYiTuiYi(curMusic.getMusicSource())) {
            NetMusicMenuHelper.setCloudItemVisible(false, activeMenu);
        } else {
            NetMusicMenuHelper.setCloudItemVisible(true, activeMenu);
        }


        moreAdapter.setMenu(activeMenu);
        moreAdapter.notifyDataSetChanged();
        // Recorded before the dialog opens, because handleMenuItem reads menuPosition when an item
        // is clicked.
        menuPosition = position;
        prepareCommentMenu(curMusic.toKGSong());
        // A new dialog is built on every call, titled with the song name and carrying this song's
        // pay info.
        ListMoreDialog dialog = new ListMoreDialog(context, moreAdapter);
        dialog.setTitleText(curMusic.getDisplayName());
        dialog.updatePayTitles(FeeInfoFactory.createPayInfo(curMusic), curMusic.getSingerName(), curMusic.getDisplayName());
        dialog.updatePayButton(FeeInfoFactory.createPayInfo(curMusic));
        dialog.show();
    }

    /**
     * On success, the MV and common items are hidden, the accompaniment item is added, then MV (by
     * mvHash) and common items are shown again, and the category and comment items are reapplied.
     * On failure, the accompaniment item is only removed.
     */
    private void handleNetMusicResult(boolean pendingFlag, boolean success, KGMusicForUI model) {
        if (success) {
            updateMvMenu(false);
            NetMusicMenuHelper.setCommonItemsVisible(false, activeMenu);
            updateAccomMenu(success);
            updateMvMenu(!TextUtils.isEmpty(model.getMvHash()));
            NetMusicMenuHelper.setCommonItemsVisible(true, activeMenu);

            if (!menuEnabled) {
                if (!pendingFlag && activeMenu.findItem(R.id.cz3) != null) {
                    activeMenu.removeItem(R.id.cz3);
                }
            } else {
                NetMusicMenuHelper.setCategoryItemVisible(pendingFlag, activeMenu);
            }
            prepareCommentMenu(model.toKGSong());
        } else {
            updateAccomMenu(success);
        }
    }

    /**
     * Any existing accompaniment item is removed first, so it never appears twice; when refresh is
     * true it is re-added with order size+1, placing it after the current items.
     */
    private void updateAccomMenu(boolean refresh) {
        if (refresh) {
            if (activeMenu.findItem(R.id.cyu) != null) {
                activeMenu.removeItem(R.id.cyu);
            }
            activeMenu.add(Menu.NONE, R.id.cyu, activeMenu.size() + 1,
                    com.zaltatro.common.R.string.pop_rightmenu_accom).setIcon(
                    com.zaltatro.common.R.drawable.audio_list_item_rightmenu_accom);
        } else {
            if (activeMenu.findItem(R.id.cyu) != null) {
                activeMenu.removeItem(R.id.cyu);
            }
        }
    }

    /**
     * The helper is created on first use and reused for every later menu.
     */
    private void updateCommentMenu(boolean refresh, String hash) {
        if (commentHelper == null) {
            commentHelper = new CommentHelper();
        }
        commentHelper.updateMenu(refresh, moreAdapter, activeMenu, hash);
    }

    /**
     * Rescans the list on each call and caches the first match; with no match it returns the
     * previous value, and for a null or empty list it returns 0.
     */
    @Override
    public int getPlayingPosition() {
        if (getDatas() != null && getDatas().size() > 0) {
            int size = getDatas().size();
            for (int i = 0; i < size; i++) {
                if (PlaybackServiceUtil
                        .comparePlaySongAndInputSong(getDatas().get(i))) {
                    this.playingPosition = i;
                    break;
                }
            }
            return playingPosition;
        }
        return 0;
    }

    public void setBiSourceKey(String biSourceKey) {
        this.biSourceKey = biSourceKey;
    }


    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    public int getDataPosition(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int paramInt) {
        return true;
    }

    private Menu menuMain;
    private Menu menuSecondary;
    private Menu activeMenu;
    private int listType;
    private FavTagHelper.FavTagInfo favTagInfo;

    @Override
    public int[] d() {
        int[] array = new int[getDatas().size()];
        for (int i = 0; i < getDatas().size(); i++) {
            array[i] = i;
        }
        return array;
    }

    /**
     * A missing playlist is replaced with an empty one, so playlist never becomes null.
     */
    public void loadPlaylist(int playlistId) {
        playlist = KGPlayListDao.getPlaylistById(playlistId);
        if (playlist == null) {
            playlist = new Playlist();
        }
    }

    /**
     * The listener is not stored; it only serves as the callback for closing the open menu,
     * without translation.
     */
    @Override
    public void setPlaybackListener(AnimationHelper.PlaybackListener listener) {
        endAnimation(listener, false);
    }

    public void setDefaultFlag(boolean defaultFlag) {
        this.defaultFlag = defaultFlag;
    }

    public void setExtraFlag(boolean extraFlag) {
        this.extraFlag = extraFlag;
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    public void setChangeListener(AnimationCallback.Listener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * The order matters: color and network state are updated and empty-named songs removed before
     * listeners and the base class see the change. If reading the current song fails, the previous
     * currentPlaying is kept.
     */
    @Override
    public void notifyDataSetChanged() {
        refreshSkinColor();
        canUseNetService = NetworkChecker.isAvailable();
        removeEmptyKeys();
        if (changeListener != null) {
            changeListener.onDataChanged();
        }
        try {
            currentPlaying = PlaybackServiceUtil.getPlaybackService().getCurrentMusic();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (IpcException e) {
            e.printStackTrace();
        }
        super.notifyDataSetChanged();
    }

    /**
     * Same cleanup as notifyDataSetChanged, without refreshing skin color, network state or the
     * change listener.
     */
    @Override
    public void notifyDataSetInvalidated() {
        removeEmptyKeys();
        try {
            currentPlaying = PlaybackServiceUtil.getPlaybackService().getCurrentMusic();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (IpcException e) {
            e.printStackTrace();
        }
        super.notifyDataSetInvalidated();
    }

    /**
     * 收起已打开的菜单，并在需要时执行动画
     */
    public void endAnimation(AnimationHelper.PlaybackListener callback,
                             boolean translate) {
        // Animates only when the menu is marked open at a valid position, using the search list
        // when search is showing unless ignoreSearch is set. The menu is then marked closed and
        // the list refreshed in every case.
        if (menuOpened && menuPosition >= 0) {
            ListView listView = this.delegateFragment.getListDelegate().getListView();
            if (this.delegateFragment.getSearchDelegate() != null && this.delegateFragment.getSearchDelegate().isSearchShowing() && !ignoreSearch) {
                listView = this.delegateFragment.getSearchDelegate().getListView();
            }
            AnimationHelper.startMenuAnimation(-1,
                    menuPosition,
                    listView, false,
                    translate,
                    callback);
        }
        menuOpened = false;
        notifyDataSetChanged();
    }

    /**
     * 菜单是否处于打开状态
     */
    public boolean isMenuOpened() {
        return menuOpened;
    }


    public void setLocalMode(boolean localMode) {
        this.localMode = localMode;
    }


    @Override
    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    private boolean localMode = false;
    private boolean editMode = false;
    /**
     * PlaylistSelectCallback calls its onInsertPlay after sending message 1 to handler.
     */
    AnimationCallback.Callback callback;

    public void setCallback(AnimationCallback.Callback callback) {
        this.callback = callback;
    }

    public boolean isPendingFlag() {
        return pendingFlag;
    }

    public void setPendingFlag(boolean pendingFlag) {
        this.pendingFlag = pendingFlag;
    }

    public void refreshSkinColor() {
        skinColor = SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET);
    }

    private boolean menuEnabled = true;
    private boolean canUseNetService = true;
    private CommentMenuHelper commentMenuHelper = null;
    private KGMusicWrapper currentPlaying;

    private CommentHelper commentHelper = null;
    /**
     * Default tab type; it disables both the cached-state lookup and the local-file net lookup.
     */
    public static final int TAB_TYPE_UNKNOWN = -1;
    public static final int TAB_TYPE_LOCAL_FILE = 0;

    /**
     * 设置菜单是否可用
     *
     * @param flag
     */
    public void setMenuEnabled(boolean flag) {
        menuEnabled = flag;
    }

    private void updateMvMenu(boolean refresh) {
        NetMusicMenuHelper.updateMvItem(refresh, activeMenu);
    }

    /**
     * Passed to each row's bindPlaylistState, and true only for the local-file tab.
     */
    public boolean isTabTypeZero() {
        return tabType == TAB_TYPE_LOCAL_FILE;
    }

    private void prepareCommentMenu(KGSong song) {
        // Nothing is prepared while moreAdapter is null; the helper is created once and reused.
        if (moreAdapter == null) {
            return;
        }
        if (commentMenuHelper == null) {
            commentMenuHelper = new CommentMenuHelper();
        }
        commentMenuHelper.prepareMenu(moreAdapter, activeMenu, song);
    }
}
