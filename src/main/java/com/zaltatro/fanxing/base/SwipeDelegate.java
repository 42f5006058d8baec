/*
 * Links a SwipeTabView tab strip to a SwipeViewPage pager. Tab taps move the pager, and pager
 * callbacks move the tab indicator and are forwarded to an optional PageChangeListener.
 * currentPosition tracks the selected page and decides whether a left or right swipe is allowed.
 * Pages come from one of two adapters chosen by useStatefulAdapter: a custom FragmentPagerAdapter
 * that detaches pages and finds them again by title tag, or the support FragmentStatePagerAdapter.
 */
package com.zaltatro.fanxing.base;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.swipeTab.SwipeViewPage;

import java.util.ArrayList;

public class SwipeDelegate extends BaseDelegate implements ViewPager.PageChangeListener, SwipeTabView.OnTabSelectedListener,
        SwipeViewPage.PageScrollListener {
    private SwipeTabView tabView;
    private SwipeViewPage viewPage;

    private TitledFragmentAdapter normalAdapter;
    private StatefulFragmentAdapter statefulAdapter;

    /**
     * Changed only in selectPage.
     */
    private int currentPosition;
    private boolean smoothScroll;
    private PageChangeListener pageListener;
    /**
     * Chooses the adapter used by getCurrentAdapter and by release.
     */
    private boolean useStatefulAdapter;

    private PagerAdapter getCurrentAdapter() {
        return useStatefulAdapter ? statefulAdapter : normalAdapter;
    }

    public interface PageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageSelectedAfterAnimation(int position);

        void onPageScrollStateChanged(int state);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageListener != null) {
            pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        // The indicator follows the drag offset continuously, after the listener has been told.
        tabView.updateIndicator(position, positionOffset, positionOffsetPixels);
    }

    /**
     * Updates only the tab strip, currentPosition and the listener. The pager itself is moved by
     * onTabSelected.
     */
    public void selectPage(int position, boolean smoothScroll) {
        currentPosition = position;
        tabView.setCurrentItem(position);
        if (pageListener != null) {
            pageListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageSelectedAfterAnimation(int position) {
        if (pageListener != null) {
            pageListener.onPageSelectedAfterAnimation(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageListener != null) {
            pageListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public boolean canSlideLeft() {
        // A left swipe is allowed everywhere except on the first page.
        return currentPosition > 0;
    }

    @Override
    public boolean canSlideRight() {
        // A right swipe is always allowed when the fragment has no menu. Otherwise it is blocked
        // on the last page; for example, with 3 pages and a menu, position 2 returns false.
        return !fragment.hasMenu() || currentPosition != getCurrentAdapter().getCount() - 1;
    }

    /**
     * The listener is dropped first so teardown fires no callbacks. Then the active adapter's list
     * is cleared and the pager is released.
     */
    public void release() {
        pageListener = null;
        if (useStatefulAdapter) {
            statefulAdapter.clearFragments();
        } else {
            normalAdapter.clearFragments();
        }
        viewPage.release();
    }

    @Override
    public void onTabSelected(int position) {
        // Uses the smoothScroll field, not a per-call value.
        viewPage.setCurrentItem(position, smoothScroll);
    }

    @Override
    public void onPageSelected(int position, boolean smooth) {
        // A data-collection failure is swallowed so that page selection always proceeds.
        try {
            DataCollector.getInstance().collect(this);
        } catch (Throwable t) {
        }

        selectPage(position, smooth);
    }

    /**
     * Titles are index-aligned with the fragments, and each title also serves as that fragment's
     * manager tag.
     */
    private static class TitledFragmentAdapter extends FragmentPagerAdapter {
        private ArrayList<AbsFrameworkFragment> fragments;
        private ArrayList<String> titles;

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getFragment(int position) {
            return fragments.get(position);
        }

        @Override
        protected String fragmentTitle(int position) {
            return titles.get(position);
        }

        public void clearFragments() {
            fragments.clear();
        }
    }

    private static class StatefulFragmentAdapter extends FragmentStatePagerAdapter {
        private ArrayList<AbsFrameworkFragment> fragments;

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void clearFragments() {
            fragments.clear();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        protected StatefulFragmentAdapter() {
            super(null);
        }
    }

    /**
     * Collects attach, add and detach operations from instantiateItem and destroyItem into one
     * transaction that finishUpdate commits.
     */
    public static abstract class FragmentPagerAdapter extends PagerAdapter {
        private FragmentManager fragmentManager;
        private FragmentTransaction curTransaction;
        private Fragment curFragment;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The transaction is started lazily and shared across calls until finishUpdate.
            if (this.curTransaction == null) {
                this.curTransaction = this.fragmentManager.beginTransaction();
            }

            getItemId(position);
            String fragmentTitle = this.fragmentTitle(position);
            // A fragment already registered under its title tag is reattached instead of being
            // created again. Otherwise it is added to the container under that tag.
            Fragment fragment = fragmentManager.findFragmentByTag(fragmentTitle);
            if (fragment != null) {
                curTransaction.attach(fragment);
            } else {
                fragment = this.getFragment(position);
                curTransaction.add(container.getId(), fragment, this.fragmentTitle(position));
            }
            // Pages other than the current primary start without a menu and without the
            // user-visible hint. setPrimaryItem turns these on for the page shown.
            if (fragment != this.curFragment) {
                fragment.setMenuVisibility(false);
                fragment.setUserVisibleHint(false);
            }

            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (this.curTransaction == null) {
                this.curTransaction = this.fragmentManager.beginTransaction();
            }

            // Detach rather than remove keeps the fragment in the manager, so findFragmentByTag
            // finds it again on the next instantiate.
            this.curTransaction.detach((Fragment) object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Acts only when the primary page changes: the old page loses its menu and visibility
            // hint, and the new one gains them.
            Fragment fragment = (Fragment) object;
            if (fragment != this.curFragment) {
                if (this.curFragment != null) {
                    this.curFragment.setMenuVisibility(false);
                    this.curFragment.setUserVisibleHint(false);
                }

                if (fragment != null) {
                    fragment.setMenuVisibility(true);
                    fragment.setUserVisibleHint(true);
                }
                this.curFragment = fragment;
            }
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            // commitAllowingStateLoss avoids an exception when committing after state has been
            // saved. executePendingTransactions runs the operations at once, so page views exist
            // before the pager calls isViewFromObject.
            if (this.curTransaction != null) {
                this.curTransaction.commitAllowingStateLoss();
                this.curTransaction = null;
                this.fragmentManager.executePendingTransactions();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page is matched by identity with its fragment's root view.
            return ((Fragment) object).getView() == view;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * No pager state is saved, and restoreState ignores what it receives.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        public long getItemId(int position) {
            return (long) position;
        }

        protected abstract String fragmentTitle(int position);

        public abstract Fragment getFragment(int position);

    }
}
