/*
 * Base for the recommend page's sub-tab fragments. It swaps a content container between a skeleton
 * with a loading animation, a failure view and an empty view, and hides that container to reveal
 * the subclass's content view once onDataLoaded runs. A LoadInfo built by startLoader records each
 * load's outcome, and a new one is built at view creation and on every retry. A tab counts as
 * visible only while it is the current sub-tab and the page state is 99; this is tracked from
 * fragment resume and pause and from sub-tab switches, and exposure tracing starts only when the
 * tab is both visible and loaded. Resume and pause of the current tab also bracket a stay-time
 * measurement that is sent as a trace event.
 */
package com.zaltatro.android.app.tabting.recommend;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.app.tabting.TingMainFragment;
import com.zaltatro.android.app.tabting.TabSelectionListener;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.common.R;
import com.zaltatro.common.base.MainFragmentContainer;
import com.zaltatro.common.base.PageIdHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.loadinfo.LoadInfo;
import com.zaltatro.common.loadinfo.LoadReporter;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGLoadFailureCommonViewBase;
import com.zaltatro.common.widget.XCommonLoadingLayout;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.ktv.android.common.widget.ScrollableHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the content view, the skeleton row layout, the page path and the retry and
 * timeout reactions. The visibility and stay-time logic treat this tab as shown only while
 * currentTab equals tabIndex.
 */
public abstract class BaseTabFrament extends DelegateFragment implements TabScrollCallback, ScrollableHelper.ScrollableContainer {
    private final String tag = "BaseTabFrament";

    public TabSelectionListener tabChangeListener;
    protected Context context;
    /** Parts of the page (adapters, holders) that repaint themselves when the skin changes. */
    private final List<SkinAware> skinUpdates = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for checkNetwork, which uses it for the toast and the offline dialog; it stays null
        // until the fragment is attached.
        context = activity;
    }

    /**
     * Shared by the refresh button background and the divider in onSkinAllChanged, so recoloring
     * it once updates both.
     */
    private GradientDrawable refreshBtnBackground;

    protected KGLoadFailureCommonViewBase loadFailureView;
    private View refreshLayout;
    protected ViewGroup contentContainer;

    /**
     * The pull mode last passed to the parent RecPageFragment; it is BOTH until
     * setTabChangeListenerMode changes it.
     */
    protected PullToRefreshBase.Mode refreshMode = PullToRefreshBase.Mode.BOTH;

    /**
     * Subscriptions tied to the view; they are dropped in onDestroyView.
     */
    protected SubscriptionManager2 mResourceManager = SubscriptionManager2.create();

    /** Has the item repaint itself whenever the skin of this page changes. */
    protected void addSkinUpdate(SkinAware item) {
        skinUpdates.add(item);
    }

    /** Gives the page's list the scroll listener (null for none). */
    protected void setOnScrollListener(AbsListView.OnScrollListener listener, AbsListView list) {
        list.setOnScrollListener(listener);
    }

    protected ViewGroup getContentContainer() {
        return contentContainer;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Expects the fragment to have arguments; the source path is stored under this key before
        // anything else reads it.
        getArguments().putString("key_custom_identifier", getSourcePath());

        // mutate() gives this fragment its own drawable state, so setting its color does not
        // recolor other views that share the same drawable resource.
        refreshBtnBackground = (GradientDrawable) getResources().getDrawable(R.drawable.kg_x_rec_refresh_btn_bg).mutate();
        refreshBtnBackground.setColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));

        contentContainer = (ViewGroup) view.findViewById(com.zaltatro.android.remix.R.id.hv_);

        // The exposure delegate enabled here is the one startExpose and stopExpose drive later.
        EasyTraceEvent easyTraceEvent = new EasyTraceEvent(15126, getPagePath(), "曝光", "标签页面曝光");
        enableExposeFragmentDelegate(new EasyTraceTask(easyTraceEvent));

        // The failure view has to exist before startLoader runs, because the loader builder takes
        // it as its failure view.
        initLoadFailureView();

        // Load type 200 is used for the first load; retries use 300 after a failure and 100 after
        // an empty result.
        startLoader(200);
    }

    @Override
    public void onSkinAllChanged() {
        // Registered items repaint first, then the shared background, the refresh button text and
        // the divider. The button and divider are looked up in the container each time because the
        // container's children are replaced as the page changes state.
        super.onSkinAllChanged();
        for (SkinAware item : skinUpdates) {
            item.updateSkin();
        }
        if (refreshBtnBackground != null) {
            refreshBtnBackground.setColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
        }
        if (contentContainer != null) {
            TextView refreshBtn = (TextView) contentContainer.findViewById(com.zaltatro.android.remix.R.id.d5s);
            if (refreshBtn != null) {
                refreshBtn.setTextColor(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT));
            }
            View divider = contentContainer.findViewById(com.zaltatro.android.remix.R.id.ml);
            if (divider != null) {
                divider.setBackgroundDrawable(refreshBtnBackground);
            }
        }
    }

    @Override
    public void onScrollChanged(int x, int y) {

    }

    @Override
    public void onScrollUpdate(int scrollY, int scrollYPinEnd, int stableHeight) {

    }

    @Override
    public void onScrollTouch(MotionEvent ev, int topLimitY, int scrollYPinEnd, int f) {
        // Reports with isAppeared false, so any touch-scroll reports while the tab is visible,
        // without the parent check that reportExposure applies.
        reportStat(false);
    }

    @Override
    public void onScrollStart() {

    }

    @Override
    public void onScrollStop() {

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the current load record so it is not reported after the view is gone.
        mResourceManager.unsubscribe();
        releaseLoader();
    }

    protected void showLoading() {
        // Skipped when the fragment is no longer alive. The rest is posted to the UI thread, so
        // callers may be on any thread.
        if (!isAlive()) {
            return;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getContentContainer() != null) {
                    // The container's earlier state (failure, empty or older loading views) is
                    // cleared, then the cached skeleton and a fresh loading view are added in that
                    // order.
                    getContentContainer().removeAllViews();
                    getContentContainer().addView(BaseTabFrament.this.createSkeletonView(getContext(), true));
                    View loadingView = BaseTabFrament.this.createLoadingView();
                    XCommonLoadingLayout xcmLayout = (XCommonLoadingLayout) loadingView.findViewById(com.zaltatro.android.remix.R.id.fbx);

                    getContentContainer().addView(loadingView);
                    getContentContainer().setVisibility(View.VISIBLE);
                    if (DebugLog.isDebugEnabled())
                        DebugLog.debug(tag, "********** 展示loadingbar；啦· **********");
                    if (xcmLayout != null) {
                        // The animation started here is stopped later by hideLoading, which finds
                        // this view by the same id.
                        xcmLayout.setViewType(3);
                        xcmLayout.startLoading(true);
                    }
                }
                if (getContentView() != null) {
                    // The content view stays hidden until onDataLoaded or showContentView shows it
                    // again.
                    getContentView().setVisibility(View.GONE);
                }
            }
        });
    }

    private View createLoadingView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.x_loading_layout, null, false);
    }

    protected void showLoadFailure() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Before the view exists there is no container to show the failure in, so nothing
                // is done, not even the load report.
                if (contentContainer == null) {
                    return;
                }
                if (isLoaderAvailable()) {
                    // The failure is recorded with the tab's empty hint as its message when
                    // getEmptyHint returns non-empty text, and without a message otherwise.
                    if (!TextUtils.isEmpty(getEmptyHint())) {
                        loadingHelper.failWithMessageLegacy(getEmptyHint());
                    } else {
                        loadingHelper.showLoadFailedLegacy();
                    }
                }
                contentContainer.setVisibility(View.VISIBLE);
                contentContainer.removeAllViews();
                // removeAllViews dropped the earlier failure view, so a new one is inflated into
                // the container and loadFailureView now points at it.
                initLoadFailureView();
                loadFailureView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Click-tracking errors are swallowed so that a failure there never stops
                        // the retry.
                        try {
                            DataCollector.getInstance().onClick(v);
                        } catch (Throwable e) {
                        }
                        onRetryClick(v);
                    }

                    public void onRetryClick(View view) {
                        // A new load record of type 300 is built before onRetry, so the retried
                        // load reports into it; it takes the failure view current at that moment.
                        startLoader(300);
                        BaseTabFrament.this.onRetry();
                    }
                });

                getContentView().setVisibility(View.GONE);
                // onLoadTimeout runs 250 ms later through the content view's message queue, after
                // the failure view is in place.
                getContentView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BaseTabFrament.this.onLoadTimeout();
                    }
                }, 250L);

            }
        });

    }


    private void initLoadFailureView() {
        // With attachToRoot true, inflate returns the container itself, so refreshLayout is the
        // container and the failure view is looked up among all of its children.
        refreshLayout = LayoutInflater.from(getContext()).inflate(R.layout.kg_new_refresh_layout, contentContainer, true);
        loadFailureView = (KGLoadFailureCommonViewBase) refreshLayout.findViewById(com.zaltatro.android.remix.R.id.d5n);
        loadFailureView.onAttached();
    }

    protected LoadInfo loadingHelper;

    /**
     * Subclasses return false to opt out of load reporting. In that case loadingHelper is never
     * built and every report step in this class is skipped.
     */
    protected boolean isLoaderAvailable() {
        return true;
    }

    protected void startLoader(int start) {
        if (isLoaderAvailable()) {
            // Each call replaces the previous record without cancelling it; the new record gets
            // the load type and this fragment's page id.
            loadingHelper = LoadReporter.newBuilder().setFailureView(loadFailureView).setPreferPageId(PageIdHelper.getPageId(this)).setLoadType(start).build();
        }
    }

    protected void releaseLoader() {
        if (isLoaderAvailable() && loadingHelper != null) {
            loadingHelper.cancel();
        }
    }

    protected void showEmpty() {
        // An empty result still counts as a successful load for the report.
        if (isLoaderAvailable()) {
            loadingHelper.notifyContentShown();
            loadingHelper.succeed();
        }

        View layout = showLayout(R.layout.common_empty_main);
        // Because showLayout returns the container, this listener makes the whole container a
        // retry target.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().onClick(v);
                } catch (Throwable e) {
                }
                onRetryClick(v);
            }

            public void onRetryClick(View view) {
                // A retry from the empty state uses load type 100.
                startLoader(100);
                BaseTabFrament.this.onRetry();
            }
        });
        getContentView().setVisibility(View.GONE);
    }

    private View showLayout(int layoutResId) {
        // The loading animation is stopped before the container's views are removed.
        hideLoading();
        contentContainer.setVisibility(View.VISIBLE);
        contentContainer.removeAllViews();
        // With attachToRoot true, the returned view is contentContainer, not the root of the
        // inflated layout.
        View layout = LayoutInflater.from(getContext()).inflate(layoutResId, contentContainer, true);
        layout.setVisibility(View.VISIBLE);
        return layout;
    }

    /**
     * Set when the first page is shown, so a later visibility change can start exposure; nothing
     * in this class resets it.
     */
    private boolean dataLoaded;
    public final String defaultSourcePath = "首页/发现/推荐/瀑布流/";

    // 状态为 4 或 2 时不重新加载
    protected boolean isReloadAllowed(int newState, boolean reloadOnShown) {
        // Example: state 3 with reloadOnShown true gives true; state 2 gives false whatever
        // reloadOnShown is.
        return newState != 4
                && newState != 2
                && reloadOnShown;
    }


    /**
     * 通知Tab数据第一页加载完毕，可以展示实际UI内容，取消占位页面
     */
    protected void onDataLoaded() {
        // Set first so that startExposureIfLoaded, called when the tab later becomes visible,
        // starts the exposure.
        dataLoaded = true;
        if (DebugLog.isDebugEnabled())
            DebugLog.debug(tag, "数据加载完毕：" + getClass().getName() + " ** 是否可见：" + visible);
        if (isLoaderAvailable()) {
            loadingHelper.notifyContentShown();
            loadingHelper.succeed();
        }
        hideLoading();
        // The placeholder container is hidden, not cleared. Its views stay until the next
        // showLoading, showLoadFailure or showEmpty replaces them.
        contentContainer.setVisibility(View.GONE);
        getContentView().setVisibility(View.VISIBLE);
        // Exposure starts now only if the tab is already visible; otherwise tryMarkVisible starts
        // it once the tab becomes visible.
        if (visible) {
            startExpose();
        }
        // Tells the listener that this tab's filter may be shown now that data is present.
        if (stateListener != null)
            stateListener.updateFilterVisibility(getTabIndex(), true);
    }

    public void hideLoading() {
        if (contentContainer == null) {
            return;
        }
        // Only stops the animation; the loading view stays in the container. Looking it up by id
        // works whatever else the container holds.
        XCommonLoadingLayout xCommonLoadingLayout = (XCommonLoadingLayout) contentContainer.findViewById(com.zaltatro.android.remix.R.id.fbx);
        if (xCommonLoadingLayout != null) {
            if (DebugLog.isDebugEnabled())
                DebugLog.debug(tag, "数据加载完毕，隐藏loading，上报apm");
            xCommonLoadingLayout.stopLoading(true);
        }
    }

    private int getCurrentTabIndex() {
        return getTabIndex();
    }

    /** The index of this tab among the recommend tabs. */
    public int getTabIndex() {
        return tabIndex;
    }

    /** The tab's rows changed: its list shows them again. Tabs without a list ignore it. */
    public void refreshList() {
    }

    /** Whether the tab turns off swiping to the next tab; tabs allow it unless they say otherwise. */
    public boolean isSwipeDisabled() {
        return false;
    }

    /** Whether the tab turns off pull-to-refresh; tabs allow it unless they say otherwise. */
    public boolean isPullRefreshDisabled() {
        return false;
    }

    /** Whether the tab takes the touch from the page around it; by default it doesn't. */
    public boolean canInterceptTouch() {
        return false;
    }

    /** The tab's views are let go; tabs that hold nothing beyond the view do nothing. */
    public void onReleaseView() {
    }

    /** The tab was tapped (source, reason and action of the tap); tabs that don't react ignore it. */
    public void onTabClicked(int source, int reason, int actionType) {
    }

    /**
     * Reloads the tab's list from its first page, as the controller asks when the tab is tapped
     * again or the filter changed; tabs without such a reload ignore it.
     */
    public void onLoadRequested(boolean isAutoPlay, boolean isStartedByUser, String sourcePath,
            String subPath, boolean isLoadMore) {
    }

    protected abstract void onLoadTimeout();

    protected abstract void onRetry();

    protected void setTabChangeListenerMode(PullToRefreshBase.Mode refreshMode) {
        Fragment fragment = getParentFragment();
        // Only a RecPageFragment parent is told; with any other parent, refreshMode also keeps its
        // old value.
        if (fragment instanceof RecPageFragment) {
            RecPageFragment xTingMainFragment = (RecPageFragment) fragment;
            xTingMainFragment.onPullModeChanged(getCurrentTabIndex(), refreshMode);
            this.refreshMode = refreshMode;
        }
    }

    protected void notifyTabStay(boolean b, long time) {
        Fragment fragment = getParentFragment();
        if (fragment instanceof RecPageFragment) {
            RecPageFragment tingMainFragment = (RecPageFragment) fragment;
            // Passes the refresh result and time to the parent RecPageFragment; with any other
            // parent nothing happens.
            tingMainFragment.completeRefresh(b, time);
        }
    }

    public boolean isNetworkAvailable() {
        // Same as checkNetwork(true), so a failed check also shows a message.
        return checkNetwork(true);
    }

    /**
     * Runs two checks in order: the device must have a network connection, then EnvManager must
     * report online. The first failed check returns false; when toast is true, it shows a toast
     * for no network or the offline dialog for offline.
     */
    public boolean checkNetwork(boolean toast) {
        Context context = this.context;

        // 没有网络链接
        if (!DisplayUtils.isNetworkAvailable(context)) {
            if (toast) {
                ToastUtils.showToast(context, com.zaltatro.android.remix.R.string.c2a);
            }
            return false;
        }

        if (!EnvManager.isOnline()) {
            if (toast) {

                DisplayUtils.showOfflineDialog(context);
            }
            return false;
        }
        return true;
    }

    public static boolean isListAtTop(ListView listView) {
        // An empty list has no child 0 and counts as being at the top.
        View firstChild = listView.getChildAt(0);
        if (firstChild != null) {
            // At the top means the adapter's first item is the first visible row and its top edge
            // is not above the top padding, so a partly scrolled first row returns false.
            return listView.getFirstVisiblePosition() == 0 && firstChild.getTop() >= listView.getPaddingTop();
        } else {
            return true;
        }
    }


    public static boolean isListAtBottom(ListView listView) {
        // The last visible row's child index is its adapter position minus the first visible
        // position; with rows 5 to 12 visible, child 7 is checked.
        View lastChild = listView.getChildAt(listView.getLastVisiblePosition() - listView.getFirstVisiblePosition());
        if (lastChild == null) {
            return true;
        }

        // At the bottom means the adapter's last item is visible and its bottom edge lies within
        // the list's height minus the bottom padding.
        return listView.getLastVisiblePosition() == listView.getCount() - 1
                && lastChild.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
    }

    /**
     * The cached skeleton that showLoading and getSkeletonView share; buildSkeletonView creates
     * it.
     */
    LinearLayout skeletonLayout;

    public int getSkeletonCount() {
        // The number of skeleton rows stacked in the skeleton. Subclasses can change it, but it
        // only matters on the first build.
        return 10;
    }

    protected abstract int getSkeletonLayoutRes();

    /**
     * Hook for each skeleton row; it is called only when the skeleton is first built with the flag
     * set.
     */
    public void onSkeletonItemCreated(View view) {

    }


    @Override
    public View getSkeletonView(Context context) {
        // Passes false, so onSkeletonItemCreated is not called if this call builds the skeleton.
        return buildSkeletonView(context, false);
    }

    public View createSkeletonView(Context context, boolean isKuqunEvoke) {
        return buildSkeletonView(context, isKuqunEvoke);
    }

    public View buildSkeletonView(Context context, boolean kuqunItem) {
        // Without a context no views can be inflated, so null is returned and nothing is cached.
        if (context == null) {
            if (DebugLog.LOG_ENABLED) {
                DebugLog.info("NewSongTabFragment", "getSkeletonCloneView: mContext = null");
            }
            return null;
        }
        // The skeleton is built once and cached. Later calls return the same instance, detached from
        // any previous parent, whatever the flag, so onSkeletonItemCreated only runs on the first build.
        if (skeletonLayout != null) {
            if (skeletonLayout.getParent() instanceof ViewGroup) {
                ((ViewGroup) skeletonLayout.getParent()).removeView(skeletonLayout);
            }
            return skeletonLayout;
        }
        skeletonLayout = new LinearLayout(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        skeletonLayout.setLayoutParams(layoutParams);
        skeletonLayout.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < getSkeletonCount(); i++) {
            View view = LayoutInflater.from(context).inflate(getSkeletonLayoutRes(), skeletonLayout, false);
            if (kuqunItem) {
                onSkeletonItemCreated(view);
            }
            skeletonLayout.addView(view);
        }

        if (DebugLog.LOG_ENABLED) {
            DebugLog.info("", "getSkeletonView: skeleton: " + (skeletonLayout != null ? (Object) Integer.valueOf(skeletonLayout.hashCode()) : "null"));
        }
        return skeletonLayout;
    }

    protected abstract View getContentView();

    /**
     * The event sent with the stay time; this class only reads it, in sendStayTimeStat.
     */
    protected EasyTraceEvent stayTrace;
    /**
     * Start of the current stay in milliseconds; 0 means no stay is being measured.
     */
    protected long stayBeginTime;
    /**
     * Keeps the same stay from being sent twice; it is cleared when a new stay starts.
     */
    protected boolean stayTimeSent;
    protected int tabIndex;//子Tab索引值
    /**
     * The sub-tab the parent shows; onSubTabChange updates it.
     */
    protected int currentTab;
    protected int tabPosition;
    protected String logTag;

    public abstract String getPagePath();

    @Override
    public void onResume() {
        super.onResume();
        tryMarkVisible();
        // Stay timing starts here only in page state 99; recordTimeStat also needs this tab to be
        // current and fragmentResumed to be true already.
        if (pageState == 99) {
            recordTimeStat();
        }
    }

    private void tryMarkVisible() {
        // The tab becomes visible only if it is not visible yet, it is the current sub-tab in page
        // state 99, and the current fragment is a MainFragmentContainer.
        if (!this.visible && isOnTopTab()) {
            // The main container's own page state must also be 99.
            if (getDelegate().getMainContainer().getPageState() != 99) {
                return;
            }
            visible = true;
            // Exposure starts before onVisible runs, and only if data has already loaded.
            startExposureIfLoaded();
            onVisible();
        }
    }

    private void updateVisibility() {
        tryEndVisible(true);
    }


    private void tryEndVisible(boolean b) {
        // Runs only for a visible tab whose canStay(b) holds. onPause passes true, which adds the
        // MainFragmentContainer check; onFragmentPause passes false.
        if (visible && canStay(b)) {
//                当前页面不可见，所以标记为不可见
            visible = false;
            onPageHidden();
            onInvisible();
        }
    }

    /**
     * Set in this class only through tryMarkVisible and tryEndVisible; reportStat and exposure
     * depend on it.
     */
    public boolean visible;

    @Override
    public String getSourcePath() {
        // Example: a custom path "A/" and a page path "B" give "A/B"; with no custom path, the
        // default prefix is used.
        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("custom_source_path_string"))) {
            return getArguments().getString("custom_source_path_string") + getPagePath();
        } else {
            return defaultSourcePath + getPagePath();
        }
    }

    protected void startExposureIfLoaded() {
//        已经加载出数据了，可见时才上报
        if (dataLoaded) {
            startExpose();
        }
    }

    private void stopExpose() {
        // Drives the exposure delegate enabled in onViewCreated.
        getExposeFragmentDelegate().onExposeStop();
    }

    private void startExpose() {
        getExposeFragmentDelegate().onExposeStart();
    }

    protected void onPageHidden() {
        stopExpose();
    }

    /** The tab became the one the user sees (after its exposure started). */
    protected void onVisible() {
    }

    /** The tab stopped being the one the user sees. */
    protected void onInvisible() {
    }

    /** The data the tab's list shows changed from outside; tabs with a list redraw it. */
    public void notifyAdapterChanged() {
    }

    /** Hides the loading placeholder and shows the tab's content. */
    protected void showContentView() {
        // Unlike onDataLoaded, this reports nothing to the loader and starts no exposure.
        if (contentContainer != null) {
            contentContainer.setVisibility(View.GONE);
        }
        View content = getContentView();
        if (content != null) {
            content.setVisibility(View.VISIBLE);
        }
    }

    /** The tab's title was tapped again while the tab shows. */
    public void onTabReselected() {
    }

    /** The controller shows this tab's page (it was swiped or tapped to). */
    public void onPageShow() {
    }

    /** The controller moved away from this tab's page. */
    public void onPageHide() {
    }

    /** The tab's type as the controller maps it to a tab position; by default its index. */
    public int getPageType() {
        return getTabIndex();
    }

    /**
     * The listen page's header changed state: the main tab type, the tab it goes to and the
     * header's total scroll height. Tabs that follow the header override this.
     */
    public void onTabStateChanged(int currentTabType, int targetType, int scrollTotalHeight) {
    }

    /** Scrolls the tab's list back to its first item. */
    public void scrollToTop(boolean smooth) {
        View content = getContentView();
        // Lists and recycler views scroll by position, either smoothly or at once; any other view
        // is scrolled to its origin, and a null content view is ignored.
        if (content instanceof android.widget.AbsListView) {
            android.widget.AbsListView list = (android.widget.AbsListView) content;
            if (smooth) {
                list.smoothScrollToPosition(0);
            } else {
                list.setSelection(0);
            }
        } else if (content instanceof android.support.v7.widget.RecyclerView) {
            android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) content;
            if (smooth) {
                list.smoothScrollToPosition(0);
            } else {
                list.scrollToPosition(0);
            }
        } else if (content != null) {
            content.scrollTo(0, 0);
        }
    }

    /** Whether the tab's list shows its first item at the top (nothing left to scroll up). */
    public boolean isAtTop() {
        View content = getContentView();
        // A missing content view counts as being at the top; canScrollVertically(-1) being false
        // means it cannot scroll further up.
        return content == null || !content.canScrollVertically(-1);
    }

    /** Whether the tab's list shows its last item (nothing left to scroll down). */
    public boolean isAtBottom() {
        View content = getContentView();
        // With 1 the check is downward: false means it cannot scroll further down, and a missing
        // view counts as being at the bottom.
        return content == null || !content.canScrollVertically(1);
    }

    protected String getEmptyHint() {
        return null;
    }

    private boolean canStay(boolean checkClass) {
        // True only in page state 99 while the parent's current sub-tab is this tab; with
        // checkClass set, the current fragment must also be a MainFragmentContainer.
        boolean canStay = pageState == 99 && currentTab == tabIndex;
        if (checkClass) {
            canStay &= getCurrentFragment() instanceof MainFragmentContainer;
        }
        return canStay;
    }

    private boolean isOnTopTab() {
        return canStay(true);
    }

    /**
     * Whether the host reports this fragment as resumed; recordTimeStat starts a stay only while
     * it is true.
     */
    private boolean fragmentResumed;

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Set before recordTimeStat, which requires it.
        fragmentResumed = true;
        tryMarkVisible();
        recordTimeStat();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // Visibility ends before fragmentResumed is cleared, and the stay is sent after that.
        tryEndVisible(false);
        fragmentResumed = false;
        sendStayTimeStat();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends visibility and sends the stay, as onFragmentPause does.
        updateVisibility();
        sendStayTimeStat();
    }

    public void onSubTabChange(int i, boolean animated) {
        // Visibility ends against the old currentTab before it is replaced, then tryMarkVisible
        // checks the new one; in the other order, both checks would compare against the new tab.
        updateVisibility();
        currentTab = i;
        tryMarkVisible();
        if (DebugLog.LOG_ENABLED)
            DebugLog.info(logTag, "TimeStat onSubTabChange: tab: " + i);
        // Entering this tab starts a stay and leaving it sends the stay, so a stay covers the time
        // this sub-tab was current.
        if (currentTab == tabIndex) {
            fragmentResumed = true;
            recordTimeStat();
        } else {
            fragmentResumed = false;
            sendStayTimeStat();
        }
        if (tabChangeListener != null) {
            tabChangeListener.onTabSelectedChanged(false);
        }
    }

    protected void recordTimeStat() {
        if (DebugLog.LOG_ENABLED)
            DebugLog.info(logTag, "TimeStat recordTimeStat: ");
        // A stay starts only if none is running (stayBeginTime is 0), this tab is current and the
        // fragment is resumed; repeated calls keep the first start time.
        if (stayBeginTime == 0 && currentTab == tabIndex && fragmentResumed) {
            stayTimeSent = false;
            stayBeginTime = System.currentTimeMillis();
            if (DebugLog.LOG_ENABLED)
                DebugLog.info(logTag, "TimeStat recordTimeStat: mStayBeginTime = " + stayBeginTime);
        }
    }

    protected void sendStayTimeStat() {
        if (DebugLog.LOG_ENABLED)
            DebugLog.info(logTag, "TimeStat sendStayTimeStat: ");
        // Sends at most once per stay and only if a stay was started; resetting stayBeginTime to 0
        // lets recordTimeStat start the next one.
        if (!stayTimeSent && stayBeginTime > 0) {
            stayTimeSent = true;
            // The long division by 100 cuts the milliseconds to tenths of a second, then dividing
            // by 10d gives seconds with one decimal: 12345 ms becomes 123, then 12.3.
            double stayTime = (System.currentTimeMillis() - stayBeginTime) / 100 / 10d;
            String time = String.valueOf(stayTime);
            BackgroundServiceUtil.trace(new EasyTraceTask(stayTrace).setIvarr2(time));
            stayBeginTime = 0;
            if (DebugLog.LOG_ENABLED)
                DebugLog.info(logTag, "TimeStat sendStayTimeStat: time: " + time);
        }
    }

    public void setTabPosition(int tabPosition, boolean arrange) {
        this.tabPosition = tabPosition;
    }

    public void reportExposure() {
        // Exposure reports pass isAppeared true, so they also need the parent check.
        reportStat(true);
    }

    public void reportStat(boolean isAppeared) {
        // Nothing is reported while the tab is not visible.
        if (!visible) {
            return;
        }
        // Touch reports (false) always go through; exposure reports go through only when the
        // parent is not hidden.
        if (!isAppeared || isParentNotHidden()) {
            EasyTraceTask task = new EasyTraceTask(EasyTraceKeys.TAB_PAGE_STAT);
            task.setFt(getPagePath());
            StatisticsReporter.report(task);
        }
    }

    protected boolean isParentNotHidden() {
        Fragment parent = getParentFragment();
        if (parent instanceof TingMainFragment) {
            // The parent counts as not hidden only when it is a TingMainFragment at its max Y; any
            // other parent returns false, which drops exposure reports.
            return !((TingMainFragment) parent).isNotAtMaxY();
        }
        return false;
    }

    protected boolean isNearEnd(int lastVisibleItemPosition) {
        // True when the given value plus the status bar height is below the screen height.
        return lastVisibleItemPosition + DeviceUtil.getStatusBarHeight() < DisplayUtils.getScreenHeight(getContext());
    }

    public void setTabChangeListener(TabSelectionListener tabChangeListener) {
        this.tabChangeListener = tabChangeListener;
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    public void setStateListener(TabStateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Told when data loads, so it can show the filter for this tab index.
     */
    private TabStateListener stateListener;

    public boolean isVisibleToUser() {
        return visible;
    }

    /**
     * The state that canStay and onResume compare with 99; it starts at 99.
     */
    protected int pageState = 99;
}
