package com.zaltatro.android.mymusic.playlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.draglistview.DragSortListView;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.LocationDelegate;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.entity.CloudMusicItem;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.TimeCostLogger;
import com.zaltatro.android.mymusic.LocalMusicActions;
import com.zaltatro.android.musiccloud.MusicCloudBackupManager;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.mymusic.playlist.cloud.comment.CommentMenuPresenter;
import com.zaltatro.android.mymusic.playlist.cloud.data.PlaylistDataManager;
import com.zaltatro.android.mymusic.playlist.presenter.CloudListPresenter;
import com.zaltatro.android.mymusic.playlist.presenter.SortPresenter;
import com.zaltatro.android.netmusic.bills.special.collect.model.SpecialCollectUserModel;
import com.zaltatro.android.netmusic.bills.special.collect.protocol.SpecialCollectUserProtocol;
import com.zaltatro.android.netmusic.bills.special.collect.view.CollectCountEvent;
import com.zaltatro.android.netmusic.bills.special.collect.view.SpecialCollectUserView;
import com.zaltatro.android.netmusic.bills.special.superior.entity.SpecialCollectInfo;
import com.zaltatro.android.netmusic.bills.special.superior.manager.SpecialHeaderBitmapLoader;
import com.zaltatro.android.netmusic.bills.special.superior.widget.AllCreationHeadViewTypeOne;
import com.zaltatro.android.netmusic.bills.widget.LayBtnTextView;
import com.zaltatro.android.rx.RxUtils;
import com.zaltatro.common.base.page.PageId;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.skinpro.widget.SkinMainFramLyout;
import com.zaltatro.common.userCenter.UserCenterInfo;
import com.zaltatro.common.userCenter.request.UserInfoFetcher;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.common.widget.LetterListViewNew;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.database.DownloadCacheDao;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager2;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.helper.StatisticsHelper;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

@PageId(value = 969347165)
@FragmentConfig(value = 6)
public class MyCloudMusicListFragment extends DelegateFragment implements View.OnClickListener,
        LocationDelegate.ClickListener, TitleDelegate.TitleBarCallback,
        CommentMenuPresenter.Callback, CloudListPresenter.Callback,
        SortPresenter.Callback, PrimaryColorType, LocalMusicSortType, SpecialCollectUserView,
        SpecialHeaderBitmapLoader.HeaderBitmapListener, LetterListViewNew.OnLetterChangeListener {
    private static final MessageDialog sPopDialog = null;
    /**
     * Shared by all instances and keyed by playlist id. The keys are weak, so an entry can
     * disappear once its Integer key is no longer strongly reachable, and a later lookup may miss.
     */
    private static Map<Integer, Pair<Bitmap, SpecialHeaderBitmapLoader.HeaderBitmaps>> bitmapCache = new WeakHashMap<>();
    String playlistName;
    private Context context;
    private View contentView;
    private ImageView coverImage;
    private View loadingView;
    private int listSource;
    String listUserName;
    Playlist playlist;
    public TextView playlistTitle;
    private LayBtnTextView favButton;
    private TextView headerTextView;
    private int defaultPlaylistId;
    public View headerContainer;
    private Subscription mLoadSubscription;
    public TextView countView;
    Subscription airecSubscription;
    private ArrayList<SpecialCollectUserModel> collectUsers;
    private DataHandler uiHandler;
    private CloudMusicListAdapter listAdapter;
    private SkinMainFramLyout headerLayout2;
    private View headerActionView;
    private View mSecondaryActionView;
    private View cloudMenuView;
    private boolean airecFlag;
    private View albumView;
    protected int degree;
    private AllCreationHeadViewTypeOne creationHeadView;
    Bitmap mCoverBitmap;
    private LinearLayout headContainer;
    StatisticsHelper statisticsHelper;
    private LoadInfo loadInfo;
    private Subscription mDbSubscription;
    Subscription mRefreshSubscription;
    private View mFooteerView;
    private PlaylistDataManager dataManager;
    private boolean isEditMode;
    private LinearLayout contentLayout;
    private Subscription pendingSubscription;
    private AllCreationHeadViewTypeOne collectHeadView;
    private MessageHandler messageHandler;
    private int playlistId;
    private final String playlistKey;
    private final List<KGMusicForUI> musicList;
    private boolean mNeedRefresh;
    private boolean isSortMode;
    private long listId;
    private int cachedCount;
    int playlistType;
    private int listKind;
    private boolean forceRemote;
    private boolean hasHeader;
    private int sortMode;
    private boolean isSearchMode;
    protected HashMap<Long, List<SpannableString>> spannableCache;
    private final BroadcastReceiver actionReceiver;

    /**
     * Holds the fragment weakly so queued messages do not keep it reachable. Unlike DataHandler,
     * it does not check isAlive.
     */
    private static class WorkHandler extends SafeHandler {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public WorkHandler(MyCloudMusicListFragment fragment, Looper looper) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
            if (ref != null && ref.get() != null) {
                fragmentRef.get().handleWorkMessage(message);
            }
        }
    }

    /**
     * A drag-remove at a position is handled as a long click on that position. Both callbacks do
     * nothing after the fragment is gone or no longer alive.
     */
    private static class SwapRemoveListener implements DragSortListView.DragActionListener {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public SwapRemoveListener(MyCloudMusicListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onDragRemove(int i) {
            WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
            if (ref != null && ref.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().performItemLongClick(i);
            }
        }

        @Override
        public void onDragFinished() {
            WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
            if (ref != null && ref.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().disableSlide();
            }
        }
    }

    private static class DragStartListener implements DragSortListView.DragListener {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragStartListener(MyCloudMusicListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onDrag(int from, int to) {
            WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
            if (ref != null && ref.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().getKGPullListDelegate().getDragListView().setSlideEnable(false);
            }
        }
    }

    /**
     * A speed of 0 is returned once the fragment is gone, so the drag-scroll speed no longer comes
     * from the fragment.
     */
    private static class ScrollSpeedProfile implements DragSortListView.DragScrollProfile {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public ScrollSpeedProfile(MyCloudMusicListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public float getSpeed(float w, long t) {
            WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
            if (ref != null && ref.get() != null && fragmentRef.get().isAlive()) {
                return fragmentRef.get().getDragScrollSpeed(w, t);
            }
            return 0.0F;
        }
    }

    /**
     * Drops UI messages once the fragment is gone or no longer alive.
     */
    private static class DataHandler extends SafeHandler {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DataHandler(MyCloudMusicListFragment fragment, Looper looper) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
            if (ref != null && ref.get() != null && fragmentRef.get().isAlive()) {
                fragmentRef.get().handleUiMessage(message);
            }
        }
    }

    /**
     * It checks only that the fragment is still reachable, so load messages run even when isAlive
     * is false.
     */
    private static class MessageHandler extends SafeHandler {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public MessageHandler(MyCloudMusicListFragment fragment, Looper looper) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            WeakReference<MyCloudMusicListFragment> ref = fragmentRef;
            if (ref != null && ref.get() != null) {
                fragmentRef.get().handleLoadMessage(message);
            }
        }
    }

    /**
     * On success it hides loading and toasts str; on failure str becomes the load-failed message.
     */
    @Override
    public void updateCommentMenu(boolean z, String str) {
        if (z) {
            PlaylistActions.hideLoading(this.loadInfo);
            showToast(str);
            return;
        }
        PlaylistActions.showLoadFailed(this.loadInfo, str);
    }

    /**
     * Dims to 0.3 alpha when disabled and sets both enabled and clickable, so the view ignores
     * taps as well as looking inactive.
     */
    @Override
    public void setActionViewEnabled(boolean z) {
        if (z) {
            this.headerActionView.setAlpha(1.0f);
        } else {
            this.headerActionView.setAlpha(0.3f);
        }
        this.headerActionView.setEnabled(z);
        this.headerActionView.setClickable(z);
    }

    /**
     * A playlist with default id 0, an empty name and no songs is never editable; any other
     * playlist is editable unless offline. playlist must be non-null.
     */
    private boolean canEditPlaylist() {
        if (this.defaultPlaylistId == 0 && TextUtils.isEmpty(this.playlist.getListName()) && this.playlist.getSongCount() == 0) {
            return false;
        }
        return !this.playlist.isOffline();
    }

    public void setBottomBarEnabled(boolean z) {
        if (z) {
            this.mSecondaryActionView.setAlpha(1.0f);
        } else {
            this.mSecondaryActionView.setAlpha(0.3f);
        }
        this.mSecondaryActionView.setEnabled(z);
        this.mSecondaryActionView.setClickable(z);
    }

    /**
     * True shows "多选", false shows "完成"; the album view is always set back to full opacity.
     */
    public void updateEditButton(boolean z) {
        this.albumView.setAlpha(1.0f);
        String str = "完成";
        if (z) {
            str = "多选";
        }
        this.favButton.setText(str);
    }

    @Override
    public void onHeaderBitmapsReady(SpecialHeaderBitmapLoader.HeaderBitmaps headerBitmaps) {
        // The cover bitmap is stored together with the header bitmaps under the current playlist
        // id. If mCoverBitmap is unset when this runs, the stored pair holds null.
        bitmapCache.put(Integer.valueOf(this.playlistId), new Pair<>(this.mCoverBitmap, headerBitmaps));
        applyCoverResult(null, headerBitmaps);
    }

    /**
     * Nothing happens when the result is null or has no users. The header views are filled only
     * when collectHeadView exists, and it is inserted at index 0 of headContainer.
     */
    @Override
    public void showCollectInfo(SpecialCollectUserProtocol.UserListResult userListResult, int i) {
        if (userListResult != null && !CollectionUtils.isEmpty((Collection) userListResult.users)) {
            long j = userListResult.total;
            setFavCount(j);
            if (DebugLog.isDebug) {
                DebugLog.debug("tnx_fav", " my playlist fav count:" + j);
            }
            this.collectUsers = userListResult.users;
            if (this.collectHeadView != null) {
                int dimensionPixelSize = getContext().getResources().getDimensionPixelSize(com.zaltatro.common.R.dimen.kg_special_user_info_bar_height);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, dimensionPixelSize);
                this.collectHeadView.setLayoutParams(layoutParams);
                this.headContainer.addView(this.collectHeadView, 0);
                SpecialCollectInfo specialCollectInfo = new SpecialCollectInfo();
                specialCollectInfo.collectUsers = this.collectUsers;
                specialCollectInfo.owner = null;
                specialCollectInfo.total = j;
                specialCollectInfo.playlist = this.playlist;
                this.collectHeadView.setFragment(this);
                this.collectHeadView.setFavCount(userListResult.total);
                this.collectHeadView.setInfoEntity(specialCollectInfo);
                this.collectHeadView.setVisibility(0);
                // The skin layout becomes that view's current height plus 50dp. Before layout,
                // getHeight() returns 0 and only the 50dp applies.
                setSkinLayoutHeight(this.headerLayout2.findViewById(com.zaltatro.android.remix.R.id.y_).getHeight() + SystemUtils.dip2px(50.0f));
                this.creationHeadView.setFragment(this);
                this.creationHeadView.setFavCount(userListResult.total);
                this.creationHeadView.setInfoEntity(specialCollectInfo);
                this.creationHeadView.setVisibility(0);
                refreshUserNames();
                return;
            }
            return;
        }
    }

    /**
     * EventBus delivers this on the main thread, as the method name requests. Both head views must
     * be non-null by then.
     */
    public void onEventMainThread(CollectCountEvent collectCountEvent) {
        this.collectHeadView.setFavCount(collectCountEvent.getCount());
        this.creationHeadView.setFavCount(collectCountEvent.getCount());
    }

    /**
     * Collects the avatar URLs in user order and gives the same list to both head views.
     * collectUsers must be non-null.
     */
    private void refreshUserNames() {
        List<String> arrayList = new ArrayList<>();
        Iterator<SpecialCollectUserModel> it = this.collectUsers.iterator();
        while (it.hasNext()) {
            arrayList.add(it.next().getAvatarUrl());
        }
        this.collectHeadView.setCovers(arrayList);
        this.creationHeadView.setCovers(arrayList);
    }

    /**
     * mNeedRefresh is set even when no adapter exists yet; the list is rebuilt only when one does.
     */
    private void refreshMusicList(boolean z) {
        if (DebugLog.isTraceEnabled()) {
            DebugLog.printTrace("qrlSort-refreshMusics:" + z, new Throwable());
        }
        this.mNeedRefresh = true;
        if (this.listAdapter != null) {
            List<CloudMusicItem> playlistMusics = getPlaylistMusics(this.playlistId);
            List arrayList = new ArrayList();
            this.airecFlag = false;
            boolean z2 = false;
            int i = 0;
            while (i < playlistMusics.size()) {
                KGMusicForUI kGMusicForUI = new KGMusicForUI(playlistMusics.get(i).getMusic());
                // Until a song with a positive mix id is seen, postRefreshMessage(true) runs on
                // every pass, including the pass that first sets the flag. For mix ids [0, 0, 5,
                // 7] it runs three times, and airecFlag ends true.
                if (!this.airecFlag) {
                    this.airecFlag = kGMusicForUI.getMixId() > 0;
                    postRefreshMessage(true);
                }
                kGMusicForUI.setFileId(playlistMusics.get(i).getFileId());
                kGMusicForUI.setSource(playlistMusics.get(i).getSource());
                kGMusicForUI.setAddTime(playlistMusics.get(i).getAddTime());
                kGMusicForUI.setSortWeight(playlistMusics.get(i).getSortWeight());
                kGMusicForUI.setHqHash(playlistMusics.get(i).getHqHash());
                kGMusicForUI.setHqSize(playlistMusics.get(i).getHqSize());
                kGMusicForUI.setSqHash(playlistMusics.get(i).getSqHash());
                kGMusicForUI.setSqSize(playlistMusics.get(i).getSqSize());
                kGMusicForUI.setHash320(playlistMusics.get(i).getHash320());
                kGMusicForUI.setSize320(playlistMusics.get(i).getSize320());
                kGMusicForUI.setHash128(playlistMusics.get(i).getHash128());
                kGMusicForUI.setSize128(playlistMusics.get(i).getSize128());
                kGMusicForUI.setDuration(playlistMusics.get(i).getDuration());
                // The && binds tighter than ||, so this reads !forceRemote || (cachedCount > 0 &&
                // valid user id > 0). When remote is not forced, every song is tagged as a
                // collection entry. When it is forced, songs are tagged only if cachedCount is
                // positive and a user is logged in.
                if (!this.forceRemote || this.cachedCount > 0 && UserPrefs.getValidUserId() > 0L) {
                    kGMusicForUI.setPlaylistId(CloudPlaylistManager2.getInstance().getCloudListId(this.playlistName, this.playlistType));
                    kGMusicForUI.setSourceType(10005);
                    kGMusicForUI.setSource("collection");
                }
                kGMusicForUI.setCloudInfo(MusicCloudManager.getInstance().getCloudInfo(playlistMusics.get(i).getMusic()));
                fillMusicInfo(kGMusicForUI);
                arrayList.add(kGMusicForUI);
                if (this.listAdapter.getPlayingSongs().contains(kGMusicForUI)) {
                    this.listAdapter.getPlayingSongs().remove(kGMusicForUI);
                }
                // z2 limits local marking to the first song that matches the current playback;
                // later matches are skipped.
                if (!z2 && PlaybackServiceUtil.comparePlaySongAndInputSong(kGMusicForUI)) {
                    ArrayList<KGMusicForUI> arrayList2 = new ArrayList<>();
                    arrayList2.add(kGMusicForUI);
                    ScanUtil.setupLocalMark(arrayList2, true);
                    z2 = true;
                }
                i++;
            }
            // A single leftover playing-song entry is cleared, but two or more leftovers are kept.
            if (this.listAdapter.getPlayingSongs().size() == 1) {
                this.listAdapter.getPlayingSongs().clear();
            }
            EncryptedMusicChecker.checkEncryptedMusicList(arrayList, this.playlistId);
            requestReload(arrayList, this.playlistId, false);
            // Sort mode 6 syncs a copy of the list, so later changes to arrayList do not reach the
            // sync.
            if (this.sortMode == 6) {
                DownloadCacheDao.syncSongs(new ArrayList(arrayList));
            }
            // Pending messages of the same code are removed first, so only the newest list reaches
            // the UI. z selects code 17, otherwise 12.
            DataHandler uiHandler = this.uiHandler;
            if (uiHandler != null) {
                if (z) {
                    uiHandler.removeMessages(17);
                    this.uiHandler.obtainMessage(17, arrayList).sendToTarget();
                    return;
                }
                uiHandler.removeMessages(12);
                this.uiHandler.obtainMessage(12, arrayList).sendToTarget();
            }
        }
    }

    /**
     * A zero playlistId is first resolved from listId, source and kind before the playlist is
     * loaded. cachedCount stays unchanged if no playlist loads.
     */
    private void loadPlaylistData() {
        if (this.playlistId == 0) {
            this.playlistId = KGPlayListDao.getPlaylistId(this.listId, this.listSource, 2, this.listKind);
        }
        loadPlaylist();
        Playlist playlist2 = this.playlist;
        if (playlist2 != null) {
            this.cachedCount = playlist2.getListId();
        }
    }

    /**
     * A name is taken only when the fetch returns status 1; any other result leaves listUserName
     * as it was.
     */
    private void fetchUserInfo() {
        UserCenterInfo userInfo = new UserInfoFetcher().fetchUserInfoById(this.listId, 1, 0);
        if (userInfo != null && userInfo.getStatus() == 1) {
            this.listUserName = userInfo.getNickName();
            waitForFragmentFirstStart();
            postUiMessage(8);
        } else if (DebugLog.isDebug) {
            DebugLog.error("test", "获取用户信息是空--listUserId===" + this.listId);
        }
    }

    public static boolean isNetworkUsable() {
        int offlinePlayNetType = AudioEffectPreferences.getInstance().getOfflinePlayNetType();
        String netType = SystemUtils.getNetworkType(KGApplication.getContext());
        boolean z = true;
        // With offline play type 0, only "wifi" counts as usable. With any other type, the app
        // must be online and the type must be neither "unknown" nor "nonetwork". For example, type
        // 0 on mobile data gives false, while type 1 on mobile data while online gives true.
        if (offlinePlayNetType != 0 ? !EnvManager.isOnline() || "unknown".equals(netType) || "nonetwork".equals(netType) : !"wifi".equals(netType)) {
            z = false;
        }
        if (DebugLog.isDebug) {
            DebugLog.print("当前用户网络为:" + netType + ",设置离线的网络为" + offlinePlayNetType + ",flag：" + z);
        }
        return z;
    }

    /**
     * Handles a deletion broadcast. Only a broadcast carrying this fragment's positive playlist id
     * edits the list; any other id just redraws the adapter. Songs are matched by mix id when it
     * is positive, otherwise by hash.
     */
    private void onSongsDeleted(Intent intent) {
        try {
            String[] stringArrayExtra = intent.getStringArrayExtra("del_cloud_mixids");
            String[] stringArrayExtra2 = intent.getStringArrayExtra("del_cloud_mixid_is_0_only_hash");
            List<KGMusicForUI> e = this.listAdapter.getDatas();
            long longExtra = intent.getLongExtra("playlistId", 0L);
            if (this.playlistId != longExtra || this.playlistId <= 0) {
                if (this.listAdapter != null) {
                    this.listAdapter.notifyDataSetChanged();
                }
            } else if (e != null && e.size() > 0) {
                List arrayList = new ArrayList();
                HashMap hashMap = new HashMap();
                HashMap hashMap2 = new HashMap();
                // Null entries are skipped. Two songs with the same key keep only the later one in
                // the map, but removeAll still drops every element equal to it.
                for (KGMusicForUI kGMusicForUI : e) {
                    if (kGMusicForUI != null) {
                        if (kGMusicForUI.getMixId() > 0) {
                            hashMap.put(String.valueOf(kGMusicForUI.getMixId()), kGMusicForUI);
                        } else {
                            hashMap2.put(kGMusicForUI.getHashValue(), kGMusicForUI);
                        }
                    }
                }
                if (stringArrayExtra != null && stringArrayExtra.length > 0) {
                    for (String str : stringArrayExtra) {
                        if (hashMap.containsKey(str)) {
                            arrayList.add(hashMap.get(str));
                        }
                    }
                }
                if (stringArrayExtra2 != null && stringArrayExtra2.length > 0) {
                    for (String str2 : stringArrayExtra2) {
                        if (hashMap2.containsKey(str2)) {
                            arrayList.add(hashMap2.get(str2));
                        }
                    }
                }
                TimeCostLogger.getInstance().begin("before delete");
                // Large deletions reload the list instead of removing songs in place.
                if (arrayList.size() <= 50) {
                    // Songs are removed from both the adapter data and musicList, then re-sorted
                    // with the current mode before the adapter is reset.
                    e.removeAll(arrayList);
                    this.musicList.removeAll(arrayList);
                    TimeCostLogger.getInstance().log("remove all finish,size :" + arrayList.size());
                    sortByMode(this.sortMode, e);
                    this.listAdapter.setData(e);
                    updateListDelegate();
                    this.listAdapter.setTotalCount(this.musicList.size());
                } else {
                    TimeCostLogger.getInstance().log("reget data");
                    if (this.playlist != null && this.playlistId > 0) {
                        postPreloadMessage(9);
                    }
                }
            }
        } catch (Exception unused) {
            // Any failure while removing in place falls back to the same full reload used for
            // large deletions, as long as a playlist with a positive id is loaded.
            if (this.playlist != null && this.playlistId > 0) {
                postPreloadMessage(9);
            }
        }
        // In search mode the header shows the match count, or the no-result text when the count is
        // zero, and the empty-state logic below is skipped.
        if (this.isSearchMode) {
            int c = this.listAdapter.getDataCount();
            TextView textView = this.headerTextView;
            String string = getString(com.zaltatro.common.R.string.no_search_result);
            if (c > 0) {
                string = "搜索到" + c + "首歌曲";
            }
            textView.setText(string);
            return;
        }
        refreshSongCountFromAdapter();
        refreshValidSongs();
        refreshSongCount();
        // With an empty list, sync disabled wins first. Next comes the "我喜欢" playlist of type 0.
        // Every other playlist gets the add-songs state.
        if (this.listAdapter.getDataCount() == 0) {
            if (!LocalMusicActions.isSyncEnabled()) {
                showSyncFailedState();
            } else if (!"我喜欢".equals(this.playlistName) || this.playlistType != 0) {
                showAddSongsState();
            } else {
                showFavoriteState();
            }
        }
    }

    private void updateListDelegate() {
        List<KGMusicForUI> list;
        // list.size() is never negative, so musicList's size is shown exactly when search mode is
        // on and musicList is non-null. Otherwise the count comes from the adapter.
        if (!this.isSearchMode || (list = this.musicList) == null || list.size() < 0) {
            refreshSongCountFromAdapter();
        } else {
            showSongCount(this.musicList.size());
        }
        // The adapter is attached on the UI thread, so this method can be called from other
        // threads; getActivity() must still be non-null here.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyCloudMusicListFragment.this.getListDelegate().setAdapter(MyCloudMusicListFragment.this.listAdapter);
            }
        });
    }

    /**
     * Null or empty lists are skipped.
     */
    private void markLocalSongs(List<KGMusicForUI> list) {
        if (list != null && list.size() != 0) {
            ScanUtil.setupLocalMark(list, false);
        }
    }

    private void scanSongsInBackground(ArrayList<KGMusicForUI> arrayList) {
        this.mLoadSubscription = Observable.just((Object) arrayList).a(Schedulers.newThread()).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                scanInBatches((List) o);
            }

            // The UI receives one list of scanned songs under code 29, replacing any pending one.
            // A list of 7 songs is marked as one batch of 7. An empty list still posts an empty
            // result.
            public void scanInBatches(List<KGMusicForUI> list) {
                int size = list.size();
                ArrayList batch = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    if (batch.size() == 10) {
                        long currentTimeMillis = System.currentTimeMillis();
                        MyCloudMusicListFragment.this.markLocalSongs(batch);
                        ArrayList scanned = new ArrayList<>();
                        scanned.addAll(batch);
                        batch.clear();
                        if (DebugLog.isDebug) {
                            DebugLog.debug("qrlLog",
                                    "scan 10 song coast time :" + (System.currentTimeMillis() - currentTimeMillis));
                        }
                        // Posting waits until the fragment has first started, so the UI message is
                        // not handled before that.
                        MyCloudMusicListFragment.this.waitForFragmentFirstStart();
                        MyCloudMusicListFragment.this.uiHandler.removeMessages(29);
                        MyCloudMusicListFragment.this.uiHandler.obtainMessage(29, scanned).sendToTarget();
                        return;
                    }
                    batch.add(list.get(i));
                }
                long currentTimeMillis = System.currentTimeMillis();
                ArrayList scanned = new ArrayList<>();
                if (batch.size() > 0) {
                    MyCloudMusicListFragment.this.markLocalSongs(batch);
                    scanned.addAll(batch);
                    if (DebugLog.isDebug) {
                        DebugLog.debug("qrlLog",
                                "scan " + batch.size() + " coast time :"
                                + (System.currentTimeMillis() - currentTimeMillis));
                    }
                    batch.clear();
                }
                MyCloudMusicListFragment.this.waitForFragmentFirstStart();
                MyCloudMusicListFragment.this.uiHandler.removeMessages(29);
                MyCloudMusicListFragment.this.uiHandler.obtainMessage(29, scanned).sendToTarget();
            }
        });
    }

    /**
     * Runs only in sort mode 6 with a non-empty list. An unfinished earlier sync is unsubscribed,
     * so only the latest list is written and reported under code 25.
     */
    private void saveSongsToDb(ArrayList<KGMusicForUI> arrayList) {
        if (arrayList != null && !arrayList.isEmpty() && this.sortMode == 6) {
            Subscription subscription = this.mDbSubscription;
            if (subscription != null && !subscription.isUnsubscribed()) {
                this.mDbSubscription.unsubscribe();
            }
            this.mDbSubscription = Observable.just((Object) arrayList).a(Schedulers.newThread()).subscribe(new Action1() {
                @Override
                public void call(Object o) {
                    saveAndNotify((List) o);
                }

                public void saveAndNotify(List<KGMusicForUI> list) {
                    DownloadCacheDao.syncSongs(list);
                    MyCloudMusicListFragment.this.waitForFragmentFirstStart();
                    MyCloudMusicListFragment.this.uiHandler.removeMessages(25);
                    MyCloudMusicListFragment.this.uiHandler.obtainMessage(25, list).sendToTarget();
                }
            });
        }
    }

    /**
     * Records a different page state for visible and hidden.
     */
    @Override
    public void setUserVisibleHint(boolean z) {
        super.setUserVisibleHint(z);
        if (z) {
            UserPrefs.setCurrentPageState(2004);
        } else {
            UserPrefs.setCurrentPageState(2006);
        }
    }

    /**
     * Handlers are cleared of callbacks and messages, and the drag list's listeners and adapter
     * are detached, so nothing queued or registered here runs against the destroyed view. EventBus
     * and the broadcast receiver are unregistered to balance their registration.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MusicCloudBackupManager.getInstance().cancelPendingRequests();
        getLocationViewDeleagate().setNewSongPositionPending(false);
        if (DebugLog.isDebug) {
            DebugLog.debug("tnx_repace", "destory ");
        }
        stopExposeThread();
        Subscription subscription = this.mLoadSubscription;
        if (subscription != null) {
            subscription.unsubscribe();
        }
        PlaylistActions.release(this.loadInfo);
        delayHideFloatLetter(0);
        this.dataManager.release();
        EventBus.getDefault().unregister(this);
        CloudMusicListAdapter cloudMusicListAdapter = this.listAdapter;
        if (cloudMusicListAdapter != null) {
            cloudMusicListAdapter.release();
        }
        Subscription subscription2 = this.mRefreshSubscription;
        if (subscription2 != null) {
            subscription2.unsubscribe();
        }
        RxUtils.unsubscribe(this.airecSubscription, this.copyrightSubscription, this.copyrightRefreshSubscription);
        clearDelegates();
        getKGPullListDelegate().getDragListView().setAdapter(null);
        getKGPullListDelegate().getDragListView().setDropListener(null);
        getKGPullListDelegate().getDragListView().setDragScrollProfile(null);
        getKGPullListDelegate().getDragListView().setDragActionListener(null);
        getKGPullListDelegate().getDragListView().setDragListener(null);
        getTitleDelegate().setTitleBarCallback((TitleDelegate.TitleBarCallback) null);
        DataHandler dataHandler = this.uiHandler;
        if (dataHandler != null) {
            dataHandler.removeCallbacksAndMessages(null);
        }
        MessageHandler messageHandler2 = this.messageHandler;
        if (messageHandler2 != null) {
            messageHandler2.removeCallbacksAndMessages(null);
        }
        MessageDialog messageDialog = sPopDialog;
        if (messageDialog != null && messageDialog.isShowing()) {
            sPopDialog.dismiss();
        }
        SkinMainFramLyout skinMainFramLyout = this.headerLayout2;
        if (skinMainFramLyout != null) {
            skinMainFramLyout.destroy();
            this.headerLayout2.setOnClickListener(null);
        }
        EnvManager.setSeleteIsUseID(false);
        BroadcastHelper.unregisterReceiver(this.actionReceiver);
        Subscription subscription3 = this.pendingSubscription;
        if (subscription3 != null) {
            subscription3.unsubscribe();
        }
    }

    /**
     * Background subscriptions call this before posting to uiHandler.
     */
    @Override
    public void waitForFragmentFirstStart() {
        super.waitForFragmentFirstStart();
    }
}
