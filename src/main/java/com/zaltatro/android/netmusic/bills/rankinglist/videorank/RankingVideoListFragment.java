/*
 * Shows a ranked list of video rooms, loaded a page at a time, with an optional volume picker and
 * a rank detail dialog. onActivityCreated builds the views and handlers. When rankIsVol is
 * positive, RankDataTask first fetches the volume groups on a background thread and
 * RankMessageHandler picks a volume before calling requestNextPage; otherwise requestNextPage runs
 * at once. requestNextPage posts to PageLoadHandler on the work looper, which increments page and
 * calls loadRankList. loadRankList runs an Rx loader on the io scheduler and applies results on
 * the main thread, clearing the adapter for page 1 and appending otherwise. Changing the volume or
 * refreshing resets page to 0 and clears the adapter before requesting again, and the statistics
 * object times each load.
 */
package com.zaltatro.android.netmusic.bills.rankinglist.videorank;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.fanxing.live.util.RxUtils;
import com.zaltatro.android.app.fanxing.spv.entity.FanxingRoomInfo;
import com.zaltatro.android.app.fanxing.spv.entity.FanxingRoomItem;
import com.zaltatro.android.app.fanxing.spv.cache.FanxingScrollTracker;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFactory;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.netmusic.ScrollTrackerUtils;
import com.zaltatro.android.netmusic.handler.FragmentMessageHandler;
import com.zaltatro.android.netmusic.bills.rankinglist.RankDetail;
import com.zaltatro.android.netmusic.bills.rankinglist.RankingSongPage;
import com.zaltatro.android.netmusic.bills.rankinglist.VolumePicker;
import com.zaltatro.android.netmusic.bills.rankinglist.ringtone2.RankingDataLoader;
import com.zaltatro.android.netmusic.bills.rankinglist.ringtone2.RankingPageRequest;
import com.zaltatro.android.netmusic.bills.rankinglist.ringtone2.RankingVideoLoader;
import com.zaltatro.android.netmusic.bills.singer.dialog.DetailInfoDialog;
import com.zaltatro.android.netmusic.discovery.exposure.ScrollStatisticsListener;
import com.zaltatro.android.netmusic.discovery.rec.adapter.RankVideoAdapter;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DateUtils2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.common.widget.KGLoadFailureCommonViewBase;
import com.zaltatro.framework.common.utils.stacktrace.SafeHandler;
import com.zaltatro.framework.statistics.apm.RankStatistics;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.TreeMap;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@FragmentId(id = 309441611)
public class RankingVideoListFragment
        extends DelegateFragment implements View.OnClickListener, TitleDelegate.TitleBarCallback, SkinAware {
    /**
     * Created lazily by getReporter, bound to listAdapter and the work looper, and unregistered in
     * onDestroyView.
     */
    private ScrollStatisticsListener reporter;
    /**
     * Created lazily by getScrollListener with the source path; the list's scroll events are
     * forwarded to it, and it is stopped on pause and in onDestroyView.
     */
    private FanxingScrollTracker scrollListener;
    protected RankStatistics statistics;
    protected RankVideoAdapter listAdapter;
    private View emptyView;
    protected DelegateFragment selfFragment;
    protected String dateType = "day";
    private Activity activity;
    private View footerView;
    private View extraView;
    /**
     * Assigned in onActivityCreated, so requestNextPage may only run after that point. Its
     * messages run on the work looper, not the main thread.
     */
    private PageLoadHandler pageHandler = null;
    /**
     * Unsubscribed before each new page load, so only the newest page request can deliver results;
     * both subscriptions are released in onDestroyView.
     */
    Subscription listSubscription;
    Subscription infoSubscription;
    /**
     * Also sets the footer threshold: the footer is added back while totalCount exceeds pageSize
     * times page.
     */
    protected int pageSize = 100;
    /**
     * Number of the last page requested. It is 0 before the first request because PageLoadHandler
     * increments it before loading, so the first load asks for page 1. Errors and empty results
     * decrement it, so the next request asks for the same page again.
     */
    protected int page = 0;
    private LinearLayout listContainer;
    private KGLoadFailureCommonViewBase loadFailureView;
    private LoadInfo stateHelper = null;
    private boolean isLoading = false;
    /**
     * Goes true on the first non-empty result, which triggers a single extra notifyDataSetChanged
     * before the items are added.
     */
    private boolean hasLoaded = false;
    private boolean needsSpace = false;
    private TextView refreshView = null;
    private TextView descriptionView;
    private TextView volLabelView;
    /**
     * -1 means no total is known. The adapter count is never negative, so while this stays -1 the
     * equality check in requestNextPage does not stop requests.
     */
    private int totalCount = -1;
    /**
     * Set when a page load is posted and cleared in each result branch and on error. Until it is
     * cleared, requestNextPage posts nothing, so only one page request is pending at a time.
     */
    private boolean isRequesting = false;
    private RankMessageHandler messageHandler;
    /**
     * Parsed to an int for the video loader, where a non-numeric value becomes -1. Defaults to an
     * empty string when the argument is absent. It is replaced by the first volume when none was
     * given and by the picker's choice on confirm.
     */
    private String volId;
    private int rankId;
    private int rankType;
    private String rankKey;
    private String rankName;
    private int rankIsVol;
    /**
     * Written on a background executor thread by RankDataTask and read on the main thread after
     * message 1 arrives.
     */
    private RankingSongPage rankResult;
    /**
     * Built once, on the first successful showVolumePicker call, with the selection at that
     * moment, and reused afterwards.
     */
    private VolumePicker rankPopup;
    /**
     * Two positions chosen in the volume picker, taken from entries 2 and 3 of its selected-volume
     * array. They are passed back when the picker is first built and used to format the new volume
     * id.
     */
    private int[] selectedIndex = {0, 0};
    private RefreshHandler refreshHandler;
    /**
     * Stored as "year-artist", for example "2023-A", and used as the exposure report title in
     * updateReportTitle.
     */
    private String volLabel;
    /**
     * True while the detail dialog is open and cleared by its dismiss listener. It also blocks the
     * volume picker from opening.
     */
    private boolean isDialogShowing = false;
    /**
     * Starts true but is overwritten by readArguments, where a missing argument gives false. When
     * the fragment has no arguments at all it stays true, so no title bar is shown.
     */
    private boolean startAsChild = true;

    /**
     * Creates the tracker on first use and returns the same instance after that.
     */
    private FanxingScrollTracker getScrollListener() {
        if (scrollListener == null) {
            scrollListener = new FanxingScrollTracker(getSourcePath());
        }
        return scrollListener;
    }

    private void stopScrollStats() {
        getScrollListener().stop();
    }

    /**
     * R.id.dq8 opens the rank detail dialog and R.id.d3w, the refresh label, opens the volume
     * picker.
     */
    public void handleClick(View v) {
        switch (v.getId()) {
            case R.id.dq8:
                showRankPopup(true);
                break;
            case R.id.d3w:
                showVolumePicker();
                break;
        }
    }

    /**
     * Does nothing while the volume picker is showing, within 500 ms of lastClickTime, or while
     * the detail dialog is already open. An empty description is replaced with the default text
     * before the guard, so the dialog can open even without loaded rank info.
     */
    private void showRankPopup(boolean isSongRank) {
        if (rankPopup != null && rankPopup.isShowing()) {
            return;
        }
        if (System.currentTimeMillis() - lastClickTime < 500) {
            return;
        }
        if (TextUtils.isEmpty(rankDescription)) {
            rankDescription = "星河视频排行榜";
        }

        if (isDialogShowing || TextUtils.isEmpty(rankDescription))
            return;
        isDialogShowing = true;
        Bundle data = new Bundle();
        data.putString("rank_title", title);
        data.putString("description", rankDescription);
        data.putString("imageurl", imageUrl);
        data.putString("path", path);
        int type = DetailInfoDialog.TYPE_RANK;
        data.putInt("type", type);

        DetailInfoDialog dialogDetail = new DetailInfoDialog(this, data,
                getSourcePath());
        // Clearing the flag on dismiss is what lets a later tap open the dialog again.
        dialogDetail.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isDialogShowing = false;
            }

        });
        dialogDetail.show();
    }

    /**
     * Cancels the previous page subscription first, so a slow earlier page cannot overwrite the
     * newer one. volId is converted to the loader's int id: "12" gives 12, while "" or any
     * non-numeric text is logged and gives -1.
     */
    protected void loadRankList(final int page, final String datetype) {
        RxUtils.unsubscribe(listSubscription);
        // With pageSize 100, page 1 only counts as a first page once lastPosition is above 85.
        // lastPosition starts at -1. Raising pageSize to 500 also raises the footer threshold
        // checked after the items are added.
        boolean isFirstPage = page == 1 && lastPosition > pageSize - 15;
        if (isFirstPage) {
            pageSize = 500;
        }
        int id = -1;
        try {
            id = Integer.parseInt(volId);
        } catch (NumberFormatException e) {
            DebugLog.error(e);
        }
        // The request runs on the io scheduler and the callbacks run on the main thread, so the
        // adapter and views are only touched on the UI thread.
        listSubscription = new RankingVideoLoader(getContext(), id)
                .setPage(page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<FanxingRoomInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    // Rolls page back so the next request retries the same page. The failure view
                    // and statistics are only updated while refreshHandler is set and the fragment
                    // is still alive.
                    @Override
                    public void onError(Throwable e) {
                        isLoading = false;
                        RankingVideoListFragment.this.page--;
                        if (refreshHandler != null && isAlive()) {
                            isRequesting = false;
                            onLoadError();
                            if (statistics != null && statistics.isEnabled()) {
                                statistics.cancel();
                                statistics.setData(false, false);
                                statistics.end();
                            }
                        }
                    }

                    @Override
                    public void onNext(FanxingRoomInfo result) {
                        handleResult(result);
                    }

                    public void handleResult(FanxingRoomInfo result) {
                        // A null result or an empty room list counts as a failure: page is rolled
                        // back, statistics record that no data arrived, and the failure view is
                        // shown.
                        if (result == null || CollectionUtils.isEmpty(result.getRoomList())) {
                            isLoading = false;
                            if (DebugLog.isDebug) {
                                DebugLog.debug("LDMSS崩溃了");
                            }

                            RankingVideoListFragment.this.page--;
                            if (statistics != null && statistics.isEnabled()) {
                                statistics.setData(true, false);
                                statistics.end();
                            }


                            isRequesting = false;
                            onLoadError();
                            return;
                        }

                        // Statistics are closed before the alive check, so timing still ends if
                        // the fragment has gone away meanwhile.
                        if (statistics != null && statistics.isEnabled()) {
                            statistics.setData(true, CollectionUtils.sizeOf(result.getRoomList()));
                            statistics.end();
                        }

                        // refreshHandler is only set once onActivityCreated has run, so a result
                        // that arrives before the views exist, or after the fragment dies, is
                        // dropped here.
                        if (refreshHandler == null || !isAlive()) {
                            return;
                        }


                        if (DebugLog.isDebug) {
                            DebugLog.debug("LDMSS获取了数据");
                        }


                        if (!hasLoaded) {
                            hasLoaded = true;
                            listAdapter.notifyDataSetChanged();
                        }
                        ArrayList<FanxingRoomItem> list = result.getRoomList();
                        if (statistics != null && statistics.isEnabled()) {
                            reportPage(list != null && list.size() > 0);
                        }
                        // Removes the loading footer before the new rows are added; it is added
                        // back below only if more items are expected.
                        onLoadFinished();
                        if (list != null && list.size() > 0) {
                            // 重刷，先清空列表数据
                            if (RankingVideoListFragment.this.page == 1) {
                                // Clearing and adding both lock the adapter, so any reader that
                                // takes the same lock sees the old list or the new one, never a
                                // half-updated list.
                                synchronized (listAdapter) {
                                    listAdapter.clear();
                                }
                            }
                            synchronized (listAdapter) {
                                listAdapter.addItems(list);
                            }
                            notifyDataSetChanged(listAdapter);
                            // Example: with totalCount 250 and pageSize 100, page 2 gives 250 >
                            // 200 and the footer is shown, while page 3 gives 250 > 300 and it is
                            // not.
                            if (totalCount > pageSize * RankingVideoListFragment.this.page) {
                                getKGPullListDelegate().addFooterView(footerView);
                            }
                            isRequesting = false;
                            updateViews();
                        } else if (list != null && list.size() == 0
                                && RankingVideoListFragment.this.page == 1) {
                            DebugLog.info("handleMessage ---> 条件2");
                            isRequesting = false;
                            showEmptyState();
                            RankingVideoListFragment.this.page--;
                        } else {
                            DebugLog.info("handleMessage ---> 条件3");
                            notifyDataSetChanged(listAdapter);
                            isRequesting = false;
                            updateViews();
                        }

                    }
                });
    }

    private int lastPosition = -1;

    /**
     * Statistics start when the fragment is created, so the first load is timed from creation
     * rather than from the request.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statistics = new RankStatistics(ApmDataEnum.APM_TING_RANK_SONGLIST);
        statistics.start();
    }

    /**
     * Arguments are read here, before onActivityCreated, so initViews and the first request see
     * the rank id, volume and startAsChild values.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        readArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.b6g, null);
        return view;
    }

    /**
     * The order matters. initViews enables the list delegate that initListViews uses, activity
     * must be set before initListViews reads resources through it, and the handlers must exist
     * before the first request is posted.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.selfFragment = this;
        initViews();
        activity = getActivity();
        // listview
        initListViews(getView());
        refreshHandler = new RefreshHandler(this);
        messageHandler = new RankMessageHandler(this);
        pageHandler = new PageLoadHandler(this.getWorkLooper());
        DisplayUtils.isActivityAlive(getActivity());

        // rankIsVol defaults to 1, so unless the caller passes 0 or less, the volume groups are
        // fetched first and message 1 then starts the first page.
        if (rankIsVol > 0) {
            BackgroundExecutor.getInstance().execute(new RankDataTask());
        } else {
            requestNextPage();
        }

        // Rank details are only fetched when no description came with the arguments.
        if (TextUtils.isEmpty(rankDescription)) {
            loadRankInfo(rankId);
        }
        if (startAsChild) {
            //暗换皮 去背景
            View contentView = findViewById(com.zaltatro.common.R.id.content_layout);
            contentView.setBackground(null);
            removeViewFromSkinEngine(contentView);
        }
    }

    /**
     * The title bar is shown and configured only for a standalone fragment (startAsChild false).
     * Both modes get a pull-list delegate with its item menu disabled.
     */
    private void initViews() {
        title = rankName;
        if (!startAsChild) {
            findViewById(R.id.yz).setVisibility(View.VISIBLE);
            enableTitleDelegate();
        }
        //禁用点击listview弹出其他功能菜单
        enableKGPullListDelegate(new DelegateFactory.DelegateMenuListener() {
            @Override
            public void onMenuItemClick(MenuItem item, int layoutId, View context) {

            }

            @Override
            public boolean isMenuEnabled(int layoutId) {
                return false;
            }

            @Override
            public void onItemClick(ListView list, View headerView, int pos, long id) {

            }

            @Override
            public void onItemExpand(int loadResult) {

            }
        });
        // Must run after the delegates above are enabled so that it can set them up.
        initDelegates();
        if (!startAsChild) {
            getTitleDelegate().setTitle((CharSequence) "视频榜");
            getTitleDelegate().setMenuVisible(false);
            getTitleDelegate().setSearchVisible(false);
            getTitleDelegate().enableImmersive();
            // Tapping the title scrolls the list back to the top.
            getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener2() {

                @Override
                public void onTitleClick(View v) {
                    if (getListDelegate() != null) {
                        getListDelegate().scrollToTop();
                    }
                }
            });
            getTitleDelegate().setOnBackClickListener(new TitleDelegate.OnBackClickListener() {
                @Override
                public void onBackClick(View v) {
                    finish(true);
                }
            });
        }
    }

    /**
     * A missing or zero rank id falls back to a fixed id. rankKey joins the identifier and the
     * name with "/", and a missing identifier appears as "null" through Java string concatenation.
     */
    private void readArguments() {
        if (getArguments() == null)
            return;
        rankName = getArguments().getString("rank_name");
        rankId = getArguments().getInt("rank_id");
        if(rankId==0){
            rankId=36565;
        }
        rankType = getArguments().getInt("rank_type");
        rankKey = getArguments().getString("key_identifier") + "/" + rankName;
        rankIsVol = getArguments().getInt("rank_is_vol", 1);
        imageUrl = getArguments().getString("detail_image_url");
        title = rankName;
        volId = getArguments().getString("extra_vol_id", "");
        rankDescription = getArguments().getString("rank_description_intro");
        startAsChild = getArguments().getBoolean("start_as_child_key", false);
    }

    protected String path;
    protected String imageUrl;
    protected String title;
    private String rankDescription;
    private boolean fromRetry;
    private View headerContainer;

    /**
     * When a request is allowed, any pending page message is dropped and a new one is posted 50 ms
     * later, so bursts of calls turn into one page load.
     */
    protected void requestNextPage() {
        if (totalCount == listAdapter.getCount()) {
            return;
        }

        if (!isRequesting) {
            isRequesting = true;
            pageHandler.removeMessages(0);
            pageHandler.sendEmptyMessageDelayed(0, 50);
        }
    }

    /**
     * Removes both footers and adds the loading footer back as non-selectable, so a list reset
     * always starts with the loading footer attached.
     */
    protected void removeExtraViews() {
        getKGPullListDelegate().removeFooterView(extraView);
        getKGPullListDelegate().removeFooterView(footerView);
        getKGPullListDelegate().addFooterView(footerView, null, false);
    }

    /**
     * Hides the list container, the empty view and the footer while a volume change or refresh
     * reloads from page 0.
     */
    protected void showLoadingState() {
        stateHelper.notifyContentShown();
        listContainer.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);
    }

    /**
     * Finds the views, wires the retry action, the footer, the adapter and scroll forwarding, then
     * shows the content state. activity and the state helper must be set before this runs.
     */
    private void initListViews(View v) {
        removeViewFromSkinEngine(findViewById(R.id.yz));//删除引擎依赖 转为直接设置颜色
        listContainer = (LinearLayout) v.findViewById(R.id.c6p);
        loadFailureView = (KGLoadFailureCommonViewBase) v.findViewById(R.id.d5n);
        emptyView = v.findViewById(com.zaltatro.common.R.id.common_empty);
        loadFailureView.setOnClickListener(new View.OnClickListener() {
            public void handleRetry(View v) {
                initStateHelper();
                // Both connectivity checks must pass before retrying; either failure only shows
                // the failure state again.
                if (!DisplayUtils.isNetworkConnected(getApplicationContext())) {
                    showToast(R.string.b2p);
                    showFailureState();
                    return;
                }
                if (!EnvManager.isOnline()) {
                    DisplayUtils.showNetworkError(getContext());
                    showFailureState();
                    return;
                }
                // Marks the next page load as a retry so that PageLoadHandler restarts the
                // statistics timing.
                fromRetry = true;
                if (statistics != null)
                    statistics.setRefresh(true);
                reloadData();
                showContent();
                // Refetches the volume groups whatever rankIsVol is; message 1 then starts the
                // next page request.
                BackgroundExecutor.getInstance().execute(new RankDataTask());
            }

            @Override
            public void onClick(View view) {
                // Click collection errors are swallowed so they can never block the retry.
                try {
                    DataCollector.getInstance().collectClick(view);
                } catch (Throwable e) {

                }
                handleRetry(view);
            }
        });
        // Must run before showContent at the end of this method, since every state method uses
        // stateHelper.
        initStateHelper();
        registerForContextMenu(getKGPullListDelegate().getListView());
        footerView = createFooterView();
        footerView.setVisibility(View.GONE);
        getKGPullListDelegate().addFooterView(footerView);
        getKGPullListDelegate().getListView().setDivider(null);

        // The footer is added before setAdapter, which ListView requires on older platform
        // versions for footers to show.
        listAdapter = new RankVideoAdapter(this, Glide.with(this), LayoutInflater.from(getContext()));
        getKGPullListDelegate().setAdapter(listAdapter);
        refreshView = (TextView) v.findViewById(R.id.d3w);
        // The arrow on the refresh label is tinted with the skin-adjusted grey, after SkinManager2
        // is initialised.
        Drawable arrow = activity.getResources().getDrawable(R.drawable.ej2);

        SkinManager2.init();
        arrow.setColorFilter(SkinManager2.getSkinColor(Color.parseColor("#99666666")));

        refreshView.setCompoundDrawablesWithIntrinsicBounds(null, null, arrow, null);
        TextView descriptionView = (TextView) v.findViewById(R.id.d3u);
        this.descriptionView = descriptionView;
        headerContainer = v.findViewById(R.id.a5k);
        TextView volLabelView = (TextView) v.findViewById(R.id.j0i);
        this.volLabelView = volLabelView;
        this.refreshView.setOnClickListener(this);
        volLabelView.setClickable(false);
        getKGPullListDelegate().getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (getScrollListener() != null)
                    getScrollListener().onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (getScrollListener() != null)
                    getScrollListener().onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        descriptionView.setText(rankDescription);
        // A tap on the header area opens the rank detail dialog through refreshClickListener.
        v.setOnClickListener(refreshClickListener);
        v.findViewById(R.id.dq8).setOnClickListener(this);
        descriptionView.setVisibility(View.VISIBLE);
        volLabelView.setVisibility(View.VISIBLE);
        headerContainer.setVisibility(View.VISIBLE);
        showContent();
    }

    /**
     * A new helper bound to the failure view is built here and again on each retry.
     */
    private void initStateHelper() {
        stateHelper = LoadReporter.newBuilder().setFailureView(loadFailureView).build();
    }

    /**
     * Content state with the list container visible and the empty view and footer hidden.
     */
    protected void showContent() {
        stateHelper.notifyContentShown();
        listContainer.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);
    }

    /**
     * Loaded state: marks the load as succeeded, shows the list view itself and hides the
     * container, empty view and footer.
     */
    private void showListContent() {
        stateHelper.notifyContentShown();
        stateHelper.succeed();
        listContainer.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        getKGPullListDelegate().getListView().setVisibility(View.VISIBLE);
        footerView.setVisibility(View.GONE);
    }

    /**
     * Empty state: shows the empty view and makes the list invisible but still laid out.
     */
    private void showEmptyState() {
        stateHelper.notifyContentShown();
        stateHelper.succeed();
        listContainer.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        getKGPullListDelegate().getListView().setVisibility(View.INVISIBLE);
    }

    /**
     * Failure state: the helper shows its failure view and the list, container and empty view are
     * hidden.
     */
    private void showFailureState() {
        stateHelper.showLoadFailedLegacy();
        listContainer.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        getListDelegate().getListView().setVisibility(View.GONE);
    }

    private void reloadData() {
        loadRankInfo(rankId);
    }

    /**
     * Runs on the background executor. It stores the volume groups in rankResult, then drops any
     * pending message 1 and sends a new one so the groups are handled once on the handler's
     * thread.
     */
    private class RankDataTask implements Runnable {
        @Override
        public void run() {
            RankingPageRequest loader = new RankingPageRequest(getContext(), rankId, rankType);
            rankResult = loader.request();
            messageHandler.removeMessages(1);
            messageHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Loads the rank details on the io scheduler and applies them on the main thread.
     */
    private void loadRankInfo(final int rankId) {
        infoSubscription = Observable.just(rankId)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Integer, RankDetail>() {
                    @Override
                    public RankDetail call(Integer rankId) {
                        return fetchRankDetail(rankId);
                    }

                    public RankDetail fetchRankDetail(Integer rankId) {
                        RankingDataLoader rankingDataLoader = new RankingDataLoader(getContext());
                        return rankingDataLoader.load(rankId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RankDetail>() {
                    @Override
                    public void call(RankDetail rankDetail) {
                        applyRankDetail(rankDetail);
                    }

                    public void applyRankDetail(RankDetail rankDetail) {
                        // A null result or one without a name changes nothing, so the fields from
                        // the arguments stay in place.
                        if (rankDetail == null) {
                            return;
                        }
                        if (TextUtils.isEmpty(rankDetail.getName())) {
                            return;
                        }
                        rankName = rankDetail.getName();
                        rankType = rankDetail.getRankType();
                        imageUrl = rankDetail.getImageUrl();
                        rankDescription = rankDetail.getDescription();
                        title = rankName;
                        // A title delegate is only enabled for a standalone fragment, so a child
                        // fragment updates its fields but no title.
                        if (null != getTitleDelegate()) {
                            getTitleDelegate().setTitle((CharSequence) title);
                        }
                    }
                });
    }

    /**
     * Handles the messages that reset or fill the list: 1 when the volume groups are ready,
     * MESSAGE_CHANGE_VOLUME from the picker, and REFRESH_LIST.
     */
    private static class RankMessageHandler extends FragmentMessageHandler<RankingVideoListFragment> {

        public RankMessageHandler(RankingVideoListFragment fragment) {
            super(fragment);
        }

        @Override
        protected void handleFragmentMessage(RankingVideoListFragment fragment, Message msg) {
            switch (msg.what) {
                case 1:
                    // The groups are a TreeMap keyed by year, so the keys come out in ascending
                    // string order. Each branch below sets volLabel as "year-artist" and shows
                    // "artist:"; for example, year "2023" and artist "A" give "2023-A" and "A:".
                    if (fragment.rankResult.getYearGroups() != null
                            && fragment.rankResult.getYearGroups().getSongsByYear() != null
                            && fragment.rankResult.getYearGroups().getSongsByYear().size() > 0) {
                        String[] years = fragment.rankResult.getYearGroups().getSongsByYear().keySet().toArray(new String[0]);
                        boolean inited = false;
                        TreeMap<String, ArrayList<RankingSongPage.RankingSongItem>> groups = fragment.rankResult.getYearGroups().getSongsByYear();
                        // With a given volId, the years are searched in order for an item whose
                        // name equals it, and the search stops at the first match.
                        if (!TextUtils.isEmpty(fragment.volId)) {
                            for (int i = 0; i < years.length && !inited; i++) {
                                ArrayList<RankingSongPage.RankingSongItem> volSongs = groups.get(years[i]);
                                for (RankingSongPage.RankingSongItem item : volSongs) {
                                    if (TextUtils.equals(fragment.volId, item.getName())) {
                                        inited = true;
                                        fragment.volLabel = years[i] + "-" + item.getArtistName();
                                        fragment.volLabelView.setText(item.getArtistName() + ":");
                                        break;
                                    }
                                }
                            }
                        } else {
                            // Without a volId, the first item of the first year is chosen and its
                            // name becomes volId for the video loader.
                            if (years.length > 0 && groups.get(years[0]).size() > 0) {
                                inited = true;
                                String artistName = groups.get(years[0]).get(0).getArtistName();
                                fragment.volId = groups.get(years[0]).get(0).getName();
                                fragment.volLabel = years[0] + "-" + artistName;
                                fragment.volLabelView.setText(artistName + ":");
                            }
                        }
                        // The label is shown and the picker made clickable only when a volume was
                        // matched.
                        if (inited) {
                            fragment.volLabelView.setVisibility(View.VISIBLE);
                            fragment.refreshView.setClickable(true);
                        }
                    } else {
                        // Without any volume groups the label is hidden and the refresh label
                        // stops opening the picker.
                        fragment.volLabelView.setVisibility(View.GONE);
                        fragment.refreshView.setClickable(false);
                    }
                    fragment.requestNextPage();
                    break;
                case MESSAGE_CHANGE_VOLUME:
                    String newVolId = msg.getData().getString("volid");
                    // The list is reset and reloaded from page 1 only when the confirmed volume
                    // differs from the current one.
                    if (!fragment.volId.equals(newVolId)) {
                        fragment.removeExtraViews();
                        fragment.volId = newVolId;
                        fragment.page = 0;
                        fragment.showLoadingState();
                        fragment.listAdapter.clear();
                        fragment.notifyDataSetChanged(fragment.listAdapter);
                        fragment.requestNextPage();
                    }
                    // The picker's array holds the year at 0 and the label at 1; the label is
                    // updated whenever the label part is not empty.
                    String[] obj = (String[]) msg.obj;
                    if (!TextUtils.isEmpty(obj[1])) {
                        fragment.volLabel = obj[0] + "-" + obj[1];
                        fragment.volLabelView.setText(obj[1]);
                    }
                    break;
                // Resets like a volume change, clearing the list and reloading from page 1, while
                // keeping the same volume.
                case REFRESH_LIST:
                    fragment.removeExtraViews();
                    fragment.page = 0;
                    fragment.showLoadingState();
                    fragment.listAdapter.clear();
                    fragment.notifyDataSetChanged(fragment.listAdapter);
                    fragment.requestNextPage();
                    break;
            }
        }
    }

    /**
     * Message codes for RankMessageHandler; code 1, volume groups ready, is used as a literal.
     */
    private static final int REFRESH_LIST = 3;
    private static final int MESSAGE_CHANGE_VOLUME = 2;

    /**
     * Opens the rank detail dialog on a header tap, after recording the click.
     */
    private TextView.OnClickListener refreshClickListener = new TextView.OnClickListener() {

        public void onRefreshClick(View view) {
            showRankPopup(false);
        }

        @Override
        public void onClick(View view) {
            try {
                DataCollector.getInstance().collectClick(view);
            } catch (Throwable e) {

            }
            onRefreshClick(view);
        }
    };

    /**
     * Opens the volume picker only when the activity is alive and volume groups exist. Any edit
     * mode is left first, and nothing opens while a popup or the detail dialog is showing or
     * within 500 ms of lastClickTime.
     */
    private void showVolumePicker() {
        if (getEditModeDelegate() != null && getEditModeDelegate().isEditMode()) {
            getEditModeDelegate().exitEditMode();
        }
        if (!DisplayUtils.isActivityAlive(getActivity())) {
            return;
        }
        if (rankResult == null || rankResult.getYearGroups() == null ||
                rankResult.getYearGroups().getSongsByYear() == null || rankResult.getYearGroups().getSongsByYear().size() == 0) {
            return;
        }
        if (rankPopup == null) {
            rankPopup = new VolumePicker(getContext(), rankResult, selectedIndex[0], selectedIndex[1]);
        }
        if ((rankPopup != null && rankPopup.isShowing()) || isDialogShowing) {
            return;
        }
        if (System.currentTimeMillis() - lastClickTime < 500) {
            return;
        }

        rankPopup.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().collectClick(v);
                } catch (Throwable e) {

                }
                onConfirm(v);
            }

            // If the activity is gone the picker is only dismissed. Otherwise the chosen positions
            // are saved, formatted into a volume id and sent to RankMessageHandler, with any
            // pending volume change replaced.
            public void onConfirm(View v) {
                if (!DisplayUtils.isActivityAlive(getActivity())) {
                    rankPopup.dismiss();
                    return;
                }
                String[] data = rankPopup.getSelectedVolume();
                selectedIndex[0] = Integer.valueOf(data[2]);
                selectedIndex[1] = Integer.valueOf(data[3]);
                String volIdTemp = rankPopup.formatVolId(selectedIndex[0], selectedIndex[1]);
                Message message = new Message();
                message.what = MESSAGE_CHANGE_VOLUME;
                message.obj = data;
                Bundle bundle = new Bundle();
                bundle.putString("volid", volIdTemp);
                message.setData(bundle);
                messageHandler.removeMessages(MESSAGE_CHANGE_VOLUME);
                messageHandler.sendMessage(message);
                rankPopup.dismiss();
            }
        });

        rankPopup.show();
    }

    /**
     * Re-notifies the adapter on message 4. It is also used in the load callbacks as a sign that
     * onActivityCreated has run.
     */
    private static class RefreshHandler extends FragmentMessageHandler<RankingVideoListFragment> {

        public RefreshHandler(RankingVideoListFragment fragment) {
            super(fragment);
        }

        @Override
        protected void handleFragmentMessage(RankingVideoListFragment fragment, Message msg) {
            switch (msg.what) {
                case 4:
                    fragment.notifyDataSetChanged(fragment.listAdapter);
                    break;
            }
        }
    }

    /**
     * The time that the 500 ms click gates in both popups are measured against.
     */
    Long lastClickTime = 0L;

    /**
     * The loading footer shown below the list while more pages are expected.
     */
    protected View createFooterView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.bt9, null);
    }

    /**
     * Runs on the work looper. Each message 0 starts one page load by incrementing page and
     * calling loadRankList.
     */
    class PageLoadHandler extends SafeHandler {
        public PageLoadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // A retry restarts the statistics and marks request and loading; a normal page
                    // load only marks loading.
                    if (statistics != null && statistics.isEnabled()) {
                        if (fromRetry) {
                            fromRetry = false;
                            statistics.start();
                            statistics.markRequest();
                            statistics.markLoading();
                            statistics.setState(5);
                        } else {
                            statistics.markLoading();
                            statistics.setMode(3);
                        }
                    }

                    isLoading = true;
                    page++;
                    // Loads are capped at five pages: the call that would load page 6 returns
                    // without loading, so with 100 items per page at most 500 items are fetched.
                    if (page > 5) {
                        return;
                    }
                    loadRankList(page, dateType);
                    break;
            }
        }

    }

    /**
     * Clears isLoading and removes the footer, but only when the list already has an adapter.
     */
    protected void onLoadFinished() {
        if (DebugLog.isDebug) {
            DebugLog.debug("LDMSS去除了腿部");
        }
        isLoading = false;
        if (getKGPullListDelegate().getListView() != null && getKGPullListDelegate().getListView().getAdapter() != null
                && footerView != null) {
            getKGPullListDelegate().removeFooterView(footerView);
        }
    }

    /**
     * Shows the failure state and reports the page as failed.
     */
    protected void onLoadError() {
        showFailureState();
        reportPage(false);
    }

    /**
     * Sends one report with the success flag and the value from getStatsCode, then clears the
     * refresh flag so later reports are not counted as retries.
     */
    protected void reportPage(boolean success) {
        if (statistics != null && statistics.isEnabled()) {
            int count = getStatsCode();
            statistics.setSuccess(success);
            statistics.setDuration(count);
            statistics.reportNow();
            statistics.setRefresh(false);
        }
    }

    /**
     * After a successful page: update the report title, then the timestamp label, then switch to
     * the loaded state.
     */
    protected void updateViews() {
        updateReportTitle();
        updateTimeStamp();
        showListContent();
    }

    /**
     * Shows the first item's formatted update time followed by a localized suffix; an empty time
     * leaves the label unchanged.
     */
    private void updateTimeStamp() {
        String stamp = getLastUpdateTime();
        if (!TextUtils.isEmpty(stamp)) {
            String last = stamp + " " + getContext().getString(com.zaltatro.common.R.string.kg_ranklist_last_time_stamp);
            if (needsSpace)
                last += " ";
            refreshView.setText(last);
        }
    }

    /**
     * Only the first item's update time is used; an empty list gives "" so the label keeps its
     * text.
     */
    private String getLastUpdateTime() {
        ArrayList<FanxingRoomItem> list = listAdapter.getItems();
        if (list != null && list.size() > 0 && list.get(0) != null) {
            String timeStamp = String.valueOf(list.get(0).getUpdateTime());
            if (!TextUtils.isEmpty(timeStamp)) {
                String dateStamp = DateUtils2.formatTimestamp(timeStamp);
                return dateStamp;
            }
        }
        return "";
    }

    /**
     * The title is only set once a volume label exists.
     */
    private void updateReportTitle() {
        if (!TextUtils.isEmpty(volLabel)) {
            getReporter().setTitle(volLabel);
        }
    }

    /**
     * Created on first use, tied to listAdapter, and run on the work looper.
     */
    public ScrollStatisticsListener getReporter() {
        if (reporter == null) {
            EasyTraceEvent easyTrace = new EasyTraceEvent(12086, "乐库排行榜-内页", "曝光", rankName);
            reporter = new ScrollStatisticsListener(easyTrace, listAdapter);
            reporter.setLooper(this.getWorkLooper());
        }
        return reporter;
    }

    /**
     * Releases both subscriptions, the reporter, the state helper and the scroll tracker when the
     * view goes away.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RxUtils.unsubscribe(listSubscription, infoSubscription);
        if (reporter != null) {
            ScrollTrackerUtils.unregister(reporter);
        }
        if (stateHelper != null)
            stateHelper.cancel();
        stopScrollStats();
    }

    /**
     * Scroll tracking is stopped on fragment pause as well as on activity pause below.
     */
    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        stopScrollStats();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopScrollStats();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRightButtonClick(View v) {
    }

    @Override
    public void onClick(View v) {
        try {
            DataCollector.getInstance().collectClick(v);
        } catch (Throwable e) {

        }
        handleClick(v);
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        if (null != getTitleDelegate()) {
            getTitleDelegate().updateSkin();
        }
    }

    @Override
    public void updateSkin() {
        onSkinAllChanged();
    }

    /**
     * Only on phone layouts: returning to portrait re-notifies the adapter so the rows are laid
     * out again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!DisplayUtils.isPhoneLayout()) {
            return;
        }

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // 如果上报曝光数据
        if (isVisibleToUser) {
            // Posting with no delay runs the report after the current main-thread work, once the
            // visibility change has finished.
            ThreadUtils.postToMainThreadDelayed(new Runnable() {

                @Override
                public void run() {
                    reportVisibleSongs();
                }
            }, 0);
        }
    }

    /**
     * The value that reportPage passes to setDuration.
     */
    protected int getStatsCode() {
        return 23;
    }

    /**
     * Reports only when the fragment was opened with the discovery flag. It collects the ids of
     * the rows visible at that moment and sends them with the caller's identifier.
     */
    private void reportVisibleSongs() {

        boolean fromDiscoveryMv = (getArguments() != null && getArguments().getBoolean("key_from_discovery_mv"));
        if (fromDiscoveryMv == false)
            return;

        ListView listView = null;
        if (getKGPullListDelegate() != null)
            listView = getKGPullListDelegate().getListView();
        if (listView == null || listAdapter == null)
            return;

        String identification = getArguments() != null ? getArguments().getString("key_custom_identifier") : "";
        StringBuilder upSongIds = new StringBuilder(32);
        // Every position gets a trailing comma and a missing item gives an empty id, so ids 7 and
        // 9 become "7,9,".
        for (int index = listView.getFirstVisiblePosition();
             index <= listView.getLastVisiblePosition(); index++) {
            FanxingRoomItem item = listAdapter.getItemAt(index);
            upSongIds.append(item != null ? item.getId() : "");
            upSongIds.append(",");
        }

        StatisticsReporter.report(new EasyTraceTask(EasyTraceKeys.FD)
                .setSvar1(identification)
                .setSvar2(upSongIds.toString()));

    }

}
