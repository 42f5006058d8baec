package com.zaltatro.android.common.delegate;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.swipeTab.SwipeViewPage;

/**
 * Swiped tabs whose pages are plain views of the page (not pages of their own): the tab strip
 * ({@code R.id.swipe_tab_view}) and the pager ({@code R.id.swipe_view_page}) of the page's layout,
 * joined so that a tap on a tab turns the pager and a swipe moves the strip. The listener hears of
 * both.
 */
public class SwipeViewDelegate {

    /** Each call does nothing unless the page overrides it. */
    public interface DelegateListener extends DelegateHelper.DelegateListener {
        /** The tab shown was tapped again: its view stays. */
        default void onPageRetained(int position) {
        }
    }

    private final DelegateFragment fragment;
    private final DelegateHelper.DelegateListener listener;
    private SwipeTabView tabView;
    private SwipeViewPage viewPager;
    private View[] views = new View[0];
    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return views.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views[position];
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    };

    public SwipeViewDelegate(DelegateFragment fragment, DelegateHelper.DelegateListener listener) {
        this.fragment = fragment;
        this.listener = listener != null ? listener : new DelegateHelper.DelegateListener() {
        };
    }

    /** Finds the tab strip and the pager in the page's views and joins them. */
    public void init() {
        View root = fragment.getView();
        if (root == null) {
            return;
        }
        tabView = (SwipeTabView) root.findViewById(R.id.swipe_tab_view);
        viewPager = (SwipeViewPage) root.findViewById(R.id.swipe_view_page);
        if (viewPager != null) {
            viewPager.setAdapter(adapter);
            viewPager.setOnPageChangeListener(new ViewPager.PageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    if (tabView != null) {
                        tabView.onPageScrolled(position, positionOffset, positionOffsetPixels);
                    }
                    listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }

                @Override
                public void onPageSelected(int position) {
                    if (tabView != null) {
                        tabView.setCurrentItem(position);
                    }
                    listener.onPageSelected(position);
                    listener.onPageChanged(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    listener.onPageScrollStateChanged(state);
                }

                @Override
                public void onPageSettled(int position) {
                    listener.onPageSelectedAfterAnimation(position);
                }
            });
        }
        if (tabView != null) {
            tabView.setOnTabSelectedListener(new SwipeTabView.OnTabSelectedListener() {
                @Override
                public void onTabSelected(int index) {
                    int previous = viewPager != null ? viewPager.getCurrentItem() : -1;
                    if (viewPager != null) {
                        viewPager.setCurrentItem(index, false);
                    }
                    if (previous >= 0 && previous != index) {
                        listener.onTabUnselected(previous);
                    }
                    listener.onTabSelected(index);
                }

                @Override
                public void onTabReselected(int index) {
                    listener.onTabReselected(index);
                    if (listener instanceof DelegateListener) {
                        ((DelegateListener) listener).onPageRetained(index);
                    }
                }
            });
        }
    }

    /** The views of the tabs, in tab order. */
    public void setViews(View[] tabViews) {
        views = tabViews != null ? tabViews.clone() : new View[0];
        adapter.notifyDataSetChanged();
    }

    public SwipeTabView getSwipeTabView() {
        return tabView;
    }

    /** The view that holds the tab strip: the strip's parent in the page's layout. */
    public View getTabContainer() {
        if (tabView != null && tabView.getParent() instanceof View) {
            return (View) tabView.getParent();
        }
        return tabView;
    }

    public SwipeViewPage getViewPager() {
        return viewPager;
    }

    /** How many tabs the page has: the pager keeps all their views. */
    public void setTabCount(int count) {
        if (viewPager != null) {
            viewPager.setOffscreenPageLimit(Math.max(1, count - 1));
        }
    }

    public void setCurrentItem(int position, boolean smoothScroll) {
        if (viewPager != null) {
            viewPager.setCurrentItem(position, smoothScroll);
        }
        if (tabView != null) {
            tabView.setCurrentItem(position);
        }
    }

    public int getCurrentItem() {
        return viewPager == null ? 0 : viewPager.getCurrentItem();
    }
}
