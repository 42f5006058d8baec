package com.zaltatro.android.mymusic.playlist;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.zaltatro.android.app.draglistview.DragSortListView;
import com.zaltatro.android.app.player.helper.FavSyncHelper;
import com.zaltatro.android.app.player.sv.MvPlayHelper;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.LocationDelegate;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.entity.PlaylistSong;
import com.zaltatro.android.download.DownloadManager2;
import com.zaltatro.android.download.stat.DownloadTraceModel;
import com.zaltatro.android.mymusic.playlist.addmusictoplaylist.PlaylistSongAddedEvent;
import com.zaltatro.android.mymusic.playlist.cloudremove.CloudDeleteContract;
import com.zaltatro.android.mymusic.playlist.contract.CloudMusicContract;
import com.zaltatro.android.mymusic.playlist.operation.data.PlaylistDataManager;
import com.zaltatro.android.mymusic.playlist.operation.listener.SongItemListener;
import com.zaltatro.android.netmusic.bills.special.collect.model.SpecialCollectUserModel;
import com.zaltatro.android.netmusic.bills.special.collect.presenter.SpecialCollectPresenter;
import com.zaltatro.android.netmusic.bills.special.collect.view.SpecialCollectUserView;
import com.zaltatro.android.netmusic.bills.special.superior.model.CollectUserEvent;
import com.zaltatro.android.netmusic.bills.special.superior.manager.SpecialHeaderBitmapLoader;
import com.zaltatro.android.netmusic.bills.special.superior.widget.AllCreationHeadViewTypeOne;
import com.zaltatro.android.netmusic.bills.special.superior.widget.SpecialFavAndCommentLayout;
import com.zaltatro.android.netmusic.bills.widget.LayBtnTextView;
import com.zaltatro.common.base.page.PageInfoAnnotation;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.constant.DownloadPaths;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.exceptionreport.ExceptionReporter;
import com.zaltatro.common.filemanager.hash.FileHashMapper;
import com.zaltatro.common.loadinfo.LoadCallback;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.player.manager.Initiator;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.widget.SkinBasicTransIconBtn;
import com.zaltatro.common.skinpro.widget.SkinMainFramLyout;
import com.zaltatro.common.utils.CollectionHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FavPlaylistHelper;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.common.widget.KGTransTextView;
import com.zaltatro.common.widget.LetterListViewNew;
import com.zaltatro.framework.common.utils.stacktrace.StackTraceHandler;
import com.zaltatro.framework.database.KGMusicDao;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudFavTraceModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicUtil;
import com.zaltatro.framework.scan.ScanStateHelper;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.share.common.ShareUtils;
import com.zaltatro.framework.share.entity.ExtendTrace;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.statistics.easytrace.task.DownloadTrace;
import com.zaltatro.framework.statistics.easytrace.task.SongExposureTrace;
import com.zaltatro.framework.statistics.helper.StatisticsHelper;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

@PageInfoAnnotation(id = 969347165)
@FragmentConfig(type = 6)
public class MyCloudMusicListFragment extends DelegateFragment implements View.OnClickListener,
        LocationDelegate.ClickListener, TitleDelegate.TitleBarCallback,
        SongItemListener.Callback, CloudMusicContract.Callback,
        CloudDeleteContract.Callback, PlaylistPageCallback, CloudPlaylistHost, SpecialCollectUserView,
        SpecialHeaderBitmapLoader.HeaderBitmapListener, LetterListViewNew.OnLetterChangeListener {

    /**
     * Holds the fragment weakly so queued messages do not keep it alive. Unlike DataHandler it
     * does not check isAlive, so messages are still dispatched until the fragment is collected.
     */
    private static class MessageHandler extends StackTraceHandler {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public MessageHandler(MyCloudMusicListFragment fragment, Looper looper) {
            super(looper);
            fragmentRef = new WeakReference<MyCloudMusicListFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef == null || fragmentRef.get() == null)
                return;

            MyCloudMusicListFragment fragment = fragmentRef.get();
            fragment.dispatchMessage(msg);
        }
    }

    /**
     * A drag-remove is routed to the long-click handling for that position; both callbacks are
     * ignored once the fragment is gone or not alive.
     */
    private static class DragRemoveListener implements DragSortListView.RemoveListener {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragRemoveListener(MyCloudMusicListFragment fragment) {
            fragmentRef = new WeakReference<MyCloudMusicListFragment>(fragment);
        }

        /**
         * @desc 移除条目
         */
        @Override
        public void onDragRemove(int position) {
            if (fragmentRef == null || fragmentRef.get() == null || !fragmentRef.get().isAlive())
                return;

            MyCloudMusicListFragment fragment = fragmentRef.get();
            fragment.performItemLongClick(position);
        }

        @Override
        public void onDragFinished() {
            if (fragmentRef == null || fragmentRef.get() == null || !fragmentRef.get().isAlive())
                return;

            MyCloudMusicListFragment fragment = fragmentRef.get();
            fragment.disableSlide();
        }
    }

    private static class DragSpeedListener implements DragSortListView.SpeedListener {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragSpeedListener(MyCloudMusicListFragment fragment) {
            fragmentRef = new WeakReference<MyCloudMusicListFragment>(fragment);
        }

        @Override
        public float computeDragSpeed(float offset, long duration) {
            // Returning 0 when the fragment is gone gives the list no drag speed.
            if (fragmentRef == null || fragmentRef.get() == null || !fragmentRef.get().isAlive())
                return 0f;

            return fragmentRef.get().getDragSpeed(offset, duration);
        }

    }

    private static class DragStartListener implements DragSortListView.StartListener {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragStartListener(MyCloudMusicListFragment fragment) {
            fragmentRef = new WeakReference<MyCloudMusicListFragment>(fragment);
        }

        @Override
        public void onDragStarted(int firstPosition, int lastPosition) {
            if (fragmentRef == null || fragmentRef.get() == null || !fragmentRef.get().isAlive())
                return;

            // Sliding is turned off for the duration of a drag.
            fragmentRef.get().getKGPullListDelegate().getListView().setSlideEnable(false);
        }

    }

    /**
     * Drops messages once the fragment is collected or no longer alive.
     */
    private static class DataHandler extends StackTraceHandler {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DataHandler(MyCloudMusicListFragment fragment, Looper looper) {
            super(looper);
            fragmentRef = new WeakReference<MyCloudMusicListFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef == null || fragmentRef.get() == null || !fragmentRef.get().isAlive())
                return;

            MyCloudMusicListFragment fragment = fragmentRef.get();
            fragment.dispatchMessage2(msg);
        }
    }

    /**
     * The cache is static and shared by all instances, keyed by playlist id. Since it is a
     * WeakHashMap with boxed Integer keys, an entry can disappear once its key is otherwise
     * unreachable, so a lookup can return null even after a put.
     */
    private static Map<Integer, Pair<Bitmap, SpecialHeaderBitmapLoader.HeaderBitmaps>> bitmapCache = new WeakHashMap<Integer, Pair<Bitmap, SpecialHeaderBitmapLoader.HeaderBitmaps>>();
    private int dragIndex;
    private volatile boolean feeStatusFinished;
    private ArrayList<KGMusicForUI> tempList;
    private FragmentHandler exposeHandler;
    private ArrayList<KGMusicForUI> exposeItems;
    private LoadInfo cloudDelegate;
    private LetterListViewNew letterList;
    private final String playlistKey;
    protected HashMap<String, Integer> indexMap;
    private PlaylistAdapter listAdapter;
    private boolean editing;

    private LinearLayout contentLayout;
    private View cloudMenuView;
    private View headerLayout;
    private View footerLayout;
    private ArrayList<SpecialCollectUserModel> collectUsers;
    Playlist playlist;
    private AllCreationHeadViewTypeOne collectHeadView;
    private int playlistId;
    private SpecialCollectPresenter collectUserAdapter;
    private SpecialFavAndCommentLayout favCommentLayout;

    private KGTransTextView actionTextView;
    private SkinBasicTransIconBtn moreButton;
    private boolean mIsRefreshing;
    private SpecialHeaderBitmapLoader superiorManager;
    private LayBtnTextView favButton;

    String playlistName;
    int playlistType;
    private long listId;

    private long cloudUserId;
    private PlaylistDataManager dataManager;

    boolean hasPostFailed;

    StatisticsHelper mStatisticsHelper;

    public TextView titleView; // 标题控件
    private View actionButton;

    private ExtendTrace extendTrace;
    private SkinMainFramLyout headerLayout2;

    /**
     * Clears the header cache for every instance, not just this one.
     */
    public static void clearCache() {
        bitmapCache.clear();
    }

    /**
     * Returns null when nothing is cached for the id; only the HeaderBitmaps half of the pair is
     * exposed.
     */
    public static SpecialHeaderBitmapLoader.HeaderBitmaps getCachedItemInfo(int playlistId) {
        Pair<Bitmap, SpecialHeaderBitmapLoader.HeaderBitmaps> itemInfo = bitmapCache.get(playlistId);

        return itemInfo == null ? null : itemInfo.second;
    }

    @Override
    public long getCloudPlaylistId() { return playlistId; }

    /**
     * Requires playlist to be non-null. The entity is built even when favCommentLayout is absent,
     * and is then dropped.
     */
    private void bindInfoLayout() {
        SpecialFavAndCommentLayout.InfoEntity info = new SpecialFavAndCommentLayout.InfoEntity();
        info.title = playlist.getName();
        info.coverUrl = playlist.getCoverUrl();
        info.userCount = playlist.getUserCount();
        info.subtitle = playlist.getSubtitle();
        info.shareUrl = getSourcePath();
        info.playlist = playlist;

        if (favCommentLayout != null) {
            favCommentLayout.setInfoEntity(info);
        }
    }

    private void initHeadView() {// 设置head部分的画面
        collectHeadView = new AllCreationHeadViewTypeOne(getContext());
        collectHeadView.setVisibility(View.VISIBLE);
        collectHeadView.setBg(SkinColorType.MSG_LABEL_SHADOW);
        collectUserAdapter = new SpecialCollectPresenter(this);
        collectUserAdapter.setShowCollectInfo(false);
    }

    /**
     * Does nothing unless both the letter list and the adapter exist; the data count is set before
     * the letters.
     */
    private void refreshLetterList() {
        if (letterList != null && listAdapter != null) {
            letterList.setListDataCount(listAdapter.getSongCount());
            letterList.setLetters(indexMap);
        }
    }

    /**
     * While mIsRefreshing is true, further calls send no new request; the flag is set before
     * loading so repeated calls do not overlap.
     */
    public void requestHeadInfo() {// 请求head部分信息
        if (playlist != null) {
            if (!mIsRefreshing) {
                mIsRefreshing = true;
                collectUserAdapter.loadCollectUsers(playlist, 1, 5, true);
            }
        }
    }

    /**
     * Each call replaces any earlier cloudDelegate.
     */
    private void initDefaultImageLoader() {
        cloudDelegate = LoadReporter.builder().callback(this).build();
    }

    private void initImageLoader(LoadCallback callback) {
        cloudDelegate = LoadReporter.builder().callback(callback).build();
    }

    private void refreshState() {
        updateEditState(canEditPlaylist());
        setControlsEnabled(false);
        setBottomBarEnabled(true);
        updateEditButton(true);
        setActionsEnabled(isEditablePlaylist());
    }

    /**
     * Disabled actions are dimmed to 30% alpha and made unclickable, and the more button's press
     * transparency follows the same flag.
     */
    private void setActionsEnabled(boolean enabled) {
        if (enabled) {
            actionButton.setAlpha(1.0f);
        } else {
            actionButton.setAlpha(0.3f);
        }
        actionButton.setEnabled(enabled);
        actionButton.setClickable(enabled);
        moreButton.setIsPressTrans(enabled);
    }

    private void setActionTextEnabled(boolean enabled) {
        if (actionTextView != null) actionTextView.setEnabled(enabled);
    }

    /**
     * Maps the visible range from value[0] and value[1] (list positions that include header and
     * footer views) to indexes into the adapter data, then reports only songs not yet in tempList.
     */
    public void exposeSongs2(final int[] value) {
        int headerViewsCount = getKGPullListDelegate().getListView().getHeaderViewsCount();
        int footerViewsCount = getKGPullListDelegate().getListView().getFooterViewsCount();
        int firstVisibleSongItem = value[0];
        int lastVisibleSongItem = value[1];
        final int[] location = new int[2];
        headerLayout2.getLocationOnScreen(location);
        if (headerLayout2.getVisibility() == View.VISIBLE && location[1] > 0) {
            int screenHeight = location[1] + headerLayout2.getHeight();
            int childCount = getKGPullListDelegate().getListView().getChildCount();
            int count = 0;
            for (int i = 0; i < childCount; i++) {
                View child = getKGPullListDelegate().getListView().getChildAt(i);
                if (child != null && child.getTop() <= screenHeight && child.getBottom() > screenHeight) {
                    break;
                }
                count++;
            }
            // When the floating header is on screen, the first visible song is pushed down by the
            // number of children before the first child that straddles the header's bottom edge.
            // For example, with the header at y=200 and height 100, the cut line is y=300; if the
            // third child straddles it, 2 is added.
            firstVisibleSongItem = firstVisibleSongItem + count;
        }
        if (DebugLog.isDebug)
            DebugLog.debug("MyCloudMusicListFragment 曝光置灰",
                    "exposeSongs() real_1 firstVisibleSongItem :"
                            + firstVisibleSongItem + ", lastVisibleSongItem: "
                            + lastVisibleSongItem);
        // Header views are subtracted only from positions at or past them, so a header position
        // stays as is and is read as a song index.
        if (firstVisibleSongItem >= headerViewsCount) {
            firstVisibleSongItem -= headerViewsCount;
        }
        // When the last visible position is the final list row, it is treated as a footer and the
        // footer count is removed first. For example, with 2 headers, 1 footer, 30 rows and value
        // {5, 29}: first becomes 3 and last becomes 29-1-2=26.
        if (lastVisibleSongItem == getKGPullListDelegate().getListView().getCount() - 1) {
            // 最后一首歌，可能是footerview，这个时候lastVisibleSpecialItem不需要在实体中
            lastVisibleSongItem -= footerViewsCount;
        }
        if (lastVisibleSongItem >= headerViewsCount) {
            lastVisibleSongItem -= headerViewsCount;
        }
        if (DebugLog.isDebug)
            DebugLog.info("MyCloudMusicListFragment 曝光置灰",
                    "exposeSongs() real_2 firstVisibleSongItem: "
                            + firstVisibleSongItem + ", lastVisibleSongItem: "
                            + lastVisibleSongItem);
        // An empty or inverted range reports nothing.
        if (lastVisibleSongItem < firstVisibleSongItem) return;
        StringBuilder songNames = new StringBuilder();
        ArrayList<KGMusicForUI> list = new ArrayList<>();
        try {
            int i = firstVisibleSongItem;
            // The loop iterates over a copy, so later changes to the adapter data do not affect
            // it.
            ArrayList<KGMusicForUI> datas =
                    new ArrayList<>(listAdapter.getDatas());
            // An index past the end of the data throws and stops the loop, and the songs already
            // gathered are still reported.
            while (i <= lastVisibleSongItem) {
                KGMusicForUI song = datas.get(i);
                // Null songs, and songs repeated within the range, are collected once.
                if (song != null && !list.contains(song)) {
                    list.add(song);
                    songNames.append(songNames.length() > 0 ? "," : "");
                    songNames.append(song.getDisplayName());
                }
                i++;
            }
        } catch (IndexOutOfBoundsException e) {
            // 越界时忽略剩余条目
        }
        if (DebugLog.isDebug)
            DebugLog.info("MyCloudMusicListFragment 曝光置灰",
                    "exposeSongs() updateFeeStatusFinish: "
                            + feeStatusFinished + ", 列表显示歌曲: "
                            + songNames.toString());
        ArrayList<KGMusicForUI> addList = new ArrayList<>();
        if (list.size() > 0) {
            for (KGMusicForUI song : list) {
                // tempList holds every song already exposed, so only new songs are passed on, and
                // nothing is sent if all were seen.
                if (!tempList.contains(song))
                    addList.add(song);
            }
            if (addList.size() <= 0) return;
            if (feeStatusFinished) {
                sendSongsToHandler(1, addList);
            } else {
                exposeHandler.obtainMessage(23,
                        addList);
            }

        }
    }

    /**
     * Does nothing without an adapter; the source value travels in arg1 of message 22.
     */
    private void sendSongsToHandler(int from, ArrayList<KGMusicForUI> list) {
        if (listAdapter != null)
            exposeHandler.obtainMessage(22,
                    from, 0, list).sendToTarget();
    }

    /**
     * Builds one exposure record per distinct song key and marks every song in the list as
     * exposed.
     */
    public void exposeSongAfterFee2(final ArrayList<KGMusicForUI> datas, int from) {
        if (DebugLog.isDebug)
            DebugLog.info("MyCloudMusicListFragment 曝光置灰",
                    "exposeSongAfterFee() list: "
                            + (datas == null ? "null" : datas.size()));
        ArrayList<KGMusicForUI> list = datas;
        // With from == 2 and no list, the pending exposeItems buffer is used instead.
        if (from == 2 && list == null) {
            list = this.exposeItems;
        }
        if (DebugLog.isDebug)
            DebugLog.info("MyCloudMusicListFragment 曝光置灰",
                    "exposeSongAfterFee() 2 list: "
                            + (list != null ? list.size() : "null"));
        // Nothing is sent for a null or empty list, or when no adapter exists.
        if (!CollectionHelper.isNotEmpty(list)) return;
        if (listAdapter == null) return;

        ScanUtil.setupLocalMark(list, false);
        StringBuilder songNames = new StringBuilder();
        String objectId = null;
        StringBuilder sb = new StringBuilder();
        ArrayList<String> keySets = new ArrayList<>();
        int songCount = 0;
        for (KGMusicForUI datum : list) {
            // Every song is added here, including ones whose key repeats, so exposeSongs2 skips
            // all of them later.
            tempList.add(datum);
            // The "我喜欢" playlist asks for display state 5, other playlists for 10, and a result of
            // 5 marks the song as a favourite.
            int nowStatus = ScanStateHelper.getDisplayState(datum, "我喜欢".equals(playlistName) ? 5 : 10);
            boolean isFav = false;
            if (nowStatus == 5) {// 是否喜欢
                isFav = true;
            }
            // Only the low four bits of the fee flags go into the key.
            int state = datum.getFeeFlags() & 0x0F;
            int scanStatus = 0;
            // Only scan states 1, 2 and 3 are kept; anything else is sent as 0.
            if (nowStatus == 1
                    || nowStatus == 2
                    || nowStatus == 3) {
                scanStatus = nowStatus;
            }

            songNames.append(songNames.length() > 0 ? "," : "");
            songNames.append(datum.getDisplayName());
            // The object id is taken from the first song that has one.
            if (objectId == null) {
                objectId = datum.getObjectId();
            }

            // The key has the form mixId:hash:fav:state:scan: with a trailing colon, for example
            // "123:abc:1:2:0:".
            String songValue = datum.getMixId() + ":" + datum.getHashValue() + ":"
                    + (isFav ? 1 : 0) + ":" + state + ":" + scanStatus + ":";

            // Songs with the same key are sent once, and songCount counts distinct keys rather
            // than input songs.
            if (!keySets.contains(songValue)) {
                keySets.add(songValue);
                sb.append(sb.length() > 0 ? "," : "");
                sb.append(songValue);
                songCount++;
            }
        }

        if (DebugLog.isDebug)
            DebugLog.info("MyCloudMusicListFragment 曝光置灰", "sendBI(): ["
                    + songNames.toString() + "]");

        // The last field joins the song count, the source and the drag index, as in "3-1-0".
        SongExposureTrace.send("收藏歌单页", objectId,
                sb.toString(), songCount + "-" + from + "-" + dragIndex);
        // Batches of more than 20 distinct songs are also reported as exceptions.
        if (songCount > 20) {
            ExceptionReporter.getInstance().report(
                    11854109, "歌单内页," + songCount + "," + from + "," + dragIndex);
        }
        // For from == 2 the list is cleared, which empties exposeItems when it was the fallback
        // and empties the caller's list otherwise; dragIndex restarts at 0.
        if (from == 2) {
            list.clear();
            dragIndex = 0;
        }
    }

    /**
     * If the hash has a mapping in either direction, the stored song is looked up by mixId and
     * mapped hash, falling back to the original hash when only a reverse mapping exists. A stored
     * match supplies the MV details; otherwise the song's own details are played by mixId.
     */
    private void playMv(KGMusicForUI song) {
        if (song != null) {
            KGMusic music = null;
            try {
                if (!TextUtils.isEmpty(FileHashMapper.getMappedHash(song.getHashValue()))
                        || !TextUtils.isEmpty(FileHashMapper.getReverseHash(song.getHashValue()))) {
                    String hash = !TextUtils.isEmpty(FileHashMapper.getMappedHash(song.getHashValue()))
                            ? FileHashMapper.getMappedHash(song.getHashValue()) : song.getHashValue();
                    music = KGMusicDao.getMusic(song.getMixId(), hash);
                }
                if (music != null) {
                    ArrayList<MV> list = new ArrayList<>();
                    MV mv = new MV(getSourcePath());
                    mv.setDisplayName(music.getDisplayName());
                    mv.setMvHash(music.getMvHash());
                    mv.setSingerName(music.getSingerName());
                    list.add(mv);
                    MvPlayHelper.playMvList(list, getSourcePath(), 0, 2);
                } else {
                    ArrayList<MV> list = new ArrayList<>();
                    MV mv = new MV(getSourcePath());
                    mv.setDisplayName(song.getDisplayName());
                    mv.setMvHash(song.getMvHash());
                    mv.setSingerName(song.getSingerName());
                    list.add(mv);
                    MvPlayHelper.playMvListByMixId(song.getMixId(), list, getSourcePath(), 0, 2);
                }
            } catch (Exception e) {
                DebugLog.printException(e);
            }
        }
    }

    /**
     * A null song is ignored. The network check comes before the offline-mode check, and each
     * stops the share with its own message.
     */
    private void shareSong(KGMusicForUI song, int position) {
        if (song == null) {
            return;
        }
        if (!SystemUtils.isNetworkAvailable(getApplicationContext())) {
            showToastById(com.zaltatro.android.remix.R.string.c2a);
            return;
        }
        if (!EnvManager.isOnline()) {
            SystemUtils.showOfflineModeDialog(getContext());
            return;
        }
        KGMusic music = null;
        if (!TextUtils.isEmpty(FileHashMapper.getMappedHash(song.getHashValue()))
                || !TextUtils.isEmpty(FileHashMapper.getReverseHash(song.getHashValue()))) {
            String hash = !TextUtils.isEmpty(FileHashMapper.getMappedHash(song.getHashValue()))
                    ? FileHashMapper.getMappedHash(song.getHashValue()) : song.getHashValue();
            music = KGMusicDao.getMusic(song.getMixId(), hash);
        }
        ShareSong shareItem;
        if (music != null) {
            shareItem = ShareSong.from(music);
        } else {
            shareItem = ShareSong.from(song);
        }
        shareItem.shareFrom = 21;
        shareItem.songSource = song.getSongSource();
        if ("我喜欢".equals(playlistName)) {
            shareItem.statSource = "14";
            shareItem.statType = "1";
        } else {
            shareItem.statSource = "14";
            shareItem.statType = "1";
        }
        shareItem.userCount = playlist.getUserCount();
        shareItem.subtitle = playlist.getSubtitle();
        // extendTrace is replaced on every share, so it holds the trace of the latest share only.
        extendTrace = new ExtendTrace();
        extendTrace.setSourcePath(getSourcePath());
        extendTrace.setPosition(position);
        extendTrace.setPageType(2);
        extendTrace.setShareType(1);
        shareItem.setExtendTrace(extendTrace);
        Initiator initiator = Initiator.create(getPageKey());
        ShareUtils.shareSong(getContext(), initiator, shareItem);
    }

    /**
     * A null song is ignored. When a stored copy is found through a hash mapping, it receives the
     * caller's extra data and is downloaded in place of the passed song.
     */
    private void downloadSong(KGMusic music, boolean downloadFlag) {
        if (music != null) {
            String path = DownloadPaths.getPath("/mixes/down_c/default/");
            KGMusic localMusic = null;
            if (!TextUtils.isEmpty(FileHashMapper.getMappedHash(music.getHashValue()))
                    || !TextUtils.isEmpty(FileHashMapper.getReverseHash(music.getHashValue()))) {
                String hash = music.getHashValue();
                String mappedHash = !TextUtils.isEmpty(FileHashMapper.getMappedHash(music.getHashValue()))
                        ? FileHashMapper.getMappedHash(music.getHashValue()) : hash;
                localMusic = KGMusicDao.getMusic(music.getMixId(), mappedHash);
                if (localMusic != null) {
                    localMusic.setExtra(music.getExtra());
                }
            }
            DownloadTraceModel model = new DownloadTraceModel();
            model.setDownloadType(DownloadTrace.Type.Single);
            model.setSourceTab("单曲");
            model.setSourceName("下载弹窗");
            model.setCount(1);
            model.setObjectId(music.getObjectId());
            if (localMusic != null) {
                localMusic.setSourceId(10005);
                downloadMusicWithSelector(localMusic, path, downloadFlag, model);
            } else {
                // This sets the source id on the caller's object.
                music.setSourceId(10005);
                downloadMusicWithSelector(music, path, downloadFlag, model);
            }
        }
    }

    /**
     * When sync is on and checkButtonState is set, the call only brings the fav list in line with
     * the button state. Otherwise it toggles membership, adding the song if absent and removing it
     * if present.
     */
    public void toggleFavorite(KGMusicForUI song, boolean isFav, boolean checkButtonState) {
        if (song != null) {
            Playlist favPlaylist = FavPlaylistHelper.getFavPlaylist();
            // Does nothing when no fav playlist exists.
            if (favPlaylist != null) {
                Initiator initiator = Initiator.create(getPageKey());
                int favListId = favPlaylist.getId();
                String hash = song.getHashValue();
                long mixId = song.getMixId();
                if (PlaylistSongDao.getSongCount(favListId, mixId, hash) <= 0) {
                    // The song is absent and the button shows it as not liked, so there is nothing
                    // to change.
                    if (UserPrefs.isFavStateSyncEnabled() && checkButtonState && !isFav) {
                        DebugLog.log("xyzLogRecent", "file not exist and btn state is not fav ,do nothing");
                    } else {
                        DebugLog.log("xyzLogRecent", "not exist hash:" + song.getHashValue());
                        List list = new ArrayList<>();
                        list.add(song);
                        CloudMusicModel model = new CloudMusicModel(true, true, null, "MyCloudMusicListFragment", false);
                        model.setSourceTab("歌曲列表");
                        CloudMusicUtil.getInstance()
                                .addToCloudList(initiator, true, list, favPlaylist, model, getContext().getMusicFeesDelegate());
                    }
                } else if (UserPrefs.isFavStateSyncEnabled() && checkButtonState && isFav) {
                    DebugLog.log("xyzLogRecent", "file exist and btn state is fav ,do nothing");
                } else {
                    PlaylistSong playlistSong = PlaylistSongDao.findSong(favPlaylist.getId(), mixId, hash);
                    if (playlistSong != null) {
                        FavSyncHelper.syncFavState(playlistSong.getMusic(), song);
                        List<PlaylistSong> list = new ArrayList<>();
                        list.add(playlistSong);
                        DebugLog.log("xyzLogRecent", "delete hash:" + song.getHashValue());
                        CloudFavTraceModel model = CloudFavTraceModel.create("我喜欢", playlistSong.getMusic().getObjectId(),
                                "单曲", DownloadTrace.Type.Single, list.size(),
                                "歌曲列表");
                        // The download record is updated only when the delete reports success and
                        // the fav playlist has cloud type 1.
                        if (CloudMusicUtil.getInstance()
                                .deleteFromCloudList(getContext(), initiator, list, favPlaylist.getId(), false, false, null, model, true)
                                && favPlaylist.getCloudType() == 1) {
                            DownloadManager2.getInstance().onSongRemovedFromPlaylist(
                                    playlistSong.getFileId(), playlistSong.getMixId(), favPlaylist.getId());
                        }
                    }
                }
            }
        }
    }

    /**
     * The int id is widened to long for the lookup; the info layout is bound only after the
     * playlist is loaded.
     */
    private void loadPlaylist() {
        playlist = KGPlayListDao.getPlaylist((long) playlistId);
        bindInfoLayout();
    }

    public void onEventMainThread(CollectUserEvent o) {
        // A null event is ignored and leaves the current users unchanged.
        if (o == null) return;
        collectUsers = o.collectUsers;
        refreshUserNames();
    }

    public void onEventMainThread(PlaylistSongAddedEvent s) {
        this.listAdapter.notifyDataSetChanged();
    }
}
