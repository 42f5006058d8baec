/*
 * Gift page with a title bar and two swipeable tabs, gift history and gift value ranking. Both
 * tabs use the same list fragment class. They are told apart by a type argument of 0 or 1, plus a
 * flag that marks them as opened from this page. Setup runs once the view exists, in this order:
 * swipe support, then the title bar, then the tabs. A stay timer runs while the page is resumed or
 * in front. Selecting the first tab reports a statistics event before switching pages.
 */
package com.zaltatro.android.app.minigame.achievement;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.minigame.utils.PageStayTimer;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.DelegateHelper;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.PageTitle;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

@FragmentId(value = 544405095)
@PageTitle(value = "游戏送礼榜")
public class UserGiftHomeFragment extends DelegateFragment implements DelegateHelper.DelegateListener {

    private PageStayTimer pageStats = new PageStayTimer(getClass());
    private String tabTitles[] = new String[]{"收礼历史", "礼物价值榜"};

    /**
     * Indexed in step with tabTitles: entry i is created for tab i, so both must keep the same
     * length.
     */
    private List<Class<? extends DelegateFragment>> tabFragments = new ArrayList<Class<? extends DelegateFragment>>() {
        {
            add(com.zaltatro.android.app.minigame.achievement.UserGiftListFragment.class);
            add(com.zaltatro.android.app.minigame.achievement.UserGiftListFragment.class);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return SkinManager.getInflater(container.getContext()).inflate(R.layout.bzx, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initPage();
    }

    private void initPage() {
        enableSwipeDelegate(this);
        initTitleBar();
        initSwipeTabs();
    }

    /**
     * enableTitleDelegate and initDelegates run first because every later call goes through
     * getTitleDelegate().
     */
    private void initTitleBar() {
        enableTitleDelegate();
        initDelegates();
        setupTitleBackground();
        getTitleDelegate().setTitleBarColor(com.zaltatro.common.R.color.v8_edit_text_hint);
        getTitleDelegate().setTitleBarAlpha(0);
        getTitleDelegate().setTitleDividerVisible(false);
        getTitleDelegate().setTitleText("我的礼物");
        // Set after setupTitleBackground set black, so this grey is the title colour applied last.
        getTitleDelegate().setTitleTextColor(Color.parseColor("#303030"));
        getTitleDelegate().setDividerVisible(false);

    }

    protected void setupTitleBackground() {
        getTitleDelegate().setBackVisibility(View.VISIBLE);
        // The back arrow is decoded from a drawable and tinted with a colour filter before
        // refreshTitleBar applies the changes.
        Bitmap back = BitmapFactory.decodeResource(getResources(), R.drawable.fm8);
        getTitleDelegate().getBackIcon().setImageBitmap(back);
        getTitleDelegate().getBackIcon().getDrawable().setColorFilter(SkinManager2.createColorFilter(getResources().getColor(R.color.az)));
        getTitleDelegate().setTitleTextColor(Color.BLACK);
        getTitleDelegate().refreshTitleBar();
    }

    private void initSwipeTabs() {
        getSwipeDelegate().setTabCount(tabTitles.length);
        SwipeDelegate.PageAdapter pageAdapter = new SwipeDelegate.PageAdapter();
        for (int i = 0; i < tabTitles.length; i++) {
            String tabTitle = tabTitles[i];
            Bundle tabArgs = new Bundle();
            // The tab index doubles as the type argument: 0 for the history tab, 1 for the value
            // ranking.
            tabArgs.putInt("type", i);
            tabArgs.putBoolean(UserGiftListFragment.fromGiftHomeKey, true);
            try {
                // newInstance needs a public no-argument constructor. If creating a tab fails, the
                // stack trace is printed and the page is finished, while the loop goes on to the
                // next tab.
                DelegateFragment tabFragment = tabFragments.get(i).newInstance();
                tabFragment.setArguments(tabArgs);

                pageAdapter.addPage(tabFragment, tabTitle, tabTitle);
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        }

        // The adapter is set before the first page is chosen, and the first tab opens without
        // animation.
        getSwipeDelegate().getTabView().setHScrollTab(true);
        getSwipeDelegate().setPageAdapter(pageAdapter);
        getSwipeDelegate().setCurrentPage(0, false);

        getSwipeDelegate().getTabView().setIndicatorWidth(getContext().getResources().getDimensionPixelSize(R.dimen.als));
        // Unselected tab text uses a mix of the hint colour and the indicator colour.
        getSwipeDelegate().getTabView().setTabItemColor(DisplayUtil.mixColors(getResources().getColor(com.zaltatro.common.R.color.v8_edit_text_hint), getResources().getColor(R.color.yd)));
        getSwipeDelegate().getTabView().setTabIndicatorColor(getResources().getColor(R.color.yd));
        getSwipeDelegate().getTabView().setOnTabSelectedListener(new SwipeTabView.OnTabSelectedListener() {

            @Override
            public void onTabSelected(int index) {
                if (index == 0) {
                    StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), StatisticsKeys.GIFT_HISTORY_TAB_CLICK));
                }
                getSwipeDelegate().setCurrentPage(index, true);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both the lifecycle pair and the fragment resume and pause pair start and stop this same
        // timer.
        pageStats.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        pageStats.stop();
    }

    @Override
    public int getStatusBarActionType() {
        return 1;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        pageStats.start();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        pageStats.stop();
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    /**
     * The DelegateListener callbacks below do nothing; tab switching is handled by the listener
     * set on the tab view in initSwipeTabs.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelectedAfterAnimation(int position) {

    }

    @Override
    public void onTabSelected(int index) {

    }

    @Override
    public void onTabReselected(int index) {

    }
}
