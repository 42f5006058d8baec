/*
 * Shows album-square content as a paged, pull-to-refresh list (two columns by default) with
 * loading, failure and empty views, a footer, exposure reporting and a panel that tracks a content
 * upload. Subclasses supply getMode and getSourceId, and the mode decides which presenter request
 * runs and which filter the results pass through. Data flows from requestPageData to the
 * presenter, back into refreshPageData, through an AlbumSquareUtil filter, and into the adapter
 * and the state views. The isLoading, pageIndex and noMoreData fields are shared by the scroll
 * listener, the broadcast receiver and the result callbacks. EventBus events drive the publish
 * panel, and everything depends on initViews having built the views, presenter and adapter first.
 */
package com.zaltatro.android.albumsquare.square.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.albumsquare.AlbumDraftManager;
import com.zaltatro.android.albumsquare.square.AlbumSVPlayerDelegate;
import com.zaltatro.android.albumsquare.square.adapter.AlbumContentAdapter;
import com.zaltatro.android.albumsquare.square.adapter.AlbumContentAdapter2;
import com.zaltatro.android.albumsquare.square.adapter.ConversationAdapter;
import com.zaltatro.android.albumsquare.square.content.inter.AlbumContentCallback;
import com.zaltatro.android.albumsquare.square.content.presenter.AlbumContentBasePresenter;
import com.zaltatro.android.albumsquare.square.entity.AlbumContentEntity;
import com.zaltatro.android.albumsquare.square.entity.AlbumContentPicTextEntity;
import com.zaltatro.android.albumsquare.square.entity.AlbumEntityEvent;
import com.zaltatro.android.albumsquare.square.entity.AlbumImageEntry;
import com.zaltatro.android.albumsquare.square.entity.AlbumNewConversation;
import com.zaltatro.android.albumsquare.square.event.AlbumCountHolder;
import com.zaltatro.android.albumsquare.square.event.AlbumPicTextHolder;
import com.zaltatro.android.albumsquare.square.event.AlbumRefreshSignal;
import com.zaltatro.android.albumsquare.square.util.AlbumPublishManager;
import com.zaltatro.android.albumsquare.square.util.AlbumSquareUtil;
import com.zaltatro.android.app.tabting.x.view.KGXRecycleView;
import com.zaltatro.android.audiobook.detail.pulltorefresh.PullToRefreshRecycleView;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.CommonLoadingView;
import com.zaltatro.common.widget.KGLoadFailureCommonView4;
import com.zaltatro.common.widget.KGTransImageView;
import com.zaltatro.common.widget.KGTransTextView;
import com.zaltatro.common.widget.XCommonLoadingLayout;
import com.zaltatro.common.widget.button.KGCommonButton;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.common.widget.listview.extra.XFrameLoadingLayout;
import com.zaltatro.common.widget.roundedimageview.RoundedImageView;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.shortvideo.rx.manager.SubscriptionManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Abstract base for the album content pages; the mode value returned by getMode selects the
 * request path, the filtering of results and whether publish progress and exposure reporting are
 * shown.
 */
public abstract class AlbumContentBaseFragment extends DelegateFragment implements View.OnClickListener, AlbumContentCallback {

    /**
     * Created by createAdapter in initViews; it is null until then, which is why the result
     * callbacks and event handlers check it.
     */
    protected AlbumContentAdapter adapter;
    /**
     * Number of the last page taken into the list: it starts at 1, is reset to 1 by every action 0
     * or 1 result, and goes up by one only when an action 2 result is non-empty and appended.
     */
    public int pageIndex = 1;
    protected PullToRefreshRecycleView refreshLayout;

    /**
     * Set when an appended page comes back empty; while true, the scroll listener stops asking for
     * more pages. Every result callback clears it first.
     */
    private boolean noMoreData = false;
    private View loadingView;
    private KGLoadFailureCommonView4 loadFailureView;
    private View emptyView;
    private View loginHintView;

    protected AlbumContentBasePresenter presenter;
    protected RecyclerView recyclerView;
    private View footerView;
    /**
     * Updated by onFragmentResume and onFragmentPause.
     */
    private boolean isResumed = true;

    /**
     * Guards requestPageData, so that only one presenter request is started at a time;
     * refreshPageData clears it once the results have been handed to the filters.
     */
    private boolean isLoading = false;
    /**
     * Built in initEmptyView around loadFailureView; the show methods use it to show or hide the
     * failure view.
     */
    private LoadInfo loadingStateHelper;

    protected View contentLoadingView;
    private KGCommonButton submitButton;

    /**
     * Passed to the adapter in createAdapter, so it must exist before the adapter is built.
     */
    public AlbumSVPlayerDelegate dataHelper;


    private RoundedImageView coverImageView;
    private TextView publishFailTextView;
    private TextView percentTextView;
    private ProgressBar progressBar;
    private KGTransTextView draftButton;
    private KGTransImageView closeImageView;
    private TextView publishHintTextView;
    /**
     * Last count received through the AlbumCountHolder event; the draft button reads it to decide
     * between reopening the draft (4) and resubmitting it (3).
     */
    private int publishState;

    private RelativeLayout publishProgressLayout;

    /**
     * Handles two broadcasts, registered in registerReceiver and removed in onDestroy.
     */
    private final BroadcastReceiver connectionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // After login in mode 1, the login hint goes away, the first load starts and pull-down
            // refresh is turned back on, which reverses the setup that initViews did for a
            // logged-out user.
            if ("com.zaltatro.android.user_login_success".equals(action)) {
                if (getMode() == 1) {
                    loginHintView.setVisibility(View.GONE);
                    loadData();
                    refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
            } else if ("com.zaltatro.android.action.net_mode_changed".equals(action)) {
                showLoading();
                pageIndex = 1;
                requestPageData(pageIndex, 0);
            }
        }
    };

    /**
     * 13dp expressed in pixels; only the item decoration built in initViews reads it.
     */
    private final int pageSpacing = DisplayUtils.dip2px(13.0f);
    protected KGXRecycleView contentRecycler;
    protected ConversationAdapter headerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for the onEventMainThread handlers below; the matching unregister is in
        // onDestroyView.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.info("", "AlbumContentBaseFragment onCreateView");
        return layoutInflater.inflate(R.layout.bx, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view, savedInstanceState);
    }

    /**
     * Builds the whole page, and the order matters: the presenter and dataHelper must exist before
     * createAdapter, the arguments are read before the adapter gets its source, and the footer is
     * attached before setFooterState reads it. The last block chooses the first screen. In mode 1
     * with no login, only the login hint shows and pull is disabled. Publish modes start on the
     * empty view without a request. Every other mode loads page pageIndex at once.
     */
    protected void initViews(View view, Bundle savedInstanceState) {

        presenter = new AlbumContentBasePresenter(this);
        // Set up before any request, since loadData at the end of this method can already call
        // into the presenter.
        presenter.initFollowing();
        dataHelper = new AlbumSVPlayerDelegate();
        initEmptyView();
        loginHintView = findViewById(R.id.etr);
        submitButton = (KGCommonButton) findViewById(R.id.eqw);
        submitButton.setOnClickListener(this);
        refreshLayout = (PullToRefreshRecycleView) findViewById(R.id.c9p);
        // The pull-to-refresh widget uses this friction value to scale how far the header moves
        // for a given drag.
        refreshLayout.setFriction(1.8f);
        refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        initHeaderStyle();
        recyclerView = (RecyclerView) refreshLayout.getRefreshableView();

        RecyclerView.LayoutManager layoutManager;

        layoutManager = createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        String source = "";
        if (getArguments() != null) {
            // The source string only goes to the adapter; the topic entity is kept for
            // insertTopicEntity, which runs after every showContent.
            source = getArguments().getString("key_source", "");
            topicEntity = (AlbumContentEntity) getArguments().getParcelable("key_topic_entity");
        }

        adapter = createAdapter(source);

        // Cleared so that getFooterView inflates a new footer for this view, rather than reusing
        // one from an earlier view of the same fragment.
        footerView = null;
        adapter.setFooterView(getFooterView());
        recyclerView.setAdapter(adapter);

        // Starts with the footer's loading row hidden; the scroll listener shows it when a further
        // page is requested.
        setFooterState(false, false);
        initListeners(view);
        registerReceiver();

        initExtras();
        initFooter();

        if (getMode() == 1 && !UserPrefs.isLogin()) {
            loginHintView.setVisibility(View.VISIBLE);
            refreshLayout.setMode(PullToRefreshBase.Mode.DISABLED);
        } else {
            if (isPublishMode()) {
                loginHintView.setVisibility(View.GONE);
                showError();
            } else {
                loginHintView.setVisibility(View.GONE);
                loadData();
            }
        }

        // This decoration is built but never added to the list.
        new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
                int position = lp.getSpanIndex();
                final int pos = parent.getChildAdapterPosition(view);
                if (!lp.isFullSpan()) {
                    outRect.top = pageSpacing;
                    if (position == 0) {// 左
                        DebugLog.debug("jamylog", "  left  pos  " + pos);
                        outRect.left = pageSpacing;
                        outRect.right = DisplayUtils.dip2px(3f);
                    } else {// 右
                        DebugLog.debug("jamylog", "  right  pos  " + pos);
                        outRect.right = pageSpacing;
                        outRect.left = DisplayUtils.dip2px(3f);
                    }
                } else {
                    DebugLog.debug("jamylog", " not  full  pos  " + pos);
                }
            }
        };

        // View type 273 gets a pool size of zero, so its holders are recreated each time instead
        // of being reused from the recycled pool.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(273, 0);         //这个是VIEW TYPE
        DefaultItemAnimator animator = new DefaultItemAnimator();
        // Items added or removed, such as the entry prepended after a publish, animate over 500 ms
        // rather than the default.
        animator.setAddDuration(500);
        animator.setRemoveDuration(500);
        recyclerView.setItemAnimator(animator);
        initPublishViews();

    }

    /**
     * Default layout: two vertical columns. GAP_HANDLING_NONE stops the manager from moving items
     * around to close gaps between the columns. Subclasses may override this method, and the
     * visible-position helpers also handle a LinearLayoutManager.
     */
    protected RecyclerView.LayoutManager createLayoutManager() {
        StaggeredGridLayoutManager mLayoutManger = new StaggeredGridLayoutManager(2, LinearLayoutManager.VERTICAL);//设置2列
        mLayoutManger.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        return mLayoutManger;
    }

    /**
     * Hook for subclasses; the default adapter gets this fragment as callback, the mode, the
     * player helper and the source string from the arguments.
     */
    protected AlbumContentAdapter createAdapter(String source) {
        return new AlbumContentAdapter2(this, getMode(), dataHelper, source);
    }

    /**
     * Called in initViews after the listeners and the receiver are in place and before the first
     * load, so subclasses can add views or state that the load may use.
     */
    protected void initExtras() {
    }

    public void initFooter() {

    }

    /**
     * Finds the publish panel views, fits the progress bar with the custom drawable and keeps the
     * panel hidden until the first publish event arrives.
     */
    private void initPublishViews() {
        publishProgressLayout = (RelativeLayout) findViewById(R.id.eti);
        coverImageView = (RoundedImageView) findViewById(R.id.etj);
        publishFailTextView = (TextView) findViewById(R.id.etm);
        publishHintTextView = (TextView) findViewById(R.id.etn);
        draftButton = (KGTransTextView) findViewById(R.id.eto);
        closeImageView = (KGTransImageView) findViewById(R.id.etp);
        percentTextView = (TextView) findViewById(R.id.etl);
        progressBar = (ProgressBar) findViewById(R.id.etq);
        progressBar.setProgressDrawable(createProgressDrawable());
        draftButton.setOnClickListener(this);
        closeImageView.setOnClickListener(this);
        publishProgressLayout.setVisibility(View.GONE);
    }

    /**
     * Three layers whose ids let ProgressBar find its parts: a transparent background, a
     * transparent secondary progress and the progress itself. ClipDrawable with gravity 3
     * (Gravity.LEFT) and orientation 1 (ClipDrawable.HORIZONTAL) reveals the colored bar from the
     * left edge in proportion to the progress level, so at 40% the left 40% shows.
     */
    private Drawable createProgressDrawable() {
        GradientDrawable colorDrawable = new GradientDrawable();
        colorDrawable.setColor(Color.TRANSPARENT);
        GradientDrawable progressColorDrawable = new GradientDrawable();
        progressColorDrawable.setColor(Color.TRANSPARENT);
        GradientDrawable indicatorDrawable = new GradientDrawable();
        // The radii come as x/y pairs for the top-left, top-right, bottom-right and bottom-left
        // corners; only the two right corners are rounded, by 1dp.
        indicatorDrawable.setCornerRadii(new float[]{0, 0, DisplayUtils.dip2px(1.0f), DisplayUtils.dip2px(1.0f), DisplayUtils.dip2px(1.0f), DisplayUtils.dip2px(1.0f), 0, 0});
        indicatorDrawable.setColor(getResources().getColor(com.zaltatro.common.R.color.album_square_indicator_color));
        ClipDrawable clipDrawable = new ClipDrawable(indicatorDrawable, 3, 1);
        LayerDrawable bg = new LayerDrawable(new Drawable[]{colorDrawable, progressColorDrawable,
                clipDrawable});
        bg.setId(0, android.R.id.background);
        bg.setId(1, android.R.id.secondaryProgress);
        bg.setId(2, android.R.id.progress);
        return bg;
    }

    /**
     * Styles the pull-down header directly with fixed colors and turns skinning off, so a skin
     * change does not override these colors.
     */
    private void initHeaderStyle() {
        XFrameLoadingLayout headerLayout = (XFrameLoadingLayout) refreshLayout.getHeaderLayout();
        headerLayout.mInnerLayout.setBackgroundColor(Color.WHITE);
        headerLayout.loadingView.setTextColor(getResources().getColor(R.color.skin_secondary_text));
        GradientDrawable progressIndicatorDrawable = new GradientDrawable();
        progressIndicatorDrawable.setColor(Color.WHITE);
        headerLayout.loadingView.setLoadingColors(getResources().getColor(R.color.a6w),
                getResources().getColor(R.color.a6w), getResources().getColor(R.color.a6v),
                progressIndicatorDrawable
        );
        headerLayout.loadingView.setSkinEnable(false);
    }

    /**
     * Offline mode never reaches the network: it shows the failure state and the offline dialog.
     * Online, it requests the current pageIndex as action 0, whose result replaces the whole list.
     */
    protected void loadData() {
        if (!UserPrefs.isOnlineMode()) {
            showEmpty();
            DisplayUtils.showOfflineModeDialog(getActivity());
        } else {
            showLoading();
            requestPageData(pageIndex, 0);
        }
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.android.user_login_success");
        intentFilter.addAction("com.zaltatro.android.action.net_mode_changed");
        BroadcastHelper.registerReceiver(this.connectionReceiver, intentFilter);
    }

    /**
     * The isResumed flag follows the delegate's fragment visibility callbacks, not the plain
     * onResume and onPause below.
     */
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        isResumed = true;
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        isResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Removes the receiver that initViews registered through BroadcastHelper.
     */
    @Override
    public void onDestroy() {
        BroadcastHelper.unregisterReceiver(this.connectionReceiver);
        super.onDestroy();
    }

    /**
     * Finds the three state views and makes LoadReporter own the failure view, which is also the
     * retry button handled under id d5n in handleClick.
     */
    private void initEmptyView() {
        loadingView = findViewById(R.id.c6p);
        CommonLoadingView kGLoadingView = (CommonLoadingView) loadingView.findViewById(R.id.d13);
        kGLoadingView.setTextColor(Color.BLACK);
        kGLoadingView.setLoadingColors(
                getResources().getColor(R.color.a6w),
                getResources().getColor(R.color.a6w),
                getResources().getColor(R.color.a6v),
                getResources().getDrawable(R.drawable.lv));
        kGLoadingView.setSkinEnable(false);
        loadFailureView = (KGLoadFailureCommonView4) findViewById(R.id.d5n);
        loadFailureView.setOnClickListener(this);
        this.loadingStateHelper = LoadReporter.newBuilder().setFailureView(this.loadFailureView).build();
        emptyView = findViewById(com.zaltatro.common.R.id.common_empty);
        TextView textView = (TextView) emptyView.findViewById(R.id.dhz);
        textView.setText("暂无相关内容");
        textView.setTextColor(Color.BLACK);
        textView.setVisibility(View.VISIBLE);
    }

    /**
     * Exactly one of four states shows at a time. This one shows the spinner and hides the failure
     * view, the empty view and the list.
     */
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingStateHelper.notifyContentShown();
        emptyView.setVisibility(View.INVISIBLE);
        refreshLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Despite the name, this shows the failure view, by way of loadingStateHelper, and hides the
     * other three. It runs when a filter hands back a null list or when the app is offline.
     */
    public void showEmpty() {
        loadingView.setVisibility(View.INVISIBLE);
        loadingStateHelper.showLoadFailed();
        emptyView.setVisibility(View.INVISIBLE);
        refreshLayout.setVisibility(View.INVISIBLE);
    }


    /**
     * Shows the empty view with its fixed text. It runs when a page comes back with no items, and
     * also as the opening state in publish modes.
     */
    public void showError() {
        loadingView.setVisibility(View.INVISIBLE);
        loadingStateHelper.notifyContentShown();
        emptyView.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the list and marks the load as succeeded, then tries to place the topic entity, so the
     * topic insert happens after each full load.
     */
    public void showContent() {
        loadingView.setVisibility(View.INVISIBLE);
        loadingStateHelper.notifyContentShown();
        loadingStateHelper.succeed();
        emptyView.setVisibility(View.INVISIBLE);
        refreshLayout.setVisibility(View.VISIBLE);
        insertTopicEntity();
    }

    /**
     * The show flag toggles the footer row d10. With noMoreData, the loading layout is swapped for
     * the end text and the list scrolls to its last position; otherwise the loading layout returns
     * and the text is hidden.
     */
    protected void setFooterState(boolean show, boolean noMoreData) {
        getFooterView().findViewById(R.id.d10).setVisibility(show ? View.VISIBLE : View.GONE);
        if (noMoreData) {
            getFooterView().findViewById(R.id.dcl).setVisibility(View.GONE);
            TextView footerTextView = (TextView) getFooterView().findViewById(R.id.d13);
            footerTextView.setText("已加载完全部内容");
            footerTextView.setVisibility(View.VISIBLE);
            footerTextView.setTextColor(Color.BLACK);
            recyclerView.smoothScrollToPosition(adapter.getItemCount());
        } else {
            getFooterView().findViewById(R.id.dcl).setVisibility(View.VISIBLE);
            getFooterView().findViewById(R.id.d13).setVisibility(View.GONE);
        }
    }

    private AlbumContentEntity topicEntity;

    /**
     * Places the topic entity from the arguments second in the list, only in mode 0, only when the
     * list has more than two items and only when no item has the same newTopicId. For example, a
     * list of three gains the topic at index 1 and becomes four items; a list of two is left
     * alone.
     */
    public void insertTopicEntity() {
        if (topicEntity != null && adapter != null && !adapter.getItems().isEmpty() && getMode() == 0) {
            boolean canInsert = true;

            for (AlbumContentEntity entity : adapter.getItems()) {
                if (entity.getNewTopicId() == topicEntity.getNewTopicId()) {
                    canInsert = false;
                }
            }
            if (adapter.getItems().size() > 2 && canInsert) {
                adapter.getItems().add(1, topicEntity);
                adapter.notifyItemChanged(1);
            }
        }
    }

    /**
     * Inflated on first call and cached in footerView. The loading layout inside it gets fixed
     * colors with skinning turned off.
     */
    protected View getFooterView() {
        if (footerView == null) {
            footerView = getLayoutInflater().inflate(R.layout.bt9, null);
            XCommonLoadingLayout commonLoadingLayout = (XCommonLoadingLayout) footerView.findViewById(R.id.dcl);
            commonLoadingLayout.setTextColor(getResources().getColor(R.color.skin_secondary_text));
            commonLoadingLayout.setLoadingColors(getResources().getColor(R.color.a6w),
                    getResources().getColor(R.color.a6w), getResources().getColor(R.color.a6v),
                    getResources().getDrawable(R.drawable.lv));
            commonLoadingLayout.setSkinEnable(false);
        }
        return footerView;
    }

    /**
     * actionType 0 replaces the list, 1 comes from pull-down and also replaces it, and 2 appends.
     * Without a network only a toast appears and isLoading is left as it was. While a request is
     * already running, a pull-down still ends the refresh animation, so the header does not stay
     * open. Otherwise the mode picks one of the four presenter calls.
     */
    public void requestPageData(int pageIndex, int actionType) {
        DebugLog.debug("", "requestPageData: actionType = " + actionType);
        if (!DisplayUtils.isNetworkAvailable(getActivity())) {
            ToastUtils.show(getActivity(), R.string.c2a);
        } else if (!isLoading) {
            if (DebugLog.isDebug) {
                DebugLog.info("AlbumContentBaseFragment", "requestPageData pageIndex =" + pageIndex + ", actionType =" + actionType);
            }
            isLoading = true;
            if (actionType != 2) {
                // Every request except an append posts this signal on EventBus.
                EventBus.getDefault().post(new AlbumRefreshSignal());
            }
            if (isPublishMode()) {
                // Modes 2–4 take the filtered path, 5–8 the aggregated path, 9 the aggregated path
                // with the source tag, and all other modes the plain content request.
                presenter.loadContentFiltered(pageIndex, getMode(), actionType, getSourceId());
            } else if (isSpecialMode()) {
                presenter.loadAggregated(getMode(), getSourceId(), actionType, getSourceType(), pageIndex);
            } else if (isCustomMode()) {
                presenter.loadAggregatedContent(getMode(), getSourceId(), actionType, getSourceType(), pageIndex,getSourceTag());
            } else {
                presenter.loadContent(pageIndex, getMode(), actionType);
            }
        } else if (actionType == 1) {
            refreshLayout.onRefreshComplete();
        }

    }

    /**
     * Called with the presenter's results; it selects a callback by actionType and hands the list
     * to a filter, which passes the filtered list to that callback. Actions 0 and 1 reset paging
     * to page 1 and replace the items. Action 2 appends and advances pageIndex. A null list, an
     * empty list and a non-empty list each lead to a different state.
     */
    public void refreshPageData(ArrayList<AlbumContentEntity> items, int actionType) {
        if (DebugLog.isDebug) {
            DebugLog.info("AlbumContentBaseFragment", "refreshPageData list =" + items + ", actionType =" + actionType);
        }
        // Threshold for topping up: in mode 0, a replacing result with fewer than 10 items after
        // filtering at once asks for the next page as an append, so 7 items lead to
        // requestPageData(2, 2).
        int requestCount = 10;
        if (actionType != 0) {
            if (actionType != 1) {
                // The append path does nothing when the adapter is missing, so the result is
                // dropped in that case.
                if (actionType == 2 && adapter != null) {
                    AlbumSquareUtil.ResultCallback callback = new AlbumSquareUtil.ResultCallback<AlbumContentEntity>() {
                        @Override
                        public void onResult(ArrayList<AlbumContentEntity> list) {
                            noMoreData = false;
                            // A null append result keeps the items already shown and only hides
                            // the footer; noMoreData stays false, so the next idle scroll can try
                            // again.
                            if (list == null) {
                                ToastUtils.show(getActivity(), "");
                                setFooterState(false, false);
                            } else if (list.size() == 0) {
                                if (DebugLog.isDebug) {
                                    DebugLog.info("AlbumContentBaseFragment", "暂无更多数据");
                                }
                                noMoreData = true;
                                setFooterState(true, true);
                            } else {
                                setFooterState(false, false);
                                pageIndex += 1;
                                if (adapter != null) {
                                    adapter.appendItems(list);
                                }
                            }
                        }
                    };
                    AlbumSquareUtil.filterVideos(items, null, false, callback);
                }
            } else {
                // Pull-down result: unlike action 0, a null or empty result changes the screen
                // only when the adapter has no items yet, so a failed refresh leaves the current
                // list on screen.
                AlbumSquareUtil.ResultCallback callback = new AlbumSquareUtil.ResultCallback<AlbumContentEntity>() {
                    @Override
                    public void onResult(ArrayList<AlbumContentEntity> list) {
                        noMoreData = false;
                        pageIndex = 1;
                        // Runs for every outcome, so the pull header always closes.
                        refreshLayout.onRefreshComplete();
                        if (list == null) {
                            if (adapter != null && adapter.getItems().size() == 0) {
                                showEmpty();
                            }
                        } else if (list.size() == 0) {
                            if (adapter != null && adapter.getItems().size() == 0) {
                                showError();
                            }
                        } else {
                            if (adapter != null) {
                                adapter.setItems(list);
                            }
                            showContent();
                            if (getMode() == 0 && list.size() < requestCount) {
                                requestPageData(pageIndex + 1, 2);
                            }
                        }
                    }
                };
                // Publish modes use filterVideos, like appends, while the other modes use
                // removeOwnVideos.
                if (isPublishMode()) {
                    AlbumSquareUtil.filterVideos(items, null, false, callback);
                } else {
                    AlbumSquareUtil.removeOwnVideos(items, callback);
                }
            }
        } else {
            // Initial-load result: null shows the failure view, empty shows the empty view, and
            // any other list replaces the items whatever was shown before.
            AlbumSquareUtil.ResultCallback callback = new AlbumSquareUtil.ResultCallback<AlbumContentEntity>() {
                @Override
                public void onResult(ArrayList<AlbumContentEntity> list) {
                    noMoreData = false;
                    pageIndex = 1;
                    if (list == null) {
                        showEmpty();
                    } else if (list.size() == 0) {
                        showError();
                    } else {
                        if (adapter != null) {
                            adapter.setItems(list);
                        }
                        showContent();

                        if (getMode() == 0 && list.size() < requestCount) {
                            requestPageData(pageIndex + 1, 2);
                        }
                    }
                }
            };
            if (isPublishMode()) {
                AlbumSquareUtil.filterVideos(items, null, false, callback);
            } else {
                AlbumSquareUtil.removeOwnVideos(items, callback);
            }
        }
        // Cleared right after the filter calls, which opens the guard in requestPageData for the
        // next request.
        isLoading = false;
    }

    private void initListeners(View rootView) {
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                if (DebugLog.isDebug) {
                    DebugLog.info("AlbumContentBaseFragment", "onPullDownToRefresh");
                }
                // Pull-down asks for pageIndex + 1 with action 1, and the result resets pageIndex
                // to 1.
                requestPageData(pageIndex + 1, 1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                if (DebugLog.isDebug) {
                    DebugLog.info("AlbumContentBaseFragment", "onPullUpToRefresh");
                }
            }
        });
        // When scrolling stops, loads the next page once the last visible position is within 5 of
        // the item count; for example, with 20 items it fires at position 15 or later. The call
        // also depends on noMoreData and isLoading, and the same idle event reports exposure.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int lastVisiblePosition;
            private int totalItemCount;
            private int preloadThreshold = 5;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    totalItemCount = layoutManager.getItemCount();
                    if (layoutManager instanceof StaggeredGridLayoutManager) {
                        int[] lastPositions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
                        lastVisiblePosition = lastPositions[0];
                    } else if (layoutManager instanceof LinearLayoutManager) {
                        lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    }
                    if (getLastVisiblePosition() >= totalItemCount - preloadThreshold && !noMoreData && !isLoading) {
                        setFooterState(true, false);
                        requestPageData(pageIndex + 1, 2);
                    }
                    if (canReportExposure()) {
                        reportExposure(getFirstVisiblePosition(), getLastVisiblePosition(), adapter.getItems());
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // Every layout change, including the first layout after data arrives, also reports
        // exposure, so items seen without any scroll are counted.
        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (canReportExposure()) {
                    reportExposure(getFirstVisiblePosition(), getLastVisiblePosition(), adapter.getItems());
                }
            }
        });
    }

    /**
     * Uses the first column's first visible position for a staggered grid; it returns 0 when there
     * is no list or layout manager.
     */
    private int getFirstVisiblePosition() {
        if (recyclerView == null || recyclerView.getLayoutManager() == null) return 0;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] firstPositions = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
            return firstPositions[0];
        } else if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        return 0;
    }

    /**
     * For a staggered grid it takes the larger of the first two columns' last positions, since
     * either column may be further down; for example, {9, 10} gives 10.
     */
    private int getLastVisiblePosition() {
        if (recyclerView == null || recyclerView.getLayoutManager() == null) return 0;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] lastPositions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            if (lastPositions.length > 1) {
                return Math.max(lastPositions[1], lastPositions[0]);
            } else {
                return lastPositions[0];
            }
        } else if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        return 0;
    }

    /**
     * Exposure is reported in mode 0, or when the arguments mark a search from the singer source;
     * both paths reset statisticsSource before returning true.
     */
    protected boolean canReportExposure() {
        if (getMode() == 0) {
            statisticsSource = "";
            return true;
        }
        if (getArguments() != null && getArguments().getString("key_search_source", "").equals("source_singer")) {
            statisticsSource = "";
            return true;
        }
        return false;
    }

    /**
     * Entities already reported for exposure during this fragment's life; it only grows, and
     * contains() compares by the entity's equals.
     */
    private ArrayList<AlbumContentEntity> loadedEntities = new ArrayList<>();

    /**
     * Reports each item from first to last inclusive once. The check and the report run on an
     * RxJava io thread, the empty success action ignores emissions and the error action only logs.
     * Nothing happens when the item list is empty.
     */
    private synchronized void reportExposure(int first, int last, List<AlbumContentEntity> items) {
        final int firstVisiblePos = first;
        final int lastVisiblePos = last;
        final List<AlbumContentEntity> itemList = items;
        ArrayList<AlbumContentEntity> copyList = new ArrayList<>(itemList);
        if (copyList.size() > 0) {
            Observable.create(new Observable.OnSubscribe<Object>() {
                @Override
                public void call(Subscriber<? super Object> subscriber) {
                    for (int i = 0; i < itemList.size(); i++) {
                        if (firstVisiblePos <= i && i <= lastVisiblePos) {
                            AlbumContentEntity entity = itemList.get(i);
                            if (!markReported(entity)) {
                                StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.ALBUM_CONTENT_EXPOSE)
                                        .setSvar1(entity.getArticleId()).setFo(statisticsSource));
                            }
                        }
                    }
                }
            }).subscribeOn(Schedulers.io())
                    .subscribe(new Action1<Object>() {
                        @Override
                        public void call(Object o) {
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            if (DebugLog.isDebugEnabled()) {
                                DebugLog.debug("jamylog", throwable.getMessage());
                            }
                        }
                    });
        }
    }

    /**
     * Returns true if the entity was already recorded; otherwise it records it and returns false,
     * so the first call for an entity is the one that reports.
     */
    private boolean markReported(AlbumContentEntity entity) {
        if (loadedEntities.contains(entity)) {
            return true;
        } else {
            loadedEntities.add(entity);
            return false;
        }
    }

    /**
     * Sent with each exposure report; canReportExposure resets it.
     */
    protected String statisticsSource = "";

    @Override
    public void onClick(View v) {
        // Errors from click collection are caught and ignored, so handleClick always runs.
        try {
            DataCollector.getInstance().collectClick(v);
        } catch (Throwable e) {
        }
        handleClick(v);
    }

    /**
     * Routes clicks by view id; subclasses can call or override it. d5n is the failure view and
     * retries as an initial load after checking for a network and online mode. eqw opens login,
     * eto acts on the upload that was kept as a draft, etp closes the publish panel and ewt opens
     * search.
     */
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.d5n:
                DebugLog.info("AlbumContentBaseFragment", "");
                if (!DisplayUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils.showFailure(getActivity(), "未找到可用的网络连接");
                } else if (!UserPrefs.isOnlineMode()) {
                    DisplayUtils.showOfflineModeDialog(getActivity());
                } else {
                    showLoading();
                    requestPageData(pageIndex, 0);
                }
                break;
            case R.id.eqw:
                KGSystemUtil.startLoginFragment(getContext(), false, "");
                break;
            case R.id.eto:
                // State 4 reopens the saved draft in the publish screen and adds a song only when
                // a song id is present; that id must parse as a long, or parseLong throws.
                if (publishState == 4) {

                    AlbumContentPicTextEntity publishEntity = (AlbumContentPicTextEntity) AlbumPublishManager.getInstance().getDraftEntity();
                    if (publishEntity != null) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("key_data_draft", publishEntity);
                        if (publishEntity.getSongId() != null && !TextUtils.isEmpty(publishEntity.getSongId())) {
                            ShareSong shareSong = new ShareSong();
                            shareSong.songName = publishEntity.getSongName();
                            shareSong.singerName = publishEntity.getSingerName();
                            shareSong.mixId = Long.parseLong(publishEntity.getSongId());
                            bundle.putParcelable("key_data_song", shareSong);
                        }
                        startFragment(AlbumContentPublishFragment.class, bundle);
                    }
                } else if (publishState == 3) {
                    AlbumContentPicTextEntity publishEntity = AlbumDraftManager.getInstance().getContentEntity();
                    List<AlbumImageEntry> entryList = AlbumDraftManager.getInstance().getImageEntries();
                    if (entryList != null && entryList.size() > 0 && publishEntity != null) {
                        AlbumPublishManager.getInstance().publishAlbumContent(entryList, publishEntity);
                    }
                }
                break;
            case R.id.etp:
                publishProgressLayout.setVisibility(View.GONE);
                break;
            case R.id.ewt:
                StatisticsReporter.report(EasyTraceKeys.ALBUM_SEARCH_CLICK);
                startFragment(AlbumContentSearchFragment.class, null);
                break;
            default:
                break;
        }
    }

    /**
     * userId must be a decimal long, or parseLong throws before the adapter is updated. The follow
     * statistic is sent only for the recommend subclass and only when the user follows.
     */
    public void onFollowChanged(boolean isFollow, String userId) {
        if (adapter != null) {
            adapter.onPlayStatusChanged(isFollow, Long.parseLong(userId));
        }
        if (isFollow && this instanceof AlbumContentRecommendFragment) {
            StatisticsReporter.report(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.ALBUM_RECOMMEND_FOLLOW));
        }
    }

    public void onTopicChanged(long newTopicId) {
        presenter.followUser(newTopicId);
    }

    /**
     * Mode 0 reports the play; every mode then passes the request to the presenter.
     */
    public void playAudio(String audioId, int singleTime, int resourceType) {
        if (getMode() == 0) {
            StatisticsReporter.report(new StatisticsEvent(getActivity(), EasyTraceKeys.ALBUM_LATEST_PLAY_AUDIO).setIvar1(audioId));
        }
        presenter.requestFollowStatus(audioId, singleTime, resourceType);
    }

    public void updateItemState(String userId, int position, int state) {
        if (adapter != null) {
            adapter.updateVideoInfo(userId, position, state);
        }
    }

    /**
     * Modes 2, 3 and 4 start on the empty view, filter with filterVideos and use the filtered
     * presenter request.
     */
    public boolean isPublishMode() {
        return getMode() == 2
                || getMode() == 3
                || getMode() == 4;
    }

    public boolean isSpecialMode() {
        return getMode() == 5 ||
                getMode() == 6 ||
                getMode() == 7 ||
                getMode() == 8;
    }

    public boolean isCustomMode() {
        return getMode() == 9;
    }

    /**
     * Package-private hooks that each subclass must implement; their values drive all of the mode
     * checks above.
     */
    abstract int getMode();

    /**
     * Releases the presenter helper and the shared SubscriptionManager and stops EventBus
     * delivery, so no event handler runs after the views are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.releaseFollowHelper();
        SubscriptionManager.getInstance().release();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers this on the main thread; the adapter uses the event data to start
     * playback.
     */
    public void onEventMainThread(AlbumEntityEvent event) {
        if (DebugLog.isDebug) {
            DebugLog.info("AlbumContentBaseFragment", "AlbumPlayerDataUpdateEvent " + event.getData());
        }
        if (adapter != null) {
            adapter.playVideo(event.getData());
        }
    }

    /**
     * Upload progress from 0 to 100, used only in mode 0; other modes hide the panel. At 0 the
     * panel switches to the in-progress text. At 100, after 200 ms, it hides the panel, sends
     * publish statistics and puts a new entry built from the uploaded content at the top of the
     * list.
     */
    public void onEventMainThread(final AlbumPicTextHolder holder) {
        if (DebugLog.isDebug) {
            DebugLog.info("AlbumContentBaseFragment", "AlbumPublishProgressEvent progress: " + holder.getIndex());
        }
        if (getMode() == 0) {
            publishProgressLayout.setVisibility(View.VISIBLE);
            percentTextView.setText(holder.getIndex() + "%");
            progressBar.setProgress(holder.getIndex());
            if (DebugLog.isDebug) {
                DebugLog.info("AlbumContentBaseFragment", "AlbumPublishProgressEvent progressbar: " + progressBar.getProgress());
            }
            // Despite its name, this value goes to Glide as the cover image to load into the panel
            // thumbnail.
            String draftPath = AlbumPublishManager.getInstance().getContentId();

            if (draftPath != null && !TextUtils.isEmpty(draftPath)) {
                Glide.with(getContext()).load(draftPath).into(coverImageView);
            }
            if (holder.getIndex() == 0) {
                showPublishing();
            }

            if (holder.getIndex() == 100) {

                publishProgressLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        publishProgressLayout.setVisibility(View.GONE);
                        AlbumContentPicTextEntity picTextEntity = holder.getPicTextEntity();
                        AlbumContentEntity entity = new AlbumContentEntity();
                        String hasSong = "0";
                        String hasTopic = "1";
                        // hasSong is "1" only when both the song hash and the song name are
                        // non-empty; hasTopic is "1" unless the topic is empty.
                        if (!TextUtils.isEmpty(picTextEntity.getSongHash()) && !TextUtils.isEmpty(picTextEntity.getSongName())) {
                            hasSong = "1";
                        }
                        if (TextUtils.isEmpty(picTextEntity.getTopic())) {
                            hasTopic = "0";
                        }
                        StatisticsReporter.report(new StatisticsEvent(getActivity(), EasyTraceKeys.ALBUM_PUBLISH_SUCCESS).setSvar1(hasSong).setSvar2(hasTopic).setIvar1(picTextEntity.getArticleId()));

                        if ("话题聚合页发布".equals(holder.getText())) {
                            StatisticsReporter.report(EasyTraceKeys.ALBUM_TOPIC_PAGE_PUBLISH);
                        } else if ("音乐聚合页发布".equals(holder.getText())) {
                            StatisticsReporter.report(EasyTraceKeys.ALBUM_MUSIC_PAGE_PUBLISH);
                        } else if ("相关故事聚合页发布".equals(holder.getText())) {
                            StatisticsReporter.report(EasyTraceKeys.ALBUM_STORY_PAGE_PUBLISH);
                        }

                        entity.setArticleId(picTextEntity.getArticleId());
                        entity.setTitle(picTextEntity.getTitle());
                        entity.setDesc(picTextEntity.getDesc());
                        entity.setHeader(UserPrefs.getUserAvatar());
                        entity.setNickname(UserPrefs.getNickname());
                        entity.setSingerName(picTextEntity.getSingerName());
                        entity.setSongName(picTextEntity.getSongName());
                        entity.setSongHash(picTextEntity.getSongHash());
                        // The cover URL is the download base followed by the file name.
                        entity.setCover(picTextEntity.getCoverDownloadUrl() + picTextEntity.getCoverFileName());
                        entity.setType("article");
                        // The ratio string is read as a float, multiplied by 100 and truncated, so
                        // "0.75" becomes "75" and "1.333" becomes "133"; a non-numeric ratio makes
                        // Float.valueOf throw.
                        entity.setCoverRatio("" + (int) (Float.valueOf(picTextEntity.getCoverRatio()) * 100.0f));

                        recyclerView.smoothScrollToPosition(0);
                        // Added at position 0 and redrawn with notifyDataSetChanged after the
                        // scroll to the top, so the new entry appears first.
                        adapter.getItems().add(0, entity);
                        adapter.notifyDataSetChanged();
                        showSuccessedToast("");
                    }
                }, 200);
            }
        } else {
            publishProgressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the retry and close controls and the hint left from an earlier failure, then sets the
     * in-progress text.
     */
    public void showPublishing() {
        draftButton.setVisibility(View.GONE);
        closeImageView.setVisibility(View.GONE);
        publishHintTextView.setVisibility(View.GONE);
        publishFailTextView.setText("正在发布音乐故事...");
    }

    /**
     * Used only in mode 0: the count is stored in publishState for the draft button. Counts 3 and
     * 4 set their own hint but otherwise show the same failure controls; other counts only show
     * the panel.
     */
    public void onEventMainThread(final AlbumCountHolder countHolder) {
        if (getMode() == 0) {
            publishState = countHolder.getCount();
            publishProgressLayout.setVisibility(View.VISIBLE);
            if (countHolder.getCount() == 4) {
                publishHintTextView.setText("音乐故事含有违规内容，请重新编辑");
                draftButton.setText("");
                draftButton.setVisibility(View.VISIBLE);
                closeImageView.setVisibility(View.VISIBLE);
                publishHintTextView.setVisibility(View.VISIBLE);
                publishFailTextView.setText("发布失败，已保存至草稿箱");
            } else if (countHolder.getCount() == 3) {
                publishHintTextView.setText("当前网络不佳，请重试");
                draftButton.setText("");
                draftButton.setVisibility(View.VISIBLE);
                closeImageView.setVisibility(View.VISIBLE);
                publishHintTextView.setVisibility(View.VISIBLE);
                publishFailTextView.setText("发布失败，已保存至草稿箱");
            }
        } else {
            publishProgressLayout.setVisibility(View.GONE);
        }
    }

    public View getRefreshView() {
        return refreshLayout;
    }

    public AlbumContentAdapter getAdapter() {
        return adapter;
    }

    /**
     * Only the mode 9 request sends this tag; subclasses override it to supply one.
     */
    public String getSourceTag() {
        return "";
    }

    public void onConversationAdded(AlbumNewConversation conversationItem) {

    }

    public void onTitleChanged(String title) {

    }

    @Override
    public void onTabSelected(int position) {

    }

    public void onCountChanged(String text, int countNum) {

    }

    public void onConversationsLoaded(List<AlbumNewConversation> conversationItems) {

    }

    public void onPageHidden() {
    }

    /**
     * Default source type passed to the aggregated requests in modes 5–9.
     */
    protected int getSourceType() {
        return 1;
    }

    abstract String getSourceId();

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }
}
