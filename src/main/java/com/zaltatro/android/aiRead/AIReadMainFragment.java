/*
 * Shows a two-column staggered feed of AI read works and loads it page by page through
 * FeedPresenter, which reports back through the FeedView callbacks this fragment implements. The
 * pull-down refresh and the load-more footer both set the presenter's refresh flag and then call
 * requestData. Results arrive in onFirstPageLoaded or onNextPageLoaded, which replace, prepend or
 * append adapter data. One FeedModel instance is shared by the presenter and the adapter. Between
 * onViewCreated and onDestroyView the fragment listens on EventBus for player and playbar events,
 * and it forwards lifecycle calls to a clipboard paste controller whose confirmed text opens a web
 * page or the make screen.
 */
package com.zaltatro.android.aiRead;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.aiRead.adapter.FeedAdapter;
import com.zaltatro.android.aiRead.entity.AINavFlowListModel;
import com.zaltatro.android.aiRead.make.AiMakeMainFragement;
import com.zaltatro.android.aiRead.make.AiMakeSetTitleImgFragement;
import com.zaltatro.android.aiRead.model.feed.FeedModel;
import com.zaltatro.android.aiRead.playbar.event.PlaybarEvent;
import com.zaltatro.android.aiRead.player.event.PlayerStateEvent;
import com.zaltatro.android.aiRead.presenter.FeedContract;
import com.zaltatro.android.aiRead.presenter.FeedPresenter;
import com.zaltatro.android.aiRead.pulltorefresh.PullToRefreshRecyclerView;
import com.zaltatro.android.aiRead.util.UrlTextUtils;
import com.zaltatro.android.aiRead.widget.ClipboardPasteController;
import com.zaltatro.android.aiRead.widget.KGCreateAiRadioLayout;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.app.player.domain.menu.font.loadmore.LoadMoreWrapper;
import com.zaltatro.android.audiobook.widget.KGBookRecRecyclerView;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.mymusic.program.LongAudioPreference;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.color.SkinResourceType;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.tips.EmptyViewHelper;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkChecker;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import de.greenrobot.event.EventBus;

/**
 * Serves three callers: the presenter through FeedView, the create button through
 * OnCreateClickListener, and the paste controller through PasteConfirmListener.
 */
@FragmentId(id = 367312324)
public class AIReadMainFragment extends BaseDataDelegateFragment
        implements FeedContract.FeedView, KGCreateAiRadioLayout.OnCreateClickListener,
        ClipboardPasteController.PasteConfirmListener {

    private KGBookRecRecyclerView recyclerView;
    private FeedAdapter adapter;
    /**
     * Wraps the adapter with a footer; stopLoadMore, startLoadMore and showLoadMoreError change
     * its state and then redraw the adapter.
     */
    LoadMoreWrapper fontMenu;
    private TextView hintView;

    private PullToRefreshRecyclerView refreshLayout;

    private KGCreateAiRadioLayout createRadioLayout;
    /**
     * Set from the "isAudioMode" argument in onActivityCreated, so it is still false during the
     * first updateBackground call in onViewCreated.
     */
    private boolean audioMode;
    /**
     * Inflated from its stub only when the slide-guide preference is set; otherwise it stays null.
     */
    private View emptyView3;
    /**
     * Created on the first canLoadNetwork call and reused after that.
     */
    private NetworkChecker netChecker;

    private EmptyViewHelper tipHelper;

    private int radioOffset;

    private StaggeredGridLayoutManager layoutManager;
    private FeedPresenter presenter;
    private FeedModel model;
    /**
     * Holds the clipboard paste controller, despite the field name; it is created in onViewCreated
     * and released in onDestroyView.
     */
    private ClipboardPasteController playbarHelper;

    /**
     * Stays false unless a playing-bar delegate is available when initRadioView runs.
     */
    private boolean playbarVisible;
    /**
     * Order matters here. If the presenter cannot load, the footer is left unchanged. If online
     * with more pages, the footer shows loading and the refresh flag is cleared so
     * onNextPageLoaded appends. Otherwise a remaining page means the network failed, so the footer
     * shows failure; with no pages left it shows no-more.
     */
    private LoadMoreWrapper.OnLoadMoreListener loadMoreListener = new LoadMoreWrapper.OnLoadMoreListener() {
        @Override
        public void onLoadMore(LoadMoreWrapper.LoadMoreState state) {
            DebugLog.d("tomas.AIReadMainFragment", "onLoadMore:" + state);
            if(!(presenter.canLoad())){
                return;
            }
            // canLoadNetwork(true) may show a toast when offline, as well as returning false.
            if (canLoadNetwork(true) && presenter.hasMore()) {
                 startLoadMore();
                presenter.setRefresh(false);
                presenter.requestData();
            } else {
                presenter.setRefresh(false);
                if (presenter.hasMore()) {
                    showLoadMoreError();
                } else {
                    stopLoadMore();
                }
            }

        }
    };

    /**
     * Builds the model and presenter before any view exists, and start begins the first load; the
     * adapter created later in initRecyclerView is given this same model.
     */
    @Override
    protected void onFragmentInit() {
        super.onFragmentInit();
        model = new FeedModel();
        presenter = new FeedPresenter(this, model);
        presenter.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.a2w, container, false);
    }


    /**
     * initViews must run first because initRecyclerView reads refreshLayout. initRadioView sets
     * createRadioLayout, which initListeners and initEmptyView both use. The EventBus registration
     * here is paired with the unregister in onDestroyView.
     */
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        initViews();
        initRecyclerView();
        initRadioView();
        initListeners();
        showLoadingState();
        updateBackground();
        EventBus.getDefault().register(this);
        initEmptyView();

        // This fragment becomes the paste listener, so confirmed clipboard content reaches
        // onConfirm.
        playbarHelper = new ClipboardPasteController(this, 3);
        playbarHelper.setPasteListener(this);
    }

    /**
     * When the guide preference is on, the create button is hidden behind the inflated guide. A
     * click clears the preference, so later views show the button directly.
     */
    private void initEmptyView() {
        if (LongAudioPreference.getInstance().isAiReadMainSlideGuide()) {
            createRadioLayout.setVisibility(View.GONE);
            emptyView3 = ((ViewStub) $(R.id.ggw)).inflate();
            emptyView3.setOnClickListener(new View.OnClickListener() {
                public void onEmptyViewClick(View v) {
                    LongAudioPreference.getInstance().setAiReadMainSlideGuide(false);
                    emptyView3.setVisibility(View.GONE);
                    createRadioLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onClick(View v) {
                    // Tracking errors are swallowed so that the guide is still dismissed.
                    try { DataCollector.getInstance().trackClick(v); } catch (Throwable e) { }
                    onEmptyViewClick(v);
                }
            });
        } else {
            createRadioLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Audio mode hides the title bar and lifts the loading, empty and content views by 60dp into
     * the space it left. The title, "我的" label and listeners are set in every mode.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        Bundle bundle = getArguments();
        if (bundle != null) {
            audioMode = bundle.getBoolean("isAudioMode", false);
            if (audioMode) {
                this.getTitleDelegate().setTitleBarVisible(false);
                setNegativeTopMargin(loadingView);
                setNegativeTopMargin(emptyView);
                setNegativeTopMargin(refreshLayout);
            }
        }
        getTitleDelegate().setTitle((CharSequence) getContext().getString(R.string.ew));
        getTitleDelegate().setBackVisible(false);
        //标题左侧按钮
        getTitleDelegate().setLeftTextVisible(true);
        getTitleDelegate().setLeftText((CharSequence) "我的");
        TextView leftView = getTitleDelegate().getLeftTextView();
        leftView.setTextSize(11f);
        getTitleDelegate().setLeftTextBackgroundVisible(true);
        ViewGroup.LayoutParams layoutParams = leftView.getLayoutParams();
        // The label is sized in pixels from dp, e.g. at density 3 it is 66px tall with 24px
        // padding on each side and at least 135px wide.
        int padding = DisplayUtil.dip2px(getContext(), 8f);
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = DisplayUtil.dip2px(getContext(), 22f);
        leftView.setLayoutParams(layoutParams);
        leftView.setMinWidth(DisplayUtil.dip2px(getContext(), 45f));
        leftView.setPadding(padding, 0, padding, 0);
        this.getTitleDelegate().setOnBackClickListener(new TitleDelegate.OnBackClickListener() {
            @Override
            public void onBackClick(View view) {
                // A logged-out user is sent to login and returns early, so no mine-center page is
                // opened and no click is reported.
                if (!UserPrefs.isLoggedIn()) {
                    NavigationUtils.startLoginFragment(AIReadMainFragment.this, "其他");
                    return;
                }
                startFragment(AIMineCenterFragment.class, null);
                StatisticsReporter.report(EasyTraceKeys.AI_READ_MINE_CENTER_CLICK);
            }
        });

        this.getTitleDelegate().setOnTitleClickListener2(new TitleDelegate.OnTitleClickListener2() {

            @Override
            public void onTitleClick(View v) {
                // Scrolling to the top only happens when the adapter has items.
                if (recyclerView != null && adapter != null && adapter.getItemCount() > 0) {
                    recyclerView.scrollToPosition(0);
                }
            }
        });
        // Runs again because audioMode is known only now.
        updateBackground();

    }

    /**
     * The cast requires the view's parent to be a RelativeLayout. The margin is changed on the
     * existing params object, e.g. -180px at density 3.
     */
    private void setNegativeTopMargin(View v) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
        layoutParams.topMargin = -DisplayUtils.dpToPx(60.0F);
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
    }

    public void refreshSkin() {
        updateBackground();
    }

    /**
     * Checks go in order: default or white skin gets a light fill, black skin a dark fill, audio
     * mode no background, and any other skin the MAIN skin drawable. Audio mode only matters for
     * non-default, non-white, non-black skins.
     */
    private void updateBackground() {
        if (SkinUtils.isDefaultSkin() || SkinUtils.isWhiteSkin()) {
            $(R.id.gfy).setBackgroundColor(Color.parseColor("#f8f8f8"));
        } else if (SkinUtils.isBlackSkin()) {
            $(R.id.gfy).setBackgroundColor(Color.parseColor("#202228"));
        } else if (audioMode) {
            $(R.id.gfy).setBackgroundDrawable(null);
        } else {
            $(R.id.gfy).setBackgroundDrawable(SkinManager2.getInstance().getDrawable(SkinResourceType.MAIN));
        }
    }

    public boolean canLoadNetwork(boolean showToast) {
        if (netChecker == null) {
            netChecker = new NetworkChecker();
        }
        // showToast is passed through, so callers choose whether an offline state shows a toast.
        return netChecker.checkNetwork(getContext(), showToast);

    }

    private void initViews() {
        refreshLayout = (PullToRefreshRecyclerView) $(R.id.ggu);
        hintView = (TextView) $(R.id.ggv);
        // Assigns the inherited contentView so that the base class's content state refers to the
        // pull-to-refresh layout.
        contentView = refreshLayout;
        refreshLayout.setPaddingTop(DisplayUtils.dpToPx(16.0F));
        tipHelper = new EmptyViewHelper(hintView);
    }

    private void initRadioView() {
        createRadioLayout = (KGCreateAiRadioLayout) $(R.id.en0);

        // Uses a dimension plus 2dp, e.g. 50px + 6px = 56px at density 3.
        radioOffset = getResources().getDimensionPixelSize(R.dimen.c_) +
                DisplayUtils.dpToPx(2.0F);
        if (getDelegate() != null && getDelegate().getPlayingBarDelegate() != null) {
            playbarVisible = getDelegate().getPlayingBarDelegate().isPlayingBarVisible();
        }
        // The playing-song state and the playing-bar visibility read above become the first and
        // third arguments of updateBottomMargin.
        updateRadioLayout(PlaybackServiceUtil.hasPlayingSong(), false, playbarVisible);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume/onPause report focus to the controller, while onFragmentResume/onFragmentPause
        // report fragment visibility.
        playbarHelper.onFocusGained();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        playbarHelper.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        playbarHelper.onFocusLost();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // Dismisses the create menu so it does not stay open while the page is hidden.
        createRadioLayout.dismissMenu();
        playbarHelper.onPause();
    }

    private void initRecyclerView() {
        recyclerView = (KGBookRecRecyclerView) refreshLayout.getRefreshableView();
        // Only pull-from-start is enabled in the refresh mode.
        refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<KGBookRecRecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<KGBookRecRecyclerView> refreshView) {
                //下拉刷新
                DebugLog.d("tomas.AIReadMainFragment", "onPullDownToRefresh");
                // Completing at once keeps the spinner from staying visible when the presenter
                // refuses to load.
                if(!(presenter.canLoad())){
                    refreshLayout.onRefreshComplete();
                    return;
                }
                // Refresh also needs hasMore. If online with nothing more, the user gets a "no
                // more data" toast and the spinner is closed.
                if (canLoadNetwork(true) && presenter.hasMore()) {
                    refreshLayout.onRefreshing();
                    presenter.setRefresh(true);
                    presenter.requestData();
                } else {
                    if (canLoadNetwork(true)) {
                        ToastUtils.show(getContext(), "没有更多数据了哦~");
                    }
                    refreshLayout.onRefreshComplete();
                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<KGBookRecRecyclerView> refreshView) {
                //上拉

                DebugLog.d("tomas.AIReadMainFragment", "onPullUpToRefresh");
                if (canLoadNetwork(true) && presenter.hasMore()) {
                    refreshLayout.onRefreshing();
                    presenter.requestData();
                } else {
                    refreshLayout.onRefreshComplete();
                }
            }
        });
        // Two vertical spans with no automatic gap handling. Instead, span assignments are
        // invalidated when scrolling stops, so items are re-laid out to close gaps left as items
        // change height or position.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FeedAdapter(this);
        adapter.setFeedModel(model);

        recyclerView.setAdapter(adapter);

        fontMenu = LoadMoreWrapper.with(adapter);
        // Loading, failed and no-more footers each have their own layout. The wrapper's listener
        // drives the load-more flow above.
        fontMenu.setOnLoadMoreListener(loadMoreListener).setLoadMoreEnabled(true).setLoadingLayout(R.layout.aa).setFailedLayout(R.layout.a2j).setNoMoreLayout(R.layout.a2i).into(recyclerView);
        // PlayBarHelper is attached to the recycler view after the wrapper is installed.
        com.zaltatro.android.aiRead.playbar.PlayBarHelper.attach(this, recyclerView);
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
     * The footer state changes first, and then the whole adapter is redrawn so the footer row
     * updates.
     */
    public void stopLoadMore() {
        fontMenu.setHasMore(false);
        adapter.notifyDataSetChanged();
    }

    public void showLoadMoreError() {
        fontMenu.setLoadFailed(true);
        adapter.notifyDataSetChanged();

    }

    public void startLoadMore() {
        fontMenu.setHasMore(true);
        adapter.notifyDataSetChanged();
    }


    private void initListeners() {
        createRadioLayout.setOnCreateClickListener(this);

    }

    @Override
    public void showLoadingState() {
        showLoading();
    }

    @Override
    public void hideAllStates() {
        hideAll();
    }

    @Override
    public void showContentState() {
        showContent();
    }

    @Override
    public void waitForFirstStart() {
        waitForFragmentFirstStart();
    }

    /**
     * Retry goes back to the loading state and restarts the presenter from its first request.
     */
    @Override
    protected void onRetry2() {
        super.onRetry2();
        showLoadingState();
        presenter.start();
    }

    /**
     * A valid model replaces the adapter data. An empty one shows the "还没有作品" empty tip. A null or
     * otherwise invalid model hides every state. The spinner is completed in every case.
     */
    @Override
    public void onFirstPageLoaded(AINavFlowListModel aiNavFlowListModel) {
        refreshLayout.onRefreshComplete();
        if (aiNavFlowListModel != null && aiNavFlowListModel.isValid()) {
            showContentState();
            adapter.setData(aiNavFlowListModel.getData());
            adapter.notifyDataSetChanged();

        } else if (aiNavFlowListModel != null && aiNavFlowListModel.isEmpty()) {
            showEmpty(new String[]{"还没有作品"});
        } else {
            hideAllStates();
        }
    }

    /**
     * Redraws only when the adapter reports that the event changed a play state.
     */
    public void onEventMainThread(PlayerStateEvent event) {
        if (this.adapter != null && this.adapter.updatePlayState(event)) {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only a show event moves the create button, passing false, false, true to updateBottomMargin.
     */
    public void onEventMainThread(PlaybarEvent playbar) {
        if (playbar != null && playbar.show) {
            updateRadioLayout(false, false, true);
        }
    }

    protected void updateRadioLayout(boolean isPlaying, boolean isForce, boolean fromFirstInit) {
        createRadioLayout.updateBottomMargin(isPlaying, isForce, fromFirstInit);
    }

    /**
     * The refresh flag decides where a page goes. Pull-down puts it at position 0, and load-more
     * appends it. total is read before appending so it marks the first new slot: with 20 items, a
     * page of 10 gives notifyItemRangeInserted(20, 10).
     */
    @Override
    public void onNextPageLoaded(AINavFlowListModel aiNavFlowListModel) {
        refreshLayout.onRefreshComplete();
        int total = adapter.getDataCount();
        if (aiNavFlowListModel != null && aiNavFlowListModel.isValid()) {
            // Clearing the flag here means a later load-more appends rather than prepends.
            if (presenter.isRefresh()) {
                presenter.setRefresh(false);
                adapter.insertData(0, aiNavFlowListModel.getData());
                adapter.notifyItemRangeInserted(0, aiNavFlowListModel.getData().size());
                // The tip confirms new items were put at the top, which may be above the visible
                // area.
                tipHelper.show("为你推荐了新作品内容");
            } else {
                adapter.appendData(aiNavFlowListModel.getData());
                adapter.notifyItemRangeInserted(total, aiNavFlowListModel.getData().size());
            }
        } else {
            // On failure, a status of 1 shows a "no update" tip during refresh and ends the footer
            // during load-more. Any other status or a null model shows a retry toast, and for
            // load-more also a failed footer. A failed load-more with no pages left changes
            // nothing.
            if (presenter.isRefresh()) {
                presenter.setRefresh(false);
                if (aiNavFlowListModel != null && aiNavFlowListModel.getStatus() == 1) {
                    tipHelper.show("没有更新内容");
                } else {
                    ToastUtils.show(getContext(), "下拉刷新作品失败,请重试");
                }
            } else if (presenter.hasMore()) {
                if (aiNavFlowListModel != null && aiNavFlowListModel.getStatus() == 1) {
                    stopLoadMore();
                } else {
                    showLoadMoreError();
                    ToastUtils.show(getContext(), "上拉刷新作品失败,请重试");
                }
            }
        }

    }

    /**
     * Detaching the adapter, destroying the presenter, unregistering from EventBus and releasing
     * the paste controller end everything onViewCreated and onFragmentInit set up.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        presenter.destroy();
        EventBus.getDefault().unregister(this);
        playbarHelper.release();
    }

    @Override
    public void onCreateClick() {
        // Opens the create menu anchored to this fragment with option 0.
        createRadioLayout.showMenu(this, 0);
    }

    /**
     * URL text is reduced to its extracted link, given an http prefix when missing, and opened as
     * a web action in this container. Other text is passed, together with the container id, as the
     * title data for the make screen.
     */
    @Override
    public void onConfirm(String content, boolean isUrl) {
        if (isUrl) {
            KugouWebUtils.onFireWebAction(this.getContainerId(), UrlTextUtils.ensureHttpPrefix(UrlTextUtils.extractUrl(content)));
        } else {
            Bundle data = new Bundle();
            data.putInt("key.from.container", getContainerId());
            data.putString("key.radio.ai_title_data", content);
            startFragmentFromRecent(AiMakeMainFragement.class, data);
        }

    }

    @Override
    public boolean canSlide() {
        return true;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }
}
