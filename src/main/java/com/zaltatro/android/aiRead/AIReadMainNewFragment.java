/*
 * Shows a feed of works in a two-column staggered grid, driven by a FeedPresenter that
 * onFragmentInit creates and asks to load the first page. The presenter answers through the
 * FeedContract.FeedView methods. onFeedLoaded fills the adapter from the first load. onFeedUpdated
 * puts later pages at the top after a pull-down refresh or at the end after a load-more, choosing
 * by the presenter's refresh flag. Pull-down, pull-up and the load-more footer each check the
 * network and presenter.hasMore() before calling requestFeed, while EventBus player events redraw
 * items whose play state changed.
 */
package com.zaltatro.android.aiRead;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.aiRead.adapter.FeedAdapter;
import com.zaltatro.android.aiRead.contract.FeedContract;
import com.zaltatro.android.aiRead.presenter.FeedPresenter;
import com.zaltatro.android.aiRead.entity.AINavFlowListModel;
import com.zaltatro.android.aiRead.make.AiMakeMainFragement;
import com.zaltatro.android.aiRead.make.AiMakeSetTitleImgFragement;
import com.zaltatro.android.aiRead.model.feed.FeedModel;
import com.zaltatro.android.aiRead.playbar.PlayBarHelper;
import com.zaltatro.android.aiRead.player.event.PlayerStateEvent;
import com.zaltatro.android.aiRead.pulltorefresh.PullToRefreshRecyclerView;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.player.domain.menu.font.loadmore.LoadMoreWrapper;
import com.zaltatro.android.audiobook.widget.KGBookRecRecyclerView;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.tips.EmptyViewHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.framework.rx.RxViewUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import de.greenrobot.event.EventBus;

import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

/**
 * Feed page with a two-column list of works, pull-to-refresh and load-more.
 */
@FragmentId(id = 367312324)
public class AIReadMainNewFragment extends BaseDataDelegateFragment implements FeedContract.FeedView {

    private PullToRefreshRecyclerView refreshView;
    private TextView tipView;
    private FeedPresenter presenter;
    private FeedAdapter adapter;
    private FeedModel feedModel;
    /**
     * Footer wrapper built around the adapter in initRecyclerView; the show* methods below set its
     * has-more and failed flags and then redraw the list.
     */
    LoadMoreWrapper loadMoreHelper;


    private EmptyViewHelper tipHelper;
    private NetworkChecker networkHelper;
    private StaggeredGridLayoutManager layoutManager;
    private ImageView makeButton;
    private KGBookRecRecyclerView recyclerView;
    /**
     * Set only from the isAudioMode argument in onActivityCreated; when true the title bar is
     * hidden and the state views are lifted.
     */
    private boolean audioMode;


    @Override
    protected void onFragmentInit() {
        super.onFragmentInit();
        // initRecyclerView hands this same FeedModel to the adapter, so the presenter and the
        // adapter share one model instance.
        feedModel = new FeedModel();
        presenter = new FeedPresenter(this, feedModel);
        presenter.loadData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.a2y, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        initRecyclerView();
        initMakeButton();
        bindMakeButtonClick();
        showLoadingState();
        updateSkinBackground();
        // Lets onEventMainThread receive PlayerStateEvent; the matching unregister is in
        // onDestroyView, so events reach the fragment only while its view exists.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        Bundle data = getArguments();
        if (data != null) {
            // A missing bundle or key leaves audioMode false and keeps the normal title bar and
            // state view positions.
            audioMode = data.getBoolean("isAudioMode", false);
            if (audioMode) {
                getTitleDelegate().setTitleBarVisible(false);
                // With the title bar hidden, the empty, loading and failure views are each pulled
                // up by 60 dp.
                offsetTopMargin(emptyView);
                offsetTopMargin(loadingView);
                offsetTopMargin(failureView);
            }
        }
        getTitleDelegate().setTitle(getContext().getString(R.string.ew));
        getTitleDelegate().setBackVisible(false);
        getTitleDelegate().setRightTextVisible(true);
        getTitleDelegate().setRightText("我的");

        // The right-hand text is sized as a small pill: 11 sp text, 22 dp tall, at least 45 dp
        // wide, with 8 dp of padding on the left and right.
        TextView btn = getTitleDelegate().getRightTextView();
        btn.setTextSize(11);
        getTitleDelegate().setRightTextBackgroundEnabled(true);

        ViewGroup.LayoutParams layoutParams = btn.getLayoutParams();
        int left = DisplayUtil.dip2px(getContext(), 8);
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = DisplayUtil.dip2px(getContext(), 22);
        btn.setLayoutParams(layoutParams);
        btn.setMinWidth(DisplayUtil.dip2px(getContext(), 45));
        btn.setPadding(left, 0, left, 0);
        getTitleDelegate().setTitleBackClickListener(new TitleDelegate.TitleBackClickListener() {
            @Override
            public void onTitleBackClick(View v) {
                // Logged-out users are sent to the login screen; logged-in users open
                // AIMineCenterFragment and the click is reported to statistics.
                if (!UserPrefs.isLogin()) {
                    NavigationUtils.startLoginFragment(AIReadMainNewFragment.this, "其他");
                } else {
                    startFragment(AIMineCenterFragment.class, null);
                    StatisticsReporter.report(EasyTraceKeys.AI_READ_MINE_CENTER_CLICK);
                }
            }
        });
        getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener2() {
            @Override
            public void onTitleClick(View v) {
                // Tapping the title scrolls back to the top, but only once the list exists and
                // holds at least one item.
                if (recyclerView != null && adapter != null && adapter.getItemCount() > 0) {
                    recyclerView.scrollToPosition(0);
                }
            }
        });
    }

    /**
     * Edits the existing RelativeLayout params in place to a top margin of minus 60 dp; the cast
     * throws ClassCastException if the view's params are of another type.
     */
    private void offsetTopMargin(View emptyView) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) emptyView.getLayoutParams();
        layoutParams.topMargin = -DisplayUtils.dip2px(60);
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        updateSkinBackground();
    }


    /**
     * Picks the page background by skin: light grey for the default and simple skins, a dark
     * colour for the dark night skin, and a skin colour resource for all others. Runs on view
     * creation and on every skin change.
     */
    private void updateSkinBackground() {
        if (SkinUtils.isDefaultSkin() || SkinUtils.isDefaultLocalSimpleSkin()) {
            DebugLog.d("TAG666", "==isDefaultSkin===isDefaultLocalSimpleSkin====");
            $(R.id.gfy).setBackgroundColor(Color.parseColor("#f8f8f8"));
        } else if (SkinUtils.isDefaultLocalDarkNightSkin()) {
            DebugLog.d("TAG666", "==isDefaultLocalDarkNightSkin=======");
            $(R.id.gfy).setBackgroundColor(Color.parseColor("#202228"));
        } else {
            DebugLog.d("TAG666", "==Skin=======");
            $(R.id.gfy).setBackgroundDrawable(getResources().getDrawable(R.color.a44));
        }
    }


    public boolean checkNetwork(boolean showTip) {
        // The checker is created lazily on first use and then reused; showTip is passed straight
        // through to it.
        if (networkHelper == null) networkHelper = new NetworkChecker();
        return networkHelper.checkNetwork(getContext(), showTip);
    }

    private void initViews() {
        refreshView = (PullToRefreshRecyclerView) $(R.id.ggu);
        tipView = (TextView) $(R.id.ggv);
        contentView = refreshView;
        refreshView.setPaddingTop(DisplayUtils.dip2px(16));
        tipHelper = new EmptyViewHelper(tipView);
    }

    private void initMakeButton() {
        makeButton = (ImageView) $(R.id.gh7);
    }

    private void initRecyclerView() {
        recyclerView = (KGBookRecRecyclerView) refreshView.getRefreshableView();
        // Only pulling from the start is enabled, so pages after the first come from the load-more
        // footer rather than a pull-up gesture.
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<KGBookRecRecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<KGBookRecRecyclerView> refreshView) {
                DebugLog.print("gehu.AIReadMainFragment", "onPullDownToRefresh");
                // Until the presenter has finished its first load, a pull is ended at once and no
                // request is made.
                if (!presenter.isInitialized()) {
                    AIReadMainNewFragment.this.refreshView.onRefreshComplete();
                    return;
                }
                // The first check may show a network tip; the second is silent and true only when
                // the network is up, so the "no more data" toast appears only when hasMore() was
                // the reason the pull was refused.
                if (!checkNetwork(true) || !presenter.hasMore()) {
                    if (checkNetwork(false)) {
                        ToastUtils.show(getContext(), "没有更多数据了哦~");
                    }
                    AIReadMainNewFragment.this.refreshView.onRefreshComplete();
                } else {
                    AIReadMainNewFragment.this.refreshView.onRefreshing();
                    // The refresh flag makes onFeedUpdated put the new page at position 0 instead
                    // of after the existing items.
                    presenter.setRefresh(true);
                    presenter.requestFeed();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<KGBookRecRecyclerView> refreshView) {
                DebugLog.print("gehu.AIReadMainFragment", "onPullUpToRefresh");
                if (!checkNetwork(true) || !presenter.hasMore()) {
                    AIReadMainNewFragment.this.refreshView.onRefreshComplete();
                } else {
                    AIReadMainNewFragment.this.refreshView.onRefreshing();
                    presenter.requestFeed();
                }
            }
        });

        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // With GAP_HANDLING_NONE the manager does not move items to close column gaps by itself,
        // so the scroll listener below calls invalidateSpanAssignments each time scrolling stops
        // to recompute the columns.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new FeedAdapter(this);
        adapter.setFeedModel(feedModel);
        recyclerView.setAdapter(adapter);
        addSpacingDecoration();

        loadMoreHelper = LoadMoreWrapper.with(adapter);
        // The wrapper supplies the footer layouts for the loading, failed and no-more states and
        // calls loadMoreListener when the footer asks for the next page.
        loadMoreHelper.setOnLoadMoreListener(loadMoreListener).setLoadMoreEnabled(true).setLoadingLayout(R.layout.aa).setFailedLayout(R.layout.a2j)
                .setNoMoreLayout(R.layout.a2i).into(recyclerView);


        PlayBarHelper.attach(this, recyclerView);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    layoutManager.invalidateSpanAssignments();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Each of these three methods sets one footer state on the wrapper and then redraws the whole
     * adapter.
     */
    public void showNoMoreData() {
        loadMoreHelper.setHasMore(false);
        adapter.notifyDataSetChanged();
    }

    public void showLoadMoreError() {
        loadMoreHelper.setLoadFailed(true);
        adapter.notifyDataSetChanged();
    }

    public void showLoadingMore() {
        loadMoreHelper.setHasMore(true);
        adapter.notifyDataSetChanged();
    }

    private LoadMoreWrapper.OnLoadMoreListener loadMoreListener = new LoadMoreWrapper.OnLoadMoreListener() {
        @Override
        public void onLoadMore(LoadMoreWrapper.LoadMoreType loadMoreType) {
            // Called by the footer. If the request is refused while hasMore() is still true, the
            // network was the cause, so the failed footer shows; otherwise the no-more footer
            // shows. The refresh flag is cleared on both paths so that any page that arrives is
            // added after the existing items.
            DebugLog.print("gehu.AIReadMainFragment", "onLoadMore:" + loadMoreType);
            if (!presenter.isInitialized()) {
                return;
            }
            if (!checkNetwork(true) || !presenter.hasMore()) {
                presenter.setRefresh(false);
                if (presenter.hasMore()) {
                    showLoadMoreError();
                } else {
                    showNoMoreData();
                }
            } else {
                showLoadingMore();
                presenter.setRefresh(false);
                presenter.requestFeed();
            }
        }
    };

    private void addSpacingDecoration() {
        GridSpacingDecoration decoration = new GridSpacingDecoration();
        recyclerView.addItemDecoration(decoration);
    }

    private void bindMakeButtonClick() {
        // Clicks are throttled to 500 ms
        RxViewUtil.clicks(makeButton)
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // Stops without any action when MusicStoreUtils reports the feature
                        // unavailable.
                        if (!MusicStoreUtils.checkAvailable(getContext())) {
                            return;
                        }
                        if (!UserPrefs.isLogin()) {
                            NavigationUtils.startLoginFragment(AIReadMainNewFragment.this, "其他");
                        } else {
                            Bundle bundle = new Bundle();
                            // The make screen receives this fragment's container id under
                            // key.from.container.
                            bundle.putInt("key.from.container", getContainerId());
                            AIReadMainNewFragment.this.startFragmentFromRecent(AiMakeMainFragement.class, bundle);
                            StatisticsReporter.report(EasyTraceKeys.AI_READ_MAKE_CLICK);
                        }
                    }
                });

    }

    //显示加载数据
    @Override
    public void showLoadingState() {
        showLoading();
    }

    @Override
    public void showErrorState() {
        // The error state hides every state view rather than switching to a separate failure view.
        hideAll();
    }

    //显示内容
    @Override
    public void showContentState() {
        showContent();
    }

    @Override
    public void waitForFirstStart() {
        waitForFragmentFirstStart();
    }

    @Override
    protected void onRetry2() {
        super.onRetry2();
        this.showLoadingState();
        presenter.loadData();
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public void onFeedLoaded(AINavFlowListModel data) {
        // The pull indicator is stopped first in every case. Valid data replaces the adapter
        // contents; an empty result shows the empty message; null or any other invalid result
        // hides all state views through showErrorState.
        refreshView.onRefreshComplete();
        if (data != null && data.isValid()) {
            showContentState();
            adapter.setData(data.getData());
            adapter.notifyDataSetChanged();
        } else {
            if (data != null && data.isEmpty()) {
                showEmpty("还没有作品");
            } else {
                showErrorState();
            }
        }
    }


    /**
     * Runs on the main thread for each player state change; the list is redrawn only when
     * updatePlayState reports that an item changed.
     */
    public void onEventMainThread(PlayerStateEvent event) {
        if (adapter != null && adapter.updatePlayState(event)) {
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onFeedUpdated(AINavFlowListModel data) {
        refreshView.onRefreshComplete();
        // The count is read before appendData, so it is the first position of the new page. For
        // example, with 20 items and a page of 10, this notifies positions 20 to 29.
        int count = adapter.getDataCount();
        if (data != null && data.isValid()) {
            // After a refresh the new items go above the old ones, starting at position 0, and a
            // tip banner announces them.
            if (presenter.isRefresh()) { //刷新
                presenter.setRefresh(false);
                adapter.addData(0, data.getData());
                adapter.notifyItemRangeInserted(0, data.getData().size());
                tipHelper.showTip("为你推荐了新作品内容");
            } else { //加载下一页
                adapter.appendData(data.getData());
                adapter.notifyItemRangeInserted(count, data.getData().size());
            }
        } else {
            // Status 1 is read as "nothing new" on a refresh and as "no more pages" on a
            // load-more; any other invalid result is treated as a failure and shows a toast.
            if (presenter.isRefresh()) {
                presenter.setRefresh(false);
                if (data != null && data.getStatus() == 1) {
                    tipHelper.showTip("没有更新内容");
                } else {
                    ToastUtils.show(getContext(), "下拉刷新作品失败,请重试");
                }
            } else if (presenter.hasMore()) {
                if (data != null && data.getStatus() == 1) {
                    showNoMoreData();
                } else {
                    showLoadMoreError();
                    ToastUtils.show(getContext(), "上拉刷新作品失败,请重试");
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the presenter and unregisters from EventBus, pairing the registration made in
        // onViewCreated.
        presenter.release();
        EventBus.getDefault().unregister(this);
    }
}
