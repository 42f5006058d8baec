/*
 * Shows two pages in a swipeable pager and puts a matching tab strip into the shared title bar,
 * keeping the tab highlight and the current page in step in both directions. The view is built in
 * a fixed order: the title delegate is enabled first, then the tab strip is set up, then the
 * pager, because the pager's listeners and default-page logic use tabLayout and mzTabView. The
 * fragment registers with EventBus when its view is created and unregisters in onDestroy. One
 * event type scrolls back to the first page. The other adds a single button that opens a web page.
 */
package com.zaltatro.android.musiccircle.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.helper.CommentUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiccircle.event.IntValueHolder;
import com.zaltatro.android.musiccircle.event.TextHolder;
import com.zaltatro.android.musiccircle.widget.CreateCircleButton;
import com.zaltatro.android.musiccircle.widget.MZSwipTabView;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.swipeTab.SwipeScrollTabView;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@FragmentId(943902619)
public class DynamicCircleCombinationFragment extends DelegateFragment {
    /**
     * The order of these titles is the page order: index 0 builds DynamicCircleSetFragment and any
     * other index builds UserDynamicCircleFragment. The array length is the page count, and each
     * title is also the tag used to look up an existing page fragment.
     */
    private static final String[] tabTitles = {"圈子广场", "我的圈子"};
    private SwipeScrollTabView tabLayout = null;
    private MZSwipTabView mzTabView = null;
    private SwipeViewPage viewPager = null;
    private TabPagerAdapter pagerAdapter = null;
    /**
     * Non-null once the create button has been added, so later TextHolder events do not add a
     * second button.
     */
    private View createButton = null;

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.si, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title delegate must be enabled and the delegates initialized before setupTitleBar
        // calls getTitleDelegate and looks up the title bar view.
        enableTitleDelegate();
        initDelegates();
        setupTitleBar();
        setupViewPager();
        // Guarded because onViewCreated can run again while the fragment still exists, and
        // EventBus rejects a subscriber that is already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void setupTitleBar() {
        getTitleDelegate().setTitleVisible(false);
        getTitleDelegate().setBackVisible(false);
        final RelativeLayout common_title_bar_main = (RelativeLayout) findViewById(com.zaltatro.common.R.id.common_title_bar_main);
        // Inflated without attaching, then added to the title bar at the end of this method, so it
        // gets layout params of the title bar's layout type.
        tabLayout = (SwipeScrollTabView) LayoutInflater.from(getContext()).inflate(R.layout.cmb,
                common_title_bar_main, false);
        mzTabView = new MZSwipTabView(getContext());
        mzTabView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(45.0F)));
        mzTabView.setBackgroundDrawable(getResources().getDrawable(R.drawable.skin_tab));
        mzTabView.setBackgroundColor(Color.TRANSPARENT);
        mzTabView.setSelectedTextSize(16.0F);
        mzTabView.setAutoSetBg(false);
        // On custom or dark skins, both text colors and the indicator are forced to opaque white;
        // other skins keep the view's defaults.
        if (SkinUtils.isCustomSkin() || SkinUtils.isDarkSkin()) {
            mzTabView.setTextColors(0xffffffff, 0xffffffff);
            mzTabView.setTabIndicatorColor(0xffffffff);
        }
        tabLayout.setCustomTabView(mzTabView);
        tabLayout.setIndicatorHeight(DisplayUtils.dp2px(45.0F));
        tabLayout.getSwipeTabView().setBottomLineVisible(false);
        // Each tab is a quarter of the screen width less 25dp, using integer division. For
        // example, a 1080px screen at density 3 gives (1080 - 75) / 4 = 251px.
        tabLayout.getSwipeTabView().setCustomWidth((DisplayUtils.getScreenWidth(getContext()) - DisplayUtils.dp2px(25.0F)) / 4);
        tabLayout.getSwipeTabView().setIndicatorWidth(DisplayUtils.dp2px(30.0F));
        tabLayout.getSwipeTabView().setTabItemSize(16.0F);
        tabLayout.getSwipeTabView().setShowBg(false);
        tabLayout.getSwipeTabView().setCurrentItem(0);
        // setTabArray takes a List, so the static array is copied into one in order.
        List<String> titles = new ArrayList<>();
        for (String s : tabTitles) {
            titles.add(s);
        }
        tabLayout.setTabArray(titles);
        common_title_bar_main.addView(tabLayout);
    }

    private void setupViewPager() {
        viewPager = (SwipeViewPage) findViewById(R.id.fvs);
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.PageChangeListener() {
            @Override
            public void onPageSelectedAfterAnimation(int i) {

            }

            // Forwards the scroll position and offset so the tab indicator follows the finger
            // during a drag.
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                tabLayout.getSwipeTabView().onPageScrolled(i, v, i1);
            }

            // This is a helper, not an override. It ignores smoothScroll and just moves the tab
            // highlight to the selected page.
            public void selectTab(int position, boolean smoothScroll) {
                tabLayout.getSwipeTabView().setCurrentItem(position);
            }

            @Override
            public void onPageSelected(int position, boolean smoothScroll) {
                try {
                    DataCollector.getInstance().trackPageSelected(this);
                } catch (Throwable e) {
                    // tracking must never break page switching
                }
                selectTab(position, smoothScroll);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Keeps the two in step in the other direction: tapping a tab moves the pager to the same
        // index.
        tabLayout.getSwipeTabView().setOnTabSelectedListener(new SwipeTabView.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                viewPager.setCurrentItem(position);
            }
        });

        // Left swipes are allowed only past the first page, and right swipes only before the last.
        // With two pages, page 0 allows only a right swipe and page 1 allows only a left swipe.
        viewPager.setPageScrollListener(new SwipeViewPage.PageScrollListener() {
            @Override
            public boolean canSwipeLeft() {
                return viewPager.getCurrentItem() > 0;
            }

            @Override
            public boolean canSwipeRight() {
                return viewPager.getCurrentItem() < pagerAdapter.getCount() - 1;
            }
        });
        viewPager.setParentPageCallback(new SwipeViewPage.ParentPageCallback() {
            @Override
            public void onEdgeReached() {
                // When the pager hits an edge, the event is passed up only if the parent fragment
                // implements the callback, so an outer pager can take over the gesture.
                final Fragment parent = getParentFragment();
                if (parent instanceof SwipeViewPage.ParentPageCallback) {
                    ((SwipeViewPage.ParentPageCallback) parent).onEdgeReached();
                }
            }
        });
        int defIndex;
        if (getArguments() == null) {
            defIndex = 0;
        } else {
            // getInt returns 0 when the key is absent, so arguments without def_index also open
            // the first page.
            defIndex = getArguments().getInt("def_index");
        }
        // Only 0 or 1 is applied. Any other value leaves the pager and tabs where they start. The
        // pager and the tab view are both moved, so they agree without waiting for a page-change
        // callback.
        if (defIndex > -1 && defIndex < 2) {
            viewPager.scrollToPage(defIndex, false);
            mzTabView.setCurrentItem(defIndex);
        }
    }

    @Override
    public boolean isMenuOpen() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded register in onViewCreated.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void onEventMainThread(IntValueHolder intValueHolder) {
        // Acts only when the event carries this instance's hashCode, so a sender can target one
        // specific fragment. The null check covers an event that arrives before setupViewPager has
        // run.
        if (intValueHolder.getValue() == hashCode()) {
            if (viewPager != null) {
                viewPager.scrollToPage(0, true);
            }
        }
    }

    public void onEventMainThread(TextHolder textHolder) {
        // Three early exits: empty text, no zd container in the layout, or a button already
        // present. So at most one button is ever added.
        if (TextUtils.isEmpty(textHolder.getText())) {
            return;
        }
        LinearLayout zd = (LinearLayout) findViewById(R.id.zd);
        if (zd == null) {
            return;
        }
        if (createButton != null) {
            return;
        }
        // The URL is captured once here. Later events cannot change it, because the button already
        // exists by then.
        final String url = textHolder.getText();
        // This local shadows the field, which is only assigned after the button is fully set up
        // and attached.
        CreateCircleButton createButton = new CreateCircleButton(getContext());
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p.gravity = Gravity.CENTER_VERTICAL;
        createButton.setLayoutParams(p);
        zd.addView(createButton);
        createButton.setOnClickListener(new View.OnClickListener() {
            // A plain helper called from onClick after click tracking. It does nothing without a
            // network connection. Otherwise it opens the captured URL and posts a statistics
            // event.
            public void onCreateClick(View v) {
                if (!MusicStoreUtils.isNetworkReady(v.getContext())) {
                    return;
                }
                CommentUtils.openWebPage(DynamicCircleCombinationFragment.this, url);
                StatisticsReporter.postEvent(new StatisticsEvent(KGApplication.getContext(), EasyTraceKeys.CIRCLE_SQUARE_CREATE).setFt("圈子广场-创建"));
            }

            @Override
            public void onClick(View v) {
                try {
                    DataCollector.getInstance().trackClick(v);
                } catch (Throwable e) {
                    // tracking must never break the click
                }
                onCreateClick(v);
            }
        });
        DynamicCircleCombinationFragment.this.createButton = createButton;
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Looks the tag up in this fragment's own FragmentManager, not the child manager given
            // to the adapter. A fragment found there is returned as is, without the new arguments.
            Fragment fragment = DynamicCircleCombinationFragment.this.getFragmentManager().findFragmentByTag(tabTitles[position]);
            // These are the host fragment's arguments, since the adapter is an inner class. They
            // are copied so that adding key_hide_title_bar for the second page does not change the
            // host's own bundle.
            Bundle bundle = getArguments();
            if (bundle == null) {
                bundle = new Bundle();
            } else {
                bundle = new Bundle(bundle);
            }
            if (fragment == null) {
                if (position == 0) {
                    fragment = Fragment.instantiate(getContext(), DynamicCircleSetFragment.class.getName(), bundle);
                } else {
                    // The flag is set only for the second page.
                    bundle.putBoolean("key_hide_title_bar", true);
                    fragment = Fragment.instantiate(getContext(), UserDynamicCircleFragment.class.getName(), bundle);
                }
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }
    }
}
