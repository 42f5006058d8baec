/*
 * Hosts a two-page swipe screen for program downloads, with the downloaded list at page 0 and the
 * downloading list at page 1. onActivityCreated sets up the title bar and tab listener first, then
 * builds both child pages, reusing ones restored by tag, and stores them in subFragments before
 * switching to page 0. Page swipes arrive through onPageSelected and go to switchTab, which
 * records the current index, passes the new index to every child and reports a show event. Resume,
 * pause and skin callbacks are forwarded to each non-null child, and leaving the screen posts a
 * MineListItem(14) event on the default EventBus.
 */
package com.zaltatro.android.audiobook.asset;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.aiRead.BaseLongAudioBarFragment;
import com.zaltatro.android.app.minelist.MineListItem;
import com.zaltatro.android.audiobook.asset.download.AbsLoadProgramSubFragment;
import com.zaltatro.android.audiobook.asset.download.DownloadedProgramFragment;
import com.zaltatro.android.audiobook.asset.download.DownloadingProgramFragment;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.common.delegate.DelegateHelper;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.utils.DebugLog;

import de.greenrobot.event.EventBus;

/**
 * 下载管理，包括已下载、下载中两个tab.
 */
@FragmentId(value = 194302589)
public class ProgramDownloadMgrfragment extends BaseLongAudioBarFragment implements DelegateHelper.DelegateListener {

    /**
     * Index of the page last accepted by switchTab. The value -1 means none yet, so the first
     * switchTab(0) is not dropped as a repeat.
     */
    private int currentTab = -1;
    /**
     * Only the length is read here, as the tab count and the upper bound in switchTab. The page
     * order itself is fixed by the two addPage calls in setupSwipeFragments.
     */
    private Class<AbsLoadProgramSubFragment>[] tabClasses = new Class[]{DownloadedProgramFragment.class, DownloadingProgramFragment.class};
    /**
     * Tags under which the pages are added to the adapter and looked up again with
     * findFragmentByTag after a state restore. Each index matches the same slot in subFragments.
     */
    private final String[] tabTags = {"program_loaded", "program_loading"};
    /**
     * Title resources for page 0 and page 1, resolved with getString when the pages are added.
     */
    private int[] tabTitleIds = {R.string.b43, com.zaltatro.common.R.string.kg_program_download_loading};
    /**
     * Filled at index 0 and 1 by the two create methods. Entries stay null until
     * setupSwipeFragments runs, which is why the forwarding callbacks check for null.
     */
    private AbsLoadProgramSubFragment[] subFragments = new AbsLoadProgramSubFragment[tabClasses.length];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.b3z, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title and swipe delegates must exist before setupSwipeFragments calls
        // getSwipeDelegate().
        initTitleAndTabs();
        onViewReady(getView());
        // The adapter starts at page 0 and switchTab(0) then marks it current, so a later
        // onPageSelected(0) returns early as a repeat.
        setupSwipeFragments(savedInstanceState, 0);
        switchTab(0);
        com.zaltatro.common.statistics.report.StatisticsReporter.reportTask(new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(KGCommonApplication.getContext(),
                com.zaltatro.framework.statistics.easytrace.TraceItems.PROGRAM_DOWNLOAD_PAGE_SHOW).setSource(getSourcePath()));
    }

    private void onViewReady(View view) {
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Each created child gets the host's resume, so the pages follow the host's visibility.
        for (AbsLoadProgramSubFragment fragment : subFragments) {
            if (fragment != null) {
                fragment.onFragmentResume();
            }
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        for (AbsLoadProgramSubFragment fragment : subFragments) {
            if (fragment != null) {
                fragment.onFragmentPause();
            }
        }
    }

    /**
     * 初始化标题栏
     */
    private void initTitleAndTabs() {
        enableTitleDelegate();
        enableSwipeDelegate(this);
        initDelegates();
        getTitleDelegate().setTitle(com.zaltatro.common.R.string.kg_program_main_asset_load);
        getTitleDelegate().setSearchButtonVisible(false);
        getTitleDelegate().setMenuButtonVisible(false);
        getTitleDelegate().setOnTitleClickListener(new TitleDelegate.OnTitleClickListener2() {
            @Override
            public void onTitleClick(View view) {
                // Tapping the title scrolls both pages to the top, not only the visible one.
                for (AbsLoadProgramSubFragment fragment : subFragments) {
                    fragment.scrollToTop();
                }
            }
        });
        //返回
        getTitleDelegate().setOnBackClickListener(new TitleDelegate.OnBackClickListener() {
            @Override
            public void onBackClick(View v) {
                // The same event is posted by the back key in onKeyDown and again in
                // onDestroyView.
                EventBus.getDefault().post(new MineListItem(14));
                finish();
                com.zaltatro.common.statistics.report.StatisticsReporter.reportItem(com.zaltatro.framework.statistics.easytrace.TraceItems.PROGRAM_DOWNLOAD_PAGE_BACK);
            }
        });
        getSwipeDelegate().getTabView().setOnTabSelectedListener(new SwipeTabView.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int pos) {
                // Only positions 0 and 1 move the pager. Any other position is ignored for paging
                // but still reaches the click check below.
                if (pos >= 0 && pos <= 1) {
                    getSwipeDelegate().getViewPager().setCurrentItem(pos);
                }
                // Only a click on page 0 sends this trace, tagged with ivar2 "2".
                if (pos == 0) {
                    com.zaltatro.common.statistics.report.StatisticsReporter.reportTask(new com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask(KGCommonApplication.getContext(), com.zaltatro.framework.statistics.easytrace.TraceItems.PROGRAM_DOWNLOADED_TAB_CLICK).setIvarr2("2"));
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the page and consumes the event by returning true. Other keys go to
        // the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            EventBus.getDefault().post(new MineListItem(14));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setupSwipeFragments(Bundle savedInstanceState, int initialIndex) {
        // The count comes from tabClasses (2), but the pages are added one by one below, so
        // growing the array alone adds no page.
        final int tabCount = tabClasses.length;
        getSwipeDelegate().setTabCount(tabCount);
        SwipeDelegate.PageAdapter pageAdapter = new SwipeDelegate.PageAdapter();
        pageAdapter.addPage(createDownloadedFragment(savedInstanceState), getString(tabTitleIds[0]), tabTags[0]);
        pageAdapter.addPage(createDownloadingFragment(savedInstanceState), getString(tabTitleIds[1]), tabTags[1]);
        getSwipeDelegate().setScrollEnabled(true);
        getSwipeDelegate().setAdapter(pageAdapter, initialIndex);
    }

    /**
     * After recreation with saved state, this first reuses the fragment the child manager restored
     * under tabTags[0]. Otherwise a new fragment gets this host's arguments. In both cases the
     * child receives this host as its delegate and is stored in subFragments[0].
     */
    private DownloadedProgramFragment createDownloadedFragment(Bundle savedInstanceState) {
        DownloadedProgramFragment fragment = null;
        if (savedInstanceState != null) {
            fragment = (DownloadedProgramFragment) getChildFragmentManager()
                    .findFragmentByTag(tabTags[0]);
        }
        if (fragment == null) {
            fragment = new DownloadedProgramFragment();
            Bundle arguments = getArguments();
            fragment.setArguments(arguments);
        }
        fragment.setDelegateFragment(this);
        subFragments[0] = fragment;
        return fragment;
    }

    /**
     * Works like createDownloadedFragment, using tabTags[1] and slot 1.
     */
    private DownloadingProgramFragment createDownloadingFragment(Bundle savedInstanceState) {
        DownloadingProgramFragment fragment = null;
        if (savedInstanceState != null) {
            fragment = (DownloadingProgramFragment) getChildFragmentManager()
                    .findFragmentByTag(tabTags[1]);
        }
        if (fragment == null) {
            fragment = new DownloadingProgramFragment();
            Bundle arguments = getArguments();
            fragment.setArguments(arguments);
        }
        fragment.setDelegateFragment(this);
        subFragments[1] = fragment;
        return fragment;
    }

    private void switchTab(int tabIndex) {
        // An index outside 0 to tabClasses.length - 1 is dropped after a debug log. For example,
        // switchTab(2) changes nothing.
        if (tabIndex < 0 || tabIndex >= tabClasses.length) {
            if (DebugLog.isDebug) {
                DebugLog.d("ProgramDownloadMgrfragment", "ProgramDownloadMgrfragment switching to a unknown tab");
            }
            return;
        }
        // Reselecting the current page returns here, so children and statistics are not notified
        // twice.
        if (tabIndex == currentTab) {
            return;
        }
        currentTab = tabIndex;
        dispatchTabChange(tabIndex);
        reportTabStatistics(tabIndex);
    }

    /**
     * Any index other than 0 is reported as the downloading tab.
     */
    private void reportTabStatistics(int tabIndex) {
        //记录数据收集
        if (tabIndex == 0) {
            com.zaltatro.common.statistics.report.StatisticsReporter.reportItem(com.zaltatro.framework.statistics.easytrace.TraceItems.PROGRAM_DOWNLOADED_TAB_SHOW);
        } else {
            com.zaltatro.common.statistics.report.StatisticsReporter.reportItem(com.zaltatro.framework.statistics.easytrace.TraceItems.PROGRAM_DOWNLOADING_TAB_SHOW);
        }
    }

    /**
     * Each child receives the same new index, whether or not it is the visible one. There is no
     * null check, so this must only run after setupSwipeFragments has filled both slots.
     */
    private void dispatchTabChange(int newTab) {
        for (AbsLoadProgramSubFragment fragment : subFragments) {
            fragment.onTabChanged(newTab);
        }
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        for (AbsLoadProgramSubFragment fragment : subFragments) {
            if (fragment != null) {
                fragment.onSkinAllChanged();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Posted each time the view is torn down, in addition to the posts on the back paths.
        EventBus.getDefault().post(new MineListItem(14));
    }

    /**
     * Public entry that goes through the same checks as switchTab. It updates state and notifies
     * the children, but does not move the pager.
     */
    public void selectTab(int tabIndex) {
        switchTab(tabIndex);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        try {
            // Tracking errors are swallowed so they cannot stop the page switch below.
            DataCollector.getInstance().track((Object) this);
        } catch (Throwable e) {
        }
        // Swipes reach switchTab through here, after the pager already shows the page.
        selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageReselected(int position) {

    }
}
