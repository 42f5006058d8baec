/*
 * Shows a popup panel listing followed artist rooms next to an anchor view, loads its data off the
 * main thread, and pages in more rows as the user scrolls. show() stores the root and anchor
 * views, sizes and places the popup, then reloadData() calls fetchFollowList(). That query runs on
 * an IO thread through FxDialogHelper, and its result comes back on the main thread, where it
 * updates liveCount, the title, the layout and the FollowDialogAdapter. Reaching the list end
 * while MvPageLoader reports more rows than the adapter holds appends a page through
 * fetchMoreFollowList(). Event-bus handlers refresh the open panel or close it. init() must run
 * before show(), because the adapter and default sizes are created there.
 */
package com.zaltatro.common.fxdialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.event.PopupDismissEvent;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.fxdialog.dialog.FxDialogHelper;
import com.zaltatro.common.fxdialog.event.FollowChangeEvent;
import com.zaltatro.common.fxdialog.model.FollowArtistRoomInfo;
import com.zaltatro.common.fxdialog.model.FollowLiveDataResult;
import com.zaltatro.common.fxdialog.model.FollowRequestParams;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.service.message.TaskDispatcher;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.useraccount.app.KgUserLoginAndRegActivity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.CommonLoadingView;
import com.zaltatro.fanxing.base.entity.LogoutSuccessEvent;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.livehall.bean.AboutMeEvent;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 关注面板的 Popwindow 封装类
 */
public class FollowPopController extends BasePopController {

    /**
     * Activity of the owning fragment, captured once in the constructor; used for inflation,
     * resources, starting the login screen and item-click callbacks.
     */
    private Context context;

    /** 数据适配器 */
    private FollowDialogAdapter adapter;

    /** 自定义的popwindow，包含了ListView */
    private FollowPopWindow popWindow;

    /** 关注面板的监听接口 */
    private FollowSelectListener listener;

    /**
     * Default size comes from dimension resources in initSizes; popHeight is recomputed on every
     * layout from liveCount and anchorIndex.
     */
    private int popHeight = 0;
    /**
     * Can be narrowed by layoutPopWindow, and it stays narrowed for later layouts because only
     * initSizes sets it back.
     */
    private int popWidth = 0;
    /**
     * Smallest gap allowed between the popup's left edge and the screen's left edge.
     */
    private int edgeMargin = 0; // 距离附近屏幕的边距

    /**
     * Replaced by the fetched list on a fresh load and extended with each appended page.
     */
    private List<FollowArtistRoomInfo> items = new ArrayList<FollowArtistRoomInfo>();

    /**
     * 0 selects the followed-tab behaviour and 1 the listening-tab behaviour (see
     * isFollowedTab/isTingTab); the request type passed to fetchFollowList is a separate value.
     */
    private int sourceType = 0;
    /**
     * Total live count from the last valid fetch; drives the popup height and the count in the
     * title.
     */
    private int liveCount = 0;
    /**
     * Makes the show event report at most once per opening; cleared by show() and on dismiss.
     */
    private boolean hasReportedShow;
    boolean needRefresh = false;

    /** popwindow 父视图 */
    private View parentView;

    private AbsFrameworkFragment fragment;
    /**
     * Used for the height only while liveCount <= 0, and reset to 0 after every valid fetch.
     */
    private int anchorIndex;// 锚点index

    // 锚点view
    private View anchorView;
    /**
     * Blocks overlapping load-more requests. It is set in onScroll and cleared when the page
     * result arrives or when reloadData runs.
     */
    private boolean loadingMore;
    /**
     * Rebuilt each time a load-more subscription starts; reports that page's success or failure
     * message.
     */
    private LoadInfo loadingTip = null;

    public FollowPopController(AbsFrameworkFragment absFrameworkFragment) {
        context = absFrameworkFragment.getActivity();
        fragment = absFrameworkFragment;
    }

    @Override
    public void init() {
        // The base setup runs first, then sizes and the adapter are created; getPopWindow and
        // hasMoreData depend on the adapter existing.
        super.init();
        initSizes(context);
    }

    /** 添标记，需要重新获取数据源 */
    public void markNeedRefresh() {
        // Refreshes an open panel at once; the flag covers the case where the panel is closed.
        refreshIfShowing(FollowRequestParams.TYPE_GROUP_ONE_F);
        needRefresh = true;
    }

    /** 如果面板正在显示中，就刷新数据 */
    private void refreshIfShowing(int sourceType) {
        // Reads the field once so the null check and isShowing() act on the same instance.
        FollowPopWindow popWindow=this.popWindow;
        if (popWindow != null&&popWindow.isShowing()) {
            fetchFollowList(sourceType);
        }
    }

    private void initSizes(Context context) {
        // 默认popwindow 的宽高
        popHeight = context.getResources().getDimensionPixelOffset(R.dimen.fx_main_myfollow_pop_ting_height);
        popWidth = context.getResources().getDimensionPixelOffset(R.dimen.fx_main_myfollow_pop_ting_width);
        edgeMargin = DisplayUtils.dip2px(context, 30f);
        // The adapter lives as long as this controller; the popup only borrows it, so it survives
        // the window being rebuilt.
        adapter = new FollowDialogAdapter(this.context);
    }

    private FollowPopWindow getPopWindow() {
        if (DebugLog.DEBUG) {
            DebugLog.d("devlog-", "getFollowPopWindow() calling");
        }
        // Created lazily on first use. The footer is added before setAdapter because older
        // ListView versions accept footers only before an adapter is set.
        if (popWindow == null) {// 未初始化
            popWindow = new FollowPopWindow(this.context, popWidth, popHeight);
            popWindow.getListView().addFooterView(getFooterView());
            popWindow.getListView().setAdapter(adapter);// 适配器
            popWindow.getListView().setOnItemClickListener(itemClickListener);//item点击事件
            setupPopWindow(popWindow);// 设置监听器
        }
        return popWindow;
    }

    private View footerView;

    private View getFooterView() {
        if (footerView == null) {
            // Inflated without a parent and cached, so showFooter/hideFooter always add and remove
            // this same view.
            footerView = LayoutInflater.from(this.context).inflate(R.layout.loading_layout2, null);
            ((TextView) footerView.findViewById(R.id.progress_info)).setTextColor(Color.WHITE);
            CommonLoadingView loadingView = (CommonLoadingView) footerView.findViewById(R.id.scanning_img);
            if (loadingView != null) {
                loadingView.setTextColor(Color.WHITE);
            }
        }
        return footerView;
    }

    // 设置popwindow监听器
    private void setupPopWindow(final FollowPopWindow window) {
        // 1、滑动监听
        window.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            // First visible position from the previous callback; used to tell a downward scroll
            // from an upward one.
            private int previousFirstVisible = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {//滑动状态
                // Pauses Glide loads for the fragment while flinging and resumes them on idle or
                // touch scroll, so images are not fetched for rows that fly past.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {// 滑动中
                    Glide.with(fragment).pauseRequests();
                } else {
                    Glide.with(fragment).resumeRequests();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {// 滑动事件
                // Ignores lists that hold only header and footer rows, e.g. 0 headers + 1 footer =
                // 1 total, which means there is no data to page from.
                if (window.getListView().getHeaderViewsCount() + window.getListView().getFooterViewsCount()
                        != totalItemCount) {
                    // Fires when the last row is visible and the user is not scrolling up, e.g.
                    // first=5, visible=6, total=11 gives 11 == 11. loadingMore and hasMoreData
                    // stop repeat or useless requests.
                    if ((firstVisibleItem + visibleItemCount == totalItemCount
                            && firstVisibleItem >= previousFirstVisible) && !loadingMore
                            && hasMoreData()) {
                        loadingMore = true;
                        showFooter();
                        onLoadMore();
                    }
                }
                // Updated on every callback, so the direction check always compares against the
                // latest position.
                previousFirstVisible = firstVisibleItem;
            }
        });

        // 2、popwindow 回调函数
        window.setCallback(new FollowPopWindow.FollowPopCallback() {
            @Override
            public void onRetry() {
                // Shows the spinner first; the refresh itself happens only if the popup is still
                // showing.
                window.showLoading();
                refreshIfShowing(FollowRequestParams.TYPE_GROUP_TWO_D);
            }

            @Override
            public void onDismissedCallback() {//消失
                // Clearing the flag and the rows lets the next opening report again and start from
                // an empty list.
                hasReportedShow = false;
                if (adapter != null) {
                    adapter.clearData();
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void showFooter() {
        // The count check keeps repeated calls from stacking several footers.
        if (getPopWindow().getListView().getFooterViewsCount() < 1) {
            getPopWindow().getListView().addFooterView(getFooterView());
        }
    }

    private void hideFooter() {
        if (getPopWindow().getListView().getFooterViewsCount() >= 1) {
            getPopWindow().getListView().removeFooterView(getFooterView());
        }
    }

    private void onLoadMore() {//加载数据
        if (DebugLog.DEBUG) {
            DebugLog.d("kan follow", "call load more !!!!");
        }
        fetchMoreFollowList();
    }

    private boolean hasMoreData() {
        // More pages exist while the total kept by MvPageLoader exceeds the rows in the adapter,
        // e.g. total 30 and 20 loaded gives true.
        return MvPageLoader.getInstance().getTotalCount() > adapter.getCount();
    }

    private boolean isFollowedTab() {
        return sourceType == 0;
    }

    private boolean isTingTab() {
        return sourceType == 1;
    }

    /**
     * 显示关注面板，并拉取数据
     *
     * @param rootView    根布局
     * @param anchorView  插入面板的锚点view
     * @param anchorIndex 锚点index
     */
    public void show(View rootView, View anchorView, int anchorIndex) {
        // Always picks the listening tab, so item clicks take the isTingTab branch and the
        // followed-tab exposure event in fetchFollowList is not sent.
        sourceType = 1;// 展示听歌的数据
        hasReportedShow = false;// 未上报显示
        this.anchorIndex = anchorIndex;
        this.parentView = rootView;
        this.anchorView = anchorView;
        // On the first show the window does not exist yet, so this does nothing; the title is set
        // again after the fetch.
        updateTitle(0);// 更新标题，一开始为0
        // Layout runs before the data arrives so the panel appears with a loading state, and runs
        // again once liveCount is known.
        layoutPopWindow();// 对view进行布局
        reloadData();
    }

    private void layoutPopWindow() {
        // Without a valid user, the login activity opens instead of the popup and nothing is laid
        // out.
        if(!UserPrefs.hasValidUser()){//判断是否有效的用户
            context.startActivity(new Intent(context, KgUserLoginAndRegActivity.class));
            return;
        }
        if (parentView == null || anchorView == null) {
            // 没有父视图或锚点，面板不显示，退出
            return;
        }

        // Height rules: 1 to 4 live rooms gives (n+1) × 45dp, e.g. 3 gives 180dp. No live rooms
        // and anchorIndex <= 0 gives 180dp. No live rooms and anchorIndex 1 to 4 gives (index+1) ×
        // 45dp. Anything else uses the default dimension.
        if ((liveCount > 0) && liveCount <= 4) {
            popHeight = (liveCount + 1) * DisplayUtil.dp2px(context, 45f);
        } else if (liveCount <= 0 && anchorIndex <= 0) {
            popHeight = DisplayUtil.dp2px(context, 180f);
        } else if (liveCount <= 0 && anchorIndex > 0 && anchorIndex <= 4) {
            popHeight = (anchorIndex + 1) * DisplayUtil.dp2px(context, 45f);
        } else {
            popHeight = context.getResources().getDimensionPixelOffset(R.dimen.fx_main_myfollow_pop_ting_height);
        }
        // 获取屏幕的宽高
        int[] screenSize = DisplayUtils.getScreenSize(KGCommonApplication.getContext());
        int screenWidth = screenSize[0];
        int screenHeight = screenSize[1];

        int tempWidth = popWidth;
        // Snapshot of the height, used for centring and for the anchor-bottom check below.
        int height = popHeight;

        // 设置默认弹框的位置和大小
        Rect anchorRect = new Rect();
        anchorView.getGlobalVisibleRect(anchorRect);
        int rightMargin;
        // When the anchor is visible, the popup's right edge lands 10dp to the right of the
        // anchor's left edge, because x + popWidth = anchorRect.left + 10dp. Otherwise the popup
        // sits 50dp from the screen's right edge.
        if (anchorRect.width() > 0) {//宽度
            rightMargin = screenWidth - anchorRect.left - DisplayUtils.dip2px(context, 10f);
        } else {
            rightMargin = DisplayUtils.dip2px(context, 50f);
        }
        // Example: a screen of 1080, popWidth 900, rightMargin 300 and edgeMargin 90 leaves -120,
        // which is under 90, so popWidth becomes 1080 − 300 − 90 = 690 and x = 90.
        int tempLeaveSpace = screenWidth - popWidth - rightMargin;
        if (tempLeaveSpace < edgeMargin) {//边缘
            popWidth = screenWidth - rightMargin - edgeMargin;
        }

        int x = screenWidth - popWidth - rightMargin;
        getPopWindow().setArrowVisible(false);
        getPopWindow().setWidth(popWidth);
        getPopWindow().setHeight(popHeight);
        getPopWindow().setAnimationStyle(R.style.PopMenu);

        int y;
        // Anchor in the top third: the popup starts 9dp below the anchor's top. Anchor in the
        // bottom third: the popup's bottom sits 10dp below the anchor's bottom. Otherwise the
        // popup is centred vertically.
        if (anchorRect.top < screenHeight / 3) {
            y = anchorRect.top + DisplayUtils.dip2px(context, 9f);
        } else if (anchorRect.top > screenHeight * 2 / 3) {
            y = anchorRect.bottom - popHeight + DisplayUtils.dip2px(context, 10f);
        } else {
            y = (screenHeight - height) / 2;
        }

        // 弹框底部未超过锚点底部时，重新对齐到锚点底部
        if (y + height <= anchorRect.bottom) {
            y = anchorRect.bottom - popHeight + DisplayUtils.dip2px(context, 10f);
        }
        // The indicator is pointed 10dp above the popup's top.
        int arrowTargetY = y - DisplayUtils.dip2px(context, 10f);
        getPopWindow().updateIndicator(anchorRect, arrowTargetY);
        // 显示弹框
        if (getPopWindow().isShowing()) {
            // 已经显示了，就进行更新
            getPopWindow().update(x, y, this.popWidth, height);
        } else {
            // Gravity 0 places the window at the absolute screen coordinates computed above.
            getPopWindow().showAtLocation(parentView, 0, x, y);
        }
    }

    /**
     * Requires a logged-in user, like layoutPopWindow; otherwise it opens login and does not
     * fetch.
     */
    private void reloadData() {
        if(!UserPrefs.hasValidUser()){//判断是否有效的用户
            context.startActivity(new Intent(context, KgUserLoginAndRegActivity.class));
            return;
        }
        getPopWindow().setLoadingTextColor(Color.WHITE);
        getPopWindow().showLoading();
        // Resumes Glide in case a fling paused it before the last dismiss, since no idle scroll
        // event would follow.
        Glide.with(fragment).resumeRequests();
        if (adapter != null) {
            adapter.notifyDataSetChanged();//重新加载数据
        }
        // Clears any load-more left unfinished from a previous opening, so paging is not blocked.
        loadingMore = false;
        fetchFollowList(FollowRequestParams.TYPE_GROUP_TWO_C);
    }
    @Override
    protected String getTagName() {
        return this.getClass().getSimpleName();
    }

    private void fetchFollowList(final int sourceType) {
        // Shows the network error state but still sends the request; its result then switches the
        // panel to the list, empty or failure state.
        if (!DisplayUtils.isNetworkConnected(this.context)) {
            getPopWindow().showNetError();
        }
        // The query runs on an IO thread inside map, and the subscriber updates views on the main
        // thread.
        rx.Observable.just((Object) null).map(new rx.functions.Func1() {

            @Override
            public FollowLiveDataResult call(Object o) {
                FollowLiveDataResult result = FxDialogHelper.queryDialog(sourceType, false);
                // Checks the sourceType field, not the request type passed in.
                if (FollowPopController.this.isFollowedTab() && result != null && result.total > 0) {
                    UmsAgent.onEventWithId(KGCommonApplication.getContext(), "fx_live_follow_exposure");
                }
                return result;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1() {

                    @Override
                    public void call(Object o) {
                        FollowLiveDataResult result = (FollowLiveDataResult) o;
                        // A valid result stores the live total, resets anchorIndex so the height
                        // follows liveCount, reports the show once, and then re-titles, re-lays
                        // out and fills the list, in that order. A null or invalid result shows
                        // the failure view.
                        if (result != null && result.isValidCode()) {
                            FollowPopController.this.liveCount = result.total;
                            FollowPopController.this.anchorIndex = 0;
                            if (!FollowPopController.this.hasReportedShow) {
                                UmsAgent.onEventWithTag(FollowPopController.this.context,
                                        "fx_kglisten_home_followed_star_flowlist_show",
                                        FollowPopController.this.liveCount > 0 ? "1" : "0");
                                FollowPopController.this.hasReportedShow = true;
                            }
                            FollowPopController.this.updateTitle(FollowPopController.this.liveCount);
                            FollowPopController.this.layoutPopWindow();
                            FollowPopController.this.onListLoaded(result.getRoomInfos(), false);
                        } else {
                            FollowPopController.this.showLoadFailed();
                        }
                    }
                });
    }

    /**
     * Always uses the default query, whatever the current tab or request type.
     */
    private void fetchMoreFollowList() {
        // 加载更多
        rx.Observable.just((Object) null).map(new rx.functions.Func1() {

            @Override
            public FollowLiveDataResult call(Object o) {
                return FxDialogHelper.queryDefaultDialog(false);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new rx.functions.Action0() {

            // Runs at subscribe time, so the tip exists before the page result is handled.
            @Override
            public void call() {
                loadingTip = LoadReporter.newBuilder()
                        .setFragment(fragment)
                        .setPreferPageId(113)
                        .build();
            }
        }).subscribe(new rx.functions.Action1() {

            @Override
            public void call(Object o) {
                FollowLiveDataResult result = (FollowLiveDataResult) o;
                // The flag and footer are cleared before the outcome is checked, so a failed page
                // can be retried by scrolling again.
                loadingMore = false;
                hideFooter();
                if (result.isSuccess()) {
                    if (loadingTip != null) {
                        loadingTip.succeed();
                    }
                    onListLoaded(result.getRoomInfos(), true);
                } else {
                    String msg;
                    // Uses the server message when there is one, and falls back to the generic
                    // network-error string.
                    if (result.msg != null && !TextUtils.isEmpty(result.msg)) {
                        msg = result.msg;
                    } else {
                        msg = fragment.getString(R.string.net_error);
                    }
                    if (loadingTip != null) {
                        loadingTip.failWithMessageLegacy(msg);
                    }
                }
            }
        });
    }

    /**
     * Named for EventBus main-thread delivery; refreshes only while the panel is open.
     */
    public void onEventMainThread(AboutMeEvent event) {
        refreshIfShowing(FollowRequestParams.TYPE_GROUP_ONE_F);
    }

    public void onEventMainThread(FollowChangeEvent event) {
        // Reacts only to change type 2, and only when the change did not come from a
        // TYPE_GROUP_TWO_C source.
        if(event != null && 2 == event.getChangeType()){
            if (FollowRequestParams.TYPE_GROUP_TWO_C != event.sourceType){
                refreshIfShowing(FollowRequestParams.TYPE_GROUP_ONE_F);
            }
        }
    }

    public void onEventMainThread(PopupDismissEvent event) {
        if(event != null){
            // Any non-null dismiss or logout event closes the panel; the dismiss callback then
            // clears the adapter.
            closePopup();
        }
    }

    public void onEventMainThread(LogoutSuccessEvent event) {
        if(event != null){
            closePopup();
        }
    }

    private void onListLoaded(List<FollowArtistRoomInfo> list, boolean append) {
        updateList(list, append);
    }

    private void showLoadFailed() {
        getPopWindow().showLoadFailure();
    }

    /**
     * A fresh load with rows hides the footer, shows the list and replaces the data. An empty
     * fresh load shows "no live" if MvPageLoader has any follows, and the empty state if it has
     * none. An appended page adds rows; an empty one syncs the loaded count in MvPageLoader to the
     * adapter count.
     */
    private void updateList(List<FollowArtistRoomInfo> list, boolean append) {
        if (!append) {
            if (list != null && list.size() > 0) {
                hideFooter();
                getPopWindow().showList();
                adapter.setData(list);
                adapter.notifyDataSetChanged();
                this.items = list;
            } else if (MvPageLoader.getInstance().getFollowCount() > 0) {
                getPopWindow().showNoLiveState();
            } else {
                getPopWindow().showEmptyState();
            }
        } else {
            if (list != null && list.size() > 0) {
                adapter.addData(list);
                this.items.addAll(list);
            } else {
                MvPageLoader.getInstance().updateLoadedCount(adapter.getCount());
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void updateTitle(int liveSize) {
        String size = "0";
        // The number is shown in full-width parentheses only when it is positive; zero or a
        // negative value gives an empty count text.
        if (liveSize > 0) {
            size = String.valueOf(liveSize);
        }
        if(popWindow != null){
            String headerText = "我关注的";
            String countText = liveSize > 0 ? "（" + size + "）" : "";
            popWindow.setHeaderText(headerText);
            popWindow.setCountText(countText);
        }
    }

    public void setListener(FollowSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Dismissing fires onDismissedCallback, which resets hasReportedShow and clears the adapter.
     */
    private void closePopup() {//关闭
        if (popWindow != null) {
            popWindow.dismiss();
        }
    }

    public void dismissPopup() {
        closePopup();
    }

    public boolean isPopupShowing() {
        return popWindow != null && popWindow.isShowing();
    }

    public void onResume() {
    }

    /**
     * The window reference is dropped only when the window was showing at destroy time.
     */
    @Override
    public void onDestroy() {
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
            popWindow = null;
        }
        super.onDestroy();
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 被监控的方法
            try {
                // Tracking errors are swallowed so the click still opens the room.
                DataCollector.getInstance().trackItemClick(parent, view, position, id);
            } catch (Throwable e) {
                // 上报不能影响主功能
            }

            // Reads through the parent's adapter because the ListView wraps it to add the footer;
            // the footer row yields null, so the click returns here.
            FollowArtistRoomInfo item = (FollowArtistRoomInfo) parent.getAdapter().getItem(position);
            if (item == null) {
                return;
            }
            Source source = null;
            // Each tab sends its own click statistics and picks the Source passed to the listener;
            // any other sourceType sends nothing and leaves source null.
            if (isFollowedTab()) {
                TaskDispatcher.dispatch(new EasyTraceTask(context,
                        StatisticsKeys.FOLLOW_ITEM_CLICK));
                source = Source.KAN_MAIN_FOLLOWED;
            } else if (isTingTab()) {
                BackgroundServiceUtil
                        .trace(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.FOLLOW_STAR_CLICK));
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("rid", String.valueOf(item.roomId));
                map.put("aid", String.valueOf(item.userId));
                UmsAgent.onEventWithBuilderAndMap("fx_kglisten_home_followed_star_list_online_click", null,
                        map);
                UmsAgent.onEventWithBuilderAndMap("fx_kglisten_home_followed_star_flowlist_click", null, map);
                UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(), "fx_shortvideo_mine_click",
                        null, "3", null);
                source = Source.TING_MAIN_FOLLOWED;
            }
            if (listener != null) {
                // The listener gets a clone of the adapter data, taken before closePopup, whose
                // dismiss callback clears the adapter.
                listener.onItemSelected(context, fragment, (List<FollowArtistRoomInfo>) adapter.getDatas().clone(),
                        item, source);
            }
            closePopup();
        }
    };
}
