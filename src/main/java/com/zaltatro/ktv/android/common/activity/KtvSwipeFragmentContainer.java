package com.zaltatro.ktv.android.common.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.ktv.android.common.delegate.KtvSwipeDelegate2;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;
import com.zaltatro.ktv.android.dynamic.KtvSwipeBaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A K-song page of swiped tabs, each a fragment: the page names its tab strip and pager
 * (setTabIds) and adds its tabs in initTabs; a {@link KtvSwipeDelegate2} shows them and tells the
 * page when the shown tab changes. It may be a tab itself of the K-song main page.
 */
public abstract class KtvSwipeFragmentContainer extends KtvSwipeBaseFragment implements KtvSwipeDelegate2.TabListener {

    protected KtvSwipeDelegate2 swipeDelegate;
    /** The index of the tab shown. */
    protected int currentTabIndex;
    protected final Handler uiHandler = new Handler(Looper.getMainLooper());

    private int tabViewId;
    private int pagerId;
    private final List<AbsFrameworkFragment> tabFragments = new ArrayList<>();
    private final List<String> tabTitles = new ArrayList<>();
    private final List<String> tabTags = new ArrayList<>();
    private KtvTitleDelegate titleDelegate;

    /** Adds the page's tabs (addTab) and names their views (setTabIds). */
    public abstract void initTabs(Bundle savedInstanceState);

    /** Whether tabs not shown wait to load until they are. */
    protected boolean lazyLoadEnable() {
        return false;
    }

    public boolean isLazyLoad() {
        return lazyLoadEnable();
    }

    /** Makes the page's swipe delegate; a page sets it up further here. */
    protected void initKtvSwipeDelegate() {
        swipeDelegate = new KtvSwipeDelegate2(this, this);
    }

    /** Whether the page shows without its title bar. */
    protected boolean isNoTitleNavView() {
        return false;
    }

    /** Whether sliding the page away goes back. */
    protected boolean canSwipeBack() {
        return true;
    }

    @Override
    public boolean canSlide() {
        return canSwipeBack() && super.canSlide();
    }

    /** Whether the page keeps the back key for itself. */
    public boolean consumeBackKey() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && consumeBackKey()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** The ids of the tab strip and of the pager in the page's layout. */
    protected void setTabIds(int tabViewId, int pagerId) {
        this.tabViewId = tabViewId;
        this.pagerId = pagerId;
    }

    /** Adds a tab showing a new fragment of the class, with the arguments. */
    protected void addTab(String title, Class<? extends Fragment> fragmentClass, Bundle args) {
        String tag = fragmentClass.getName() + "#" + tabFragments.size();
        Fragment fragment = getChildFragmentManager().findFragmentByTag(tag);
        if (!(fragment instanceof AbsFrameworkFragment)) {
            fragment = Fragment.instantiate(getActivity(), fragmentClass.getName(), args);
        }
        tabFragments.add((AbsFrameworkFragment) fragment);
        tabTitles.add(title);
        tabTags.add(tag);
    }

    /** The tab shown first, or the tab to show now once the tabs are shown. */
    protected void setCurrentTabIndex(int index) {
        currentTabIndex = index;
        if (swipeDelegate != null && swipeDelegate.getTabFragment(index) != null) {
            swipeDelegate.switchToTab(index, false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initKtvSwipeDelegate();
        tabFragments.clear();
        tabTitles.clear();
        tabTags.clear();
        initTabs(savedInstanceState);
        if (currentTabIndex >= tabFragments.size()) {
            currentTabIndex = 0;
        }
        swipeDelegate.bindViews(tabViewId, pagerId);
        swipeDelegate.setTabs(tabFragments, tabTitles, tabTags, currentTabIndex);
    }

    @Override
    public KtvSwipeDelegate2 getSwipeDelegate() {
        return swipeDelegate;
    }

    public Handler getUiHandler() {
        return uiHandler;
    }

    /** The fragment of the tab shown; null before the tabs are shown. */
    @Override
    public AbsFrameworkFragment getCurrentFragment() {
        return swipeDelegate == null ? null : swipeDelegate.getTabFragment(currentTabIndex);
    }

    /** This page is the one in front of its frame (getCurrentFragment here names the tab shown). */
    @Override
    public boolean isOnStackTop() {
        return super.getCurrentFragment() == this;
    }

    /** Reloads the tab at the index. */
    public void refreshTab(int index) {
        AbsFrameworkFragment tab = swipeDelegate == null ? null : swipeDelegate.getTabFragment(index);
        if (tab instanceof KtvSwipeBaseFragment && tab.isAlive()) {
            ((KtvSwipeBaseFragment) tab).onParentRefresh(null);
        }
    }

    /** Binds the page's title bar; the page calls it when it shows one. */
    protected void initTitleBar() {
        titleDelegate = new KtvTitleDelegate(this);
        titleDelegate.init();
    }

    @Override
    public KtvTitleDelegate getTitleDelegate() {
        return titleDelegate;
    }

    @Override
    public void onTabChanged(int position) {
        currentTabIndex = position;
        for (int i = 0; i < tabFragments.size(); i++) {
            AbsFrameworkFragment tab = swipeDelegate.getTabFragment(i);
            if (tab instanceof KtvSwipeBaseFragment) {
                if (tab.isAlive()) {
                    ((KtvSwipeBaseFragment) tab).setTabVisible(i == position);
                } else {
                    ((KtvSwipeBaseFragment) tab).setHidden(i != position);
                }
            }
        }
    }

    @Override
    public void onTabReselected(int position) {
        AbsFrameworkFragment tab = swipeDelegate == null ? null : swipeDelegate.getTabFragment(position);
        if (tab instanceof KtvSwipeBaseFragment && tab.isAlive()) {
            ((KtvSwipeBaseFragment) tab).onTabReselected();
        }
    }

    @Override
    public void onTabLeave() {
    }

    @Override
    public void onStateChanged(int state) {
    }

    /** The page's pull-to-refresh started: the tab shown reloads. */
    public void onRefreshStarted(PullToRefreshBase<KtvScrollableLayout> refreshView) {
        Fragment tab = getCurrentFragment();
        if (tab instanceof KtvSwipeBaseFragment) {
            ((KtvSwipeBaseFragment) tab).onParentRefresh(refreshView);
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        Fragment tab = getCurrentFragment();
        if (tab instanceof AbsFrameworkFragment && tab.isAdded()) {
            ((AbsFrameworkFragment) tab).onFragmentResume();
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        Fragment tab = getCurrentFragment();
        if (tab instanceof AbsFrameworkFragment && tab.isAdded()) {
            ((AbsFrameworkFragment) tab).onFragmentPause();
        }
    }

    @Override
    public void onDestroyView() {
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
}
