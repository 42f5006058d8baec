/*
 * Shows a pager of live-list category pages with a fixed "全部" tab pinned at position 0. Tabs come
 * first from the helper's cache and then from a delayed async load, whose result is delivered
 * through a weak-referenced handler. updateTabs rebuilds tabEntries, tabMap and tabKeys and hands
 * the fragments to the pager adapter only on first load or when the category list differs.
 * Lifecycle and visibility callbacks are combined into one visibility flag, and page selections
 * forward to sub-pages and send list-exposure reports. EventBus events reorder categories after a
 * user edit, replace the tab list, or jump to a tab by category id.
 */
package com.zaltatro.android.app.fanxing;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import com.zaltatro.android.app.fanxing.banner.ClassifyEditPopup;
import com.zaltatro.android.app.fanxing.bi.BiReportable;
import com.zaltatro.android.app.fanxing.bi.FollowEntranceHelper;
import com.zaltatro.android.app.fanxing.bi.RoomBiReporter;
import com.zaltatro.android.app.fanxing.bi.extra.ListExpoBiExtra;
import com.zaltatro.android.app.fanxing.category.entity.HomeListConfig;
import com.zaltatro.android.app.fanxing.category.ui.HomeListFragment;
import com.zaltatro.android.app.fanxing.classify.convert.ClickThrottle;
import com.zaltatro.android.app.fanxing.classify.event.RefreshMainHomeTabsEvent;
import com.zaltatro.android.app.fanxing.classify.fragment.FeatureFragment;
import com.zaltatro.android.app.fanxing.classify.fragment.NewClassifyDetailFragment;
import com.zaltatro.android.app.fanxing.classify.helper.ClassifyMoreDataHelper;
import com.zaltatro.android.app.fanxing.event.KanTopLayoutEvent;
import com.zaltatro.android.app.fanxing.live.KanLiveFragment;
import com.zaltatro.android.app.fanxing.live.bean.ClassifyEntity;
import com.zaltatro.android.app.fanxing.live.event.ClassifyAlertEvent;
import com.zaltatro.android.app.fanxing.support.ConfirmGate;
import com.zaltatro.android.remix.R;
import com.zaltatro.android.splash.oneshot.OneShotController;
import com.zaltatro.android.splash.oneshot.OneShotUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.Refreshable;
import com.zaltatro.common.base.TabCallback;
import com.zaltatro.common.base.ViewPagerFrameworkDelegate;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.useraccount.entity.UserAccountEntity;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ViewHolderUtils;
import com.zaltatro.common.widget.KGLoadFailureCommonViewBase;
import com.zaltatro.common.widget.ViewTreeObserverRegister;
import com.zaltatro.fanxing.SystemConfig;
import com.zaltatro.fanxing.base.entity.KGLoginSuccessEvent;
import com.zaltatro.fanxing.base.entity.LogoutSuccessEvent;
import com.zaltatro.fanxing.base.global.LoginUserInfoEvent;
import com.zaltatro.fanxing.event.FxChangeTabEventByCid;
import com.zaltatro.fanxing.pro.imp.classify.ClassifyMore;
import com.zaltatro.fanxing.pro.imp.subscribe.SubscribeStatisticsHelper;
import com.zaltatro.fanxing.pro.net.DataCallback;
import com.zaltatro.fanxing.pro.net.ErrorType;
import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.fanxing.ums.event.LiveStarEvents;
import com.zaltatro.fanxing.util.FxLog;
import com.zaltatro.fanxing.util.HotModeUtil;
import com.zaltatro.fanxing.widget.ExposureCallback;
import com.zaltatro.fanxing.widget.ExposureTracker;
import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 直播大厅-推荐tab页面
 */
@FragmentId(id = 358823772)
public class KanRecommendFragment extends KanMainBaseFragment implements KanMainFragment.OnTabResumedListener, BiReportable, Refreshable {
    private static final String TAG = KanRecommendFragment.class.getSimpleName();

    /**
     * Created only when the shared load-failure view is a KGLoadFailureCommonViewBase, so every
     * use below is null-checked.
     */
    private ExposureTracker loadFailureHelper;

    /**
     * Holds the cached category list and was built with the handler, so load results come back as
     * handler messages.
     */
    private ClassifyMoreDataHelper classifyDataHelper;
    /**
     * Popup anchored to the spread button; built with fromOut and deactivated in onDestroyView.
     */
    private ClassifyEditPopup classifyViewHelper;
    /**
     * Created lazily by waitForTabLayout; released once the tab layout has a width, or in
     * onDestroyView.
     */
    private ViewTreeObserverRegister treeObserverRegister;

    /**
     * Static subclass holding only a weak reference, so queued messages do not keep a destroyed
     * fragment reachable; pending messages are also cleared in onDestroyView.
     */
    private Handler handler = new RecommendHandler(this);
    /**
     * isResumed is set in onResume and cleared in onPause; together with isFragmentResumed, focus
     * and the visible argument it feeds isVisibleToUser.
     */
    private boolean isPaused = false;
    private boolean isResumed = false;
    private boolean isFragmentResumed = false;

    /**
     * Set at the end of onViewCreated; onPageSelected sends its exposure report only after this is
     * true.
     */
    private boolean isViewCreated = false;
    /**
     * True only when, at the last handleFragmentVisible call, the fragment was resumed, focused,
     * fragment-resumed and visible.
     */
    private boolean isVisibleToUser = false;

    /**
     * Read from the delegate's static tab index on recreation, set to 98 when hot mode is on, and
     * overwritten by onMainTabChanged.
     */
    private int currentMainTab;

    /**
     * Section views that showLoadingState, showErrorState and showNoDataState switch between.
     */
    private View contentContainer;
    private View emptyView;
    private View failView;
    private View loadingView;
    private View noDataView;
    private Button retryButton;
    private TextView emptyText;

    /**
     * Dispatches on msg.what; list-carrying messages expect a List of ClassifyMore in msg.obj.
     */
    private static class RecommendHandler extends Handler {
        private WeakReference<KanRecommendFragment> fragmentRef;

        RecommendHandler(KanRecommendFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // The fragment may already have been collected, in which case the message is dropped.
            KanRecommendFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            List<ClassifyMore> tab;
            switch (msg.what) {
                // Message 340 is sent with a delay by loadClassifyTabs and starts the helper's
                // async tab load.
                case 340:
                    fragment.classifyDataHelper.loadTabsAsync();
                    break;
                // Messages 312, 341 and 342 all feed the new list into updateTabs, but are ignored
                // once isAlive() is false so no view work runs after teardown.
                case 312:
                case 341:
                    tab = (List<ClassifyMore>) msg.obj;
                    if (!fragment.isAlive()) {
                        return;
                    }
                    fragment.updateTabs(tab);
                    break;
                case 342:
                    tab = (List<ClassifyMore>) msg.obj;
                    if (!fragment.isAlive()) {
                        return;
                    }
                    fragment.updateTabs(tab);
                    break;
                // Only entries with category id 2001 go on to refreshFeatureItems, which updates
                // the tabs carrying that same id.
                case 258:
                    List<ClassifyMore> result = (List<ClassifyMore>) msg.obj;
                    for (ClassifyMore classify : result) {
                        if (classify.getcId() == 2001) {
                            fragment.refreshFeatureItems(classify);
                        }
                    }
                    break;
                // arg1 is forwarded as the refresh source of the exposure report.
                case 313:
                    fragment.reportListExposure(msg.arg1);
                    break;
            }
        }
    }

    /**
     * Reads IS_FROM_OUT (default false); fromOut then selects the statistics page type ("kgspld"
     * or "kgkan") and the "Out" suffix on fragment tags.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromOut = (getArguments() != null && getArguments().getBoolean("IS_FROM_OUT", false));
        classifyViewHelper = new ClassifyEditPopup(getActivity(), fromOut);
        // On recreation the main tab index is taken from the static currentTabIndex on
        // ViewPagerFrameworkDelegate instead of being recomputed.
        if (savedInstanceState != null && getDelegate() != null) {
            getDelegate();
            currentMainTab = ViewPagerFrameworkDelegate.currentTabIndex;
        } else {
            if (HotModeUtil.isHotModeEnabled()) {
                currentMainTab = 98;
            }
        }
        // Built after the handler exists, because the helper posts its results to it.
        classifyDataHelper = new ClassifyMoreDataHelper(getActivity(), handler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.a0x, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // noDataView is bound before setupViews because showLoadingState sets its visibility.
        super.onViewCreated(view, savedInstanceState);
        noDataView = view.findViewById(R.id.b0a);
        // Sticky registration delivers the latest sticky events to the onEventMainThread handlers
        // right away.
        EventBus.getDefault().registerSticky(this);
        setupViews(view);
        loadClassifyTabs();
        // Builds the effective-exposure trace event that the base class reports for this page.
        EasyTraceEvent easyTraceEvent = new EasyTraceEvent(15125, "直播", "曝光", "各页面有效曝光");
        enableExposeFragmentDelegate(new EasyTraceTask(easyTraceEvent));
        // Set last, so exposure reports from onPageSelected wait until views and tabs are in
        // place.
        isViewCreated = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // getUserVisibleHint is read after super has stored the new value, so it equals the
        // argument.
        handleFragmentVisible(getUserVisibleHint());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Must be true before handleFragmentVisible, since isResumed is one of the terms ANDed
        // into isVisibleToUser.
        isResumed = true;
        if (isFocused()) {
            handleFragmentVisible(true);
        }
        isPaused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // isResumed is cleared before handleFragmentVisible so the computed visibility comes out
        // false.
        isPaused = true;
        isResumed = false;
        // Sends the live-star show event with the key "key_all_page" each time the page pauses.
        LiveStarEvents.onEventLiveStarShow("key_all_page");
        if (isFocused()) {
            handleFragmentVisible(false);
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Set first so the visibility check below sees the resumed state.
        isFragmentResumed = true;
        if (isSelectedTab(false)) {
            handleFragmentVisible(true);
        }
        // Guards against an empty tabEntries before the first tab load; only the current sub-page
        // is resumed.
        if (currentIndex < tabEntries.size()) {
            AbsFrameworkFragment fragment = tabEntries.get(currentIndex).fragment;
            if (fragment != null) {
                fragment.onFragmentResume();
            }
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        isFragmentResumed = false;
        if (isSelectedTab(false)) {
            handleFragmentVisible(false);
        }
        // Unlike resume, pause reaches every live sub-page, not just the current one.
        for (int i = 0; i < tabEntries.size(); i++) {
            if (tabEntries.get(i).fragment != null && tabEntries.get(i).fragment.isAlive()) {
                tabEntries.get(i).fragment.onFragmentPause();
            }
        }
    }

    @Override
    public void onMainTabChanged(int tab) {
        super.onMainTabChanged(tab);
        if (DebugLog.isDebug) {
            DebugLog.debug("pxfd-kan", "onMainTabChanged---" + tab);
        }
        // Stored, then fanned out to every tab's page callback.
        this.currentMainTab = tab;
        for (TabEntry tabEntry : tabEntries) {
            if (tabEntry != null && tabEntry.pageCallback != null) {
                tabEntry.pageCallback.onMainTabChanged(tab);
            }
        }
    }

    @Override
    public void onPageLeave() {
        // Only the current tab's callback is told; the bounds check covers the period before tabs
        // exist.
        if (currentIndex < tabEntries.size()) {
            tabEntries.get(currentIndex).pageCallback.onPageLeave();
        }
    }

    @Override
    public void onPageDestroy() {
        if (currentIndex < tabEntries.size()) {
            tabEntries.get(currentIndex).pageCallback.onPageDestroy();
        }
    }

    @Override
    public void onSubTabChanged(int index) {
        super.onSubTabChanged(index);
        // Forwarded to every sub-fragment.
        for (int i = 0; i < tabEntries.size(); i++) {
            tabEntries.get(i).fragment.onSubTabChanged(index);
        }
    }

    /**
     * Refreshes only the pager's current page, and only when this page is current, attached and
     * alive and the sub-page is attached and Refreshable.
     */
    @Override
    public void refreshIfAlive() {
        if (viewPager == null) {
            return;
        }
        if (!isCurrentPage || isDetached() || !isAlive()) {
            return;
        }
        int index = viewPager.getCurrentItem();
        if (index < tabEntries.size() && index >= 0) {
            KanSubBaseFragment subFragment = tabEntries.get(index).fragment;
            if (subFragment == null || subFragment.isDetached() || !(subFragment instanceof Refreshable)) {
                return;
            }
            subFragment.refreshIfAlive();
        }
    }

    @Override
    public void handleFragmentVisible(boolean isVisible) {
        super.handleFragmentVisible(isVisible);
        if (DebugLog.isDebug) {
            DebugLog.print("devtag", getClass().getSimpleName() + "-->" + "handleFragmentVisible:" + "mIsResume = " + isResumed + ", focus = " + isFocused() + ", visible = " + isVisible + " mIsFragmentResume" + isFragmentResumed + " isFromOut:" + fromOut);
        }
        // All four conditions must hold; losing any one of them makes the page count as hidden.
        isVisibleToUser = isResumed && isFocused() && isFragmentResumed && isVisible;
        // The default list page type is set whenever resumed, even when isVisible is false.
        if (isResumed) {
            SubscribeStatisticsHelper.setDefaultListPgType(fromOut ? "kgspld" : "kgkan");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // removeAllStickyEvents clears every sticky event on the default bus, not just those this
        // fragment posted.
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().unregister(this);
        if (handler != null) {
            // Drops queued messages, including a pending delayed 340 load, so none run against
            // destroyed views.
            handler.removeCallbacksAndMessages(null);
        }
        if (classifyViewHelper != null) {
            classifyViewHelper.deactivate();
        }
        // Releases the ConfirmGate singleton and then any pending global-layout observer.
        ConfirmGate.getInstance().release();
        releaseTreeObserver();
    }

    private void setupViews(final View rootView) {
        bindViews(rootView);
        // The loading state is shown before loadClassifyTabs runs in onViewCreated.
        showLoadingState();
        classifyViewHelper.setView(rootView.findViewById(R.id.gce));
        rootView.findViewById(R.id.gce).setOnClickListener(new View.OnClickListener() {
            public void handleSpreadClick(View v) {
                // Clicks less than 300 ms apart are dropped; an accepted click opens the popup
                // under the top layout and logs the spread-click statistic.
                if (!ClickThrottle.allowClickAfter300ms()) {
                    return;
                }
                if (classifyViewHelper != null) {
                    classifyViewHelper.show(rootView.findViewById(R.id.gcd));
                }
                Map<String, String> map = new HashMap<>();
                map.put("listpg_type", fromOut ? "kgspld" : "kgkan");
                UmsAgent.onEventWithMapParams(getContext(), "fx_classification_spread_click", "", map);
            }

            @Override
            public void onClick(View v) {
                // Tracking failures are swallowed so they can never stop the click from being
                // handled.
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                handleSpreadClick(v);
            }
        });
        // Only while a OneShotController instance exists, the top layout's rect is measured after
        // layout and posted as a sticky event, so subscribers registering later still receive it.
        if (OneShotController.hasInstance()) {
            final View topView = rootView.findViewById(R.id.gcd);
            topView.post(() -> {
                KanTopLayoutEvent event = new KanTopLayoutEvent();
                event.setRect(OneShotUtils.getViewLayoutRect(topView, "kan_top_layout"));
                EventBus.getDefault().postSticky(event);
            });
        }
    }

    private void bindViews(final View rootView) {
        emptyView = ViewHolderUtils.findView(rootView, com.zaltatro.common.R.id.common_empty);
        emptyText = (TextView) ViewHolderUtils.findView(rootView, R.id.dhz);

        loadingView = ViewHolderUtils.findView(rootView, R.id.c75);

        failView = ViewHolderUtils.findView(rootView, R.id.d5u);
        retryButton = (Button) ViewHolderUtils.findView(rootView, R.id.ml);
        // Retry resets the sections to loading and reruns the cache-then-async tab load.
        retryButton.setOnClickListener(new View.OnClickListener() {
            public void handleRetryClick(View v) {
                showLoadingState();
                loadClassifyTabs();
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                handleRetryClick(v);
            }
        });

        contentContainer = ViewHolderUtils.findView(rootView, R.id.gch);
        View commonLoadFailure = rootView.findViewById(R.id.igg);
        // The shared load-failure view acts as a retry button as well, and gets the exposure
        // tracker only when it has the expected type.
        if (commonLoadFailure instanceof KGLoadFailureCommonViewBase) {
            commonLoadFailure.setOnClickListener(new View.OnClickListener() {
                public void handleRetryClick(View v) {
                    showLoadingState();
                    loadClassifyTabs();
                }

                @Override
                public void onClick(View v) {
                    try {
                        DataCollector.getInstance().trackClick(v);
                    } catch (Throwable e) {
                    }
                    handleRetryClick(v);
                }
            });
            loadFailureHelper = new ExposureTracker(new ExposureCallback((KGLoadFailureCommonViewBase) commonLoadFailure));
        }

        // Lets the failure view inside the content container run its attach handling once it is
        // bound.
        resetLoadFailureView(contentContainer, R.id.igg);
    }

    /**
     * Does nothing when the container is null or the view with that id is not a
     * KGLoadFailureCommonViewBase.
     */
    public void resetLoadFailureView(View contentContainer, int loadFailureViewId) {
        if (contentContainer != null) {
            View failureView = contentContainer.findViewById(loadFailureViewId);
            if (failureView instanceof KGLoadFailureCommonViewBase) {
                ((KGLoadFailureCommonViewBase) failureView).onAttached();
            }
        }
    }

    private void showErrorState() {
        contentContainer.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        failView.setVisibility(View.VISIBLE);
        if (loadFailureHelper != null) {
            View contentView = loadFailureHelper.getTargetView();
            // The tracker's error is raised only when its target view exists and is not already
            // visible.
            if (!(contentView == null || contentView.getVisibility() == View.VISIBLE)) {
                loadFailureHelper.onError(0, "加载失败，轻触屏幕重试");
            }
        }
        noDataView.setVisibility(View.GONE);
    }

    private void showLoadingState() {
        contentContainer.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        failView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        if (loadFailureHelper != null) {
            loadFailureHelper.onEnter();
        }
    }

    /**
     * Hides the whole content container, including the loading and fail views, and shows
     * noDataView; updateTabs calls this after the first successful rebuild.
     */
    private void showNoDataState() {
        contentContainer.setVisibility(View.GONE);
        if (loadFailureHelper != null) {
            loadFailureHelper.onEnter();
        }
        noDataView.setVisibility(View.VISIBLE);
    }

    private void loadClassifyTabs() {
        if (DebugLog.isLoggable()) {
            DebugLog.debug(TAG, "loadClassifyTabInfo");
        }
        if (classifyDataHelper != null) {
            if (loadFailureHelper != null) {
                loadFailureHelper.onFragmentResume(false, false, this);
            }
            // The cached list is shown at once; updateTabs turns null into an empty list, and if
            // that leaves no tabs at all the error state is shown.
            updateTabs(classifyDataHelper.getCachedTabs());
            // The fresh load starts 450 ms later through message 340, and its result goes through
            // updateTabs again, which skips the rebuild if the list is unchanged.
            handler.sendEmptyMessageDelayed(340, 450);
        }
    }

    /**
     * Joins category ids with a trailing comma: ids 3 and 7 give "3,7,", and an empty list gives
     * "". Here it is used for debug logging.
     */
    public String classifyIdsToString(List<ClassifyMore> classifyList) {
        StringBuilder cacheId = new StringBuilder();
        for (int i = 0; i < classifyList.size(); i++) {
            Object obj = classifyList.get(i);
            if (obj instanceof ClassifyEntity) {
                ClassifyEntity entity = (ClassifyEntity) obj;
                cacheId.append(entity.getCId()).append(",");
            } else if (obj instanceof ClassifyMore) {
                ClassifyMore classify = (ClassifyMore) obj;
                cacheId.append(classify.getcId()).append(",");
            }
        }
        return cacheId.toString();
    }

    /**
     * Ignored when the event's fromOut differs. It needs both a non-empty cache and a non-empty
     * selection, and converts each non-null selected entity into a ClassifyMore with id, name and
     * icon.
     */
    public void onEventMainThread(ClassifyAlertEvent event) {
        if (fromOut != event.isFromOut) {
            return;
        }
        List<ClassifyMore> oldTabs = classifyDataHelper.getCachedTabs();
        List<ClassifyEntity> result = event.result;
        List<ClassifyMore> tabs = new LinkedList<>();
        if (oldTabs != null
                && !oldTabs.isEmpty()
                && result != null
                && !result.isEmpty()) {
            for (ClassifyEntity entity : result) {
                if (entity == null) {
                    continue;
                }
                ClassifyMore classify = new ClassifyMore();
                classify.setcId(entity.getCId());
                classify.setcName(entity.getLabelName());
                classify.setcIcon(entity.getIcon());
                tabs.add(classify);
            }
            if (DebugLog.isDebug) {
                DebugLog.debug("REQ-9317_ClassifyCache", classifyIdsToString(oldTabs));
            }
            if (DebugLog.isDebug) {
                DebugLog.debug("REQ-9317_ClassifySelect", classifyIdsToString(tabs));
            }
            // Selected categories move to the front in selection order, and the rest keep their
            // cached order: cache [A,B,C,D] with selection [C,A] gives [C,A,B,D]. Matching uses
            // ClassifyMore.equals, and selections absent from the cache are dropped.
            LinkedList<ClassifyMore> linkedList = new LinkedList<>();
            for (ClassifyMore select : tabs) {
                if (oldTabs.contains(select)) {
                    linkedList.addLast(oldTabs.remove(oldTabs.indexOf(select)));
                }
            }
            // Whatever was not removed from oldTabs by the loop above is appended after the
            // selected ones.
            for (ClassifyMore oldTab : oldTabs) {
                linkedList.addLast(oldTab);
            }
            if (DebugLog.isDebug) {
                DebugLog.debug("REQ-9317_ClassifySort", "重排后的数据：" + classifyIdsToString(linkedList));
            }
            //保存并上传服务器分类数据
            ClassifyMoreDataHelper.syncTabs(getActivity(), linkedList, new DataCallback<String>(String.class) {
                @Override
                public void success(String str, long timestamp) {

                }

                @Override
                public void fail(int errorCode, String errorMsg, ErrorType type) {

                }
            });
        }
    }

    /**
     * Builds the fixed "全部" category (id -200, key "recommend") and always inserts its tab at
     * position 0. If no fragment can be created, no tab is added.
     */
    private void addRecommendTab() {
        ClassifyMore classify = new ClassifyMore();
        classify.setcId(-200);
        classify.setcName("全部");
        classify.setcKey("recommend");

        // tabMap still holds the previous build's entries at this point, because updateTabs clears
        // it only afterwards, so the existing KanLiveFragment is reused.
        TabEntry tabEntry = tabMap.get(classify.getTabKey());
        if (tabEntry == null) {
            int index = tabEntries.size();
            KanSubBaseFragment tabFragment = createSubFragment(KanLiveFragment.class);
            if (tabFragment != null) {
                tabEntry = new TabEntry(tabFragment, classify);
                tabEntries.add(0, tabEntry);
            }
        } else {
            int index = tabEntries.size();
            tabEntries.add(0, tabEntry);
        }
    }

    /**
     * Needs a no-argument constructor for newInstance. The sub-fragment receives this fragment's
     * own arguments bundle, and any exception is logged with null returned.
     */
    private KanSubBaseFragment createSubFragment(Class<? extends KanSubBaseFragment> clz) {
        try {
            KanSubBaseFragment fragment = clz.newInstance();
            fragment.setArguments(getArguments());
            fragment.setActivity(getContext());
            return fragment;
        } catch (Exception e) {
            DebugLog.printException(e);
        }
        return null;
    }


    /**
     * Rebuilds only on first load or when isClassifyListChanged reports a difference, so repeated
     * identical loads leave the pager untouched.
     */
    private void updateTabs(List<ClassifyMore> tab) {
        if (DebugLog.isDebug) {
            DebugLog.debug(TAG, "onLoadClassifySuccess");
        }
        if (tab == null) {
            tab = new ArrayList<>();
        }
        boolean isFirstLoad = tabEntries.isEmpty();
        if (isFirstLoad && loadFailureHelper != null) {
            loadFailureHelper.onLeave();
        }
        //如果是首次加载  或者分类发生了改变就重新刷新
        if (isFirstLoad || isClassifyListChanged(tab)) {
            tabEntries.clear();
            for (int i = 0; i < tab.size(); i++) {
                ClassifyMore classify = tab.get(i);
                // Categories with key "nearby" are never shown; getcKey() must be non-null for
                // every non-null entry.
                if (classify != null && !classify.getcKey().equals("nearby")) {
                    // Entries already built for the same tab key are reused, so their fragments
                    // keep their state across rebuilds.
                    KanMainBaseFragment.TabEntry tabEntry = tabMap.get(classify.getTabKey());
                    if (tabEntry != null) {
                        //直接添加
                        tabEntries.add(tabEntry);
                    } else {
                        KanSubBaseFragment fragment = createTabFragment(classify);
                        tabEntry = new KanMainBaseFragment.TabEntry(fragment, classify);
                        tabEntries.add(tabEntry);
                    }
                }

            }
            addRecommendTab();
            // After addRecommendTab this is empty only if the recommend fragment could not be
            // created and no categories arrived.
            if (tabEntries == null || tabEntries.isEmpty()) {
                showErrorState();
                return;
            }
            ArrayList<String> tabArray = new ArrayList<>();
            ArrayList<AbsFrameworkFragment> fragments = new ArrayList<>();

            List<ClassifyMore> classifyList = new ArrayList<>();
            // Both indexes are rebuilt from the new order, so entries of removed categories drop
            // out of tabMap.
            tabMap.clear();
            tabKeys.clear();
            for (int i = 0; i < tabEntries.size(); i++) {
                KanMainBaseFragment.TabEntry tabEntry = tabEntries.get(i);
                tabKeys.add(tabEntry.tabId);
                // Page names are the tab key prefixed with "KanMainSubFragment" and suffixed with
                // "Out" when fromOut, so the two variants get distinct names.
                tabArray.add("KanMainSubFragment" + tabEntry.classify.getTabKey() + (fromOut ? "Out" : ""));
                fragments.add(tabEntry.fragment);
                classifyList.add(tabEntry.classify);
                tabMap.put(tabEntries.get(i).classify.getTabKey(), tabEntries.get(i));
            }
            // Clamps a stale selection: shrinking from 8 tabs to 5 while on index 6 resets to 0.
            if (currentIndex < 0 || currentIndex >= tabEntries.size()) {
                currentIndex = 0;
            }
            tabLayout.setTabLength(tabEntries.size());
            tabLayout.setOverScrollMode(View.OVER_SCROLL_NEVER);
            // Position 0, the recommend tab, is fixed in the adapter. Setting the offscreen limit
            // to the tab count keeps every page's fragment alive.
            pagerAdapter.setFixedPositions(new int[]{0});
            pagerAdapter.setFragments(fragments, tabArray, currentIndex);
            viewPager.setOffscreenPageLimit(tabEntries.size());

            if (isFirstLoad) {
                showNoDataState();
            }
            // Posted so the tab layout has been laid out; a zero width falls back to a
            // global-layout listener. On first load a KanLiveFragment on the current tab is
            // activated once.
            tabLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (tabLayout.getWidth() > 0) {
                        setupTabStrip(tabLayout.getWidth(), tabKeys);
                    } else {
                        waitForTabLayout(tabKeys);
                    }
                    if (isFirstLoad && currentIndex < tabEntries.size()) {
                        TabEntry tabEntry = tabEntries.get(currentIndex);
                        if (tabEntry.fragment != null && tabEntry.fragment instanceof KanLiveFragment) {
                            ((KanLiveFragment) tabEntry.fragment).activateOnce();
                        }
                    }
                }
            });
            // Selection runs 300 ms later, after the posted tab-strip setup.
            tabLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    selectPage(currentIndex);
                }
            }, 300);
        }
    }

    /**
     * Compares the new list with the current entries minus the first (recommend) one, index by
     * index on id, key and name. Null items on either side are skipped. The list must be non-null,
     * and new items need non-null key and name.
     */
    public boolean isClassifyListChanged(List<ClassifyMore> list) {
        List<KanMainBaseFragment.TabEntry> tempList = new ArrayList<>();
        tempList.addAll(tabEntries);
        if (tempList.size() > 0) {
            //移除全部
            tempList.remove(0);
        }
        // Used only when sizes and items match, so an unchanged list returns false unless both
        // sides are empty: no categories shown and an empty list gives true.
        boolean isSizeChanged = tempList.size() == 0
                || list == null
                || list.size() == 0;

        // Entries [全部, A, B] against list [A, B] pass this size check (2 = 2) and go on to the
        // item comparison.
        if (list.size() != tempList.size()) {
            return true;
        }
        for (int i = 0; i < list.size(); i++) {
            ClassifyMore oldClassify = tempList.get(i).classify;
            ClassifyMore newClassify = list.get(i);
            if (newClassify != null
                    && oldClassify != null
                    && (newClassify.getcId() != oldClassify.getcId() || !newClassify.getcKey().equals(oldClassify.getcKey()) || !newClassify.getcName().equals(oldClassify.getcName()))) {
                return true;
            }
        }
        return isSizeChanged;
    }

    /**
     * Reuses one register, sets up the strip on the first layout pass with a positive width, and
     * releases itself at that point or when tabLayout is gone.
     */
    private void waitForTabLayout(final ArrayList<String> tabArray) {
        if (tabLayout == null) {
            return;
        }
        if (treeObserverRegister == null) {
            treeObserverRegister = new ViewTreeObserverRegister();
        }
        treeObserverRegister.observe(tabLayout, new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (tabLayout != null) {
                    if (tabLayout.getWidth() > 0) {
                        setupTabStrip(tabLayout.getWidth(), tabArray);
                        releaseTreeObserver();
                    }
                } else {
                    releaseTreeObserver();
                }
            }
        });
    }

    /**
     * Sizes the strip to the measured width, marks currentIndex as selected and installs the tab
     * keys.
     */
    private void setupTabStrip(int width, ArrayList<String> tabArray) {
        tabStrip.setup(width, 5);
        tabStrip.setDefaultSelect(currentIndex);
        tabStrip.setTabArray(tabArray);
    }

    /**
     * Works on a copy of this fragment's arguments. Home-list categories get HomeListFragment with
     * the category and a bottom-bar, multi-page config; key "feature" gets FeatureFragment with
     * its sub list; others get NewClassifyDetailFragment.
     */
    private KanSubBaseFragment createTabFragment(ClassifyMore classify) {
        int cId = classify.getcId();
        String cKey = classify.getcKey();
        String cTitle = classify.getcName();
        Bundle data = new Bundle(getArguments());
        KanSubBaseFragment fragment;
        if (isHomeListClassify(cId)) {
            HomeListConfig config = new HomeListConfig();
            config.setExistBottomBar(true);
            config.setSinglePage(false);
            data.putSerializable("KEY_CLASSIFY_TAB", classify);
            data.putSerializable("KEY_HOME_LIST_CONFIG", config);
            fragment = new HomeListFragment();
        } else {
            data.putBoolean("is_current_fragment", false);
            if ("feature".equals(cKey)) {
                data.putString("EXTRA_TYPE_KEY", cKey);
                data.putInt("EXTRA_TYPE_ID", cId);
                data.putString("EXTRA_TYPE_NAME", "精选");
                data.putString("EXTRA_TITLE", cTitle);
                // The sub-list cast needs getcList() to return a Serializable list implementation.
                data.putSerializable("EXTRA_SUB_ENTITY_LIST", (Serializable) classify.getcList());
                fragment = new FeatureFragment();
            } else {
                data.putString("EXTRA_TYPE_KEY", cKey);
                data.putInt("EXTRA_TYPE_ID", cId);
                data.putString("EXTRA_TYPE_NAME", "精选");
                data.putString("EXTRA_TITLE", cTitle);
                fragment = new NewClassifyDetailFragment();
            }
        }
        fragment.setArguments(data);
        fragment.setActivity(getContext());
        return fragment;
    }

    /**
     * Each sub-fragment is told whether it is selected by comparing with currentIndex, not with
     * the index argument. The selected tab's id sets the follow-entrance title, and the selected
     * entry's callback gets onPageEnter.
     */
    public void onPageSelected(int index, boolean isUserSelect) {
        super.onPageSelectedPre(index, isUserSelect);
        if (DebugLog.isDebug) {
            DebugLog.debug(TAG, "onPageSelected---" + index);
        }
        DataCollector.getInstance().trackPage((Object) getView());
        for (int i = 0; i < tabEntries.size(); i++) {
            tabEntries.get(i).fragment.selectedChanged(currentIndex == i);
            if (currentIndex == i) {
                FollowEntranceHelper.setFollowEntranceTitle(tabEntries.get(i).tabId);
            }
        }
        if (currentIndex < tabEntries.size()) {
            TabEntry entry = tabEntries.get(currentIndex);
            if (entry != null) {
                entry.pageCallback.onPageEnter();
                // When a non-recommend tab is selected, the tab at position 0 is told to hide if
                // its callback is a TabCallback.
                if (!TextUtils.equals(entry.tabKey, "recommend") && tabEntries.size() > 0
                        && tabEntries.get(0).pageCallback instanceof TabCallback) {
                    ((TabCallback) tabEntries.get(0).pageCallback).setTabVisible(false);
                }
            }
        }

        if (getParentFragment() != null && getParentFragment() instanceof KanMainFragment) {
            ((KanMainFragment) getParentFragment()).updateFloatBar();
        }
        // Page selection reports exposure with source 2, which reportListExposure passes to the
        // sub-page as 1.
        if (isViewCreated) {
            reportListExposure(2);
        }
        if (viewPager != null) {
            viewPager.notifyPageChanged();
        }

    }


    @Override
    public void onPageEnter() {

    }

    /**
     * Tracks the page, then delegates to onPageSelected, which itself runs the base class's
     * onPageSelectedPre, so the base step runs inside it.
     */
    @Override
    public void onPageSelectedPre(int index, boolean isUserSelect) {
        try {
            DataCollector.getInstance().trackPage((Object) this);
        } catch (Throwable e) {
        }
        onPageSelected(index, isUserSelect);

    }

    @Override
    public void onSubTabChangedPre(int index) {
        // Tapping the tab that is already current refreshes it. A click on tab 0 is counted under
        // one of two event ids depending on fromOut.
        if (currentIndex == index) {
            refreshIfAlive();
        }
        super.onSubTabChangedPre(index);
        if (index == 0) {
            if (fromOut) {
                UmsAgent.onEventWithId(KGCommonApplication.getContext(), "fx_recommend_tab_click_splendid");
            } else {
                UmsAgent.onEventWithId(KGCommonApplication.getContext(), "fx_recommend_tab_click");
            }
        }
    }

    @Override
    public void onLeaveRoomList() {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public int getPageType() {
        return 1;
    }


    /**
     * An empty sub list is ignored. Every tab with category id 2001 is updated: FeatureFragment
     * gets the sub items and HomeListFragment selects the category.
     */
    public void refreshFeatureItems(ClassifyMore classify) {
        List list = classify.getcList();
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        FxLog.info(TAG, "refresh feature sub items " + list.size());

        for (TabEntry entry : tabEntries) {
            if (entry.classify.getcId() == 2001) {
                KanSubBaseFragment fragment = entry.fragment;
                if (fragment instanceof FeatureFragment) {
                    ((FeatureFragment) fragment).setSubItems(list);
                }
                if (fragment instanceof HomeListFragment) {
                    ((HomeListFragment) fragment).selectClassify(classify);
                }
            }
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(RefreshMainHomeTabsEvent event) {
        if (event == null) {
            return;
        }
        // Replaces the tab list through the same change check; a null list counts as empty.
        updateTabs(event.classifyTabEntityList);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(UserAccountEntity event) {
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(KGLoginSuccessEvent event) {
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(LogoutSuccessEvent event) {
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(LoginUserInfoEvent event) {
    }

    /**
     * Selects the first tab whose category id matches and does nothing if none does. The counter
     * also advances past null entries, so it stays aligned with pager positions.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(FxChangeTabEventByCid event) {
        if (event == null || tabEntries == null) {
            return;
        }

        int cId = event.getcId();
        int i = 0;
        for (TabEntry tabEntry : tabEntries) {
            if (tabEntry != null && cId == tabEntry.classify.getcId()) {
                selectPage(i);
                return;
            }
            i++;
        }

    }

    /**
     * Nulls the register after destroying it, so the next waitForTabLayout builds a new one.
     */
    private void releaseTreeObserver() {
        if (treeObserverRegister != null) {
            treeObserverRegister.destroy();
            treeObserverRegister = null;
        }
    }

    @Override
    public void onTabResumed() {
        if (viewPager != null) {
            viewPager.notifyResumed();
        }
    }

    @Override
    public void onTabRefreshed(int refreshSource) {
        // The refresh source is passed straight to the exposure report.
        reportListExposure(refreshSource);
    }

    /**
     * Reports "hmpg" as the id for index 0, otherwise the current category id, with the fromOut
     * page type. Only source 2 is changed, to 1, before forwarding to a BiReportable sub-page.
     */
    private void reportListExposure(int refreshSource) {
        String cid = currentIndex == 0 ? "hmpg" : String.valueOf(tabEntries.get(currentIndex).classify.getcId());
        String listPageType = (fromOut ? "kgspld" : "kgkan");
        ListExpoBiExtra extra = new ListExpoBiExtra();
        extra.setListPageEntryType(refreshSource);
        extra.setListPageType(listPageType);
        RoomBiReporter.reportListExpoByCid(getActivity(), cid, extra);
        if (currentIndex >= 0 && currentIndex < tabEntries.size()) {
            TabEntry tabEntry = tabEntries.get(currentIndex);
            if (refreshSource == 2) {
                refreshSource = 1;
            }
            if (tabEntry.fragment != null && tabEntry.fragment instanceof BiReportable) {
                ((BiReportable) tabEntry.fragment).onTabRefreshed(refreshSource);
            }
        }

    }


    /**
     * Non-positive ids, including the recommend tab's -200, are never home-list ids. "*" matches
     * every positive id. Otherwise the config is a comma list matched as exact strings: "12,35"
     * matches 35 but not 3, and " 35" would not match 35.
     */
    private boolean isHomeListClassify(int cId) {
        if (cId <= 0) {
            return false;
        }
        String ids = SystemConfig.getKanNewCategoryListMain();
        if (TextUtils.isEmpty(ids)) {
            return false;
        }
        if (ids.equals("*")) {
            return true;
        }
        List<String> cids = Arrays.asList(ids.split(","));
        if (CollectionUtils.isEmpty(cids)) {
            return false;
        }
        return cids.contains(String.valueOf(cId));
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only on large screens, the strip is rebuilt at the new width after 500 ms and the
        // current page reselected, skipped if the fragment is no longer alive.
        if (DisplayUtils.isLargeScreen() && tabLayout != null) {
            tabLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAlive() || tabLayout == null) {
                        return;
                    }
                    if (tabLayout.getWidth() > 0) {
                        setupTabStrip(tabLayout.getWidth(), tabKeys);
                    } else {
                        waitForTabLayout(tabKeys);
                    }
                    selectPage(currentIndex);
                }
            }, 500);
        }
    }

}
