/*
 * Hosts three child pages (square, create and mine) in a pager with swiping turned off, plus a
 * three-item bottom tab bar that picks the page. Tab clicks and two EventBus events move both the
 * checked tab and the pager. The pager's page-change callback pauses the child that was current
 * and resumes the new one, tracked in currentPosition, and this container forwards its own pause
 * and resume to that child. setupViews must build the child fragments before the adapter, because
 * initFragments sets the child fragment manager the adapter uses, and it must look up the tabs
 * before any is checked.
 */
package com.zaltatro.android.albumsquare.square;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zaltatro.android.albumsquare.AlbumSquareNaviFragment;
import com.zaltatro.android.albumsquare.AlbumSquareSelectEvent;
import com.zaltatro.android.albumsquare.square.content.AlbumContentMainFragment;
import com.zaltatro.android.albumsquare.square.event.AlbumRefreshEvent;
import com.zaltatro.android.albumsquare.square.mine.AlbumMineMainFragment;
import com.zaltatro.android.albumsquare.square.view.AlbumBottomTabItemView;
import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.MainFragmentViewPage;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.statusbar.StatusBarUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;

@FragmentId(value=380478613)
public class SquareFragmentContainer
        extends DelegateFragment
        implements View.OnClickListener
{
    private SwipeDelegate.PageManager pagerAdapter;
    private FragmentManager childFragmentManager;
    private MainFragmentViewPage viewPager;

    private LinearLayout tabBar; // 底部tab条
    private AlbumBottomTabItemView squareTab; // 广场tab item
    private AlbumBottomTabItemView createTab; // 创作tab item
    private AlbumBottomTabItemView mineTab; // 我的tab item
    /**
     * Child pages by position: 0 square, 1 create, 2 mine, matching titles and the tab order; a
     * slot stays null if creating it threw.
     */
    private DelegateFragment[] fragments = new DelegateFragment[3];
    /**
     * Page whose child last got onFragmentResume; it changes only in updateFragmentLifecycle.
     */
    private int currentPosition = 0;
    /**
     * These titles are also the tags used to find existing child fragments after recreation.
     */
    private String[] titles = new String[]{"广场","创作", "我的"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.d0, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        setupViews(savedInstanceState);
        // Registered after the views are set up, because both event handlers call
        // updateTabChecked, which uses the tabs that initTabs looks up; onDestroyView unregisters
        // it.
        EventBus.getDefault().register(this);
    }

    public void onEventMainThread(AlbumSquareSelectEvent event)
    {
        selectSquareTab();
    }

    /**
     * Jumps straight to the mine page, without the network and login checks that a tab click
     * applies.
     */
    public void onEventMainThread(AlbumRefreshEvent event)
    {
        selectMineTab();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    public void setupViews(Bundle savedInstanceState)
    {
        if (DebugLog.isDebug) DebugLog.info("SquareFragmentContainer", "onViewCreatedImpl");
        // 标题栏修改
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle("音乐相册");
        getTitleDelegate().hideDownloadButton();
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setDividerVisible(false);
        getTitleDelegate().getBackIcon().getDrawable().setColorFilter(SkinManager2.getColorFilter(getResources().getColor(R.color.az)));
        getTitleDelegate().setTitleColor(Color.BLACK);
        getTitleDelegate().setRightIconVisible(false);
        getTitleDelegate().setTitleBarBackground(R.drawable.aus);
        // Saved state means the child fragment manager may still hold the pages, so they are
        // looked up before new ones are made.
        boolean isRecreate = savedInstanceState != null;
        initFragments(isRecreate);
        viewPager = (MainFragmentViewPage) findViewById(R.id.ez4);
        // A limit equal to the page count keeps all three pages alive off screen.
        viewPager.setOffscreenPageLimit(fragments.length);
        // The slide bounds stop at the first and last page, but setCanSlide(false) below turns
        // swiping off, so pages change only through selectPage.
        viewPager.setPageStateListener(new MainFragmentViewPage.OnPageStateListener()
        {
            public boolean canSlideLeft() {
                return currentPosition > 0;
            }

            public boolean canSlideRight() {
                return currentPosition < fragments.length - 1;
            }

            public void onStateChanged() {}
        });
        // Uses the manager that initFragments set, which is why that call comes first.
        pagerAdapter = new SwipeDelegate.PageManager(getActivity(), childFragmentManager);
        pagerAdapter.setRetainFragments(true);
        pagerAdapter.setRestoreState(true);
        // The adapter gets the arrays as new lists, with currentPosition (0 at this point) as the
        // starting page.
        pagerAdapter.setFragments(new ArrayList<AbsFrameworkFragment>(Arrays.asList(fragments)), new ArrayList<String>(Arrays.asList(titles)), currentPosition);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCanSlide(false);
        viewPager.setOnPageChangeListener(new ViewPager.PageChangeListener()
        {
            public void onPageSelected(int position)
            {
                pagerAdapter.setCurrentPosition(position);
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            // Tracking errors are swallowed so that the child lifecycle update always runs.
            public void onPageChanged(int position, boolean isDefaultPage) {
                try {
                    DataCollector.getInstance().trackPageChange(this);
                } catch (Throwable localThrowable) {
                }
                updateFragmentLifecycle(position, isDefaultPage);
            }

            public void onPageScrollStateChanged(int state) {}
        });
        // updateTabChecked needs the tab views, so initTabs must stay before it.
        viewPager.selectPage(0, false);
        initTabs();
        updateTabChecked(0);
    }

    private void initFragments(boolean isRecreate)
    {
        childFragmentManager = getChildFragmentManager();
        // Each slot is filled on its own; an exception is logged and leaves that slot as it was,
        // so the other pages are still built.
        for (int index = 0; index < fragments.length; index++)
        {
            try
            {
                if (isRecreate) {
                    fragments[index] = ((DelegateFragment) childFragmentManager.findFragmentByTag(titles[index]));
                }
                if (fragments[index] == null) {
                    fragments[index] = createFragment(index);
                }
            }
            catch (Exception ex)
            {
                DebugLog.error("squaredev", ex);
            }
        }
    }

    /**
     * Makes the page for a position only if its slot is empty, e.g. 1 gives
     * AlbumSquareNaviFragment, then hands it this container's arguments or an empty Bundle, the
     * activity and a first-start call before returning it; positions outside 0 to 2 return null.
     */
    private DelegateFragment createFragment(int position)
    {
        if ((position < 0) || (position >= fragments.length)) {
            return null;
        }
        switch (position)
        {
            case 0: {
                if (fragments[0] == null)
                {
                    fragments[0] = new AlbumContentMainFragment();
                }
                break;
            }
            case 1:
            {
                if (fragments[1] == null)
                {
                    fragments[1] = new AlbumSquareNaviFragment();
                }
                break;
            }
            case 2: {
                if (fragments[2] == null)
                {
                    fragments[2] = new AlbumMineMainFragment();
                }
                break;
            }

        }
        Bundle bundle = new Bundle();
        // The container's own arguments object is handed to the child, so the child receives the
        // values the container was opened with.
        if (getArguments() != null) {
            fragments[position].setArguments(getArguments());
        }else {
            fragments[position].setArguments(bundle);
        }
        fragments[position].setActivity((AbsFrameworkActivity) getActivity());
        fragments[position].onFragmentFirstStart();
        return fragments[position];
    }


    private void initTabs(){
        tabBar = (LinearLayout) findViewById(R.id.ez0);
        squareTab = (AlbumBottomTabItemView) tabBar.findViewById(R.id.ez1);
        createTab = (AlbumBottomTabItemView) tabBar.findViewById(R.id.ez2);
        mineTab = (AlbumBottomTabItemView) tabBar.findViewById(R.id.ez3);
        squareTab.setOnClickListener(SquareFragmentContainer.this);
        createTab.setOnClickListener(SquareFragmentContainer.this);
        mineTab.setOnClickListener(SquareFragmentContainer.this);
    }

    private void selectSquareTab()
    {
        updateTabChecked(0);
        if (pagerAdapter != null) {
            pagerAdapter.setCurrentPosition(0);
        }
        if (viewPager != null) {
            viewPager.selectPage(0, false);
        }
    }

    private void selectMineTab()
    {
        updateTabChecked(2);
        if (pagerAdapter != null) {
            pagerAdapter.setCurrentPosition(2);
        }
        if (viewPager != null) {
            viewPager.selectPage(2, false);
        }
    }

    public void handleClick(View view)
    {
        switch (view.getId()) {
            case R.id.ez1: {//tab广场
                selectSquareTab();
                break;
            }
            // This path skips the null checks that the other two use, so it relies on setupViews
            // having run.
            case R.id.ez2:{//相册创作
                updateTabChecked(1);
                pagerAdapter.setCurrentPosition(1);
                viewPager.selectPage(1, false);
                break;
            }
            case R.id.ez3: {//tab我的
                // With no network a toast is shown and the tab stays as it was; without a login
                // the login page opens instead; the mine page is shown only when both checks pass.
                if (!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext()) )
                {
                    ToastUtils.show(KGCommonApplication.getContext(), R.string.c2a);
                    return;
                }
                if (!UserPrefs.isLoggedIn())
                {
                    NavigationUtils.startLoginFragment(getContext(), "其他");
                    return;
                }

                selectMineTab();
                break;
            }
        }
    }

    /**
     * Exactly one tab is checked for 0, 1 or 2; any other position unchecks all three.
     */
    private void updateTabChecked(int position)
    {
        squareTab.setChecked(position == 0);
        createTab.setChecked(position == 1);
        mineTab.setChecked(position == 2);
    }

    /**
     * 刷新Fragment生命流程
     */
    public void updateFragmentLifecycle(int position, boolean isIgnore)
    {
        // Pauses the child at the old currentPosition if it is alive, then resumes the one at the
        // new position, e.g. moving from 0 to 2 pauses the square page and resumes the mine page.
        if ((fragments != null) && (fragments.length > currentPosition - 1) && (fragments[currentPosition] != null) && (fragments[currentPosition].isAlive()))
        {
            fragments[currentPosition].onFragmentPause();
        }
        // currentPosition changes between the two calls, so pause and resume go to different
        // pages.
        currentPosition = position;
        if ((fragments != null) && (fragments.length > currentPosition - 1) && (fragments[currentPosition] != null) && (fragments[currentPosition].isAlive()))
        {
            fragments[currentPosition].onFragmentResume();
        }
    }

    @Override
    public void onFragmentPause()
    {
        super.onFragmentPause();
        // Forwards the container's pause to the visible child, then resets the status bar style
        // from the current skin.
        if ((fragments != null) && (currentPosition < fragments.length) && (fragments[currentPosition] != null) && (fragments[currentPosition].isAlive()))
        {
            fragments[currentPosition].onFragmentPause();
        }

        StatusBarUtils.setStatusBarStyle(getActivity().getWindow(), SkinUtils.getStatusBarStyle());
    }

    @Override
    public void onFragmentResume()
    {
        super.onFragmentResume();
        if ((fragments != null) && (currentPosition < fragments.length) && (fragments[currentPosition] != null) && (fragments[currentPosition].isAlive()))
        {
            fragments[currentPosition].onFragmentResume();
        }
        // 进入广场页统计
        if (currentPosition == 0) {
            // The square-enter statistic is reported only when resuming on page 0.
            StatisticsReporter.report(new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceKeys.ALBUM_SQUARE_ENTER));
        }
    }

    public int getStatusBarActionType() {
        return 1;
    }

    public boolean hasMenu() {
        return false;
    }

    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public void onClick(View v)
    {
        try {
            // Tracking errors are swallowed so that the click is always handled.
            DataCollector.getInstance().trackClick(v);
        } catch (Throwable localThrowable) {
        }
        handleClick(v);
    }
}
