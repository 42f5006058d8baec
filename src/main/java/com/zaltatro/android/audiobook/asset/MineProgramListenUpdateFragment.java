/*
 * Shows the updated-listening list page, with pull-to-refresh, load-more, empty and retry states,
 * and exposure reporting. onViewCreated sets up the title and delegates. onActivityCreated then
 * binds the views, applies the skin, builds the adapter and creates the presenter, which starts a
 * load through onPlay() or falls back to the retry view when offline. The presenter answers
 * through the TrackView callbacks: showTrackList replaces the whole list, while showTrack and
 * removeTrack append to it. Each batch gets a source tag and a relative date label, and date
 * labels already shown are blanked using seenTitles. That list is shared across appends and reset
 * only on a full replacement.
 */
package com.zaltatro.android.audiobook.asset;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.audiobook.contract.AudioTrackContract;
import com.zaltatro.android.audiobook.api.AudioPlaybackManager;
import com.zaltatro.android.audiobook.category.ProgramCategoryPresenter;
import com.zaltatro.android.audiobook.detail.pulltorefresh.ProgramPullToRefreshRecyclerView;
import com.zaltatro.android.audiobook.detail.ListenChapterListOperation;
import com.zaltatro.android.audiobook.entity.KGAudioListen;
import com.zaltatro.android.audiobook.entity.AudioListenInfo;
import com.zaltatro.android.audiobook.event.AudioBookRefreshEvent;
import com.zaltatro.android.audiobook.helper.AudioBookNavigator;
import com.zaltatro.android.audiobook.helper.LoadingViewHelper;
import com.zaltatro.android.audiobook.widget.LoadMoreRecyclerView;
import com.zaltatro.android.aiRead.make.EasyTraceReporter;
import com.zaltatro.android.skin.SkinBackgroundDrawables;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.QueryResponse;
import com.zaltatro.android.common.utils.AnimationHelper;
import com.zaltatro.android.common.utils.RightMenuBuilder;
import com.zaltatro.common.R;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.color.SkinResourceType;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.tips.EmptyViewHelper;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.KGLoadFailureCommonViewBase;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 已收听电台的更新列表页
 */
@com.zaltatro.common.base.FragmentId(id = 424585917)
public class MineProgramListenUpdateFragment extends DelegateFragment implements View.OnClickListener, AudioTrackContract.TrackView {

    private View rootView;
    private View backgroundView;
    private KGRecyclerView recyclerView;
    private ProgramListenAdapter adapter;

    private AudioTrackContract.TrackPresenter presenter;

    private KGLoadFailureCommonViewBase loadFailureView;

    private ProgramPullToRefreshRecyclerView pullToRefreshRecycler;
    private TextView statusTextView;
    private EmptyViewHelper statusHelper;
    private LoadInfo requestConfig = null;
    private View contentLayout;
    private View emptyView;
    private TextView emptyMessageView;
    private KGCommonButton actionButton;
    private View emptyContainer;
    /**
     * Date labels already shown across every batch appended since the last showTrackList. A label
     * that first appeared on an earlier page is therefore blanked on later pages too.
     */
    private List<String> seenTitles = new ArrayList<>();
    private ProgramListExposureTracker exposureTracker; // 曝光追踪器

    /**
     * Indexed by the Integer tag that setProgress puts on actionButton: 0 gives the first text, 1
     * the second. handleClick reads it back for the click report.
     */
    private String[] buttonTexts = {"去订阅", "逛逛电台"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(com.zaltatro.android.remix.R.layout.app, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initBaseViews();

        // pageDelegate is a field initialised at construction, so its menu listener already exists
        // here.
        enableRecyclerViewDelegate(pageDelegate.getMenuListener());
        initDelegates();

        getTitleDelegate().setTitle((CharSequence) getContext().getString(R.string.kg_program_listen_update));

        getTitleDelegate().setMenuVisible(false);

        AudioPlaybackManager.getInstance().attach();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters. findViews must run first because the next steps use recyclerView and
        // pullToRefreshRecycler. setupRecyclerView creates the adapter that setupRecyclerDelegate
        // hands over. requestConfig must exist before initPresenter, because its offline branch
        // calls onResume2, which reads it.
        findViews();
        applySkin();
        setupRecyclerView();
        setupRecyclerDelegate();
        buildRequestConfig();
        initPresenter();
        // Registration is undone in onDestroyView, and EventBus delivers AudioBookRefreshEvent to
        // onEventMainThread.
        EventBus.getDefault().register(this);
    }

    private void setupRecyclerDelegate() {
        getRecyclerViewDelegate().setAdapter(adapter);
        getRecyclerViewDelegate().initRecyclerView();
    }

    private void setupRecyclerView() {
        // The same adapter instance is shared by the recycler view, the pull-to-refresh wrapper,
        // the recycler delegate and the exposure tracker.
        adapter = new ProgramListenAdapter(this, getRecyclerViewDelegate().getItemDelegate(), RightMenuBuilder.createSongMenu(getContext()));
        adapter.onAttachedToRecyclerView(recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setHorizontalFadingEdgeEnabled(true);
        pullToRefreshRecycler.setAdapter(adapter);
        pullToRefreshRecycler.initLoadMore();
        pullToRefreshRecycler.setLoadMoreListener(loadMoreListener);
        
        // 初始化曝光追踪器
        exposureTracker = new ProgramListExposureTracker(recyclerView, adapter);
        
        // 添加滚动监听，处理曝光
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager layoutMgr = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (null == layoutMgr) {
                    return;
                }
                int first = layoutMgr.findFirstVisibleItemPosition();
                int last = layoutMgr.findLastVisibleItemPosition();
                // Both visible positions are shifted down by one before reporting. For example,
                // visible positions 3 to 7 become first = 2 and count = 5.
                first = first - 1;
                last = last - 1;
                int count = last - first + 1;
                // Exposure is reported only once scrolling settles, not on every frame while
                // dragging or flinging.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 滚动停止时，重新进行曝光检查
                    exposureTracker.reportExposure(adapter, first, count);
                }
            }
        });
    }

    protected void buildRequestConfig() {
        // Ties the load/retry state to loadFailureView. retryLoad rebuilds this config before each
        // new attempt.
        requestConfig = LoadReporter.newBuilder()
                .setFailureView(loadFailureView)
                .build();
    }

    /**
     * 初始化
     */
    private void initPresenter() {
        presenter = new ProgramCategoryPresenter(this);
        // Offline at start: no request is sent and the retry view is shown instead.
        if (DisplayUtils.isNetworkAvailable(getContext())) {
            presenter.onPlay();
        } else {
            onResume2();
        }
    }

    /**
     * Drives item clicks (see onDelegateItemClick) and supplies the menu listener, all with this
     * fragment as its host.
     */
    private final ListenChapterListOperation pageDelegate = new ListenChapterListOperation(this);

    /**
     * 换肤
     */
    public void applySkin() {
        if (rootView != null) {
            // White and light skins get a fixed light-grey page colour; every other skin uses the
            // skin's MAIN drawable.
            if (SkinUtils.isWhiteSkin() || SkinUtils.isLightSkin()) {
                rootView.setBackgroundColor(Color.parseColor("#FAFAFA"));
            } else {
                rootView.setBackground(SkinManager2.getInstance().getDrawable(SkinResourceType.MAIN));
            }
        }

        // backgroundView is checked against the skin types in a fixed order: custom, picture,
        // default, transparent, light, then anything else as transparent. It must already be found
        // by findViews.
        if (SkinUtils.isCustomSkin()) {
            backgroundView.setBackgroundDrawable(SkinBackgroundDrawables.getCustomDrawable());
        } else if (SkinUtils.isPictureSkin()) {
            backgroundView.setBackgroundDrawable(SkinBackgroundDrawables.getPictureDrawable());
        } else if (SkinUtils.isDefaultSkin()) {
            backgroundView.setBackgroundDrawable(getResources().getDrawable(com.zaltatro.android.remix.R.drawable.aus));
        } else if (SkinUtils.isTransparentSkin()) {
            backgroundView.setBackgroundColor(Color.TRANSPARENT);
        } else if (SkinUtils.isLightSkin()) {
            backgroundView.setBackgroundColor(Color.parseColor("#FAFAFA"));
        } else {
            backgroundView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private void findViews() {
        backgroundView = findViewById(com.zaltatro.android.remix.R.id.yz);
        statusTextView = (TextView) $(com.zaltatro.android.remix.R.id.ggv);
        statusHelper = new EmptyViewHelper(statusTextView);

        contentLayout = findViewById(R.id.content_layout);
        pullToRefreshRecycler = (ProgramPullToRefreshRecyclerView) findViewById(com.zaltatro.android.remix.R.id.hww);
        // recyclerView is the inner scrollable view of pullToRefreshRecycler, not a separate list.
        recyclerView = (KGRecyclerView) pullToRefreshRecycler.getRefreshableView();
        emptyView = findViewById(com.zaltatro.android.remix.R.id.c6p);
        loadFailureView = (KGLoadFailureCommonViewBase) $(com.zaltatro.android.remix.R.id.d5n);
        emptyContainer = findViewById(com.zaltatro.android.remix.R.id.a90);
        emptyMessageView = (TextView) emptyContainer.findViewById(R.id.comm_tv_empty_msg);
        actionButton = (KGCommonButton) emptyContainer.findViewById(com.zaltatro.android.remix.R.id.hxe);

        // Both listeners route through onClick to handleClick, which tells them apart by view id.
        loadFailureView.setOnClickListener(this);
        actionButton.setOnClickListener(this);

        applyPadding();
        setupRefresh();

        //点击标题栏回到顶部
        getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener2() {
            @Override
            public void onTitleClick(View view) {
                // Scrolls only when the list has at least one item.
                if (recyclerView != null) {
                    if (adapter != null &&
                            adapter.getItemCount() > 0) recyclerView.scrollToPosition(0);
                }
            }
        });
    }

    private void applyPadding() {
        // Adds bottom padding equal to that dimension, converted to pixels, so the last rows can
        // scroll clear of the bottom edge.
        recyclerView.setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.kg_playing_bar_album_background_size));
    }

    private void setupRefresh() {
        // Only pull-down refresh is enabled. Paging is handled by loadMoreListener, which is why
        // onPullUpToRefresh is empty.
        pullToRefreshRecycler.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshRecycler.setScrollingWhileRefreshingEnabled(true);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        pullToRefreshRecycler.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<KGRecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<KGRecyclerView> refreshView) {
                // A refresh starts only when online and the current track is not already loading.
                // Otherwise the indicator closes at once so it does not spin forever.
                // showTrackList or setBuffering(true) close it later.
                if (DisplayUtils.isNetworkAvailable(getContext()) && !presenter.getCurrentTrack().isLoading()) {
                    pullToRefreshRecycler.onRefreshing();
                    presenter.onStop();
                } else {
                    pullToRefreshRecycler.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<KGRecyclerView> refreshView) {

            }
        });
    }

    /**
     * 收到刷新事件后刷新列表
     *
     * @param event
     */
    public void onEventMainThread(AudioBookRefreshEvent event) {
        // Redraws the existing data only; nothing is refetched.
        getRecyclerViewDelegate().refreshAdapter(adapter);
    }

    /**
     * 重新加载
     */
    private void retryLoad() {
        // 重新请求
        buildRequestConfig();
        // Mirrors initPresenter: offline shows the retry view, online calls presenter.onPlay()
        // again.
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            onResume2();
        } else {
            presenter.onPlay();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Paired with attach() in onViewCreated, so each created view attaches once and detaches
        // once.
        AudioPlaybackManager.getInstance().detach();
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    public void onSongChanged(KGSong song) {
    }

    @Override
    public void showTrack(AudioListenInfo track) {
        // A null track, or one that is not listen-available, leaves the list unchanged.
        if (track != null) {
            boolean available = track.isListenAvailable();
            if (available) {
                ArrayList<KGAudioListen> data = track.getListenList();
                // 设置来源标签
                setSourceTag(data);

                // 格式化用于展示的日期标签
                formatDateLabels(data);

                // 清除重复的日期标签
                clearDuplicateTitles(data);

                // Appends to the existing rows; only showTrackList clears them.
                adapter.addData(data);
                adapter.setShowNumbers(NetworkChecker.check());
                getRecyclerViewDelegate().refreshAdapter(adapter);
                
                // 初始化完成后，立即进行一次曝光检查
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        exposureTracker.reportVisibleItems();
                    }
                });
            }
        }
    }

    /**
     * 格式化日期标签
     *
     * @param data
     */
    private void formatDateLabels(List<KGAudioListen> data) {
        // A null or empty list leaves nothing to format.
        if (!CollectionUtils.isNotEmpty(data)) {
            return;
        }
        // 格式化日期标签为相对日期格式
        for (KGAudioListen item : data) {
            // Only items that already have a date tag get one. The new value comes from
            // getUpdateTime(), not from the old tag text.
            if (!TextUtils.isEmpty(item.getDateTag())) {
                // 根据日期设置相对日期标签
                item.setDateTag(formatRelativeDate(item.getUpdateTime()));
            }
        }
    }

    /**
     * 清除重复的日期标签
     *
     * @param data
     */
    private void clearDuplicateTitles(List<KGAudioListen> data) {
        if (!CollectionUtils.isNotEmpty(data)) {
            return;
        }

        // 如果当前标签已经出现过，则清空该项的标签，否则将其添加到列表中
        for (KGAudioListen item : data) {
            // The first item with a given label keeps it and later ones get "". An empty label is
            // recorded too, so later empty labels stay empty.
            if (!seenTitles.contains(item.getDateTag())) {
                seenTitles.add(item.getDateTag());
            } else {
                item.setDateTag("");
            }
        }

    }


    /**
     * 将毫秒时间戳转换为相对日期（今天、昨天、前天或具体日期）
     *
     * @param dateTime 毫秒为单位的时间戳
     * @return 格式化后的日期字符串
     */
    private String formatRelativeDate(long dateTime) {
        // 按 yyyy-MM-dd 格式截取日期
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Both the update time and now are formatted to yyyy-MM-dd and parsed back, which cuts
        // them to local midnight. The difference then counts calendar days. For example, 23:50
        // yesterday versus 00:10 today gives dayDiff 1. A timestamp in the future gives a negative
        // value and still counts as today.
        Date date = new Date(dateTime);

        try {
            date = sdf.parse(sdf.format(date));
            Date currentDate = sdf.parse(sdf.format(new Date()));

            long dateDiff = currentDate.getTime() - date.getTime();
            long dayDiff = dateDiff / (1000 * 60 * 60 * 24);

            //  今天
            if (dayDiff < 1) {
                return "今天";
            }
            // 昨天
            else if (dayDiff == 1) {
                return "昨天 ";
            }
            // 前天
            else if (dayDiff == 2) {
                return "前天";
            }
            // 返回具体日期
            else {
                // Three or more days back shows the plain date, for example 2 to 9 days back gives
                // a yyyy-MM-dd string.
                return sdf.format(date);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached only when parsing fails. The empty label is then handled like any other tag by
        // clearDuplicateTitles.
        return "";
    }

    private void setSourceTag(List<KGAudioListen> data) {
        if (data != null && !data.isEmpty()) {
            for (KGAudioListen item : data) {
                // Stores the "来自 " plus source-name text on each item under the "epctfs" extra
                // key.
                QueryResponse.putExtra(item, "epctfs", "来自 " + item.getSourceName());
            }
        }
    }

    @Override
    public void removeTrack(AudioListenInfo track) {
        // Expects a non-null track. Unlike showTrack it skips the availability check and the
        // post-load exposure pass, but it still appends with the same tag, format and dedupe
        // steps.
        ArrayList<KGAudioListen> data = track.getListenList();
        //设置来源标签
        setSourceTag(data);
        //格式化用于展示的日期标签
        formatDateLabels(data);
        //清除重复的日期标签
        clearDuplicateTitles(data);
        adapter.addData(data);
        adapter.setShowNumbers(NetworkChecker.check());
        getRecyclerViewDelegate().refreshAdapter(adapter);
    }

    @Override
    public void hideTrack() {
    }

    @Override
    public void showTrackList(AudioListenInfo list) {
        // Closes the pull-to-refresh indicator first, whatever the payload holds.
        pullToRefreshRecycler.onRefreshComplete();
        if (list != null) {
            boolean available = list.isListenAvailable();
            if (available) {
                ArrayList<KGAudioListen> data = list.getListenList();
                statusHelper.show("加载完成");
                //设置来源标签
                setSourceTag(data);
                //格式化用于展示的日期标签
                seenTitles.clear();
                formatDateLabels(data);
                //清除重复的日期标签
                clearDuplicateTitles(data);
                adapter.clearData();
                adapter.addData(data);
                adapter.setShowNumbers(NetworkChecker.check());
                getRecyclerViewDelegate().refreshAdapter(adapter);
                
                // 初始化完成后，立即进行一次曝光检查
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        exposureTracker.reportVisibleItems();
                    }
                });
            }
        }
    }

    @Override
    public void setBuffering(boolean isBuffering) {
        // Only true closes the refresh indicator; false does nothing.
        if (isBuffering) {
            pullToRefreshRecycler.onRefreshComplete();
        }
    }

    @Override
    public void setProgress(int percent) {
        //根据类型显示空页面提示
        if (percent == 0) {
            emptyMessageView.setText(getContext().getString(com.zaltatro.android.remix.R.string.au1));
            actionButton.setText("去订阅");
            actionButton.setTag(0);
            EasyTraceReporter.reportSvar1(com.zaltatro.framework.statistics.easytrace.EasyTraceKeys.LISTEN_UPDATE_EMPTY, "无订阅电台");
        } else {
            emptyMessageView.setText(getContext().getString(com.zaltatro.android.remix.R.string.au2));
            actionButton.setText("逛逛电台");
            actionButton.setTag(1);
            EasyTraceReporter.reportSvar1(com.zaltatro.framework.statistics.easytrace.EasyTraceKeys.LISTEN_UPDATE_EMPTY, "电台无更新");
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Any failure in click collection is swallowed so the click itself is still handled.
            DataCollector.getInstance().onClick(v);
        } catch (Throwable e) {
        }
        handleClick(v);
    }

    public void handleClick(View v) {
        int viewId = v.getId();
        if (viewId == com.zaltatro.android.remix.R.id.d5n) {
            retryLoad();
        } else if (viewId == com.zaltatro.android.remix.R.id.hxe) {
            AudioBookNavigator.openRadioMain(this);
            // Both empty-page button states open the same radio page. The reported text comes from
            // the tag that setProgress must have set beforehand.
            int tag = (Integer) v.getTag();
            EasyTraceReporter.reportSvar1(com.zaltatro.framework.statistics.easytrace.EasyTraceKeys.LISTEN_UPDATE_CLICK, buttonTexts[tag]);
        }
    }

    @Override
    public String getTrackTitle() {
        return super.getSourcePath();
    }

    @Override
    public void showLoading() {
        // Loading state: content hidden, emptyView shown, and the load indicator driven through
        // requestConfig.
        LoadingViewHelper.showLoadingView(requestConfig, loadFailureView);
        contentLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume2() {
        // Used as the offline/failure state: content and emptyView are hidden and the retry view
        // is shown. Tapping it calls retryLoad.
        contentLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        LoadingViewHelper.showRetryView(requestConfig, loadFailureView);
    }

    @Override
    public void showContent() {
        // Shows the list and hides emptyView.
        contentLayout.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        LoadingViewHelper.showLoadingView(requestConfig, loadFailureView);
    }

    @Override
    public void showEmptyState(String... contents) {
        contentLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        LoadingViewHelper.showLoadingView(requestConfig, loadFailureView);
        // Shows the empty container, whose text and button come from setProgress, and then calls
        // presenter.release().
        emptyContainer.setVisibility(View.VISIBLE);
        presenter.release();
    }

    public void onDelegateItemClick(int position, View view) {
        pageDelegate.onItemClick(position, view, recyclerView);
    }

    public void reportSongPlay(KGSong item) {
        if (item == null) {
            return;
        }
        // Reports the song source and radio id as strings; a null id is sent as "null".
        int p = item.getSongSource();
        String rid = item.getRadioId();
        EasyTraceReporter.reportSvar1To3(com.zaltatro.framework.statistics.easytrace.EasyTraceKeys.LISTEN_UPDATE_CLICK, "电台",
                String.valueOf(p), String.valueOf(rid));
    }

    public ProgramListenAdapter getAdapter() {
        return adapter != null ? adapter : null;
    }

    @Override
    public void setStatusFlags(boolean isHeader, boolean hasFooterView, boolean likelyListUpdated) {
        // Only the first two flags reach the load-more footer; likelyListUpdated is ignored.
        pullToRefreshRecycler.setLoadMoreState(isHeader, hasFooterView);
    }

    @Override
    public void showStatus(int curpage, String s) {
        // The page number is ignored and 0 is always passed with the tip text.
        pullToRefreshRecycler.showFooterTips(0, s);
    }

    public void finishRefresh() {
        pullToRefreshRecycler.finishLoadMore();
    }

    /**
     * Checked in order. Offline shows the footer error tip. An in-progress load is ignored. During
     * a pull refresh the load-more footer is finished. When presenter.isPlaying() is false, the
     * footer state is set with both flags false. Otherwise presenter.onPause() is called.
     */
    private LoadMoreRecyclerView.LoadMoreListener loadMoreListener = new LoadMoreRecyclerView.LoadMoreListener() {

        @Override
        public void onLoadMore() {
            if (!DisplayUtils.isNetworkAvailable(getContext())) {
                showStatus(0, KGApplication.getContext().getResources()
                        .getString(R.string.kg_audiobook_item_footer_err_tips));
                return;
            }
            if (presenter.getCurrentTrack().isLoading()) {
                return;
            }
            if (pullToRefreshRecycler.isRefreshing()) {
                finishRefresh();
            } else if (!presenter.isPlaying()) {
                setStatusFlags(false, false, false);
            } else {
                presenter.onPause();
            }
        }
    };

}
