package com.zaltatro.android.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zaltatro.android.app.navigation.MineFollowInfoManager;
import com.zaltatro.android.app.navigation.minetab.MineTabController;
import com.zaltatro.android.app.navigation.minetab.MineTabScrollHelper;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.FragmentStackSnapshot;
import com.zaltatro.common.base.MainFragmentContainer;
import com.zaltatro.common.base.ViewPagerFrameworkDelegate;

/**
 * The "mine" page: the user's follow, fans and balance entries over the tabs of the user's works,
 * which scroll as one. It sits in the main screen's mine tab (index 2).
 */
public class NavigationFragment extends DelegateFragment {

    /** The kuqun group that a link asked to enter, kept while the login that it needs runs. */
    public static int instanceCounter;
    /** The tab that a link asked to show, cleared once a page has shown it. */
    public static String pendingTabName = "";
    /** The comment that a link asked to show, cleared once a page has shown it. */
    public static String commentText = "";

    private MineTabScrollHelper mineTabDelegate;
    private MineTabController mineTabHelper;
    private MineFollowInfoManager followInfoManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.media_navigation, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mineTabDelegate = new MineTabScrollHelper(this);
        mineTabDelegate.bind(view, view.findViewById(R.id.media_navigation_header));
        mineTabHelper = new MineTabController(this);
        mineTabHelper.attachViews(view, (LinearLayout) view.findViewById(R.id.media_navigation_tabs),
                mineTabDelegate.getScrollLayout());
        mineTabHelper.setupTabs(savedInstanceState);
        followInfoManager = new MineFollowInfoManager(this, view);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mineTabHelper != null) {
            mineTabHelper.onResumeTabs();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mineTabHelper != null) {
            mineTabHelper.onPauseTabs();
        }
    }

    @Override
    public void onDestroyView() {
        if (mineTabDelegate != null) {
            mineTabDelegate.release();
        }
        super.onDestroyView();
    }

    /** Shares the scrolling of the header and the tabs. */
    public MineTabScrollHelper getMineTabDelegate() {
        return mineTabDelegate;
    }

    /** The tabs of the user's works. */
    public MineTabController getMineTabHelper() {
        return mineTabHelper;
    }

    /** The main screen's tab that shows (2: the mine tab), or -1 before the main screen is up. */
    public int getSelectedTab() {
        ViewPagerFrameworkDelegate delegate = FragmentLauncher.getDelegate(FragmentLauncher.MAIN_TASK);
        MainFragmentContainer main = delegate == null ? null : delegate.getMainContainer();
        return main == null ? -1 : main.getTab();
    }

    /** How many pages are open over the main screen (0: the main screen is in front). */
    public int getTabCount() {
        FragmentStackSnapshot stack = FragmentLauncher.getFragmentStack();
        if (stack == null || stack.fragments == null || stack.fragments.length == 0) {
            return 0;
        }
        return stack.fragments.length - 1;
    }

    /** The main screen shows its mine tab. */
    public boolean isOnMineTab() {
        return getSelectedTab() == MainFragmentContainer.TAB_MINE;
    }

    /** This page shows: the mine tab is in front of the main screen, with no page over it. */
    public boolean isMineTabShowing() {
        return isOnMineTab() && getTabCount() == 0 && isResumed();
    }
}
