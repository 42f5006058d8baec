/*
 * Shows a VIP audiobook recommendation list in a 12-span grid, filled by a GuessLikePresenter
 * through three independent loads: VIP recommendations, tag recommendations and a paged
 * guess-you-like list. The presenter is created in onViewCreated, views are bound and loading
 * starts in onActivityCreated, and the presenter is unsubscribed in onDestroyView, while onCreate
 * and onDestroy pair the EventBus and broadcast registrations. Three view helpers switch between a
 * loading screen, a retry screen and the list. Each presenter callback writes its part into the
 * shared ChannelRecAdapter and rebinds it, and the load-more footer is attached only after a valid
 * first guess-like page arrives.
 */
package com.zaltatro.android.audiobook.mainv2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.aiRead.playbar.PlayBarHelper;
import com.zaltatro.android.app.player.domain.menu.font.loadmore.LoadMoreWrapper;
import com.zaltatro.android.audiobook.BookContentItem;
import com.zaltatro.android.audiobook.helper.LoadingViewHelper;
import com.zaltatro.android.audiobook.entity.AduioGuessLikeDataBean;
import com.zaltatro.android.audiobook.entity.AudioRecVipDataEntity;
import com.zaltatro.android.audiobook.entity.AudioVipTagsRecommendEntity;
import com.zaltatro.android.audiobook.mainv2.entity.VipHeaderItem;
import com.zaltatro.android.audiobook.mainv2.recommend.GuessLikeContract;
import com.zaltatro.android.audiobook.mainv2.recommend.GuessLikePresenter;
import com.zaltatro.android.audiobook.mainv2.recommend2.SecondaryRecommendBuilder;
import com.zaltatro.android.audiobook.mainv2.widget.TextItem;
import com.zaltatro.android.audiobook.rec.holder.GridDividerDecoration;
import com.zaltatro.android.audiobook.widget.KGBookRecRecyclerView;
import com.zaltatro.android.audiobook.widget.VipTagsRecommendListAdapter;
import com.zaltatro.android.audiobook.widget.DefaultListAdapter;
import com.zaltatro.android.netmusic.radio.entity.RadioItem;
import com.zaltatro.android.netmusic.radio.item.SimpleRadioItem;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGLoadFailureCommonView1;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

@FragmentId(id = 793931834)
public class DisRadioVipFragment extends AbsDisRadioVipFragment implements GuessLikeContract.View2, SkinAware {

    private KGBookRecRecyclerView recyclerView;
    private ChannelRecAdapter adapter;
    /**
     * Kept in a field so a skin change can ask the decoration to refresh its colours.
     */
    private GridDividerDecoration itemDecoration;

    private View loadingView;
    private KGLoadFailureCommonView1 failureView;

    /**
     * Created once and reused across view recreation; fetchMissingData and the load-more listener
     * call it without a null check, so they rely on onViewCreated having run.
     */
    private GuessLikeContract.Presenter presenter;

    /**
     * Stays null until startLoading builds one bound to failureView; the state helpers are handed
     * whatever value it holds at the time.
     */
    private LoadInfo loadingDialog = null;

    /**
     * 标记延迟加载
     */
    private boolean hasRequestedData = false;

    /**
     * 注册登录登出状态广播
     */
    private final BroadcastReceiver loginLogoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zaltatro.android.user_login_success".equals(action)) {
                refreshAdapter(true);
                if (DebugLog.isDebug) {
                    DebugLog.log("DisVipFragment", "USER_LOGIN_SUCCESS_ACTION");
                }
            } else if ("com.zaltatro.android.user_logout".equals(action)) {
                refreshAdapter(false);
                if (DebugLog.isDebug) {
                    DebugLog.log("DisVipFragment", "ACTION_USER_LOGOUT");
                }
            } else if ("com.zaltatro.android.action.lbook.vip_state_change".equals(action)) {
                refreshAdapter(false);
                if (DebugLog.isDebug) {
                    DebugLog.log("DisVipFragment", "ACTION_USER_LBOOK_VIP_STATE_CHANGED");
                }
            }
        }
    };

    @Override
    protected ExposureCollector createAdapter() {
        // The exposure collector is labelled with the VIP tab title and this fragment's source
        // path, which includes the trailing slash added below.
        return new ExposureCollector(getString(com.zaltatro.common.R.string.lbook_nav_tab_vip), getSourcePath());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception thrown while registering is swallowed, so onCreate still goes on to
        // register the broadcast receiver.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e2) {}

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.android.user_login_success");
        intentFilter.addAction("com.zaltatro.android.user_logout");
        intentFilter.addAction("com.zaltatro.android.action.lbook.vip_state_change");
        // Registered here and released in onDestroy, so the receiver outlives view recreation and
        // keeps listening while the fragment exists.
        BroadcastHelper.register(loginLogoutReceiver, intentFilter);
    }

    @Override
    public String getSourcePath() {
        // Appends a slash to the parent's path, e.g. "a/b" becomes "a/b/".
        return super.getSourcePath() + "/";
    }

    @Override
    public String getIdentifier() {
        // Identifier is the radio title string followed by a fixed VIP suffix.
        return getResources().getString(com.zaltatro.common.R.string.kg_audio_radio_title) + "/听书vip";
    }

    private void refreshAdapter(boolean isLoginAction) {
        adapter.notifyDataSetChanged();//无论登录还是登出都刷新列表
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.b6_, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reusing the existing presenter keeps its load states, so a recreated view requests only
        // the parts that have not yet succeeded.
        if (presenter == null) {
            presenter = new GuessLikePresenter(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views must be bound first, because updateLoadingState can switch to the retry screen and
        // onFirstShow can start loading, and both touch these views.
        bindViews(getView());

        updateLoadingState();
        // The first updateLoadingState call cannot start loading yet unless hasRequestedData was
        // already set; onFirstShow sets it and runs the check again.
        onFirstShow();
    }

    /**
     * Main-thread EventBus callback: stores the event text as the nickname, then rebinds rows so
     * they show it.
     */
    public void onEventMainThread(TextItem event) {
        UserPrefs.setNickname(event.getText());
        refreshAdapter(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            // Stops presenter work tied to the view being destroyed; the presenter object itself
            // is kept for the next view.
            presenter.unsubscribe();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loginLogoutReceiver != null) {
            BroadcastHelper.unregister(loginLogoutReceiver);
        }
        // Matches the EventBus registration made in onCreate.
        EventBus.getDefault().unregister(this);
    }

    private void bindViews(View rootView) {
        recyclerView = (KGBookRecRecyclerView) $(com.zaltatro.common.R.id.recycler_view);
        loadingView = rootView.findViewById(R.id.c6p);
        failureView = (KGLoadFailureCommonView1) rootView.findViewById(R.id.d5n);
        // A tap on the failure view is tracked first, with any tracking error ignored, and then
        // runs the same retry path as isVisibleToUser.
        failureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	try{
            		DataCollector.getInstance().trackClick(v);
            	}catch(Throwable e){}
            	
                onClickRetry(v);
            }

            public void onClickRetry(View v) {
                isVisibleToUser();
            }
        });

        applyListPadding();
        initList();
    }

    /**
     * Retry path: does nothing without network; otherwise shows the loading screen and requests
     * only the parts whose state has not succeeded.
     */
    @Override
    public void isVisibleToUser() {
        super.isVisibleToUser();

        if (!DisplayUtils.checkNetwork(getContext())) {
            return;
        }

        onFragmentDestroy();
        fetchMissingData();
    }

    @Override
    public void onFirstShow() {
        // mark as requested data
        hasRequestedData = true;

        updateLoadingState();

        notifyFirstShow();
    }

    @Override
    public void showLoadingPage() {
        onFragmentDestroy();
    }

    @Override
    public void onResume2() {
        startBanner();
    }

    @Override
    public void showContentPage() {
        stopBanner();
    }

    /**
     * Loading screen: spinner view visible, failure view put in loading mode, list hidden.
     */
    public void onFragmentDestroy() {
        loadingView.setVisibility(View.VISIBLE);
        LoadingViewHelper.showLoadingView(loadingDialog, failureView);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Retry screen: spinner hidden, failure view switched to retry mode, list hidden; shown when
     * offline with nothing loaded.
     */
    public void startBanner() {
        loadingView.setVisibility(View.GONE);
        LoadingViewHelper.showRetryView(loadingDialog, failureView);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Content screen: list visible, spinner hidden and the load reporter told to stop.
     */
    public void stopBanner() {
        loadingView.setVisibility(View.GONE);
        LoadingViewHelper.showLoadingView(loadingDialog, failureView);
        recyclerView.setVisibility(View.VISIBLE);

        LoadingViewHelper.stopLoading(loadingDialog);
    }

    private int getBottomPadding() {
        int paddingBottom = DeviceUtil.getBottomInset();
        // A positive inset is used as-is (48 stays 48); zero or a negative value falls back to the
        // dimension resource.
        return paddingBottom <= 0 ? getResources().getDimensionPixelSize(R.dimen.eh) : paddingBottom;
    }

    private GridLayoutManager createLayoutManager() {
        // The grid has 12 spans and the adapter decides how many each position takes, so a span
        // size of 12 fills a row and 4 places three items per row.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 12);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Reads the adapter field at layout time; initList assigns it before this manager
                // is created.
                return adapter.getSpanSizeAt(position);
            }
        });
        return manager;
    }

    private void initItemDecoration() {
        // Given the same 12-span count as the layout manager so the dividers line up with the
        // columns.
        itemDecoration = new GridDividerDecoration(12);
        recyclerView.addItemDecoration(itemDecoration);
    }

    private void applyListPadding() {
        recyclerView.setPadding(0, 0, 0, getBottomPadding());
    }

    private void initList() {
        adapter = new ChannelRecAdapter(this);
        // The same adapter is also stored in the parent's bannerAdapter field.
        this.bannerAdapter = adapter;

        // adapter header
        ArrayList<RadioItem> headers = new ArrayList<>();
        // Two fixed top rows, in this order: an anonymous item reporting view type 2, then the VIP
        // header item.
        headers.add(new SimpleRadioItem() {
            @Override
            public int getViewType() {
                return 2;
            }
        });
        headers.add(new VipHeaderItem());
        adapter.setTopItems(headers);

        setListMode(1);

        // set play bar delegate
        enablePlayListenPartBarDelegate(recyclerView);
        // Called directly here, before the adapter is set on the list.
        adapter.onAttachedToRecyclerView(recyclerView);

        // init list
        recyclerView.setAdapter(adapter);
        initItemDecoration();
        // The layout manager is set after the adapter and decoration, and its span lookup calls
        // the adapter.
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setHorizontalFadingEdgeEnabled(true);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        PlayBarHelper.attach(this, recyclerView);
        attachRecyclerView(recyclerView);
    }

    /**
     * 加载更多监听
     */
    LoadMoreWrapper loadMoreHelper;
    private LoadMoreWrapper.OnLoadMoreListener loadMoreListener = new LoadMoreWrapper.OnLoadMoreListener() {
        @Override
        public void onLoadMore(LoadMoreWrapper.LoadMoreState info) {
            if (DebugLog.isDebug) {
                DebugLog.logVerbose("gehu.DisRadioVipFragment", "onLoadMore:" + info.getStatus());
            }

            // isGuessLoading reports a finished guess request, so this returns while one is still
            // running.
            // Otherwise: with network and more pages, the footer is reset to its loading layout
            // and the presenter refreshes; with more pages but no network, the failed layout
            // shows, plus a toast when no network is available; with no more pages, the end layout
            // shows.
            if (!presenter.isGuessLoading()) {
                return;
            }

            // check internet and more
            if (checkNetworkWithToast(true) && presenter.hasMore()) {
                // Switching the footer back to its loading layout before the request keeps it in
                // loading mode while the next page is fetched.
                resetLoadMore();
                presenter.refresh();
            } else if (presenter.hasMore()) {
                failLoadMore();

                if (!DisplayUtils.isNetworkAvailable(getContext())) {
                    ToastUtils.show(getContext(), R.string.c2a);
                }
            } else {
                releaseBanner();
            }
        }
    };
    /**
     * Wraps the adapter with loading, failed and no-more footer layouts. It runs on every valid
     * guess-like refresh, and releaseBanner, failLoadMore and resetLoadMore use loadMoreHelper, so
     * they depend on it having run.
     */
    private void initLoadMoreMenu() {
        loadMoreHelper = LoadMoreWrapper.with(adapter);
        loadMoreHelper.setOnLoadMoreListener(loadMoreListener)
                .setLoadMoreEnabled(true)
                .setLoadingLayout(R.layout.e0)
                .setFailedLayout(R.layout.a2j)
                .setNoMoreLayout(R.layout.a2i)
                .into(recyclerView);
    }

    /**
     * Marks that no pages remain, so the footer shows the no-more layout.
     */
    public void releaseBanner() {
        loadMoreHelper.setHasMore(false);
        adapter.notifyDataSetChanged();
    }

    /**
     * Marks the last page request as failed, so the footer shows the failed layout.
     */
    public void failLoadMore() {
        loadMoreHelper.setLoadFailed(true);
        adapter.notifyDataSetChanged();
    }

    /**
     * Marks that more pages remain, which returns the footer to its loading layout.
     */
    public void resetLoadMore() {
        loadMoreHelper.setHasMore(true);
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns early when all three parts have succeeded. When offline, it shows the retry screen
     * only if nothing is loaded and the fragment is showing. When online, loading starts only
     * after the first show has been requested and while the fragment is showing.
     */
    private void updateLoadingState() {
        if (areAllDataLoaded()) {
            return;
        }

        if (!checkNetworkWithToast(true)) {
            if (isNoDataLoaded() && isShowing()) {
                onResume2();
            }
            return;
        }

        if (hasRequestedData && isShowing()) {
            startLoading();
        }
    }

    /**
     * True only when a presenter exists and the rec, tags and guess states have all succeeded.
     */
    private boolean areAllDataLoaded() {
        if (presenter == null) {
            return false;
        }

        if (!presenter.getRecState().isSucceeded()) {
            return false;
        }

        if (!presenter.getTagsState().isSucceeded()) {
            return false;
        }

        if (!presenter.getGuessState().isSucceeded()) {
            return false;
        }

        return true;
    }

    /**
     * True when there is no presenter or none of the three parts has succeeded; a single success
     * makes it false, so a partly loaded page keeps its list.
     */
    private boolean isNoDataLoaded() {
        if (presenter == null) {
            return true;
        }

        if (presenter.getRecState().isSucceeded()) {
            return false;
        }

        if (presenter.getTagsState().isSucceeded()) {
            return false;
        }

        return !presenter.getGuessState().isSucceeded();
    }

    private void startLoading() {
        // A new load reporter is built for each start and bound to the failure view.
        loadingDialog = LoadReporter.newBuilder().setFailureView(failureView).build();
        // The full loading screen appears only when nothing is loaded yet; otherwise the list
        // stays visible while the missing parts load.
        if (isNoDataLoaded()) {
            onFragmentDestroy();
        }
        fetchMissingData();
    }

    /**
     * Each part is requested only if it has not succeeded, e.g. with rec done and tags failed,
     * only tags and guess-like are requested.
     */
    private void fetchMissingData() {
        if (!presenter.getRecState().isSucceeded()) {
            presenter.loadRecVipData();
        }

        if (!presenter.getTagsState().isSucceeded()) {
            presenter.loadTagsRecommend();
        }

        if (!presenter.getGuessState().isSucceeded()) {
            presenter.loadGuessLike();
        }
    }

    @Override
    public void showRecVip(AudioRecVipDataEntity data) {
        // Replaces the content rows with the list built from the VIP recommendation data.
        adapter.setContentItems(SecondaryRecommendBuilder.buildSecondaryList(data));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showRecVipFailed(AudioRecVipDataEntity data) {
    }

    @Override
    public void showGuessLikeRefresh(AduioGuessLikeDataBean data) {
        // Null or invalid data puts a default placeholder of item type 16 in the pending slot.
        // Valid data fills the footer rows, attaches load-more, and marks no more pages at once if
        // the presenter has none.
        if (data == null || !data.isValid()) {
            DefaultListAdapter defaultAdapter = new DefaultListAdapter();
            defaultAdapter.setItemType(16);
            adapter.setPendingItem(defaultAdapter);
            adapter.notifyDataSetChanged();
        } else {
            adapter.applyFooterItems(SecondaryRecommendBuilder.buildGuessLikeList(data, true));
            adapter.notifyDataSetChanged();

            initLoadMoreMenu();

            if (!presenter.hasMore()) {
                releaseBanner();
            }
        }

        // Runs in both cases, because a failed guess-like load may complete the all-failed
        // condition.
        addEndFooter();
    }

    @Override
    public void showGuessLikeMore(AduioGuessLikeDataBean data) {
        // An unsuccessful page shows the failed footer if more pages remain and the no-more footer
        // otherwise. A successful but invalid page adds no rows but still gets the end check.
        if (data == null || !data.isSuccess()) {
            if (presenter.hasMore()) {
                failLoadMore();
            } else {
                releaseBanner();
            }
        } else {
            if (data.isValid()) {
                adapter.setFooterItems(SecondaryRecommendBuilder.buildGuessLikeList(data, false));
                adapter.notifyDataSetChanged();
            }

            if (!presenter.hasMore()) {
                releaseBanner();
            }
        }
    }

    @Override
    public void showTagsRecommend(AudioVipTagsRecommendEntity data) {
        // Only valid tag data adds a row, as an adapter with item type 42; the end check runs
        // either way.
        if ((data != null && data.isValid())) {
            VipTagsRecommendListAdapter itemAdapter = new VipTagsRecommendListAdapter(data);
            itemAdapter.setItemType(42);
            adapter.setEntityItem(itemAdapter);
            adapter.notifyDataSetChanged();
        }

        addEndFooter();
    }

    private void addEndFooter() {
        // The end row appears only when every load has finished, not all of them succeeded, and
        // both tags and guess-like failed. For example, rec ok with tags and guess failed adds the
        // row with view type 30 and data type 31 and clears the pending slot.
        if (presenter.isAllLoaded() && !presenter.isAllSuccess()
                && presenter.getTagsState().isFailed()
                && presenter.getGuessState().isFailed()) {

            BookContentItem endItem = new BookContentItem();
            endItem.setViewType(30);
            endItem.setDataType(31);
            adapter.setSingleItem(endItem);

            adapter.setPendingItem(null);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing offline. Otherwise it sets the tapped item's data type to 32 and rebinds, then
     * re-requests tags and guess-like if they have not succeeded; VIP recommendations are not
     * re-requested here.
     */
    public void onLoadMoreItem(BookContentItem item) {
        if (!DisplayUtils.checkNetwork(getContext())) {
            return;
        }

        item.setDataType(32);
        adapter.notifyDataSetChanged();

        if (!presenter.getTagsState().isSucceeded()) {
            presenter.loadTagsRecommend();
        }

        if (!presenter.getGuessState().isSucceeded()) {
            presenter.loadGuessLike();
        }
    }

    @Override
    public void awaitFirstStart() {
        waitForFragmentFirstStart();
    }


    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();

        if (itemDecoration != null) {
            itemDecoration.refreshSkin();
        }

        refreshSkinViews();

        if (bannerView != null) {
            bannerView.updateSkin();
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Both skin entry points route to onSkinAllChanged.
     */
    @Override
    public void updateSkin() {
        onSkinAllChanged();
    }

    public void reapplySkin() {
        onSkinAllChanged();
    }


}
