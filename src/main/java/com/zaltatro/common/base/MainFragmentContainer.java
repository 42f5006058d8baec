package com.zaltatro.common.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.remixflutter.FlutterConstants;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;

import java.lang.ref.WeakReference;

/**
 * The main screen's page, at the bottom of the frame's stack: its tabs (home, dynamic, mine), each a
 * Flutter page, side by side in a pager. The bar of tabs at the foot of the screen switches them.
 */
public class MainFragmentContainer extends DelegateFragment {

    public static final int TAB_HOME = 0;
    public static final int TAB_CIRCLE = 1;
    public static final int TAB_MINE = 2;
    /** The Flutter page that each tab shows, named as the Flutter channel names the tabs. */
    private static final String[] TAB_ROUTES = {FlutterConstants.TabIdentifiers.HOME_TAB,
            FlutterConstants.TabIdentifiers.DYNAMIC_TAB, FlutterConstants.TabIdentifiers.MINE_TAB};
    private static final String TAB_PAGE = "com.zaltatro.android.app.remixflutter.view.FlutterContainerFragment";
    private static final String KEY_URL = "key_url";
    private static final String KEY_TAB = "key_current_tab_index";

    private static WeakReference<MainFragmentContainer> shown = new WeakReference<>(null);

    private final AbsFrameworkFragment[] tabs = new AbsFrameworkFragment[TAB_ROUTES.length];
    private ViewPager pager;
    private int currentTab = TAB_HOME;
    private int targetTab = -1;
    private int sourceType;

    /**
     * Leaves the app from anywhere (e.g. once the account is gone): with closeScreen the main
     * screen's activity finishes first. reason and source tell the log why and from where.
     */
    public static void exitApp(int reason, int source, boolean closeScreen) {
        com.zaltatro.common.utils.DebugLog.d("MainFragmentContainer", "exitApp reason=" + reason + " source=" + source);
        MainFragmentContainer container = shown.get();
        if (closeScreen && container != null && container.getActivity() != null) {
            container.getActivity().finish();
        }
        com.zaltatro.common.app.KGCommonApplication.exit();
    }

    /** Switches the main screen's tab from anywhere; with showMain, the main screen comes to the front. */
    public static void switchTab(int tab, int source, boolean showMain) {
        MainFragmentContainer container = shown.get();
        if (container != null) {
            if (showMain) {
                container.showMainFragment(false);
            }
            container.switchToTab(tab);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        shown = new WeakReference<>(this);
        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getInt(KEY_TAB, currentTab);
        }
        pager = new ViewPager(inflater.getContext());
        pager.setId(R.id.main_fragment_container_pager);
        pager.setOffscreenPageLimit(TAB_ROUTES.length - 1);
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Bundle args = new Bundle();
                args.putString(KEY_URL, TAB_ROUTES[position]);
                return Fragment.instantiate(getContext(), TAB_PAGE, args);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Object item = super.instantiateItem(container, position);
                if (item instanceof AbsFrameworkFragment) {
                    tabs[position] = (AbsFrameworkFragment) item;
                }
                return item;
            }

            @Override
            public int getCount() {
                return TAB_ROUTES.length;
            }
        });
        pager.setOnPageChangeListener(new ViewPager.PageChangeListener() {
            @Override
            public void onPageSelected(int position, boolean smoothScroll) {
                currentTab = position;
                // the tab bar selects the tab shown
                de.greenrobot.event.EventBus.getDefault().post(new com.zaltatro.common.base.maincontainer.MainContainerEvent()
                        .setIndex(position).setType(2).setAnimate(true));
                for (AbsFrameworkFragment tab : tabs) {
                    if (tab instanceof TabPositionListener) {
                        ((TabPositionListener) tab).onTabPositionChanged(position);
                    }
                }
            }

            @Override
            public void onPageSettled(int position) {
                for (AbsFrameworkFragment tab : tabs) {
                    if (tab instanceof TabPositionListener) {
                        ((TabPositionListener) tab).onTabIdle(position);
                    }
                }
            }
        });
        pager.setCurrentItem(targetTab >= 0 ? targetTab : currentTab, false);
        targetTab = -1;
        de.greenrobot.event.EventBus.getDefault().post(new com.zaltatro.common.base.maincontainer.MainContainerEvent()
                .setIndex(pager.getCurrentItem()).setType(2).setAnimate(false));
        return pager;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_TAB, currentTab);
    }

    public int getTab() {
        return currentTab;
    }

    public int getTabId() {
        return currentTab;
    }

    public int getCurrentTabIndex() {
        return currentTab;
    }

    public String getCurrentTabName() {
        return TAB_ROUTES[currentTab];
    }

    /** The tab shown. */
    public AbsFrameworkFragment getCurrentFragment() {
        return tabs[currentTab];
    }

    public AbsFrameworkFragment getHomeFragment() {
        return tabs[TAB_HOME];
    }

    public AbsFrameworkFragment getCircleFragment() {
        return tabs[TAB_CIRCLE];
    }

    public AbsFrameworkFragment getMineFragment() {
        return tabs[TAB_MINE];
    }

    /** The tab with the listening home: the home tab. */
    public AbsFrameworkFragment getMainTingFragment() {
        return getHomeFragment();
    }

    /** The main screen's page, as a page inside it finds it: itself. */
    public MainFragmentContainer getMainFragmentContainer() {
        return this;
    }

    private com.zaltatro.common.fxdialog.FollowPopController followPopController;

    /**
     * The panel of followed artists who are live, made (and set up) the first time it is asked for
     * while the page is attached; null before that.
     */
    public com.zaltatro.common.fxdialog.FollowPopController getFollowPopController() {
        if (followPopController == null && getActivity() != null) {
            followPopController = new com.zaltatro.common.fxdialog.FollowPopController(this);
            followPopController.init();
        }
        return followPopController;
    }

    /** Shows the tab; an unknown tab changes nothing. */
    public void switchToTab(int tab) {
        if (tab < 0 || tab >= TAB_ROUTES.length) {
            return;
        }
        currentTab = tab;
        if (pager != null) {
            pager.setCurrentItem(tab, false);
        }
    }

    public void switchTab(int tab) {
        switchToTab(tab);
    }

    public void selectTab(int tab) {
        switchToTab(tab);
    }

    public void setCurrentTab(int tab) {
        switchToTab(tab);
    }

    private int rankingTotal;

    /** Keeps the count of ranking lists that the home tab's rankings entry shows. */
    public void setRankingTotal(int total) {
        rankingTotal = total;
    }

    public int getRankingTotal() {
        return rankingTotal;
    }

    /** The tab to show when the tabs are next made (or now, when they are there). */
    /** Whether the tabs' pager is made: switchToTab works only then, setTargetTab waits for it before. */
    public boolean isViewCreated() {
        return pager != null;
    }

    public void setTargetTab(int tab) {
        if (pager == null) {
            targetTab = tab;
        } else {
            switchToTab(tab);
        }
    }

    /**
     * A page opened from a tab closed back to the main screen; the tab it came from stays shown, and
     * the source type of that page is kept ({@link #getSourceType()}).
     */
    public void selectSourceTab(int sourceType) {
        this.sourceType = sourceType;
    }

    /** The source type of the page that last closed back to the main screen; 0 before any. */
    public int getSourceType() {
        return sourceType;
    }

    /**
     * The state of the tab pages as the tabs read it: 99 while the main screen is the page in front,
     * else the frame's own page state ({@link com.zaltatro.android.app.FrameworkActivity#getCurrentPageState()}).
     */
    public int getPageState() {
        if (isOnStackTop()) {
            return 99;
        }
        return getActivity() instanceof com.zaltatro.android.app.FrameworkActivity
                ? ((com.zaltatro.android.app.FrameworkActivity) getActivity()).getCurrentPageState() : 0;
    }

    /** The main screen is the page in front. */
    public boolean isOnStackTop() {
        return FragmentLauncher.getCurrentFragment() == this;
    }

    public boolean isShowingTab() {
        return isOnStackTop();
    }

    /** Brings the main screen to the front, closing the pages over it. */
    public void showMainFragment(boolean animate) {
        ViewPagerFrameworkDelegate delegate = FragmentLauncher.getDelegate(FragmentLauncher.MAIN_TASK);
        if (delegate != null) {
            delegate.showFragment(this, animate);
        }
    }

    /** Back on the main screen goes to the home tab first; false when it is already there. */
    public boolean onBackPressed() {
        if (currentTab != TAB_HOME) {
            switchToTab(TAB_HOME);
            return true;
        }
        return false;
    }

    /** A side menu slides over: the tabs fade with how much of them still shows (1 all, 0 none). */
    public void onMenuTransform(float visibleFraction) {
        if (pager != null) {
            pager.setAlpha(0.5f + 0.5f * Math.max(0f, Math.min(1f, visibleFraction)));
        }
    }

    @Override
    public boolean canSlide() {
        return false;
    }
}
