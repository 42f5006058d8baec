/*
 * Hosts a two-tab listening-rank screen for one user: a recent-week tab and an all-time tab. Each
 * tab is a GuestRecentWeekRankListFragment, told which one it is through an isHistoryTotal
 * argument. Tab titles start from counts in the launch arguments or, on the logged-in user's own
 * page, from counts cached in KeyValueStore. They are replaced when a TotalCountEvent or
 * RecentCountEvent arrives over EventBus. Registration happens in onCreateView and is undone in
 * onDestroyView, so events are received only between those two callbacks. The tab index recorded
 * on page selection decides which child supplies the edit-mode delegate and whether the right
 * title button shows.
 */
package com.zaltatro.android.recentweek;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.DelegateHelper;
import com.zaltatro.android.common.delegate.EditModeDelegate;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.common.delegate.TitleDelegate;
import com.zaltatro.android.recentweek.event.RankRefreshEvent;
import com.zaltatro.android.recentweek.event.RecentCountEvent;
import com.zaltatro.android.recentweek.event.TotalCountEvent;
import com.zaltatro.android.recentweek.util.RecentWeekManager;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.instruction.InstructionHandler;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.utils.BackgroundExecutor;
import com.zaltatro.common.utils.KeyValueStore;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@FragmentId(id = 552329115)
public class GuestListenRankMainFragment extends DelegateFragment implements DelegateHelper.DelegateListener {

    private String targetName;
    /**
     * Whose ranking is shown. It is compared with UserPrefs.getValidUserId() throughout to tell
     * the user's own page from someone else's.
     */
    private long targetId;
    private int weekListenCount;
    private int totalListenCount;
    /**
     * Position of the selected tab, 0 for week and 1 for total. Only updateTitleForTab sets it,
     * and it indexes tabFragments.
     */
    private int currentTabIndex;
    /**
     * Built on first start from the tabs' detail callbacks. Here it is only used to fetch the rank
     * switch for other users' pages.
     */
    private RecentWeekManager rankSwitchManager;

    /**
     * Child fragments by tab position, in the same order as tabTitles, tabTags and the pages added
     * to swipePages.
     */
    private DelegateFragment[] tabFragments = new DelegateFragment[2];
    private String[] tabTitles = new String[] {"最近一周", "全部"};
    /**
     * Page tags. On state restore the child fragments are looked up in the child fragment manager
     * by these tags.
     */
    private final String[] tabTags = new String[] {"kg_listen_rank_week", "kg_listen_rank_total"};

    SwipeTabView swipeTabView;
    SwipeDelegate.PageAdapter swipePages;
    /**
     * Gates the right title button. The button also needs the user's own page, and
     * updateTitleForTab further requires the week tab.
     */
    private boolean editable = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Greenrobot EventBus delivers to the onEventMainThread methods below on the main thread
        // until onDestroyView unregisters.
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.ami, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle arguments = getArguments();
        targetName = arguments.getString("targetName");
        targetId = arguments.getLong("targetId", 0L);
        // On the own page the total comes from the value cached by the TotalCountEvent handler
        // under the key "<id>-count". For others it comes from the launch arguments, defaulting to
        // 0.
        if (targetId == UserPrefs.getValidUserId()) {
            String countStr = KeyValueStore.open(getContext(), "UserCenterTotalListen").getString(targetId + "-count");
            if (countStr != null && !TextUtils.isEmpty(countStr)) {
                totalListenCount = Integer.valueOf(countStr);
            }
        } else {
            totalListenCount = arguments.getInt("total_listen_count", 0);
        }
        weekListenCount = arguments.getInt("week_listen_count", 0);
        String title = (targetId == UserPrefs.getValidUserId()) ? "我的听歌排行" : targetName +  "的听歌排行";
        // Both delegates are enabled before initDelegates, and the title delegate is only
        // configured after it.
        enableTitleDelegate();
        enableSwipeDelegate(this);

        initDelegates();
        getTitleDelegate().setTitle(title);
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setOnTitleBackClickListener(new TitleDelegate.TitleBackClickListener() {
            @Override
            public void onTitleBackClick(View view) {
                // Disabling the back view for 500 ms keeps repeated taps from posting several
                // RankRefreshEvents.
                disableViewTemporarily(view, 500);
                postRefreshEvent();
            }
        });


        // Tabs and the page adapter must exist before page 0 can be selected.
        initSwipeTabs(view, savedInstanceState);
        getSwipeDelegate().setCurrentItem(0, true);
        getTitleDelegate().setRightText("收藏");
        // The right button is visible only on the user's own page and only while editable is set.
        getTitleDelegate().setRightButtonVisible(targetId == UserPrefs.getValidUserId() && editable);
    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
        setupRankSwitch();
    }

    /**
     * 配置听歌排行切换
     */
    private void setupRankSwitch() {
        // Collects the non-null detail callbacks of the tab fragments. A slot that is empty or
        // holds another type adds nothing.
        List<RankSwitchListener> list = new ArrayList<>();
        for (int index = 0; index < tabFragments.length; index++) {
            if (tabFragments[index] instanceof GuestRecentWeekRankListFragment) {
                if (((GuestRecentWeekRankListFragment)tabFragments[index]).getDetailCallback() != null)
                    list.add(((GuestRecentWeekRankListFragment)tabFragments[index]).getDetailCallback());
            }
        }

        rankSwitchManager = new RecentWeekManager(getContext(), list);
        if (targetId != UserPrefs.getValidUserId()) {
            // 查看他人时，延迟检查排行开关状态
            new InstructionHandler("GuestListenRankMainFragment#checkRankListSwitchState")
                    .postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rankSwitchManager.fetchRankListSwitch(targetId);
                        }
                    }, 300);
        }
    }

    private void postRefreshEvent() {
        // Every EventBus subscriber to RankRefreshEvent receives this empty event.
        EventBus.getDefault().post(new RankRefreshEvent());
    }

    private void initSwipeTabs(View view, Bundle savedInstanceState) {
        swipeTabView = (SwipeTabView) view.findViewById(R.id.dt6);
        // One 0.7 size span shrinks the count part of either tab title.
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.7f);
        CharSequence weekTitle = tabTitles[0];
        CharSequence totalTitle = tabTitles[1];
        if (totalListenCount > 0) {//全部歌曲数大于零的时候，显示全部歌曲数
            String totalTitleStr = "全部/" + totalListenCount;
            SpannableString totalListenStr = new SpannableString(totalTitleStr);
            // The span starts after the two characters of 全部. For a total of 35, "全部/35" has "/35"
            // (indices 2 to 5) drawn at 70% size.
            totalListenStr.setSpan(sizeSpan, 2, totalTitleStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            totalTitle = totalListenStr;
        }
        if (targetId == UserPrefs.getValidUserId()) {
            // The week count here comes only from the cache written by the RecentCountEvent
            // handler, and a cached "0" leaves the plain title. Other users' week tab starts with
            // the plain title.
            String countStr = KeyValueStore.open(getContext(), "UserCenterRecentListen").getString(targetId + "-count");
            if (countStr != null && !TextUtils.isEmpty(countStr) && !countStr.equals("0")) {
                String weekTitleStr = "最近一周" + "/" + countStr;
                SpannableString weekListenStr = new SpannableString(weekTitleStr);
                // Offset 4 skips the four characters of 最近一周. A cached "12" gives "最近一周/12" with
                // "/12" shrunk.
                weekListenStr.setSpan(sizeSpan, 4, weekTitleStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                weekTitle = weekListenStr;
            }
        }
        swipePages = new SwipeDelegate.PageAdapter();
        // Week is added first, so page positions 0 and 1 match tabFragments and the indices the
        // count handlers update.
        swipePages.addPage(getWeekRankFragment(savedInstanceState), weekTitle, tabTags[0]);
        swipePages.addPage(getTotalRankFragment(savedInstanceState), totalTitle, tabTags[1]);

        getSwipeDelegate().setPageAdapter(swipePages);
    }

    private DelegateFragment getWeekRankFragment(Bundle savedInstanceState) {
        // On restore the fragment still held under its tag is reused. If the lookup returns null,
        // or there is no saved state, a new one is built.
        if (savedInstanceState != null) {
            tabFragments[0] = (DelegateFragment) getChildFragmentManager().findFragmentByTag(tabTags[0]);
        }
        if (tabFragments[0] == null) {
            tabFragments[0] = new GuestRecentWeekRankListFragment();
            // Gets a copy of this fragment's arguments plus isHistoryTotal false, which marks the
            // week list.
            Bundle args = new Bundle(getArguments());
            args.putBoolean("isHistoryTotal", false);
            tabFragments[0].setArguments(args);
        }
        return tabFragments[0];
    }

    private DelegateFragment getTotalRankFragment(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            tabFragments[1] = (DelegateFragment) getChildFragmentManager().findFragmentByTag(tabTags[1]);
        }
        if (tabFragments[1] == null) {
            tabFragments[1] = new GuestRecentWeekRankListFragment();
            Bundle args = new Bundle(getArguments());
            // True marks the all-time list; otherwise it is built exactly like the week tab.
            args.putBoolean("isHistoryTotal", true);
            tabFragments[1].setArguments(args);
        }
        return tabFragments[1];
    }

    @Override
    public EditModeDelegate getEditModeDelegate() {
        // Edit mode belongs to the current child, so callers get the delegate of the tab at
        // currentTabIndex.
        return tabFragments[currentTabIndex].getEditModeDelegate();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        // Applies the flag alone. The owner and week-tab checks come back with the next
        // updateTitleForTab.
        getTitleDelegate().setRightButtonVisible(editable);
    }

    /**
     * Caches the logged-in user's total on a background thread whichever page is open, so the own
     * page starts with it next time. The all-time title changes only for this page's user and a
     * positive count.
     */
    public void onEventMainThread(final TotalCountEvent event) {
        if (event == null || event.getResult() == null)
            return;

        if (event.getUserId() == UserPrefs.getValidUserId()) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Stored as a decimal string, which onViewCreated reads back with
                    // Integer.valueOf.
                    KeyValueStore.open(getContext(), "UserCenterTotalListen").putString(event.getUserId() + "-count", event.getResult().getCount() + "");
                }
            });
        }

        if (event.getUserId() != targetId)
            return;

        // A zero or negative count keeps the current title instead of showing "全部/0".
        if (event.getResult().getCount() <= 0)
            return;

        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.7f);
        String totalTitle = "全部/" + event.getResult().getCount();
        SpannableString totalListenStr = new SpannableString(totalTitle);
        totalListenStr.setSpan(sizeSpan, 2, totalTitle.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Index 1 is the all-time page; both the adapter's title and the tab strip's label are
        // set.
        swipePages.setPageTitle(1, totalListenStr);
        swipeTabView.setTabTitle(1, totalListenStr);
    }

    /**
     * Same flow as the total handler, but for the recent-week count, the UserCenterRecentListen
     * cache that initSwipeTabs reads, and tab 0.
     */
    public void onEventMainThread(final RecentCountEvent event) {
        if (event == null || event.getResult() == null)
            return;

        if (event.getUserId() == UserPrefs.getValidUserId()) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    KeyValueStore.open(getContext(), "UserCenterRecentListen").putString(event.getUserId() + "-count", event.getResult().getCount() + "");
                }
            });
        }

        if (event.getUserId() != targetId)
            return;

        if (event.getResult().getCount() <= 0)
            return;

        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.7f);
        String weekTitle = "最近一周/" + event.getResult().getCount();
        SpannableString weekListenStr = new SpannableString(weekTitle);
        // Offset 4 as in initSwipeTabs: a count of 8 gives "最近一周/8" with "/8" shrunk.
        weekListenStr.setSpan(sizeSpan, 4, weekTitle.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        swipePages.setPageTitle(0, weekListenStr);
        swipeTabView.setTabTitle(0, weekListenStr);
    }

    public void updateTitleForTab(int position) {
        this.currentTabIndex = position;
        // The button shows only on tab 0 of the user's own page while editable; every other tab
        // hides it.
        if (position == 0 && getTitleDelegate() != null) {
            if (targetId == UserPrefs.getValidUserId() && editable) {
                getTitleDelegate().setRightButtonVisible(true);
            } else {
                getTitleDelegate().setRightButtonVisible(false);
            }
        } else {
            getTitleDelegate().setRightButtonVisible(false);
        }
    }

    @Override
    public void onPageSelectedAfterAnimation(int index) {
        // Reads currentTabIndex rather than index, so it acts on the tab recorded by the last
        // onPageSelected.
        if (getEditModeDelegate() != null && getEditModeDelegate().isEditMode()) {
            getEditModeDelegate().exitEditMode();
        }
        if (tabFragments[currentTabIndex] instanceof GuestRecentWeekRankListFragment) {
            // A child whose header is hidden is also switched out of edit mode through its own
            // setEditMode(false).
            boolean isHeaderHide = ((GuestRecentWeekRankListFragment) tabFragments[currentTabIndex]).isHeaderHidden();
            if (isHeaderHide) {
                ((GuestRecentWeekRankListFragment) tabFragments[currentTabIndex]).setEditMode(false);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageScrollStateChanged(int position) {}

    @Override
    public void onPageSelected(int index) {
        // Tracking failures are swallowed so the title update below still runs.
        try {
            DataCollector.getInstance().trackPage(this);
        } catch (Throwable e) {
        }
        updateTitleForTab(index);
    }

    /**
     * Disables the view now and re-enables it through the view's own handler after duration ms. A
     * null view is ignored.
     */
    private void disableViewTemporarily(final View view, int duration) {
        if (view != null) {
            view.setEnabled(false);
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setEnabled(true);
                }
            }, duration);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaves the current tab's edit mode before the view goes, then stops the EventBus
        // delivery begun in onCreateView.
        if (getEditModeDelegate() != null && getEditModeDelegate().isEditMode()) {
            getEditModeDelegate().exitEditMode();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean hasMenu() {
        return false;
    }
}
