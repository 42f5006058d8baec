/*
 * Builds the recommend page's sub-tab fragments from TabConfig, hosts them in a SwipeViewPage
 * through a SwipeDelegate.PageManager, and keeps the header tab strip, the filter button and the
 * scrollable layout in step with the selected page. init must run first: it reads the filter flag,
 * may start a background load of filter labels, sizes the tabs array and calls setupTabs, which
 * wires the pager and its listeners. Most public methods dereference swipePage or tabs, so they
 * assume init has run. A page change flows either from a committed swipe into handlePageSelected
 * or from a header tab click into onTabSelected and selectTab. Along the way the code updates
 * currentTab, TabConfig's current tab, filter visibility and every tab's sub-tab state. Whether
 * any of the controller's dialogs is showing is pushed to a MaskAlphaListener through updateState.
 */
package com.zaltatro.android.app.tabting.recommend;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import cn.com.mma.mobile.tracking.util.SharedPreferencedUtil;
import com.zaltatro.android.app.config.AppConstants;
import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.app.tabting.TingMainFragment;
import com.zaltatro.android.app.tabting.XTingMainFragment;
import com.zaltatro.android.app.tabting.XTingRecHeaderView;
import com.zaltatro.android.app.tabting.recommend.protocol.FilterSongProtocol;
import com.zaltatro.android.app.tabting.recommend.shortvideo.KanSvTabFragment;
import com.zaltatro.android.app.tabting.TabSelectionListener;
import com.zaltatro.android.app.tabting.x.MaskAlphaListener;
import com.zaltatro.android.app.tabting.x.view.KGXRecFilterView;
import com.zaltatro.android.app.tabting.x.view.KGXRecSwipeTabViewGroup;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.netmusic.discovery.adapter.OptionAdapter;
import com.zaltatro.android.netmusic.discovery.ui.FanxingCategoryDialog;
import com.zaltatro.android.netmusic.discovery.ui.MvCategoryDialog;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.CategoryItem;
import com.zaltatro.common.dialog8.FilterTagDialog;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.preferences.PreferenceStore;
import com.zaltatro.common.prefs.AudioEffectPreferences;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.TabConfig;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.android.app.fanxing.api.ClassifyItem;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecommendTabController implements TabStateListener, KGXRecSwipeTabViewGroup.TabSelectedListener, OptionAdapter.OnOptionSelectedListener, FanxingCategoryDialog.CategorySelectListener, FilterTagDialog.OnFilterTagSelectListener {

    private XTingRecHeaderView headerView;

    private KGXRecSwipeTabViewGroup tabGroup;
    private KGXRecFilterView filterView;

    private SwipeViewPage swipePage;
    private DelegateFragment hostFragment;
    private SwipeDelegate.PageManager swipeDelegate;

    /**
     * One fragment per configured tab key, in the same order as TabConfig's tag array; when the
     * tab list is empty, setupTabs swaps it for a one-element array holding the all tab.
     */
    private BaseTabFrament[] tabs;

    private View headerContainer;
    private FragmentManager fragmentManager;
    private KtvScrollableLayout scrollableLayout;

    /**
     * Last tag picked in the filter dialog, reused to rebuild the filter button text whenever the
     * b tab is selected again.
     */
    private String currentTagId;

    /**
     * Set only at the end of init, after setupTabs has filled tabs and the pager.
     */
    private volatile boolean initialized = false;
    /**
     * The list object exists before its contents: loadFilterItems assigns it at once and fills it
     * from a background thread, so a dialog opened early sees an empty or partial list.
     */
    private List<CategoryItem> filterItems;
    FilterTagDialog filterDialog;
    private MaskAlphaListener maskAlphaListener;
    /**
     * Only element 0 is read or written here; it records whether a filter tag is applied and feeds
     * applySelectedStyle.
     */
    private boolean[] filterChecked = new boolean[]{false, false, false};
    /**
     * filterEnable is read before setupTabs because the page handler installed there reads it, and
     * tabs is sized before setupTabs fills it. With onViewCreated true, the current page gets
     * onFragmentResume right away.
     */
    public void init(DelegateFragment hostFragment, View headerContainer, FragmentManager fragmentManager,
                     KtvScrollableLayout layout, boolean shouldRestoreFragment, XTingRecHeaderView headerView, boolean onViewCreated) {
        this.hostFragment = hostFragment;
        this.headerContainer = headerContainer;
        this.fragmentManager = fragmentManager;
        this.scrollableLayout = layout;
        filterEnable = ConfigManager.getInstance().getBoolean(AppConstants.KEY_REC_FILTER_ENABLE);
        if (filterEnable) {
            loadFilterItems();
        }
        // Sized from the tag array; setupTabs replaces it with a single slot when the tab list is
        // empty.
        tabs = new BaseTabFrament[TabConfig.TabAccessor.getTabTagsArray().length];
        this.headerView = headerView;
        setupTabs(shouldRestoreFragment);
        initialized = true;

        if (onViewCreated){
            resumeCurrentTab();
        }
    }

    /**
     * Page index last committed through handlePageSelected. selectTab does not set it, and it can
     * differ from getCurrentTab, which asks the pager directly; the filter button and filter text
     * logic read this field.
     */
    private int currentTab = 0;

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Maps in two steps: a key letter to a type number, then the number to a fragment class. The
     * numbering does not follow letter order ("e" is 3, "d" is 5). For example, "f" gives 4 and so
     * a KanSvTabFragment whose bundle has bundle_from_kugou_x false. A key outside a–f leaves tab
     * at -1 and returns null.
     */
    private BaseTabFrament createTab(String tabKey) {
        BaseTabFrament fragment = null;
        int tab = -1;
        Bundle bundle = new Bundle();
        switch (tabKey) {
            case "a": {
                tab = 0;
                break;
            }
            case "b": {
                tab = 1;
                break;
            }
            case "c": {
                tab = 2;
                break;
            }
            case "e": {
                tab = 3;
                break;
            }
            case "f": {
                tab = 4;
                break;
            }
            case "d": {
                tab = 5;
                break;
            }
        }
        switch (tab) {
            case 0: {
                RecAllTabFragment recAllTabFragment = new RecAllTabFragment();
                recAllTabFragment.setArguments(bundle);
                fragment = recAllTabFragment;
                break;
            }
            case 1: {
                fragment = new NewSongTabFragment();
                fragment.setArguments(bundle);
                break;
            }
            case 2: {
                fragment = new KanVideoTabFragment();
                bundle.putBoolean("bundle_from_kugou_x", false);
                fragment.setArguments(bundle);
                break;
            }
            case 3: {
                fragment = new RingtoneTabFragment();
                bundle.putBoolean("bundle_from_kugou_x", false);
                fragment.setArguments(bundle);
                break;
            }
            case 4: {
                fragment = new KanSvTabFragment();
                bundle.putBoolean("bundle_from_kugou_x", false);
                fragment.setArguments(bundle);
                break;
            }
            case 5: {
                fragment = new AlbumTabFragment();
                fragment.setArguments(bundle);
                break;
            }
        }
        // A tab created after the host's first start receives onFragmentFirstStart here directly,
        // so it still sees that callback.
        if (fragment != null && hostFragment.isFragmentFirstStartInvoked()) {
            fragment.onFragmentFirstStart();
        }
        if (fragment != null) {
            fragment.setFromXTingMainFragment();
        }
        return fragment;
    }

    /**
     * 关闭自定义的弹窗
     */
    public void dismissDialogs() {
        // Dismisses and releases each dialog but keeps the references, so isDialogShowing still
        // queries them afterwards.
        if (topicDialog != null) {
            topicDialog.dismiss();
            topicDialog.release();
        }

        if (tagDialog != null) {
            tagDialog.dismiss();
            tagDialog.release();
        }
    }

    public void enableSwipe() {
        if (swipePage != null) {
            swipePage.enableSwipe();
        }
    }

    public void disableSwipe() {
        if (swipePage != null) {
            swipePage.disableSwipe();
        }
    }

    public boolean isSwipeEnabled() {
        return swipePage != null && swipePage.isSwipeEnabled();
    }

    public void disallowParentIntercept() {
        // Stops ancestors of the pager from intercepting the current touch sequence; swipePage
        // must already be set by init.
        swipePage.getParent().requestDisallowInterceptTouchEvent(true);
    }

    public void setTabUserVisible(boolean b) {
        getCurrentTabView().setUserVisibleHint(b);
    }

    public void dispatchTabScroll(int y, int max, int deltaY) {
        getCurrentTabView().onScrollUpdate(y, max, deltaY);
    }

    public void onTabScrollChanged(int y, int oldY) {
        TabScrollCallback tab;
        if ((tab = getCurrentTabView()) != null) {
            tab.onScrollChanged(y, oldY);
        }
    }

    /**
     * Touches reach the current tab only when the tab strip's bottom lies more than three
     * title-bar heights above the screen bottom. For example, a strip at y=1500 with height 100
     * and a title bar of 60 gives 1500+100+180=1780, which is below 1920, so the event is
     * forwarded.
     */
    public void dispatchTabTouch(MotionEvent event, int maxScroll, int minY, int maxY) {
        TabScrollCallback tab;
        if ((tab = getCurrentTabView()) != null) {
            if (tabGroup != null) {
                int[] location = new int[2];
                tabGroup.getLocationInWindow(location);

                int statusBarHeight = DeviceUtil.getTitleBarHeight();
                int screenH = DisplayUtils.getScreenHeight(KGCommonApplication.getContext());
                if (location[1] + tabGroup.getMeasuredHeight() + statusBarHeight * 3 < screenH) {
                    tab.onScrollTouch(event, maxScroll, minY, maxY);
                }
            }
        }
    }

    public int getCurrentTab() {
        // Reads the pager, not the currentTab field, and needs init to have set swipePage.
        return swipePage.getCurrentItem();
    }

    public void onPageStateChanged(int state) {

    }

    /**
     * Only live tabs that implement TabScrollCallback are told. The background is -1 (opaque white
     * as an ARGB int) on a light skin and 0 (transparent) otherwise, the same rule setupTabs
     * applies.
     */
    public void onSkinChanged() {
        for (BaseTabFrament fragment : tabs) {
            if (fragment != null && fragment.isAlive() && fragment instanceof TabScrollCallback) {
                ((TabScrollCallback) fragment).onSkinAllChanged();
            }
        }

        if (swipePage != null) {
            swipePage.setBackgroundColor(SkinUtils.isLightSkin() ? -1 : 0);
        }
        updateState();
    }

    /** Tells the mask listener whether one of the controller's dialogs covers the page now. */
    public void updateState() {
        if (maskAlphaListener != null) {
            maskAlphaListener.onMaskChanged(isDialogShowing());
        }
    }

    private boolean isDialogShowing() {
        // True when any one of the three dialogs is currently showing.
        return (filterDialog != null && filterDialog.isShowing())
                || (topicDialog != null && topicDialog.isShowing())
                || (tagDialog != null && tagDialog.isShowing());
    }

    /** The host page's mask follows the controller's dialogs; null stops telling it. */
    public void setMaskAlphaListener(MaskAlphaListener listener) {
        this.maskAlphaListener = listener;
    }

    public void showCurrentTab() {
        getCurrentTabView().onPageHide();
    }

    public void hideCurrentTab() {
        getCurrentTabView().onPageShow();
    }

    /**
     * Does nothing when there is no page in range or its fragment is no longer alive;
     * pauseCurrentTab follows the same rule.
     */
    public void resumeCurrentTab() {
        AbsFrameworkFragment current = getCurrentFragment();
        if (current != null && current.isAlive()) {
            current.onFragmentResume();
        }
    }

    public void pauseCurrentTab() {
        AbsFrameworkFragment current = getCurrentFragment();
        if (current != null && current.isAlive()) {
            current.onFragmentPause();
        }
    }

    /**
     * Moves both the pager and the adapter's primary item to newTab. The header is moved only when
     * asked: setupTabs passes true and onTabSelected passes false.
     */
    private void selectTab(int newTab, boolean smoothScroll, boolean updateHeaderView) {
        // Landing on the tab keyed c clears the stored "select new song tab" request, when the
        // helper allows it.
        if (TabConfig.isKeyLoaded("c")) {
            if (newTab == TabConfig.indexOfKey("c")) {
                if (DiscoveryTagHelper.shouldClearNewSongTabFlag()) {
                    PreferenceStore.setNeedSelectNewSongTab(false);
                }
            }
        }
        if (updateHeaderView) {
            headerView.setCurrentItem(newTab);
        }
        swipePage.selectPage(newTab, smoothScroll);
        swipeDelegate.setPrimaryItem(newTab);
    }

    /**
     * With shouldRestore, each tab is first looked up by its tag in the fragment manager, and only
     * missing ones are created. Exceptions are caught per slot, so one failing tab leaves that
     * slot null and setup goes on for the rest.
     */
    private void setupTabs(boolean shouldRestore) {
        if (!TabConfig.isTabListEmpty()) {
            for (int i = 0; i < tabs.length; i++) {
                try {
                    if (shouldRestore) {
                        tabs[i] = (BaseTabFrament) fragmentManager.findFragmentByTag(TabConfig.TabAccessor
                                .getTabTagsArray()[i]);
                    }
                    if (tabs[i] == null) {
                        tabs[i] = createTab(TabConfig.keyAt(i));
                        tabs[i].setStateListener(this);
                    }
                } catch (Exception e) {
                    DebugLog.e("lzm", e);
                }
            }
        } else {
            //为空的显示综合tab
            tabs = new BaseTabFrament[1];
            try {
                if (shouldRestore) {
                    tabs[0] = (BaseTabFrament) fragmentManager.findFragmentByTag("all_tab_fragment");
                }
                if (tabs[0] == null) {
                    tabs[0] = createTab("a");
                    tabs[0].setStateListener(this);
                }
            } catch (Exception e) {
                DebugLog.e("lzm", e);
            }
        }
        tabGroup = headerView.getKGXRecSwipeTabViewGroup();
        if (TabConfig.isTabListEmpty()) {
            tabGroup.setVisibility(View.GONE);
        }
        filterView = headerView.getRecFilterView();
        // Starts hidden; it is shown later only on the b tab, when filtering is enabled and that
        // tab has loaded its data.
        filterView.setRootViewVisible(false);
        tabGroup.setTabSelectedListener(this);
        filterView.setFilterBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                }
                onFilterClick(v);
            }

            public void onFilterClick(View v) {
                // The filter dialog opens only while the committed tab is b. updateState runs
                // afterwards so the mask reflects the dialog just shown.
                if (currentTab == TabConfig.indexOfKey("b")) {
                    filterDialog = new FilterTagDialog(hostFragment.getContext(), filterItems);
                    filterDialog.show();
                    filterDialog.setListener(RecommendTabController.this);
                }
                updateState();
            }
        });
        swipePage = (SwipeViewPage) headerContainer.findViewById(R.id.dsl);
        swipePage.disableSwipe();
        swipePage.setBackgroundColor(SkinUtils.isLightSkin() ? -1 : 0);
        swipeDelegate = new SwipeDelegate.PageManager(headerContainer.getContext(), fragmentManager);
        // A saved index outside the tabs array falls back to the first page; for example, 7 with 5
        // tabs becomes 0.
        int start = TabConfig.getCurrentTabIndex();
        if (start < 0 || start >= tabs.length) {
            start = 0;
        }
        swipeDelegate.setStartPosition(start);
        swipeDelegate.setCacheEnabled(true);
        if (TabConfig.isTabListEmpty()) {
            //只显示综合tab
            final ArrayList<String> tags = new ArrayList<>();
            tags.add("all_tab_fragment");
            // Uses the same tag that the restore lookup above searches for, so a later restore
            // finds this fragment again.
            swipeDelegate.setPages(new ArrayList<AbsFrameworkFragment>(Arrays.asList(tabs)), tags, start);
        } else {
            // The clamped start is written back to TabConfig only when real tabs exist.
            TabConfig.setCurrentTab(start);
            swipeDelegate.setPages(new ArrayList<AbsFrameworkFragment>(Arrays.asList(tabs)), new ArrayList<String>(TabConfig.TabAccessor.getTabTags()), start);
        }
        // A limit equal to the tab count keeps every page attached to the pager.
        swipePage.setOffscreenPageLimit(tabs.length);
        swipePage.setAdapter(swipeDelegate);
        swipePage.setOnPageChangeListener(new ViewPager.PageChangeListener() {
            // Runs when a page change is committed. A negative position is dropped after the
            // exposure tracking. Otherwise it sets currentTab, decides filter visibility, tells
            // every tab the new position and whether the parent scroll is blocked, and hands the
            // scrollable container to the new page.
            public void handlePageSelected(int pos, boolean userInitialted) {
                //统计各个Page显示的次数
                DataCollector.getExposureCollector().trackView(swipePage);

                DebugLog.d("lzm", "onPageSelected-" + pos);
                if (pos < 0)
                    return;
                headerView.setCurrentItem(pos);
                currentTab = pos;
                if (pos == TabConfig.indexOfKey("b")) {
                    filterView.setRootViewVisible(filterEnable && tabs[pos].isDataLoaded());
                    updateFilterText(currentTagId);
                } else {
                    filterView.setRootViewVisible(false);
                }
                // The host fragment is cast to TingMainFragment here, so this pager path requires
                // the host to be one.
                TingMainFragment fragment = (TingMainFragment) hostFragment;
                boolean atTop = fragment.isParentScrollBlocked();
                for (BaseTabFrament fragment1 : tabs) {
                    if (fragment1 != null) {
                        fragment1.onSubTabChange(pos, atTop);
                    }
                }

                fragment.setScrollDisabled(true);
                if (scrollableLayout != null) {
                    scrollableLayout.getHelper().setCurrentScrollableContainer(tabs[pos]);
                }
                TabConfig.setCurrentTab(pos);
                if (DiscoveryTagHelper.shouldClearNewSongTabFlag()) {
                    PreferenceStore.setNeedSelectNewSongTab(false);
                }
                if (headerView != null) {
                    headerView.onPageSelectChanged(pos, userInitialted);
                }
            }

            @Override
            public void onPageSelected(int position) {
                swipeDelegate.notifyPageSelected(position);
                if (headerView != null) {
                    headerView.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrolled(int position, float percent, int pixel) {
                if (headerView != null) {
                    headerView.onPageScrolled(position, percent, pixel);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (headerView != null) {
                    headerView.onPageScrollStateChanged(state);
                }
                // 拖动中不向外分发事件
                scrollableLayout.setDispatchEventEnable(state != 1);
            }

            @Override
            public void onPageChangeCommitted(int pageIndex, boolean userInitialted) {
                try {
                    DataCollector.getInstance().trackPageChange(this);
                } catch (Throwable e) {
                }
                handlePageSelected(pageIndex, userInitialted);
            }
        });
        swipePage.setScrollListener(new SwipeViewPage.PageScrollListener() {
            @Override
            public boolean canSwipePrevious() {
                return getCurrentTab() > 0;
            }

            @Override
            public boolean canSwipeNext() {
                // A null host blocks forward swipes; a host with a menu blocks them only on the
                // last page.
                return hostFragment != null
                        && (!hostFragment.hasMenu() || getCurrentTab() != tabs.length - 1);
            }
        });

        swipePage.setParentPageCallback(new SwipeViewPage.ParentPageCallback() {
            @Override
            public void onLastPageSwipe() {
                // Forwards only when the committed tab is the last one. The parent fragment is
                // cast to XTingMainFragment, so it must be one or null; a null parent is skipped
                // by the instanceof check.
                if (tabs == null) {
                    return;
                }
                if (currentTab == tabs.length - 1) {
                    SwipeViewPage.ParentPageCallback parent = (XTingMainFragment) hostFragment.getParentFragment();
                    if (parent instanceof SwipeViewPage.ParentPageCallback) {
                        parent.onLastPageSwipe();
                    }
                }
            }
        });
        // The initial selection also moves the header. The start page becomes the scrollable
        // container only if the layout has none yet.
        selectTab(start, false, true);
        if (scrollableLayout != null && !scrollableLayout.getHelper().hasScrollableView()) {
            BaseTabFrament fragment = tabs[start];
            scrollableLayout.getHelper().setCurrentScrollableContainer(fragment);
        }
    }

    /**
     * 获取当前页面
     */
    @Nullable
    private AbsFrameworkFragment getCurrentFragment() {
        // Null before setupTabs has set the pager, or when the pager's item is outside tabs.
        if (swipePage == null) {
            return null;
        }
        int currentItem = swipePage.getCurrentItem();
        return currentItem >= 0 && currentItem < tabs.length ? tabs[currentItem] : null;
    }

    public AbsFrameworkFragment getFragment(int index) {
        // Returns null until the pager exists, even if tabs is already filled.
        if (swipePage == null) {
            return null;
        }
        return index >= 0 && index < tabs.length ? tabs[index] : null;
    }

    /**
     * 获取当前显示Tab
     */
    @Nullable
    private TabScrollCallback getCurrentTabView() {
        AbsFrameworkFragment currentTab = getCurrentFragment();
        if (currentTab == null) {
            return null;
        }
        // Every page is expected to implement TabScrollCallback; any other fragment makes this
        // throw rather than return null.
        if (!(currentTab instanceof TabScrollCallback)) {
            throw new RuntimeException("Fragment must impl ITab!");
        }
        return (TabScrollCallback) currentTab;
    }

    /**
     * Page types are used directly as tab indices; callers compare getPageType() with tab
     * positions through this method.
     */
    private int toTabIndex(int pageType){
        return pageType;
    }

    /**
     * @param tab tab index
     * @see TabScrollCallback
     */
    @Nullable
    private TabScrollCallback getAliveTab(int tab) {
        AbsFrameworkFragment f = getFragment(tab);
        if (f != null && f.isAlive()) {
            if (!(f instanceof TabScrollCallback)) {
                throw new RuntimeException("Fragment must impl ITab!");
            }
            return (TabScrollCallback) f;
        }
        return null;
    }

    /**
     * 刷新当前tab及首个tab
     */
    public void refreshTabs() {
        // Notifies the current page and also the first tab, skipping the second call when the
        // first tab is the current page. Nothing is notified when there is no current page.
        TabScrollCallback currentTab = getCurrentTabView();
        if (currentTab != null) {
            currentTab.notifyAdapterChanged();
            if (currentTab != tabs[0]) {
                tabs[0].notifyAdapterChanged();
            }
        }
    }

    public void refreshLiveTab() {
        TabScrollCallback currentTabView = getCurrentTabView();
        // Reloads only when the current page is the tab keyed c, passing false for every flag.
        if (currentTabView != null && TabConfig.isKeyLoaded("c")) {
            if (TabConfig.indexOfKey("c") == toTabIndex(currentTabView.getPageType())) {
                if (DebugLog.enabled) {
                    DebugLog.i("zzm-log", "当前选中直播tab,refresh");
                }
                currentTabView.onLoadRequested(false, false, "", "", false);
            }
        }
    }

    public boolean dispatchKeyDown(int keyCode, KeyEvent event) {
        TabScrollCallback currentTabView = getCurrentTabView();
        // The page type is bounds-checked against tabs before it is used as an index.
        if (currentTabView != null && tabs != null && currentTabView.getPageType() >= 0 && currentTabView.getPageType() < tabs.length) {
            return tabs[toTabIndex(currentTabView.getPageType())].onKeyDown(keyCode, event);
        }
        return false;
    }

    @Override
    public boolean shouldInterceptTab(int tabIndex) {
        TabScrollCallback currentTabView = getCurrentTabView();
        // Returns false only when the clicked index is already the current page; with no current
        // page, it returns true.
        return !(currentTabView != null && toTabIndex(currentTabView.getPageType()) == tabIndex);
    }

    @Override
    public void onTabSelected(int tabIndex, boolean selfClick) {
        TabScrollCallback currentTabView = getCurrentTabView();
        if (currentTabView != null && toTabIndex(currentTabView.getPageType()) == tabIndex) {
            TabConfig.setCurrentTab(tabIndex);
            if (DiscoveryTagHelper.shouldClearNewSongTabFlag()) {
                PreferenceStore.setNeedSelectNewSongTab(false);
            }
        }
        selectTab(tabIndex, false, false);
        updateState();
        if (selfClick) {
            if (toTabIndex(currentTabView.getPageType()) == tabIndex) {
                AudioEffectPreferences.getInstance().setTingTabClickTips(true);
                if (tabIndex == 0) {
                    currentTabView.onLoadRequested(false, false, "", "", true);
                }else{
                    currentTabView.onLoadRequested(false, false, "", "", true);
                }
            }
        }

        for (BaseTabFrament fragment1 : tabs) {
            fragment1.setTabPosition(tabIndex, selfClick);
        }
    }

    @Override
    public void onFilterTagSelected(String tagId) {
        currentTagId = tagId;
        TabScrollCallback currentTabView = getCurrentTabView();
        updateState();
        SharedPreferencedUtil.putString(hostFragment.getContext(), "selected", "tagid", tagId);
        if (currentTabView instanceof NewSongTabFragment) {
            ((NewSongTabFragment) currentTabView).filterByTag(tagId);
        }
        filterDialog.dismiss();
        updateFilterText(currentTagId);
    }

    /**
     * Acts only while the committed tab is b. An empty tagId sets the default text and clears the
     * flag when the list has at least one item. Otherwise the first item with a matching tag id
     * sets the prefix plus its title and sets the flag; for example, a match titled "Pop" gives
     * the bju string followed by "Pop". With no match, or an empty list, the text and flag stay as
     * they were, and the style is then applied from the flag.
     */
    private void updateFilterText(String tagId) {
        if (currentTab == TabConfig.indexOfKey("b")) {
            if (filterItems != null) {
                for (CategoryItem item : filterItems) {
                    if (TextUtils.isEmpty(tagId)) {
                        filterView.setDefaultRecommendText(hostFragment.getContext().getResources().getString(R.string.bk2));
                        filterChecked[0] = false;
                        break;
                    } else {
                        if (TextUtils.equals(tagId, item.getTagId())) {
                            filterView.setDefaultRecommendText(hostFragment.getContext().getResources().getString(R.string.bju) + item.getTitle());
                            filterChecked[0] = true;
                            break;
                        }
                    }
                }
            }
            filterView.applySelectedStyle(filterChecked[0]);
        }
    }

    /**
     * The true default applies only until init overwrites it from ConfigManager.
     */
    private boolean filterEnable = true;

    /**
     * The background task takes the connected-network list from getLabels and otherwise uses
     * getLabelsWithFallback, then appends the result to the list created here.
     */
    public void loadFilterItems() {
        filterItems = new ArrayList<>();
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FilterSongProtocol filterSongProtocol = new FilterSongProtocol();
                List<CategoryItem> items = DisplayUtils.isNetworkConnected(hostFragment.getContext()) ?
                        filterSongProtocol.getLabels() : filterSongProtocol.getLabelsWithFallback();
                filterItems.addAll(items);
            }
        });
    }

    private MvCategoryDialog topicDialog = null;
    private FanxingCategoryDialog tagDialog = null;

    @Override
    public void onCategorySelected(ClassifyItem classifyItem) {
        if (tagDialog != null) {
            tagDialog.dismiss();
        }
        if (!checkNetworkAvailable(true)) {
            return;
        }
        updateState();
        updateFilterText(String.valueOf(classifyItem.id));
    }

    @Override
    public void onOptionSelected(CategoryItem option) {
        if (topicDialog != null) {
            topicDialog.dismiss();
        }
        if (!checkNetworkAvailable(true)) {
            return;
        }
        updateState();
        updateFilterText(option.getTagId());
    }

    /**
     * Returns true only when both checks pass. With showToast, no connectivity shows a toast,
     * while connectivity with EnvManager reporting offline opens the network settings instead.
     */
    public boolean checkNetworkAvailable(boolean showToast) {
        if (!DisplayUtils.isNetworkConnected(KGCommonApplication.getContext())) {
            if (showToast) {
                ToastUtils.showToast(KGCommonApplication.getContext(), R.string.c2a);
            }
            return false;
        }

        if (!EnvManager.isOnline()) {
            if (showToast) {
                DisplayUtils.openNetworkSettings(KGCommonApplication.getContext());
            }
            return false;
        }
        return true;
    }

    /**
     * Refreshes the tab keyed a, not the current page, by requesting a load with the first flag
     * true. It does nothing if the tab list is empty, module "h" is the only one enabled, key a is
     * not loaded, or that tab is not alive.
     */
    public void refreshCurrentTab(boolean isListtop) {
        if (TabConfig.isTabListEmpty()) {
            return;
        }
        if (!TabConfig.ModuleConfig.isOnlyEnabled("h")) {
            if (!TabConfig.isKeyLoaded("a")) {
                return;
            }
            TabScrollCallback allTab = getAliveTab(TabConfig.indexOfKey("a"));
            if (allTab != null) {
                allTab.onLoadRequested(true, false, "", "", false);
            }
        }
    }

    public void dispatchHeaderCallback(TabSelectionListener callback) {
        // Every slot in tabs receives the same listener.
        for (BaseTabFrament fragment : tabs) {
            fragment.setTabChangeListener(callback);
        }
    }

    @Override
    public void updateFilterVisibility(int position, boolean visible) {
        if (position != currentTab) {
            return;
        }
        if (position == TabConfig.indexOfKey("b")) {
            filterView.setRootViewVisible(filterEnable && tabs[position].isDataLoaded());
        } else {
            filterView.setRootViewVisible(false);
        }
    }
}
