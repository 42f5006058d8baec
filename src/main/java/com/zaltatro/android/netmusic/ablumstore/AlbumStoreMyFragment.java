/*
 * Shows the signed-in user's purchased albums in a paged grid of 15 albums per page. Each page
 * load is queued on PageLoadHandler, which runs AlbumStorePageLoader on a work looper and forwards
 * the result to UiHandler, tagged with the page index it was requested for. UiHandler merges that
 * result into albums and the adapters and advances pageIndex. Page 0 is also written to a per-user
 * DiskCache, so loadFirstPage can show it before the network result arrives. Buy counts come from
 * a separate BuyInfoLoader request and are merged into whatever albums are listed. Login
 * broadcasts and asset events restart loading from page 0.
 */
package com.zaltatro.android.netmusic.ablumstore;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.app.asset.AssetDataChangeEvent;
import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.android.audiobook.helper.AudiobookSourcePaths;
import com.zaltatro.android.netmusic.recorder.AlbumPageRecorder;
import com.zaltatro.android.netmusic.ablumstore.adapter.AlbumStoreAdapter;
import com.zaltatro.android.netmusic.ablumstore.adapter.AlbumStoreAdapter2;
import com.zaltatro.android.netmusic.ablumstore.entity.AlbumStoreAlbumsEntity;
import com.zaltatro.android.netmusic.ablumstore.entity.StoreAlbum;
import com.zaltatro.android.netmusic.ablumstore.loader.AlbumStorePageLoader;
import com.zaltatro.android.netmusic.ablumstore.loader.BuyInfoLoader;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.constant.StoragePaths;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.musicfees.mediastore.entity.MediaStoreBuyInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils2;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.ViewUtils2;
import com.zaltatro.common.utils.cache.DiskCache;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.musicfees.ui.model.FeeRange;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@FragmentId(691684794)
public class AlbumStoreMyFragment extends AbsAlbumStoreSubFragment implements View.OnClickListener {

    /**
     * Bound to the looper from getWorkLooper(); each message 1 loads the page at the current
     * pageIndex. It stays null until onViewCreated, and resetAndReload and refreshByLoginState do
     * nothing without it.
     */
    private PageLoadHandler loadHandler;
    private AlbumStoreAdapter albumAdapter;
    private AlbumStoreAdapter2 gridAdapter;
    private RelativeLayout emptyLayout;
    private TextView emptyMsgView;
    private Button loginButton;
    private Button goStoreButton;
    /**
     * Receives finished page results as message 1, with arg1 set to the page index the result was
     * loaded for.
     */
    private UiHandler uiHandler;
    /**
     * Set true only in loadFirstPage when a cached first page is shown. UiHandler then replaces
     * the list on the next successful result instead of appending, and sets this back to false.
     */
    private boolean hasData = false;
    /**
     * Written on the UI side and read by PageLoadHandler on the work looper, hence volatile. It
     * only advances when a loaded page leaves more albums to fetch.
     */
    private volatile int pageIndex = 0;
    /**
     * Opened lazily by openCache and shared by the cache read in loadFirstPage and the write in
     * saveFirstPageCache. It is closed and cleared in onDestroyView.
     */
    private DiskCache diskCache;
    private ListView listView;
    /**
     * Every album loaded so far across pages. Its emptiness decides between the empty view, the
     * error view and a load-more toast.
     */
    private ArrayList<StoreAlbum> albums;
    /**
     * Holds only the latest buy-info request; loadBuyInfo unsubscribes the previous one before
     * starting another.
     */
    private Subscription loadSubscription;
    /**
     * Last successful buy info, kept so that pages arriving later get their buy counts applied as
     * well.
     */
    private MediaStoreBuyInfo buyInfo;
    boolean fromAssetMusic;
    boolean fromPersonalCenter = false;

    private AlbumGiveDelegate buyStatusManager;
    private AlbumPageRecorder pageRecorder = new AlbumPageRecorder();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.album_store_my_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            // Both flags come only from the arguments and default to false. fromAssetMusic enables
            // reloads on asset and purchase events and the go-to-store button.
            fromAssetMusic = getArguments().getBoolean("is_from_asset_music", false);
            fromPersonalCenter = getArguments().getBoolean("from_personal_center", false);
        }
        uiHandler = new UiHandler(this);
        // Created before requestNextPage can run, because requestNextPage and resetAndReload
        // silently skip loading while this handler is null.
        loadHandler = new PageLoadHandler(this, getWorkLooper());
        this.albums = new ArrayList<StoreAlbum>();
        initViews();
        listView = (ListView) findViewById(R.id.list_view);
        initListView(listView);
        registerLoginReceiver();

        buyStatusManager = new AlbumGiveDelegate();
        // onLoaded only redraws the list adapter, so state loaded by the delegate shows up in the
        // rows already displayed.
        buyStatusManager.setListener(new AlbumGiveDelegate.GiveStateListener() {

            @Override
            public void onLoaded() {
                if (albumAdapter != null) {
                    albumAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onProgress(int progress) {
            }
        });
        albumAdapter = new AlbumStoreAdapter(this, getSourcePath());
        albumAdapter.setFromPersonalCenter(fromPersonalCenter);
        albumAdapter.setBuyClickListener(new View.OnClickListener() {
            // Opens the give dialog only when the clicked view carries a StoreAlbum as its tag;
            // any other tag is ignored.
            public void handleItemClick(View v) {
                if (buyStatusManager != null) {
                    if (v.getTag() instanceof StoreAlbum) {
                        buyStatusManager.showGiveDialog(AlbumStoreMyFragment.this,
                                (StoreAlbum) v.getTag());
                    }
                }
            }

            @Override
            public void onClick(View v) {
                // Any Throwable from click tracking is swallowed, so handleItemClick still runs
                // when tracking fails.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {

                }
                handleItemClick(v);
            }
        });
        // The grid adapter wraps albumAdapter, so every data change below notifies both adapters.
        gridAdapter = new AlbumStoreAdapter2<StoreAlbum>(this, albumAdapter,
                this.getResources().getDimensionPixelOffset(com.zaltatro.common.R.dimen.kg_album_store_item_vertical_padding),
                this.getResources().getDimensionPixelOffset(com.zaltatro.common.R.dimen.kg_album_store_top_item_vertical_padding),
                true);
        // Horizontal padding is 10dp on each side, converted to pixels for the current screen
        // density.
        gridAdapter.setPaddingLeft(DisplayUtil.dip2px(getContext(), 10f));
        gridAdapter.setPaddingRight(DisplayUtil.dip2px(getContext(), 10f));
        contentList.setAdapter(gridAdapter);

        // Paired with the unregister in onDestroyView. loadFirstPage then shows the cached first
        // page, if there is one, before any network load.
        EventBus.getDefault().register(this);
        loadFirstPage();
    }

    /**
     * Runs on the main thread for asset changes. It reloads from page 0 only when opened from
     * asset music, online and signed in; otherwise it does nothing.
     */
    public void onEventMainThread(AssetDataChangeEvent event) {
        if (DebugLog.isDebug) {
            DebugLog.info("asset-log", "AssetDataChangeEvent:" + emptyLayout.getVisibility());
        }
        if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
            return;
        }
        if (!EnvManager.isOnline()) {
            return;
        }
        if (fromAssetMusic && DisplayUtils.isNetworkAvailable(getContext()) && UserPrefs.hasValidUser()) {
            emptyLayout.setVisibility(View.GONE);
            contentList.setVisibility(View.VISIBLE);
            // Clears the current list and queues page 0 again before the loading view is shown.
            resetAndReload(false);
            showLoadingView();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the delegate and closes the disk cache with the view. The cache field is nulled
        // so openCache opens a fresh one if needed later.
        if (buyStatusManager != null) {
            buyStatusManager.release();
        }
        EventBus.getDefault().unregister(this);
        if (this.diskCache != null) {
            this.diskCache.close();
            this.diskCache = null;
        }
    }

    /**
     * Reads the cached first page for the current user on an io thread and shows it on the main
     * thread. The chain stops without output when pageIndex is not 0, there is no network or user,
     * the cache is missing or unreadable, or albums already has entries.
     */
    private void loadFirstPage() {
        Observable.just(pageIndex).filter(new Func1<Integer, Boolean>() {
            @Override
            public Boolean call(Integer pageIndex) {
                return pageIndex == 0 && NetworkUtils.isNetworkConnected(getContext()) && UserPrefs.hasValidUser();
            }
        }).map(new Func1<Integer, AlbumStoreAlbumsEntity>() {
            @Override
            public AlbumStoreAlbumsEntity call(Integer pageIndex) {
                // The cache key is the user id as a string, matching the key written in
                // saveFirstPageCache. The cache is skipped unless the directory exists and the id
                // is positive.
                long userId = UserPrefs.getValidUserId();
                if (new File(StoragePaths.boughtAlbumDir).exists() && userId > 0) {
                    try {
                        diskCache = openCache(StoragePaths.boughtAlbumDir);
                        AlbumStoreAlbumsEntity entity = null;
                        String jsonString = null;
                        try {
                            jsonString = diskCache.get(String.valueOf(userId)).getString();
                            // A missing entry or bad JSON is caught here and leaves entity null,
                            // which the following filter drops.
                            entity = new Gson().fromJson(jsonString, AlbumStoreAlbumsEntity.class);
                        } catch (Exception e) {
                            DebugLog.printException(e);
                        }
                        if (DebugLog.isDebug) {
                            DebugLog.debug("album_store", "get cache success: " + jsonString);
                        }
                        return entity;
                    } catch (Exception e) {
                        DebugLog.printException(e);
                        return null;
                    }
                } else {
                    return null;
                }
            }
        }).filter(new Func1<AlbumStoreAlbumsEntity, Boolean>() {
            @Override
            public Boolean call(AlbumStoreAlbumsEntity entity) {
                // Requiring an empty albums list keeps a stale cache from overwriting albums that
                // a network load has already listed.
                return entity != null && entity.isSuccess() && albums.size() == 0;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<AlbumStoreAlbumsEntity>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(AlbumStoreAlbumsEntity entity) {
                if (entity.mAblums != null && entity.mAblums.size() > 0) {
                    hasData = true;
                    albums.addAll(entity.mAblums);
                    // Computed like UiHandler's check, but pageIndex is not advanced, so the
                    // network still loads page 0 to replace this cache. For example, a total of 10
                    // gives 15 >= 10, so canLoadMore is false.
                    if (((pageIndex + 1) * 15) >= entity.getTotal()) {
                        canLoadMore = false;
                    } else {
                        canLoadMore = true;
                    }
                    // false makes showAlbums call setDatas, which replaces any rows in the adapter
                    // rather than appending to them.
                    showAlbums(entity.mAblums, false);
                    updateFooter();
                } else {
                    showEmptyView();
                }
            }
        });
    }

    /**
     * Opens the cache at most once per view, with a 1 MB size limit, and returns the shared
     * instance afterwards.
     */
    private DiskCache openCache(String diskPath) throws Exception {
        if (diskCache == null) {
            diskCache = DiskCache.open(new File(diskPath), 1, 1024 * 1024L);
        }
        return diskCache;
    }

    @Override
    protected void loadOnFirstShow() {
        super.loadOnFirstShow();
        // needFirstLoad is consumed here, so the login-state refresh runs once per set.
        if (isCurrentTab() && needFirstLoad) {
            needFirstLoad = false;
            refreshByLoginState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void resetAndReload(boolean justShowView) {
        // Everything is skipped before onViewCreated has created loadHandler. Otherwise it resets
        // paging to page 0 and empties both the albums list and the adapter.
        if (this.loadHandler != null) {
            this.canLoadMore = true;
            this.pageIndex = 0;
            this.albums.clear();
            albumAdapter.clear();
            this.albumAdapter.notifyDataSetChanged();
            this.gridAdapter.notifyDataSetChanged();
            // true only clears the view; refreshByLoginState uses this before showing the login
            // prompt.
            if (!justShowView)
                requestNextPage();
        }
    }

    @Override
    public String getSourcePath() {
        String source = AudiobookSourcePaths.buildSourcePath(this, "数字专辑");
        return source;
    }

    /**
     * Restarts from page 0, scrolls the list back to the top and resets pageRecorder, so page 0 is
     * recorded as a first load again.
     */
    @Override
    public void refreshData() {
        super.refreshData();
        resetAndReload(false);
        showLoadingView();
        ViewUtils2.resetScroll(this.contentList);
        this.pageRecorder.reset();
    }

    public void refreshOnShow() {
        // Refreshes only while favView is visible and the device is online; otherwise it does
        // nothing.
        if (this.favView != null && this.favView.isShown()) {
            if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                return;
            }
            if (!EnvManager.isOnline()) {
                return;
            }
            refreshData();
        }
    }

    @Override
    public void loadIfEmpty() {
        // Queues a load whenever hasData is false. That flag is true only while a cached first
        // page waits to be replaced.
        if (!hasData) {
            requestNextPage();
            return;
        }
    }

    public void scrollToTop() {
        if (listView != null) {
            // Only jumps when the list has rows; on an empty list setSelection(0) is skipped.
            if (this.listView.getCount() > 0) {
                this.listView.setSelection(0);
            }
        }
    }

    private void requestNextPage() {
        if (loadHandler != null) {
            // Only shows the offline tip; the load message is still queued so that the failure
            // path in UiHandler handles the result.
            if (!UserPrefs.isNetworkReady() && UserPrefs.hasValidUser()) {
                DisplayUtils.showOfflineTip(getActivity());
            }
            // Removing any pending message 1 first keeps at most one page load queued.
            loadHandler.removeMessages(1);
            loadHandler.sendEmptyMessage(1);
        }
        // At page 0 the buy info is refetched, the content root is reset and the cached first page
        // is offered, in parallel with the queued network load.
        if (pageIndex == 0) {
            loadBuyInfo();
        }
        if (pageIndex == 0) {
            if (contentRoot != null) {
                contentRoot.reset();
            }
            loadFirstPage();
        }

        showLoadingView();
    }

    private void loadBuyInfo() {
        // Cancels any earlier buy-info request so an older response cannot overwrite buyInfo after
        // a newer one.
        RxUtils.unsubscribeAll(loadSubscription);
        loadSubscription = Observable.create(new Observable.OnSubscribe<MediaStoreBuyInfo>() {
            @Override
            public void call(Subscriber<? super MediaStoreBuyInfo> subscriber) {
                MediaStoreBuyInfo buyInfo = BuyInfoLoader.load();
                subscriber.onNext(buyInfo);
                subscriber.onCompleted();
            }
        }).filter(new Func1<MediaStoreBuyInfo, Boolean>() {
            @Override
            public Boolean call(MediaStoreBuyInfo info) {
                // Only a successful response that has data reaches the subscriber; any other
                // result leaves buyInfo unchanged.
                boolean ret = info != null && info.isSuccess() && info.hasData();
                return ret;
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Action1<MediaStoreBuyInfo>() {
            @Override
            public void call(MediaStoreBuyInfo info) {
                buyInfo = info;
                // Applies the counts to albums already listed; pages arriving later get them in
                // UiHandler through the stored buyInfo.
                applyBuyInfo(buyInfo, albums);
            }
        });
    }

    private void applyBuyInfo(MediaStoreBuyInfo info, List<StoreAlbum> albums) {
        // Does nothing when info is null or empty or the list is empty. Otherwise each album's buy
        // count is looked up by its albumid as a string.
        if (info != null && info.hasData() && !(albums == null || albums.isEmpty())) {
            for (StoreAlbum album : albums) {
                album.album_my_buy_count = info.getBuyCount(String.valueOf(album.albumid));
            }
            if (this.buyStatusManager != null) {
                // Marks the give delegate ready only once buy counts have actually been applied to
                // albums.
                this.buyStatusManager.setReady(true);
            }
            albumAdapter.notifyDataSetChanged();
            gridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called from PageLoadHandler after every load, but only page 0 for a user id above 0 is
     * stored. The JSON is written on an io thread under the same key that loadFirstPage reads.
     */
    private void saveFirstPageCache(int pageIndex, AlbumStoreAlbumsEntity entity) {
        final long userId = UserPrefs.getValidUserId();
        if (pageIndex == 0 && userId > 0) {
            Observable.just(entity).map(new Func1<AlbumStoreAlbumsEntity, String>() {
                @Override
                public String call(AlbumStoreAlbumsEntity entity) {
                    if (entity == null) {
                        // A null entity is stored as an empty string; a Gson failure is logged and
                        // leaves jsonString null.
                        return "";
                    }
                    String jsonString = null;
                    try {
                        jsonString = new Gson().toJson(entity);
                    } catch (Exception e) {
                        DebugLog.printException(e);
                    }
                    return jsonString;
                }
            }).map(new Func1<String, Object>() {
                @Override
                public Object call(String jsonString) {
                    if (DebugLog.isDebug) {
                        DebugLog.debug("album_store", "save page one date: " + jsonString);
                    }
                    // The write is attempted only when the cache directory exists or can be
                    // created. Failures are logged and the save is dropped.
                    if (FileUtils2.ensureDir(StoragePaths.boughtAlbumDir)) {
                        try {
                            openCache(StoragePaths.boughtAlbumDir);
                            diskCache.put(String.valueOf(userId), jsonString);
                            if (DebugLog.isDebug)
                                DebugLog.debug("album_store", "save page one date success");
                        } catch (Exception e) {
                            DebugLog.printException(e);
                        }
                    }
                    return null;
                }
            }).subscribeOn(rx.schedulers.Schedulers.io()).subscribe();
        }
    }

    private void showAlbums(List<StoreAlbum> albumList, boolean isLoadMore) {
        // An empty list only shows the empty view on page 0; on later pages it takes the else
        // branch with nothing to add.
        if ((albumList == null || albumList.size() <= 0) && pageIndex == 0) {
            showEmptyView();
        } else {
            this.hideLoading();
            this.emptyLayout.setVisibility(View.GONE);
            // Appends for later pages and replaces the adapter's data when a cached first page is
            // being swapped for the network result.
            if (isLoadMore) {
                this.albumAdapter.addDatas(albumList);
            } else {
                this.albumAdapter.setDatas(albumList);
            }
            this.albumAdapter.notifyDataSetChanged();
            this.gridAdapter.notifyDataSetChanged();
        }
    }

    private static class UiHandler extends SafeHandler {

        /**
         * Weak references in both handlers let the fragment be collected while messages are still
         * queued; results for a dead or collected fragment are ignored.
         */
        private final WeakReference<AlbumStoreMyFragment> fragmentRef;

        public UiHandler(AlbumStoreMyFragment fragment) {
            fragmentRef = new WeakReference<AlbumStoreMyFragment>(fragment);
        }

        @Override
        public void handleMessage(final Message msg) {
            AlbumStoreMyFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAlive()) {
                if (msg.what == 1) {
                    // A result for a page other than the one now expected is stale and dropped.
                    if (msg.arg1 != fragment.pageIndex) {
                        return;
                    }
                    AlbumStoreAlbumsEntity entity = (AlbumStoreAlbumsEntity)msg.obj;
                    if (entity != null && entity.isSuccess()) {
                        // Uses the last stored buyInfo, so a page that arrives after the buy-info
                        // request still gets its counts.
                        fragment.applyBuyInfo(fragment.buyInfo,entity.mAblums);
                        // isLoadMore is true unless a cached first page is on screen. In that case
                        // albums is cleared, showAlbums replaces the adapter data, and hasData is
                        // reset so later pages append.
                        boolean isLoadMore = !fragment.hasData;
                        if (fragment.hasData) {
                            fragment.albums.clear();
                            if (fragment.loadingLayout.getVisibility() == View.VISIBLE) {
                                fragment.loadingLayout.setVisibility(View.GONE);
                            }
                            fragment.hasData = false;
                        }
                        if (entity.mAblums != null && entity.mAblums.size() > 0) {
                            fragment.albums.addAll(entity.mAblums);
                            // Pages hold 15 albums. With total 40: page 0 gives 15 < 40, so
                            // pageIndex becomes 1; page 2 gives 45 >= 40, so canLoadMore is false and
                            // pageIndex stays 2.
                            if (((fragment.pageIndex + 1) * 15) >= entity.getTotal()) {
                                fragment.canLoadMore = false;
                            } else {
                                fragment.canLoadMore = true;
                                fragment.pageIndex++;
                            }
                            // Called after pageIndex may have advanced, so for page 0 an
                            // empty-page check in showAlbums sees the new index.
                            fragment.showAlbums(entity.mAblums, isLoadMore);
                            fragment.updateFooter();
                            if (fragment.buyStatusManager != null) {
                                // Passes each newly received page to the give delegate, whose
                                // onLoaded callback redraws the list.
                                fragment.buyStatusManager.loadTopicIds(entity.mAblums);
                            }

                            // After a cache replacement, if more pages exist and the last row is
                            // already visible, the next page is requested at once instead of
                            // waiting for more scrolling.
                            if (!isLoadMore) {
                                if (fragment.canLoadMore && fragment.contentList.getLastVisiblePosition() == (fragment.contentList.getCount() - 1)) {
                                    fragment.requestNextPage();
                                }
                            }
                        } else if (fragment.albums.isEmpty()) {
                            fragment.showEmptyView();
                        } else {
                            fragment.canLoadMore = false;
                            fragment.updateFooter();
                        }
                        // Posted after every successful result, including empty ones, with the
                        // server's total album count.
                        EventBus.getDefault().post(new FeeRange(2, entity.getTotal()));
                    } else {
                        // If albums are already shown, a failed load keeps them and sets canLoadMore
                        // back to true so scrolling can retry. The error view appears only when
                        // nothing is listed.
                        if (fragment.albums != null && fragment.albums.size() != 0) {
                            if (UserPrefs.isNetworkReady()) {
                                fragment.showToast(R.string.load_more_failed);
                            }
                            fragment.canLoadMore = true;
                            fragment.loadingLayout.setVisibility(View.GONE);
                        } else {
                            fragment.showRefreshView();
                            fragment.emptyLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs page loads on the looper from getWorkLooper() and forwards each result to uiHandler
     * as message 1.
     */
    private static class PageLoadHandler extends SafeHandler {

        private final WeakReference<AlbumStoreMyFragment> fragmentRef;

        public PageLoadHandler(AlbumStoreMyFragment fragment, Looper looper) {
            super(looper);
            fragmentRef = new WeakReference<AlbumStoreMyFragment>(fragment);
        }

        @Override
        public void handleMessage(final Message msg) {
            AlbumStoreMyFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAlive()) {
                if (msg.what == 1) {
                    // The page index is read once before loading, and the same value goes into
                    // arg1. UiHandler can then tell if a reset changed pageIndex while this load
                    // ran.
                    int pageIndex = fragment.pageIndex;
                    AlbumStorePageLoader loader = new AlbumStorePageLoader(fragment.getContext());
                    // Blocking load of one page of 15 albums on the work looper; the returned
                    // entity may be null or unsuccessful, and UiHandler handles both.
                    AlbumStoreAlbumsEntity entity = loader.load(fragment.getContext(), pageIndex, 15);
                    Message message = fragment.uiHandler.obtainMessage();
                    message.what = 1;
                    message.arg1 = pageIndex;
                    message.obj = entity;
                    // Records the load and saves the page 0 cache on this work thread, before the
                    // result is handed to UiHandler.
                    fragment.pageRecorder.record(pageIndex == 0, entity);
                    fragment.saveFirstPageCache(pageIndex, entity);
                    // The result is posted only after waitForFragmentFirstStart returns.
                    fragment.waitForFragmentFirstStart();
                    // Drops any undelivered earlier result, so only the newest one is queued for
                    // the UI.
                    fragment.uiHandler.removeMessages(1);
                    fragment.uiHandler.sendMessage(message);
                }
            }
        }
    }

    private void initViews() {
        emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
        emptyMsgView = (TextView) findViewById(com.zaltatro.common.R.id.comm_tv_empty_msg);
        loginButton = (Button) findViewById(R.id.btn_login);
        goStoreButton = (Button) findViewById(R.id.btn_go_store);
        goStoreButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

    public void handleClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_login) {
            FragmentLauncher.startLogin(this, "手动登录");
        } else if (id == R.id.btn_go_store) {
            // Opens the album store page only when this screen was opened from asset music;
            // otherwise it only shows a toast.
            if (fromAssetMusic) {
                Bundle bundle = new Bundle();
                bundle.putString("key_identifier", getSourcePath());
                NavigationUtils.openAlbumConcert(FragmentLauncher.getCurrentFragment(), bundle);
            } else {
                ToastUtils.show(getContext(), "当前已在唱片店");
            }
        }
    }

    private void registerLoginReceiver() {
        // Listens for login success, login failure, logout and completed purchases; every action
        // except a purchase restarts loading through the login-state path.
        loginReceiver = new LoginStateReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.user_login_success");
        filter.addAction("com.zaltatro.android.login_faild");
        filter.addAction("com.zaltatro.android.user_logout");
        filter.addAction("action_music_fees_buy_success");
        registerReceiver(loginReceiver, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A completed purchase reloads only under the same conditions as onEventMainThread:
        // online, opened from asset music and signed in.
        if ("action_music_fees_buy_success".equals(action)) {
            if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                return;
            }
            if (!EnvManager.isOnline()) {
                return;
            }
            if (fromAssetMusic && DisplayUtils.isNetworkAvailable(getContext()) && UserPrefs.hasValidUser()) {
                emptyLayout.setVisibility(View.GONE);
                contentList.setVisibility(View.VISIBLE);
                resetAndReload(false);
                showLoadingView();
            }
        } else {
            // Clearing hasData makes refreshByLoginState take the full reset path, after which
            // loadFirstPage offers the cache for the new user.
            this.hasData = false;
            refreshByLoginState();
            loadFirstPage();
        }
    }

    private void refreshByLoginState() {
        // Online and signed in reloads page 0; signed out clears the list and shows the login
        // prompt. Offline, the error view appears only when nothing is listed.
        if (DisplayUtils.isNetworkAvailable(getContext())) {
            if (UserPrefs.hasValidUser()) {
                emptyLayout.setVisibility(View.GONE);
                contentList.setVisibility(View.VISIBLE);
                // With a cached first page on screen the list is kept visible and only page 0 is
                // requested. UiHandler then replaces the cached list instead of clearing it first.
                if (hasData) {
                    if (loadHandler != null) {
                        pageIndex = 0;
                        requestNextPage();
                    }
                } else {
                    resetAndReload(false);
                    showLoadingView();
                }
            } else {
                resetAndReload(true);
                showLoginPrompt();
            }
        } else {
            if (albums == null || albums.size() == 0) {
                showRefreshView();
                emptyLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the list and the header views and shows the empty message. The go-to-store button is
     * visible only when opened from asset music.
     */
    private void showEmptyView() {
        contentList.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        loginButton.setVisibility(View.GONE);
        goStoreButton.setVisibility(fromAssetMusic ? View.VISIBLE : View.GONE);
        if (fromAssetMusic) {
            emptyMsgView.setText("还没有购买过专辑\n去唱片店看看吧");
            goStoreButton.setText("去唱片店");
        } else {
            emptyMsgView.setText("还没有购买过专辑");
        }
        titleView.setVisibility(View.GONE);
        favView.setVisibility(View.GONE);
        hideLoadMore();
        mvIconView.setVisibility(View.GONE);
    }

    /**
     * Shows the login message with the login button and hides the list and the go-to-store button.
     */
    private void showLoginPrompt() {
        contentList.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        emptyMsgView.setText("登录后查看已购专辑");
        loginButton.setVisibility(View.VISIBLE);
        goStoreButton.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        favView.setVisibility(View.GONE);
    }

    @Override
    public String getPagePath() {
        // Uses the parent's page path when the parent is an AbsFrameworkFragment, so this tab
        // reports under its host page.
        Fragment fragment = getParentFragment();
        if (fragment instanceof AbsFrameworkFragment) {
            return ((AbsFrameworkFragment) fragment).getPagePath();
        }
        return super.getPagePath();
    }

    @Override
    public String getIdentifier() {
        return "数字专辑";
    }

    @Override
    public int getSubPage() {
        return 1;
    }

    @Override
    public void onClick(View v) {
        // Any Throwable from click tracking is swallowed so handleClick always runs.
        try {
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable e) {

        }
        handleClick(v);
    }

    @Override
    protected boolean shouldDelayLoad() {
        return true;
    }
}
