/*
 * Hosts two swipeable download tabs, filled by DownloadingManagerFragment at index 0 and
 * DownloadingMVManagerFragment at index 1, and relays the title bar, lifecycle, key and skin
 * events to them. Arguments are read in onViewCreated before onActivityCreated builds the pager,
 * so the selected index passed in decides which tab opens first. Children report their list sizes
 * through CountListener, and only the selected tab's label shows that count. Each page change goes
 * through selectTab, which pauses the outgoing child, resumes the incoming one, relabels the tabs
 * and reports a tab-show statistic.
 */
package com.zaltatro.android.download.downloading;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.DelegateHelper;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * @description 正在下载页面
 */
@FragmentId(id = 448645625)
public class DownloadingManagerMainFragment extends DelegateFragment implements DelegateHelper.DelegateListener, DownloadingSubBaseFragment.CountListener {

    /**
     * Indexed by tab position, and kept in the same order as tabTags and the cases in
     * createSubFragment, so entry i labels the fragment created for index i.
     */
    private static final String[] tabTitles = new String[]{"单曲", "视频"};

    /**
     * Used as the child fragment tags; after a state restore, initSwipeTab finds the existing
     * children by these tags instead of creating duplicates.
     */
    private static final String[] tabTags = new String[]{"downloading_song_tag", "downloading_mv_tag"};

    private SwipeDelegate swipeDelegate;
    private SwipeTabView swipeTabView;
    private SwipeDelegate.PageAdapter swipeTabAdapter;

    /**
     * One slot per tab; its length sets the loop bounds, the offscreen page limit and the range
     * that getCurrentTab and setCurrentTab clamp to.
     */
    private DownloadingSubBaseFragment[] subFragments = new DownloadingSubBaseFragment[2];

    /**
     * May come from arguments as any int, so it is read through getCurrentTab, which resets
     * out-of-range values to 0.
     */
    private int currentTab = 0;

    private int userHandleType = -1;

    // 每个tab的数量
    private int[] trackCounts = new int[]{0, 0};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.afj, container, false);
    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        // swipeDelegate is still null until setupPage runs in onActivityCreated; children added
        // after the first start get the flag in initSwipeTab instead.
        if (swipeDelegate != null) {
            swipeDelegate.notifyFirstStart();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before onActivityCreated so that currentTab is already known when initSwipeTab
        // sets the pager's starting item.
        readArguments();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupPage(savedInstanceState);
    }

    private void setupPage(Bundle savedInstanceState) {
        enableTitleDelegate();
        // Passes this fragment as the DelegateListener, so page events come back to onPageSelected
        // and the other overrides below.
        enableSwipeDelegate(this);
        // 初始化代理
        initDelegates();

        getTitleDelegate().setTitle((CharSequence) "正在下载");
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setOnBackClickListener(new TitleDelegate.OnBackClickListener() {
            @Override
            public void onBackClick(View v) {
                finish();
            }
        });

        // 点击标题回到顶部
        getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener2() {
            @Override
            public void onTitleClick(View v) {
                // A tap on the title scrolls the selected child's list to the top; the child does
                // nothing if its recyclerView is unset.
                subFragments[getCurrentTab()].scrollToTop();
            }
        });

        initSwipeTab(savedInstanceState);
        trackTabShow();
    }

    private void initSwipeTab(Bundle savedInstanceState) {
        swipeDelegate = getSwipeDelegate();
        swipeTabView = swipeDelegate.getSwipeTabView();
        swipeTabAdapter = new SwipeDelegate.PageAdapter();

        for (int i = 0; i < subFragments.length; i++) {
            try {
                // On restore the child fragment manager already holds the children under tabTags,
                // and reusing them keeps their state; a null lookup falls through to
                // createSubFragment.
                if (savedInstanceState != null) {
                    subFragments[i] = (DownloadingSubBaseFragment) getChildFragmentManager().findFragmentByTag(tabTags[i]);
                }

                if (subFragments[i] == null) {
                    subFragments[i] = createSubFragment(i);
                }

                if (subFragments[i] != null) {
                    subFragments[i].setCountListener(this);
                    swipeTabAdapter.addPage(subFragments[i], tabTitles[i], tabTags[i]);
                }
                // A child added after this fragment's first start is marked directly, since
                // notifyFirstStart has already run for this host.
                if (isFragmentFirstStartInvoked()) {
                    subFragments[i].setFragmentFirstStartInvoked();
                }
            } catch (Exception e) {
                // A failure for one tab is logged and the loop moves on, so the other tab is still
                // added.
                DebugLog.e(e);
                DebugLog.d("DownloadingManagerMainFragment", "initSwipeTab: " + e.getMessage());
            }
        }

        swipeDelegate.setSwipeEnabled(true);
        // With two tabs the limit is 1, so both pages stay loaded while swiping.
        swipeDelegate.setOffscreenPageLimit(subFragments.length - 1);
        swipeDelegate.setAdapter(swipeTabAdapter, getCurrentTab());
        // Passing false jumps to the starting tab without the switch animation.
        swipeDelegate.setCurrentItem(getCurrentTab(), false);// 禁止切换时的动画
    }

    /**
     * @param index
     * @return DownloadingSubBaseFragment
     * @description 根据index创建Fragment
     */
    private DownloadingSubBaseFragment createSubFragment(int index) {
        // An index outside 0 and 1 stays null, which initSwipeTab skips when adding pages.
        DownloadingSubBaseFragment fragment = null;
        switch (index) {
            case 0:
                fragment = new DownloadingManagerFragment();
                break;
            case 1:
                fragment = new DownloadingMVManagerFragment();
                break;
            default:
                DebugLog.d("DownloadingManagerMainFragment", "createSubFragment: " + index);
                break;
        }
        if (fragment != null) {
            // The host's arguments are forwarded with BUNDLE_KEY_IS_FROM_MAIN set to true, which
            // makes each child hide its own title bar in updateTitleVisibility.
            Bundle bundle = getArguments();
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putBoolean("BUNDLE_KEY_IS_FROM_MAIN", true);
            fragment.setArguments(bundle);
        }

        return fragment;
    }

    /**
     * 读取参数
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Defaults are tab 0 and handle type -1 when the keys are absent.
            currentTab = arguments.getInt("BUNDLE_KEY_SELECTED_INDEX", 0);
            userHandleType = arguments.getInt("BUNDLE_KEY_USER_HANDLE_TYPE", -1);
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Only the visible child is resumed or paused here; selectTab moves the resumed state when
        // the page changes.
        int tab = getCurrentTab();
        if (subFragments != null &&
                subFragments[tab] != null &&
                subFragments[tab].isAlive()) {
            subFragments[tab].onFragmentResume();
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        int tab = getCurrentTab();
        if (subFragments != null &&
                subFragments[tab] != null &&
                subFragments[tab].isAlive()) {
            subFragments[tab].onFragmentPause();
        }
    }

    /**
     * 更新tab文字
     */
    private void updateTabs(int position) {
        // The loop does nothing while swipeTabView is null; with counts {5, 0} and currentTab 0,
        // tab 0 gets its title plus "/5" through setTabTitleWithCount and tab 1 gets its bare
        // title.
        for (int i = 0; swipeTabView != null && i < trackCounts.length; i++) {
            StringBuilder tabText = new StringBuilder();
            tabText.append(tabTitles[i]);

            if (i == currentTab && trackCounts[i] > 0) {
                tabText.append("/").append(trackCounts[i]);
                swipeTabView.setTabTitleWithCount(i, tabText.toString());
            } else {
                swipeTabView.setTabTitle(i, tabText.toString());
            }
        }
        if (swipeTabView != null) {
            swipeTabView.setCurrentTab(position);
        }
        // Every relabel also reports which tab is shown.
        trackTabShow();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (swipeDelegate != null) {
            swipeDelegate.setUserVisibleHint(isVisibleToUser);
        }
    }

    @Override
    public void onPageSelected(int position) {
        try {
            // Errors in page collection are swallowed so the tab switch always goes on.
            DataCollector.getInstance().collectPage(this);
        } catch (Throwable e) {
        }
        selectTab(position);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The child's return value is used as it is; the base handler runs only when the selected
        // slot is null.
        if (subFragments[getCurrentTab()] != null) {
            return subFragments[getCurrentTab()].onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPageScrollStateChanged(int currentIndex) {
    }

    @Override
    public void onPageScrolled(int currentIndex, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        // Forwards a skin change to each alive child.
        for (int i = 0; i < subFragments.length; i++) {
            if (subFragments[i].isAlive()) {
                subFragments[i].onUpdateSkin();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private int getCurrentTab() {
        // Writes the clamp back: with two tabs, a stored 5 becomes 0 and stays 0.
        if (currentTab < 0 || currentTab >= subFragments.length) {
            currentTab = 0;
        }
        return currentTab;
    }

    private void setCurrentTab(int index) {
        // For example, -1 or 2 is stored as 0.
        if (index < 0 || index >= subFragments.length) {
            index = 0;
        }
        this.currentTab = index;
    }

    @Override
    public void onTabReselected(int position) {
    }

    /**
     * 选择tab
     */
    public void selectTab(int index) {
        // The outgoing child is paused before currentTab changes, then the incoming one is
        // resumed; reselecting the same index pauses and resumes the same child.
        int currentTabInner = getCurrentTab();
        if (subFragments != null &&
                subFragments[currentTabInner] != null &&
                subFragments[currentTabInner].isAlive()) {
            subFragments[currentTabInner].onFragmentPause();
        }

        setCurrentTab(index);
        currentTabInner = getCurrentTab();
        if (subFragments != null &&
                subFragments[currentTabInner] != null &&
                subFragments[currentTabInner].isAlive()) {
            subFragments[currentTabInner].onFragmentResume();
        }
        // The raw index is passed on, and updateTabs uses it to move the tab indicator.
        updateTabs(index);
    }

    @Override
    public void onCountChanged(int tabIndex, int count) {
        // The count is stored for any tab, so a later updateTabs can show it after a switch;
        // tabIndex must be 0 or 1 or the array write throws.
        trackCounts[tabIndex] = count;

        // 更新tab文字
        if (tabIndex == getCurrentTab() && swipeTabView != null) {
            StringBuilder tabText = new StringBuilder();
            tabText.append(tabTitles[tabIndex]);

            if (trackCounts[tabIndex] > 0) {
                tabText.append("/").append(trackCounts[tabIndex]);
                swipeTabView.setTabTitleWithCount(tabIndex, tabText.toString());
            } else {
                swipeTabView.setTabTitle(tabIndex, tabText.toString());
            }
        }
    }

    /**
     * 当前tab 展示统计
     */
    private void trackTabShow() {
        EasyTraceTask task = new EasyTraceTask(getContext(), EasyTraceKeys.FT);
        // Tab 0 reports the first label and any other index the second.
        task.setFt(getCurrentTab() == 0 ? "单曲tab" : "视频tab");
        StatisticsReporter.report(task);
    }
}
