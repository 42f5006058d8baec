/*
 * Shows the user's purchased radio albums as a paged list, either inside a tab or as a standalone
 * page with its own title bar. Loading uses two handlers. The load handler, running on a work
 * looper, fetches 15 items for the current pageIndex and posts the entity to the result handler.
 * The result handler drops stale pages, appends the items, advances pageIndex and decides whether
 * more pages remain. Loads start on first show, on scrolling to the end, on login broadcasts and
 * on purchase or asset EventBus events. Every full reload resets pageIndex to 1 and empties both
 * audioBooks and the adapter. The exposure tracker is fed the fragment's lifecycle and scroll
 * callbacks.
 */
package com.zaltatro.android.netmusic.ablumstore;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.aiRead.playbar.PlayBarHelper;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.asset.AssetDataChangeEvent;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.audiobook.asset.MineProgramMainFragment;
import com.zaltatro.android.audiobook.entity.AlbumAudioResponse;
import com.zaltatro.android.audiobook.event.AudioBookRefreshEvent;
import com.zaltatro.android.audiobook.helper.AudioBookLocalFeeUtils;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator2;
import com.zaltatro.android.audiobook.helper.AudiobookSourcePaths;
import com.zaltatro.android.audiobook.helper.LoadingViewHelper;
import com.zaltatro.android.audiobook.mainv2.expose.ExposeHelper;
import com.zaltatro.android.audiobook.mainv2.expose.collector.BuyedBookExposeCollector;
import com.zaltatro.android.audiobook.mainv2.expose.collector.ListViewExposeDelegate;
import com.zaltatro.android.audiobook.programselect.buy.ProgramBuyState;
import com.zaltatro.android.audiobook.album.AlbumAudioRequester;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.netmusic.ablumstore.adapter.AlbumStoreAdapter2;
import com.zaltatro.android.netmusic.ablumstore.adapter.AlbumStoreDataAdapter;
import com.zaltatro.android.netmusic.ablumstore.entity.AlbumStoreItem;
import com.zaltatro.android.netmusic.ablumstore.entity.AudioBooksEntity;
import com.zaltatro.android.netmusic.ablumstore.protocol.AudioBooksProtocol;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.useraccount.utils.SubscriptionUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ViewUtils2;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.musicfees.ui.model.FeeRange;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@FragmentId(id = 943575327)
public class AudioBookMyFragment extends AbsAlbumStoreSubFragment implements View.OnClickListener {
    /**
     * Every item loaded since the last reload is collected here. When it is empty, a failed or
     * empty response shows the refresh or empty view instead of just ending paging.
     */
    private ArrayList<AlbumStoreItem> audioBooks;

    private AudioBookLoadHandler loadHandler;
    private AudioBookResultHandler resultHandler;
    /**
     * The next page to fetch, starting at 1. The load handler reads it on its own looper, while
     * the result handler and reloads change it elsewhere.
     */
    private volatile int pageIndex = 1;
    private AlbumStoreDataAdapter adapter;
    private ListView listView;

    private AlbumStoreAdapter2 listAdapter;
    private Button loginButton;
    private Button listenButton;
    private TextView emptyMsgView;
    private RelativeLayout emptyLayout;
    private ListViewExposeDelegate exposureTracker;
    /**
     * Read from the arguments. Purchase and asset events refresh the list only when this is set,
     * and the empty view then also offers a listen button.
     */
    boolean isFromAssetMusic;
    /**
     * 从个人中心跳入
     */
    boolean fromPersonalCenter = false;
    /**
     * Set for the standalone page. It picks the layout, the play bar, the title bar and the click
     * statistics, and a logout then closes the page.
     */
    boolean isSingleFragment = false;

    /**
     * While true, loadMore does nothing and loadData requests page 1 without clearing the list.
     * onReceive sets it back to false before reloading.
     */
    private boolean needReload = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here rather than in onViewCreated because onCreateView already needs it to pick the
        // layout.
        if (getArguments() != null)
            isSingleFragment = getArguments().getBoolean("key_is_single_fragment", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(isSingleFragment){
            return inflater.inflate(R.layout.a78, container, false);
        }
        return inflater.inflate(R.layout.a6p, container, false);
    }

    @Override
    public boolean hasAIMiniBar() {
        return isSingleFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            isFromAssetMusic = getArguments().getBoolean("is_from_asset_music", false);
            fromPersonalCenter = getArguments().getBoolean("from_personal_center", false);
        }
        // The result handler must exist before any load is requested, because the load handler
        // posts straight into it.
        resultHandler = new AudioBookResultHandler(this);
        loadHandler = new AudioBookLoadHandler(this, getWorkLooper());
        audioBooks = new ArrayList<AlbumStoreItem>();
        initViews();
        listView = (ListView) findViewById(R.id.ca);
        initListView(listView);
        if(isSingleFragment){
            PlayBarHelper.attach(this, listView);
        }
        registerLoginReceiver();
        adapter = new AlbumStoreDataAdapter(this);
        adapter.setSingleFragment(isSingleFragment);
        adapter.setOnItemClickListener(itemClickListener);
        // The 9dp item gap, the 14dp side margins and the 15dp header and footer space are
        // converted to pixels for the wrapping adapter.
        int space = DisplayUtil.dip2px(getContext(), 9.0f);
        int leftAndRightSpace = DisplayUtil.dip2px(getContext(), 14.0f);
        listAdapter = new AlbumStoreAdapter2<>(this, adapter, leftAndRightSpace, space, true);
        listAdapter.setHeaderSpace(DisplayUtil.dip2px(getContext(), 15.0f));
        listAdapter.setFooterSpace(DisplayUtil.dip2px(getContext(), 15.0f));
        contentList.setAdapter(listAdapter);
        // Paired with the unregister in onDestroyView, so events stop once the view is gone.
        EventBus.getDefault().register(this);
        listView.setOnScrollListener(scrollListener);
        exposureTracker = new ListViewExposeDelegate();
        exposureTracker.attachCollector(new BuyedBookExposeCollector(getSourcePath()), listView);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (exposureTracker != null) {
            // Exposure counts only while this tab is visible and the fragment is on top.
            exposureTracker.onResume(getUserVisibleHint() && ExposeHelper.isFragmentOnTop(this));
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (exposureTracker != null) {
            exposureTracker.onFragmentResume(getUserVisibleHint());
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        if (exposureTracker != null) {
            exposureTracker.onFragmentPause();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (exposureTracker != null) {
            exposureTracker.onPause();
        }
    }

    public void notifyUserVisibility() {
        if (exposureTracker != null) {
            // Visibility is read when the delayed callback runs, not when it is scheduled, so it
            // reflects the page the parent settled on.
            exposureTracker.onParentPageSelectDelay(new Runnable() {
                @Override
                public void run() {
                    if (exposureTracker != null) {
                        exposureTracker.onParentPageSelect(getUserVisibleHint());
                    }
                }
            });

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (exposureTracker != null) {
            exposureTracker.release();
        }
    }

    private AbsListView.OnScrollListener scrollListener = new LoadMoreScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            super.onScrollStateChanged(view, scrollState);
            if (exposureTracker != null) {
                exposureTracker.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            if (exposureTracker != null) {
                exposureTracker.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }

        @Override
        public void onScrollStateChange(int scrollState) {
            // Image loading is paused while the finger drags the list and resumed once it flings.
            // Other states leave it as it is.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                Glide.with(AudioBookMyFragment.this).resumeRequests();
            } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                Glide.with(AudioBookMyFragment.this).pauseRequests();
            }
        }

        @Override
        public void onLoadMore() {
            // canLoadMore is cleared at once so that repeated scroll callbacks start only one
            // load. The result handler sets it again when it decides whether more pages remain.
            if (canLoadMore) {
                canLoadMore = false;
                listViewState = contentList.onSaveInstanceState();
                if (DebugLog.isDebug)
                    DebugLog.debug("store_banner", "on load more");
                loadingFooter.startAnimWithTimer();
                AudioBookMyFragment.this.loadMore();
            }
        }
    };
    private AlbumStoreDataAdapter.OnItemClickListener itemClickListener = new AlbumStoreDataAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View v, final AlbumStoreItem item) {
            //跳转专辑详情
            if (item.getAudioCount() <= 0 && item.needsCheck()) {
                openAlbumAfterCheck(item);
            } else {
                AudioBookNavigator2.openAlbumBook(AudioBookMyFragment.this, item, false);
            }
            if (isSingleFragment) {
                //埋点：已购专辑  --- 专辑点击
                StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.BOUGHT_ALBUM_CLICK).setFo(getSourcePath()).setIvar1(String.valueOf(item.getAlbumId())));
            }

        }

    };

    private Subscription subscription = null;

    private void openAlbumAfterCheck(final AlbumStoreItem item) {
        // Cancels a check still in flight, so two quick taps do not both navigate.
        SubscriptionUtils.unsubscribe(new Subscription[]{subscription});

        showProgressDialog();
        subscription = rx.Observable.just(item)
                .subscribeOn(Schedulers.io())
                .map(new Func1<AlbumStoreItem, AlbumAudioResponse>() {
                    @Override
                    public AlbumAudioResponse call(AlbumStoreItem storeItem) {
                        AlbumAudioResponse response = null;
                        try {
                            // Exceptions are swallowed here, so a failed fetch reaches the
                            // subscriber as a null response and takes the true branch.
                            response = new AlbumAudioRequester().fetchPageWithReverse(storeItem.getAlbumId(),
                                    0, 1, 1, getSourcePath(), "4", 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return response;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AlbumAudioResponse>() {
                    @Override
                    public void call(AlbumAudioResponse response) {
                        dismissProgressDialog();
                        // A successful probe opens the album with false. A null or unsuccessful
                        // response opens it with true.
                        if (response != null && response.isSuccess()) {
                            AudioBookNavigator2.openAlbumBook(AudioBookMyFragment.this, item, false);
                        } else {
                            AudioBookNavigator2.openAlbumBook(AudioBookMyFragment.this, item, true);
                        }
                    }
                });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isSingleFragment) {
            initTitleBar();
            //埋点：AI看电台  --- 进入已购专辑
            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), EasyTraceKeys.BOUGHT_PAGE_ENTER).setFo(getSourcePath()));
        }
    }

    /**
     * 独立页面调用
     */
    private void initTitleBar() {
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle((CharSequence) "已购");
        getTitleDelegate().setRightIconVisible(false);
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener2() {
            @Override
            public void onTitleClick(View v) {
                scrollToTop();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a pending album check so its callback does not dismiss the dialog or navigate
        // after the view is gone.
        SubscriptionUtils.unsubscribe(new Subscription[]{subscription});

        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void loadOnFirstShow() {
        super.loadOnFirstShow();
        // needFirstLoad makes the first show trigger one load only, and only while this is the
        // current tab.
        if (isCurrentTab() && needFirstLoad) {
            needFirstLoad = false;
            loadData();
        }
    }

    /**
     * With isEmpty true, the list is cleared but nothing is requested; loadData uses this when the
     * user is not logged in.
     */
    private void reloadList(boolean isEmpty) {
        if (loadHandler != null) {
            canLoadMore = true;
            pageIndex = 1;
            audioBooks.clear();
            adapter.clearData();
            adapter.notifyDataSetChanged();
            listAdapter.notifyDataSetChanged();
            if(!isEmpty){
                requestAudioBooks();
            }
        }
    }

    @Override
    public void refreshData() {
        super.refreshData();
        hideRefreshView();
        // The list is cleared and page 1 requested before the loading view appears, and the scroll
        // is reset so the new first page is shown from the top.
        reloadList(false);
        showLoadingView();
        ViewUtils2.resetScroll(contentList);
    }

    public void refreshIfShown() {
        // Refreshes only while the favView retry view is showing and the device is both connected
        // and in online mode.
        if (favView != null && favView.isShown()) {
            if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
                return;
            }
            if (!EnvManager.isOnline()) {
                return;
            }
            refreshData();
        }
    }

    public void onEventMainThread(ProgramBuyState event) {
        if(DebugLog.isDebug) {
            DebugLog.trace("buy-log", "AudioBookPayResultEvent:" + emptyLayout.getVisibility());
        }
        // Every purchase and asset event goes through refreshAfterEvent, which does nothing unless
        // the page was opened from asset music.
        refreshAfterEvent();
    }

    public void onEventMainThread(AudioBookRefreshEvent event) {
        if(DebugLog.isDebug) {
            DebugLog.trace("buy-log", "AudioBookBuySuccessEvent:" + emptyLayout.getVisibility());
        }
        refreshAfterEvent();
    }

    public void onEventMainThread(AssetDataChangeEvent event) {
        if(DebugLog.isDebug) {
            DebugLog.trace("buy-log", "AssetDataChangeEvent:" + emptyLayout.getVisibility());
        }
        refreshAfterEvent();
    }

    @Override
    public void loadMore() {
        // While needReload is set, scrolling to the end does not fetch further pages.
        if(!needReload) {
            requestAudioBooks();
        }
    }

    public void scrollToTop() {
        if (listView != null && listView.getCount() > 0) {
            listView.setSelection(0);
        }
    }

    private void requestAudioBooks() {
        if (loadHandler != null) {
            // In offline mode a logged-in user sees the dialog, but the request is still queued.
            if (!UserPrefs.isOnlineMode() && UserPrefs.isLogin()) {
                DisplayUtils.showOfflineModeDialog(getActivity());
            }
            // Removing before sending keeps at most one fetch queued. A fetch that is already
            // running still completes.
            loadHandler.removeMessages(1);
            loadHandler.sendEmptyMessage(1);
        }
    }

    private void showAudioBooks(List<AlbumStoreItem> entityList) {
        // The result handler advances pageIndex before calling here. For example, a first page of
        // 15 out of 40 arrives with pageIndex already at 2, so the items go through addData onto
        // the adapter that reloadList emptied. setData is reached only when page 1 was also the
        // last page. An empty list on page 1 shows the empty view.
        if ((entityList != null && entityList.size() > 0) || pageIndex != 1 ) {
            hideLoadingView();
            emptyLayout.setVisibility(View.GONE);
            if (pageIndex == 1) {
                adapter.setData(entityList);
            } else {
                adapter.addData(entityList);
            }
            adapter.notifyDataSetChanged();
            listAdapter.notifyDataSetChanged();
        } else {
            showEmptyView();
        }
    }

    private void initViews() {
        emptyLayout = (RelativeLayout) findViewById(R.id.sx);
        emptyMsgView = (TextView) findViewById(com.zaltatro.common.R.id.comm_tv_empty_msg);
        loginButton = (Button) findViewById(R.id.v_);
        listenButton = (Button) findViewById(R.id.vb);
        listenButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

    public void handleClick(View v) {
        // The login button opens the login route. The listen button opens the radio main page,
        // passing this page's source path.
        int i = v.getId();
        if (i == R.id.v_) {
            NavigationUtils.startFlutterRoute(this, "手动登录");
        } else if (i == R.id.vb) {
            Bundle bundle = new Bundle();
            bundle.putString("key_identifier", getSourcePath());
            AudioBookNavigator.openRadioMainWithBundle(this, bundle);
        }
    }

    private void registerLoginReceiver() {
        // A purchase-success broadcast refreshes the list through refreshAfterEvent. Login
        // success, login failure and logout trigger a full loadData.
        loginReceiver = new AbsAlbumStoreSubFragment.LoginStateReceiver(this);
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.user_login_success");
        filter.addAction("com.zaltatro.android.login_faild");
        filter.addAction("com.zaltatro.android.user_logout");
        filter.addAction("action_music_fees_buy_success");
        registerReceiver(loginReceiver, filter);
    }

    @Override
    public String getSourcePath() {
        // A static flag set elsewhere overrides the built path with a fixed folder path.
        if (MineProgramMainFragment.isFromMineTab)
            return getFolderPath();
        return AudiobookSourcePaths.buildSourcePath(this, isSingleFragment?"已购":"电台");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("action_music_fees_buy_success".equals(intent.getAction())) {
            refreshAfterEvent();
        } else {
            // needReload is cleared first so loadData takes the full clear-and-reload branch.
            needReload = false;
            loadData();
        }
        // A logout closes the standalone page, after loadData has already shown the login prompt.
        if(isSingleFragment && "com.zaltatro.android.user_logout".equals(intent.getAction())){
            finish();
        }
    }

    private void refreshAfterEvent() {
        // A refresh needs a network connection, online mode, the asset-music entry and a logged-in
        // user. If any is missing, the event is ignored.
        if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
            return;
        }
        if (!EnvManager.isOnline()) {
            return;
        }
        if (isFromAssetMusic) {
            if (DisplayUtils.isNetworkAvailable(getContext()) && UserPrefs.isLogin()) {
                emptyLayout.setVisibility(View.GONE);
                contentList.setVisibility(View.VISIBLE);
                reloadList(false);
                showLoadingView();
            }
        }
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // There are three outcomes. With no network and nothing loaded, the refresh view shows.
        // When not logged in, the list is cleared and the login prompt shows. Otherwise the list
        // reloads from page 1.
        if (DisplayUtils.isNetworkAvailable(getContext())) {
            if (UserPrefs.isLogin()) {
                emptyLayout.setVisibility(View.GONE);
                contentList.setVisibility(View.VISIBLE);
                // This branch restarts at page 1 without clearing what is already shown.
                if (needReload) {
                    if (loadHandler != null) {
                        pageIndex = 1;
                        requestAudioBooks();
                    }
                } else {
                    hideRefreshView();
                    reloadList(false);
                    showLoadingView();
                }
            } else {
                reloadList(true);
                showLoginPrompt();
            }
        } else {
            // Without a network, items already loaded stay on screen; the refresh view appears
            // only when nothing has been loaded.
            if (audioBooks == null || audioBooks.size() == 0) {
                showRefreshView();
                emptyLayout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * 数据空
     */
    private void showEmptyView() {
        contentList.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        loginButton.setVisibility(View.GONE);
        // The listen button and the longer message appear only for the asset-music entry.
        listenButton.setVisibility(isFromAssetMusic ? View.VISIBLE : View.GONE);
        if (isFromAssetMusic) {
            emptyMsgView.setText("还没购买过电台节目\n去电台看看吧");
            listenButton.setText(com.zaltatro.common.R.string.kg_program_list_empty_to_listen);
        } else {
            emptyMsgView.setText("还没购买过电台节目");
        }
        loadingLayout.setVisibility(View.GONE);
        LoadingViewHelper.showLoadingView(contentRoot, favView);
        LoadingViewHelper.stopLoading(contentRoot);
    }

    /**
     * 登陆提示
     */
    private void showLoginPrompt() {
        contentList.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        emptyMsgView.setText("登录后查看已购电台节目");
        loginButton.setVisibility(View.VISIBLE);
        listenButton.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        LoadingViewHelper.showLoadingView(contentRoot, favView);
    }

    private String getFolderPath() {
        return "/我的tab/电台icon/我的已购/";
    }

    @Override
    public String getIdentifier() {
        return "";
    }

    @Override
    public void onClick(final View v) {
        // Failures in data collection are swallowed so the click is still handled.
        try {
            DataCollector.getInstance().collect(v);
        } catch (Throwable e) {
        }
        handleClick(v);
    }

    @Override
    protected boolean isAudioBookPage() {
        return true;
    }

    private static class AudioBookResultHandler extends SafeHandler {
        private final WeakReference<AudioBookMyFragment> fragmentRef;

        public AudioBookResultHandler(AudioBookMyFragment fragment) {
            fragmentRef = new WeakReference<AudioBookMyFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            AudioBookMyFragment fragment = fragmentRef.get();
            // The weak reference and the liveness check drop messages that arrive after the
            // fragment is gone.
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // A result for a page other than the one now expected is stale and dropped.
                    if (msg.arg1 != fragment.pageIndex) {
                        return;
                    }
                    AudioBooksEntity entity = (AudioBooksEntity) msg.obj;
                    // A status other than 1 counts as failure. With nothing loaded, the refresh
                    // view shows. Otherwise a toast shows in online mode and canLoadMore is set
                    // again, so the next scroll to the end retries the same page.
                    if (entity == null || entity.getStatus() != 1) {
                        if (fragment.audioBooks == null || fragment.audioBooks.size() == 0) {
                            fragment.showRefreshView();
                            fragment.emptyLayout.setVisibility(View.GONE);
                        } else {
                            if (UserPrefs.isOnlineMode()) {
                                fragment.showToast(R.string.b2p);
                            }
                            fragment.canLoadMore = true;
                            fragment.footerView.setVisibility(View.GONE);
                        }
                        return;
                    }
                    // An empty list shows the empty view only when nothing is loaded yet;
                    // otherwise it ends paging.
                    if (entity.getAudioBooks() == null || entity.getAudioBooks().isEmpty()) {
                        // Paging stops here even if earlier totals suggested more pages.
                        if (fragment.audioBooks.isEmpty()) {
                            fragment.showEmptyView();
                        } else {
                            fragment.canLoadMore = false;
                            fragment.updateFooter();
                        }
                        EventBus.getDefault().post(new FeeRange(3, entity.getTotal()));
                    } else {
                        fragment.audioBooks.addAll(entity.getAudioBooks());
                        // For example, with pageIndex 2 and a total of 30, 2×15 ≥ 30 ends paging.
                        // With a total of 31, more remain and pageIndex becomes 3.
                        if (fragment.pageIndex * 15 >= entity.getTotal()) {
                            fragment.canLoadMore = false;
                        } else {
                            fragment.canLoadMore = true;
                            fragment.pageIndex++;
                        }
                        fragment.showAudioBooks(entity.getAudioBooks());
                        fragment.updateFooter();
                        // If the last row is already visible, the page did not fill the screen and
                        // no scroll will call loadMore, so the next page is fetched right away.
                        if (fragment.canLoadMore && fragment.contentList.getLastVisiblePosition() == fragment.contentList.getCount() - 1) {
                            fragment.requestAudioBooks();
                        }
                        EventBus.getDefault().post(new FeeRange(3, entity.getTotal()));
                    }
                    break;
            }
        }
    }

    private static class AudioBookLoadHandler extends SafeHandler {
        private final WeakReference<AudioBookMyFragment> fragmentRef;

        public AudioBookLoadHandler(AudioBookMyFragment fragment, Looper looper) {
            super(looper);
            fragmentRef = new WeakReference<AudioBookMyFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            AudioBookMyFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            switch (msg.what) {
                case 1:
                    int pageIndex = fragment.pageIndex;
                    // The fetch is synchronous on the work looper. The page size of 15 must match
                    // the 15 used in the result handler's end-of-paging check.
                    AudioBooksEntity entity = new AudioBooksProtocol(fragment.getContext()).request(pageIndex, 15);
                    AudioBookLocalFeeUtils.insertAlbumBooksAsync(entity);
                    Message message = fragment.resultHandler.obtainMessage();
                    message.what = 1;
                    // arg1 records the page that was fetched, so the result handler can drop it
                    // when pageIndex has since changed, for example after a reload reset it to 1
                    // while page 3 was in flight.
                    message.arg1 = pageIndex;
                    message.obj = entity;
                    // Called on this looper before the result is posted, so the result is sent
                    // only after this call returns.
                    fragment.waitForFragmentFirstStart();
                    // Any older result still queued is discarded, so only the newest one is
                    // delivered.
                    fragment.resultHandler.removeMessages(1);
                    fragment.resultHandler.sendMessage(message);
                    break;
            }
        }
    }
}
