package com.zaltatro.android.mymusic.playlist;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.zaltatro.android.app.draglistview.DragSortListView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.LocationDelegate;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.widget.fade.ScrollFadeController;
import com.zaltatro.android.mymusic.LocalMusicActions;
import com.zaltatro.android.mymusic.playlist.airec.AiRecReporter;
import com.zaltatro.android.mymusic.playlist.cloudremove.CloudDeleteContract;
import com.zaltatro.android.mymusic.playlist.cloud.CloudSyncContract;
import com.zaltatro.android.mymusic.playlist.data.manager.PlaylistDataManager;
import com.zaltatro.android.mymusic.playlist.data.source.PlaylistDataSource;
import com.zaltatro.android.mymusic.playlist.widget.SkinTitleTransTextView;
import com.zaltatro.android.mymusic.widget.ChoiceDialog;
import com.zaltatro.android.netmusic.bills.special.collect.view.SpecialCollectUserView;
import com.zaltatro.android.netmusic.bills.special.superior.manager.SpecialHeaderBitmapLoader;
import com.zaltatro.android.netmusic.bills.widget.NewHeadImgView;
import com.zaltatro.android.rx.RxUtils;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.uiframe.FragmentConfig;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.event.ListRefreshEvent;
import com.zaltatro.common.setting.CommonSettings;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.widget.SkinBasicIconImgView;
import com.zaltatro.common.skinpro.widget.SkinMainFramLyout;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.SortUtils;
import com.zaltatro.common.utils.WifiAutoDownloadManager;
import com.zaltatro.common.widget.LetterListViewNew;
import com.zaltatro.common.widget.roundedimageview.RoundedDrawable;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.statistics.helper.StatisticsHelper;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 自建与收藏
 */
@FragmentId(value = 969347165)
@FragmentConfig(skinMode = 6)
public class MyCloudMusicListFragment extends DelegateFragment implements
        View.OnClickListener,
        LocationDelegate.ClickListener, TitleDelegate.TitleBarCallback, PlaylistDataSource.DataCallback,
        CloudDeleteContract.View2,
        CloudSyncContract.SyncView,
        PlaylistSyncListener,
        PlaylistStateListener,
        SpecialCollectUserView,
        SpecialHeaderBitmapLoader.HeaderBitmapListener,
        LetterListViewNew.OnLetterChangeListener {

    /**
     * Keyed by playlistId, each value holds the icon URL together with the drawable made from it.
     * Weak keys mean entries can disappear, so a lookup must treat a miss as normal.
     */
    private static Map<Integer, Pair<String, Drawable>> coverCache = new WeakHashMap<>();
    String playlistName;
    Playlist playlist;
    public TextView titleView;
    private int lastScrollState;
    private ChoiceDialog loadingHelper;
    private String ownerName;
    private int pageIndex;
    public View headerContainer;
    private HandlerThread exposeThread;
    rx.l subscription;
    private FragmentHandler exposeHandler;
    private View mHeadViewOne;
    private boolean editing;
    private DataHandler uiHandler;
    private PlaylistAdapter listAdapter;
    private SkinMainFramLyout headerLayout2;
    private View headerView;
    /**
     * 是否开启AI推荐界面
     */
    private boolean aiRecShown;
    private View iconView;
    private boolean isPrivateList;
    protected int screenHeight;
    Bitmap mCoverBitmap;
    Bitmap bitmapSecond;
    private boolean fromCache;
    /**
     * AI推荐UI
     */
    private View aiRecCard;
    StatisticsHelper mStatisticsHelper;
    private SkinTitleTransTextView titleTextView;
    private SpecialHeaderBitmapLoader superiorManager;
    private NewHeadImgView headImgView;
    ImageView coverImage3;
    private boolean fromWeb;
    private PlaylistDataManager dataManager;
    private FrameLayout coverContainer;
    private ImageView coverImageView;
    private ImageView coverImageView2;
    private LinearLayout contentLayout;
    private int playlistId;
    private final String playlistKey;
    private final List<KGMusicForUI> musicList;
    private int lastSortMode;
    /**
     * 当前歌单类型: 0=自建歌单，其他=收藏歌单
     */
    int playlistType;
    protected HashMap<String, Integer> indexMap;
    private boolean dataLoaded;
    private ScrollFadeController alphaHelper;
    private boolean isSearchMode;
    private String currentFilter;
    boolean drawableLoaded;
    private TitleDelegate.ListDelegate listDelegate;
    private boolean isPageVisible;
    private ArrayList<KGMusicForUI> exposeItems;
    private int dragIndex;

    private static final int MESSAGE_POST_EXPOSE = 21;
    private static final int MESSAGE_POST_EXPOSE_FEE = 22;
    private static final int MESSAGE_POST_EXPOSE_APPEND = 23;

    /**
     * Runs on the expose thread's looper, so handleExposeMessage executes off the main thread. The
     * weak reference keeps queued messages from holding the fragment in memory; unlike
     * DataHandler, it does not check isAlive.
     */
    private static class FragmentHandler extends SafeHandler {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public FragmentHandler(MyCloudMusicListFragment fragment, Looper looper) {
            super(looper);
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            if (this.fragmentRef != null && this.fragmentRef.get() != null) {
                ((MyCloudMusicListFragment) this.fragmentRef.get()).handleExposeMessage(message);
            }
        }
    }

    /**
     * DragSortListView: 拖动滚动速度
     */
    private static class DragSpeedListener implements DragSortListView.DragScrollProfile {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragSpeedListener(MyCloudMusicListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public float computeDragSpeed(float v, long l) {
            // With no live fragment, the speed is 0 and the list does not auto-scroll during a
            // drag.
            if (this.fragmentRef != null && this.fragmentRef.get() != null && ((MyCloudMusicListFragment) this.fragmentRef.get()).isAlive()) {
                return ((MyCloudMusicListFragment) this.fragmentRef.get()).getDragSpeed(v, l);
            }
            return 0.0F;
        }
    }


    /**
     * DragSortListView: 拖动监听器
     */
    private static class DragStartListener implements DragSortListView.DragListener {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragStartListener(MyCloudMusicListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onDragStarted(int i, int i1) {
            // Turns off list sliding while an item is dragged, so the two gestures do not compete.
            if (this.fragmentRef != null && this.fragmentRef.get() != null && ((MyCloudMusicListFragment) this.fragmentRef.get()).isAlive()) {
                ((MyCloudMusicListFragment) this.fragmentRef.get()).getKGPullListDelegate().getListView().setSlideEnable(false);
            }
        }
    }

    /**
     * DragSortListView: 拖动回调
     */
    private static class DragRemoveListener implements DragSortListView.RemoveListener {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DragRemoveListener(MyCloudMusicListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onDragRemove(int i) {
            if (this.fragmentRef != null && this.fragmentRef.get() != null && ((MyCloudMusicListFragment) this.fragmentRef.get()).isAlive()) {
                ((MyCloudMusicListFragment) this.fragmentRef.get()).performItemLongClick(i);
            }
        }

        @Override
        public void onDragFinished() {
            if (this.fragmentRef != null && this.fragmentRef.get() != null && ((MyCloudMusicListFragment) this.fragmentRef.get()).isAlive()) {
                ((MyCloudMusicListFragment) this.fragmentRef.get()).disableSlide();
            }
        }
    }

    private static class MessageHandler extends SafeHandler {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public MessageHandler(MyCloudMusicListFragment fragment, Looper looper) {
            super(looper);
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            if (this.fragmentRef != null && this.fragmentRef.get() != null) {
                ((MyCloudMusicListFragment) this.fragmentRef.get()).dispatchMessage(message);
            }
        }
    }

    private static class DataHandler extends SafeHandler {
        private WeakReference<MyCloudMusicListFragment> fragmentRef;

        public DataHandler(MyCloudMusicListFragment fragment, Looper looper) {
            super(looper);
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            // Unlike MessageHandler, this one also skips messages once the fragment is no longer
            // alive.
            if (this.fragmentRef != null && this.fragmentRef.get() != null && ((MyCloudMusicListFragment) this.fragmentRef.get()).isAlive()) {
                ((MyCloudMusicListFragment) this.fragmentRef.get()).dispatchMessage2(message);
            }
        }
    }


    private void sortByTitle() {
        // Dropping any queued message 22 before sending leaves only one in the queue.
        uiHandler.removeMessages(22);
        uiHandler.sendEmptyMessage(22);

        List<KGMusicForUI> songs = new ArrayList<KGMusicForUI>();
        songs = buildSongList();
        // Collections.sort performs no comparison on a one-element list, so that song's name type
        // is computed here directly.
        if (songs.size() == 1) {
            KGMusicForUI song = songs.get(0);
            song.setNameType(LocalMusicDao.songNameType(song.getSongName()));
        } else {
            Collections.sort(songs, new Comparator<KGMusicForUI>() {
                @Override
                public int compare(KGMusicForUI lhs, KGMusicForUI rhs) {
                    return SortUtils.compareByTitle(lhs, rhs);
                }
            });
        }
        // The same map is cleared and passed back into buildIndexMap. Mode 4 is title and 5 is
        // singer, matching the cases in sortByMode.
        indexMap.clear();
        indexMap = SortUtils.buildIndexMap(songs, 4, indexMap);

        uiHandler.removeMessages(19);
        // The message carries the separate sorted list. musicList is final, so it is cleared and
        // refilled rather than reassigned.
        uiHandler.obtainMessage(19, songs).sendToTarget();
        if (musicList != null) {
            musicList.clear();
            musicList.addAll(songs);
        }
        refreshSongList();
    }

    private void sortByArtist() {
        uiHandler.removeMessages(22);
        uiHandler.sendEmptyMessage(22);

        List<KGMusicForUI> songs = new ArrayList<KGMusicForUI>();
        songs = buildSongList();
        if (songs.size() == 1) {
            KGMusicForUI song = songs.get(0);
            song.setNameType(LocalMusicDao.songNameType(song.getSingerName()));
        } else {
            Collections.sort(songs, new Comparator<KGMusicForUI>() {
                @Override
                public int compare(KGMusicForUI lhs, KGMusicForUI rhs) {
                    return SortUtils.compareBySinger(lhs, rhs);
                }
            });
        }
        indexMap.clear();
        indexMap = SortUtils.buildIndexMap(songs, 5, indexMap);

        uiHandler.removeMessages(19);
        uiHandler.obtainMessage(19, songs).sendToTarget();
        if (musicList != null) {
            musicList.clear();
            musicList.addAll(songs);
        }
        refreshSongList();
    }

    private void sortByDefault() {
        uiHandler.removeMessages(22);
        uiHandler.sendEmptyMessage(22);

        List<KGMusicForUI> songs = new ArrayList<KGMusicForUI>();
        songs = buildSongList();
        // Unlike the title and artist sorts, indexMap is left untouched here.
        SortUtils.restoreDefaultOrder(songs);

        uiHandler.removeMessages(19);
        uiHandler.obtainMessage(19, songs).sendToTarget();

        if (musicList != null) {
            musicList.clear();
            musicList.addAll(songs);
        }

        refreshSongList();
    }


    public void updateIconState(int resId, String tag, int visible) {
        final View actionView = iconView;
        if (actionView == null) {
            return;
        }
        // -1 means no icon update; a missing view does too.
        if (resId == -1) {
            return;
        }
        if (actionView instanceof KGImageView) {
            actionView.setContentDescription(tag);
            ((SkinBasicIconImgView) actionView).setmNormalColorType(visible > 0 ? SkinColorType.COMMON_WIDGET : SkinColorType.SECONDARY_TEXT);
            ((SkinBasicIconImgView) actionView).updateSkin();
        }

    }

    public void sortByMode(int mode, List<KGMusicForUI> data) {
        if (DebugLog.isEnabled()) {
            // The Throwable only records the call stack for debug tracing; nothing is thrown.
            DebugLog.trace("wwhSort-sort", new Throwable());
        }

        // Unknown modes leave the data as it is, but the adapter still receives the mode.
        switch (mode) {
            case 1:
                selectionSort(data, 0);
                break;
            case 2:
                selectionSortWithBound(data, 0);
                break;
            case 4:
                SortUtils.sortByTitle(data, indexMap);
                break;
            case 5:
                SortUtils.sortBySinger(data, indexMap);
                break;
            case 6:
                SortUtils.restoreDefaultOrder(data);
                break;
            default:
                break;
        }

        if (listAdapter != null) {
            listAdapter.setSortMode(mode);
        }
    }


    // 第一轮从 startIndex 开始比较，之后每轮从 0 开始
    private void selectionSort(List<KGMusicForUI> songs, int startIndex) {
        int max_index = startIndex;
        // Each pass scans indices 1..j. Whatever index pickForwardRankIndex returns is swapped
        // into slot j, so the tail fills from the end. With 3 songs this makes passes j=2 and j=1.
        // Empty or single-item lists skip the loop.
        for (int j = songs.size() - 1; j > 0; j--) {
            for (int i = 1; i < j + 1; i++) {
                max_index = pickForwardRankIndex(i, songs, max_index);
            }
            KGMusicForUI temp = songs.get(max_index);
            songs.set(max_index, songs.get(j));
            songs.set(j, temp);
            // Later passes start their comparison from index 0; only the first pass uses
            // startIndex.
            max_index = 0;
        }
    }

    private void selectionSortWithBound(List<KGMusicForUI> songs, int startIndex) {
        int max_index = startIndex;
        for (int j = songs.size() - 1; j > 0; j--) {
            for (int i = 1; i < j + 1; i++) {
                max_index = pickReverseRankIndex(i, songs, max_index);
            }
            // The swap happens only for an in-range index. When it is skipped, max_index is not
            // reset and carries into the next pass.
            if (max_index < songs.size()) {
                KGMusicForUI temp = songs.get(max_index);
                songs.set(max_index, songs.get(j));
                songs.set(j, temp);
                max_index = 0;
            }

        }
    }


    /**
     * 开关Wifi自动下载
     */
    private void toggleWifiAutoDownload() {
        // The current state is read only for the debug log; the toggle itself decides the new
        // state.
        boolean wifiAutoDownload = WifiAutoDownloadManager.getInstance().isPlaylistAutoDownload(playlistId);
        if (DebugLog.DEBUG)
            DebugLog.debug("MyCloudMusicListFragment", "clickWifiautodownloadSwitch: wifiAutoDownload: " + wifiAutoDownload + ", set: " + !wifiAutoDownload);
        WifiAutoDownloadManager.toggleAutoDownload(getContext(), playlistId, new WifiAutoDownloadManager.DownloadToggleCallback() {
            @Override
            public void onFinish() {
                // The header is redrawn once the toggle finishes, so it reflects the new state.
                MyCloudMusicListFragment.this.refreshHeaderSection();
            }
        }, getPageKey(), getSourcePath(), playlistName, playlistType);
    }


    /**
     * 刷新TitleBar上的WifiAutoDownload角标
     */
    private void refreshTitleDelegate() {
        //刷新WiFi图标
        final boolean wifiAutoDownloadAvailable = isWifiAutoDownloadAvailable();
        // The list delegate is set before refreshTitleViews so the refresh uses it.
        getTitleDelegate().setListDelegate(listDelegate);
        getTitleDelegate().refreshTitleViews();
        getTitleDelegate().setWifiIconVisible(wifiAutoDownloadAvailable);
        // The title text appears only for private lists where auto-download is available.
        titleTextView.setVisibility(isPrivateList && wifiAutoDownloadAvailable ? View.VISIBLE : View.GONE);
    }

    /**
     * Wifi自动下载列表是否可用
     */
    private boolean isWifiAutoDownloadAvailable() {
        // Without a valid user this is always false. Self-built lists (type 0) are always
        // eligible; collected lists depend on the global switch.
        if (!UserPrefs.hasValidUser())
            return false;
        if (playlistType == 0)
            return true;
        if (WifiAutoDownloadManager.getInstance().isEnabled())
            return true;
        return false;
    }

    /**
     * 刷新Wifi自动下载给用户添加小提示
     */
    @SuppressLint("InflateParams")
    private void updateWifiTip() {
        boolean wifiAutoDownload = WifiAutoDownloadManager.getInstance().isPlaylistAutoDownload(playlistId);
        // The tip needs an empty or absent adapter, auto-download on for this playlist, and no
        // active search. LocalMusicActions must also allow it.
        boolean shouldShowSwitchTip = (listAdapter == null || listAdapter.getDataCount() <= 0)
                && wifiAutoDownload && isSearchMode == false;

        boolean shouldShowAddTip = false;
        if (LocalMusicActions.canShowAddTip())
            shouldShowAddTip = shouldShowSwitchTip;


        if (shouldShowAddTip) {
            if (mHeadViewOne == null) {
                ViewStub stub = (ViewStub) findViewById(com.zaltatro.android.remix.R.id.hut);
                stub.setLayoutInflater(getLayoutInflater());
                // A ViewStub can inflate only once, so the inflated view is kept in mHeadViewOne
                // and reused.
                mHeadViewOne = stub.inflate();
            }
            TextView tv = (TextView) mHeadViewOne.findViewById(com.zaltatro.android.remix.R.id.mzd);
            //根据列表不同，区分提示文案
            tv.setText("我喜欢".equals(playlistName) && playlistType == 0
                    ? com.zaltatro.common.R.string.ilike_add_wifiautodownload_tips
                    : com.zaltatro.common.R.string.cloud_add_wifiautodownload_tips);
            styleSecondaryLabel(tv);
            mHeadViewOne.setVisibility(View.VISIBLE);
        } else if (mHeadViewOne != null) {
            mHeadViewOne.setVisibility(View.GONE);
        }
    }


    public void setCoverBitmap(Bitmap coverBitmap) {
        this.mCoverBitmap = coverBitmap;
        //取消加载
        RxUtils.unsubscribe(subscription);
        DisplayUtil.getScreenWidth(getContext());
        DisplayUtil.getScreenHeight(getContext());
        superiorManager.loadHeaderBitmaps(coverBitmap, null);
    }

    private void applyCoverResult(Bitmap bitmap, final SpecialHeaderBitmapLoader.HeaderBitmaps s) {
        // A null result leaves every header view unchanged.
        if (s != null) {
            bitmapSecond = s.extraBitmap;
            if (mCoverBitmap != null && !mCoverBitmap.isRecycled()) {
                if (headImgView.getmImgView().getDrawable() != null && headImgView.getmImgView().getDrawable() instanceof RoundedDrawable) {
                    int w = mCoverBitmap.getWidth();
                    int h = mCoverBitmap.getHeight();
                    // Both branches reduce to min(w, h). For a 300x200 cover, size is 200 and the
                    // crop starts at x=50, y=0, taking the centered 200x200 square.
                    int size = Math.min(mCoverBitmap.getWidth(), w > h ? h : w);
                    Bitmap temp;
                    if (mCoverBitmap.getWidth() != mCoverBitmap.getHeight()) {
                        temp = Bitmap.createBitmap(mCoverBitmap,
                                w > h ? (w - h) / 2 : 0, w > h ? 0 : (h - w) / 2,
                                size, size);
                    } else {
                        temp = Bitmap.createScaledBitmap(mCoverBitmap, size, size, true);
                    }
                    // Scales the corner radius relative to a 124dp reference. When the bitmap
                    // width equals dip2px(124), the radius equals the dimension resource; twice
                    // that width doubles it.
                    float corner = (float) temp.getWidth() / DisplayUtils.dip2px(124.0F) * getResources()
                            .getDimension(com.zaltatro.common.R.dimen.kg_playlist_icon_corner_radius);
                    RoundedDrawable d = RoundedDrawable.fromBitmap(temp);
                    d.setCornerRadius(corner);
                    ((RoundedDrawable) RoundedDrawable.fromDrawable(headImgView.getmImgView().getDrawable())).setCornerRadius(corner);
                    headImgView.setImg(d);
                    headImgView.setCoverInfo(corner, playlistName, playlistType, drawableLoaded);
                    // Caching happens only when the playlist has a non-empty icon URL; the URL is
                    // stored alongside the drawable.
                    if (playlist != null && !TextUtils.isEmpty(playlist.getIconUrl())) {
                        coverCache.put(playlistId, new Pair<>(playlist.getIconUrl(), d));
                    }
                } else {
                    float corner = (float) mCoverBitmap.getWidth() / DisplayUtils.dip2px(124.0F) * getResources()
                            .getDimension(com.zaltatro.common.R.dimen.kg_playlist_icon_corner_radius);
                    RoundedDrawable d = RoundedDrawable.fromBitmap(mCoverBitmap).setCornerRadius(corner);
                    headImgView.setImg(d);
                }
            }
            if (BitmapUtils.isValid(s.blurredBitmap)) {
                // A solid-color skin with cover background disabled clears the blurred backdrop
                // instead of showing it.
                if (SkinUtils.isSolidColorSkin() && !CommonSettings.getInstance().isCoverBackgroundEnabled()) {
                    coverImage3.setImageDrawable(null);
                } else {
                    coverImage3.setImageDrawable(new BitmapDrawable(s.blurredBitmap));
                }
            }

            if (BitmapUtils.isValid(s.middleBitmap)) {
                BitmapDrawable d = new BitmapDrawable(s.middleBitmap);
                if (editing)
                    d.setAlpha((int) (255 * alphaHelper.getCurrentAlpha()));
                headerLayout2.setBackgroundDrawable(d);
                // Skin colors are refreshed only when the header is visible.
                if (headerLayout2.getVisibility() == View.VISIBLE) {
                    //刷新按钮的颜色
                    if (editing)
                        headerLayout2.refreshTransparentSkin();
                    else
                        headerLayout2.refreshNormalSkin();
                }
            }
            if (BitmapUtils.isValid(s.roundedBitmap)) {
                BitmapDrawable d = new BitmapDrawable(s.roundedBitmap);
                if (editing)
                    d.setAlpha((int) (255 * alphaHelper.getCurrentAlpha()));
                if (coverImageView == null) {
                    coverImageView = new ImageView(getContext());
                    // Sizes are taken from middleBitmap, so it must be present whenever
                    // roundedBitmap is valid. The image view is created once and reused
                    // afterwards; both views share its size and drawable.
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(s.middleBitmap.getWidth(),
                            s.middleBitmap.getHeight());
                    coverContainer.addView(coverImageView, layoutParams);
                    FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(s.middleBitmap.getWidth(),
                            s.middleBitmap.getHeight());
                    coverImageView2.setLayoutParams(layoutParams2);
                } else {
                    coverImageView.getLayoutParams().width = s.middleBitmap.getWidth();
                    coverImageView.getLayoutParams().height = s.middleBitmap.getHeight();
                    coverImageView2.getLayoutParams().width = s.middleBitmap.getWidth();
                    coverImageView2.getLayoutParams().height = s.middleBitmap.getHeight();

                }
                coverImageView.setImageDrawable(d);
                coverImageView2.setImageDrawable(d);
            }
            // Skipped for cached results. Unlike the other layers, this alpha is applied whether
            // or not editing is on.
            if (!fromCache && BitmapUtils.isValid(s.bottomBitmap)) {
                BitmapDrawable d = new BitmapDrawable(s.bottomBitmap);
                d.setAlpha((int) (255 * alphaHelper.getCurrentAlpha()));
                getTitleDelegate().setTitleBackground(d);
            }
        }
    }

    private String getPlaylistTypeName() {
        return playlistType != 0 ? "收藏歌单" : "自建歌单";
    }


    public void onEventMainThread(ListRefreshEvent event) {
        postRefreshMessage(false);
        if (listAdapter != null)
            listAdapter.notifyDataSetChanged();
    }

    /**
     * 这里打印AI推荐界面曝光日志
     *
     * @param scrolling 是否是列表滚动触发
     */
    private void tryReportAirec(boolean scrolling) {
        // Without scrolling, this reports once per visibility: isPageVisible is cleared after the
        // report. Scroll-triggered calls report every time the card is visible.
        if ((isPageVisible || scrolling) && aiRecShown) {
            if (aiRecCard != null
                    && aiRecCard.getVisibility() == View.VISIBLE) {
                AiRecReporter.reportExposure(getSourcePath(), fromWeb);
                isPageVisible = false;
            }
        }
    }

    private void handleExposeMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_POST_EXPOSE:
                exposeSongs2((int[]) msg.obj);
                break;
            case MESSAGE_POST_EXPOSE_FEE:
                // The casts rely on senders putting a matching list or array into obj for each
                // code.
                exposeSongAfterFee2((ArrayList<KGMusicForUI>) msg.obj, msg.arg1);
                break;
            case MESSAGE_POST_EXPOSE_APPEND:
                exposeItems.addAll((ArrayList<KGMusicForUI>) msg.obj);
                // Each append adds a batch to exposeItems and advances dragIndex by one.
                dragIndex++;
                break;
            default:
                break;
        }
    }


    private void startExposeThread() {
        exposeThread = new HandlerThread("MyCloudMusicListFragment$ExposeHandler");
        exposeThread.start();
        // getLooper blocks until the new thread's looper is ready, so the handler can be built
        // right away.
        this.exposeHandler = new FragmentHandler(this, exposeThread.getLooper());
    }

    private void stopExposeThread() {
        if (exposeThread != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // quitSafely (API 18+) still delivers messages already due. Older versions use
                    // quit, which drops everything pending.
                    exposeThread.quitSafely();
                } else {
                    this.exposeThread.quit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Debounced: any pending range is dropped and the new one is delayed 500 ms. Calls at 0, 200
     * and 400 ms process only the last range, at about 900 ms. Requires startExposeThread to have
     * run first, since exposeHandler is created there.
     */
    public void postExposeRange(int firstVisibleItem, int lastVisibleItem) {
        if (DebugLog.DEBUG) {
            DebugLog.info("MyCloudMusicListFragment 曝光置灰", "firstVisibleItem: " + firstVisibleItem + ", lastVisibleItem: " + lastVisibleItem);
        }
        exposeHandler.removeMessages(MESSAGE_POST_EXPOSE);
        Message message = exposeHandler.obtainMessage();
        message.what = MESSAGE_POST_EXPOSE;
        message.obj = new int[]{firstVisibleItem, lastVisibleItem};
        exposeHandler.sendMessageDelayed(message, 500);
    }
}
