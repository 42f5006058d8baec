package com.zaltatro.android.common.delegate;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.swipeTab.SwipeViewPage;

import java.util.ArrayList;
import java.util.List;

/**
 * The swiped tabs of a page ({@link DelegateFragment#enableSwipeDelegate}): the tab strip
 * ({@code R.id.swipe_tab_view}, else {@code R.id.dt6}) and the pager ({@code R.id.swipe_view_page},
 * else {@code R.id.dsl}) of the page's layout,
 * kept in step with each other; the pages come as a {@link PageAdapter}, and the page's
 * {@link DelegateHelper.DelegateListener} hears of page changes and tab taps.
 */
public class SwipeDelegate {

    /** The pages of a swiped page: each a fragment, the title of its tab and the tag it is kept under. */
    public static class PageAdapter {
        private final List<AbsFrameworkFragment> fragments = new ArrayList<>();
        private final List<CharSequence> titles = new ArrayList<>();
        private final List<String> tags = new ArrayList<>();

        public void addPage(AbsFrameworkFragment fragment, CharSequence title, String tag) {
            fragments.add(fragment);
            titles.add(title);
            tags.add(tag);
        }

        public void setPageTitle(int index, CharSequence title) {
            titles.set(index, title);
        }

        /** Takes the page (that fragment, with its title and tag) out of the pages. */
        public void removePage(AbsFrameworkFragment fragment, CharSequence title, String tag) {
            for (int i = 0; i < fragments.size(); i++) {
                if (fragments.get(i) == fragment && android.text.TextUtils.equals(tags.get(i), tag)) {
                    fragments.remove(i);
                    titles.remove(i);
                    tags.remove(i);
                    return;
                }
            }
        }

        public List<AbsFrameworkFragment> getFragments() {
            return fragments;
        }

        /** The tab titles, as the tab strip shows them. */
        public List<CharSequence> getTitles() {
            return titles;
        }

        public List<CharSequence> getTabs() {
            return titles;
        }

        public List<String> getTags() {
            return tags;
        }

        public int getCount() {
            return fragments.size();
        }
    }

    public static class FragmentAdapter extends PageAdapter {
    }

    /**
     * The pager adapter of fragment pages: a page's fragment is added to the fragment manager under
     * its tag, and found again by that tag once the pages are made again (after a restore). The
     * selected page is resumed and the one left paused.
     */
    public static class PageManager extends PagerAdapter {
        private final Context context;
        private final FragmentManager fragmentManager;
        private final List<AbsFrameworkFragment> fragments = new ArrayList<>();
        private final List<String> tags = new ArrayList<>();
        private FragmentTransaction transaction;
        private Fragment primary;
        private int currentPosition;
        private boolean retainFragments;
        private boolean lazy;
        private boolean swipeEnabled = true;
        /** Whether a page takes the fragment that the manager still holds under its tag. */
        private boolean restoreState = true;

        public PageManager(Context context, FragmentManager fragmentManager) {
            this.context = context;
            this.fragmentManager = fragmentManager;
        }

        public Context getContext() {
            return context;
        }

        /** The pages, their tags and the page shown first. */
        public void setData(List<? extends AbsFrameworkFragment> pages, List<String> pageTags, int current) {
            fragments.clear();
            tags.clear();
            fragments.addAll(pages);
            tags.addAll(pageTags);
            currentPosition = current;
            notifyDataSetChanged();
        }

        public void setFragments(List<? extends AbsFrameworkFragment> pages, List<String> pageTags, int current) {
            setData(pages, pageTags, current);
        }

        public void setPages(List<? extends AbsFrameworkFragment> pages, List<String> pageTags, int current) {
            setData(pages, pageTags, current);
        }

        public List<AbsFrameworkFragment> getFragments() {
            return fragments;
        }

        public List<String> getTitles() {
            return tags;
        }

        public boolean hasFragment(int position) {
            return position >= 0 && position < fragments.size() && fragments.get(position) != null;
        }

        public AbsFrameworkFragment getFragment(int position) {
            return hasFragment(position) ? fragments.get(position) : null;
        }

        /** Puts another fragment in the page's place; the old one leaves the fragment manager. */
        public void replaceFragment(int position, AbsFrameworkFragment fragment, String tag) {
            AbsFrameworkFragment old = getFragment(position);
            if (old != null && old != fragment && old.isAdded()) {
                fragmentManager.beginTransaction().remove(old).commitNowAllowingStateLoss();
            }
            fragments.set(position, fragment);
            tags.set(position, tag);
            notifyDataSetChanged();
        }

        /** Takes the new fragments of every page but the current one. */
        public void replaceFragments(int current, List<? extends AbsFrameworkFragment> pages) {
            for (int i = 0; i < pages.size() && i < fragments.size(); i++) {
                if (i != current && pages.get(i) != fragments.get(i)) {
                    replaceFragment(i, pages.get(i), tags.get(i));
                }
            }
        }

        /** Keeps the fragments of pages scrolled out of reach attached, with their views. */
        public void setRetainFragments(boolean retain) {
            retainFragments = retain;
        }

        public void setKeepFragments(boolean keep) {
            setRetainFragments(keep);
        }

        public void setKeepAlive(boolean keep) {
            setRetainFragments(keep);
        }

        public void setPersistent(boolean persistent) {
            setRetainFragments(persistent);
        }

        public void setReuseFragments(boolean reuse) {
            setRetainFragments(reuse);
        }

        public void setCacheEnabled(boolean enabled) {
            setRetainFragments(enabled);
        }

        /** Pages not shown are told that they are not visible, so that they load once they are. */
        public void setLazyInit(boolean lazyInit) {
            lazy = lazyInit;
        }

        /** False: each page shows its own fragment even where the manager kept one from before. */
        public void setRestoreState(boolean restore) {
            restoreState = restore;
        }

        public void setLazyLoad(boolean lazyLoad) {
            setLazyInit(lazyLoad);
        }

        public void setSwipeEnabled(boolean enabled) {
            swipeEnabled = enabled;
        }

        /** The pages can be swiped between (setSwipeEnabled). */
        public void setEnabled(boolean enabled) {
            setSwipeEnabled(enabled);
        }

        public boolean isSwipeEnabled() {
            return swipeEnabled;
        }

        public int getCurrentPage() {
            return currentPosition;
        }

        /** The page shown first, set before the pages are made. */
        public void setStartPosition(int position) {
            currentPosition = position;
        }

        /** The page at the position became the shown one: it resumes and the one left pauses. */
        public void setCurrentPage(int position) {
            if (position == currentPosition || !hasFragment(position)) {
                currentPosition = position;
                return;
            }
            AbsFrameworkFragment left = getFragment(currentPosition);
            currentPosition = position;
            if (left != null && left.isAdded()) {
                left.onFragmentPause();
            }
            AbsFrameworkFragment shown = fragments.get(position);
            if (shown.isAdded()) {
                shown.onFragmentResume();
            }
        }

        public void setSelectedPosition(int position) {
            setCurrentPage(position);
        }

        public void setCurrentPosition(int position) {
            setCurrentPage(position);
        }

        public void selectPage(int position) {
            setCurrentPage(position);
        }

        public void syncCurrentItem(int position) {
            setCurrentPage(position);
        }

        public void setPrimaryItem(int position) {
            setCurrentPage(position);
        }

        public void notifyPageSelected(int position) {
            setCurrentPage(position);
        }

        public void notifyPageSettled(int position) {
            setCurrentPage(position);
        }

        public void notifyPageChanged(int position) {
            setCurrentPage(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tags.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            int index = fragments.indexOf(object);
            return index < 0 ? POSITION_NONE : index;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (transaction == null) {
                transaction = fragmentManager.beginTransaction();
            }
            String tag = tags.get(position);
            Fragment found = restoreState ? fragmentManager.findFragmentByTag(tag) : null;
            AbsFrameworkFragment fragment;
            if (found instanceof AbsFrameworkFragment) {
                // made again after a restore: the manager's fragment takes the page's place
                fragment = (AbsFrameworkFragment) found;
                fragments.set(position, fragment);
                transaction.attach(fragment);
            } else {
                fragment = fragments.get(position);
                if (fragment.getFragmentManager() == fragmentManager) {
                    transaction.attach(fragment);
                } else {
                    transaction.add(container.getId(), fragment, tag);
                }
            }
            if (fragment != primary) {
                fragment.setMenuVisibility(false);
                if (lazy) {
                    fragment.setUserVisibleHint(false);
                }
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (retainFragments && fragments.contains(object)) {
                return;
            }
            if (transaction == null) {
                transaction = fragmentManager.beginTransaction();
            }
            transaction.detach((Fragment) object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            Fragment fragment = (Fragment) object;
            if (fragment != primary) {
                if (primary != null) {
                    primary.setMenuVisibility(false);
                    primary.setUserVisibleHint(false);
                }
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
                primary = fragment;
            }
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            if (transaction != null) {
                transaction.commitNowAllowingStateLoss();
                transaction = null;
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return ((Fragment) object).getView() == view;
        }
    }

    private final DelegateFragment fragment;
    private final DelegateHelper.DelegateListener listener;
    private boolean statEnabled = true;
    private SwipeTabView tabView;
    private SwipeViewPage viewPager;
    private PageManager pageManager;
    /** The page manager was made by attach, for the page to set up before setAdapter. */
    private boolean attached;
    private boolean animationEnabled = true;
    private int tabCount;
    private boolean deferred;

    public SwipeDelegate(DelegateFragment fragment, DelegateHelper.DelegateListener listener) {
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
        // Pages whose layout holds no swipe_tab_view/swipe_view_page keep theirs as dt6/dsl.
        View tabs = root.findViewById(R.id.swipe_tab_view);
        View pager = root.findViewById(R.id.swipe_view_page);
        join((SwipeTabView) (tabs != null ? tabs : root.findViewById(R.id.dt6)),
                (SwipeViewPage) (pager != null ? pager : root.findViewById(R.id.dsl)));
    }

    /**
     * Joins the tab strip and the pager that the page made or found itself (instead of the ones
     * init looks up by id); the page manager is there at once, for the page to set up before the
     * pages are given.
     */
    public void attach(SwipeTabView tabView, SwipeViewPage viewPager) {
        join(tabView, viewPager);
        if (pageManager == null) {
            pageManager = new PageManager(fragment.getActivity(), fragment.getChildFragmentManager());
            attached = true;
        }
    }

    private void join(SwipeTabView tabs, SwipeViewPage pager) {
        tabView = tabs;
        viewPager = pager;
        if (viewPager != null) {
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
                    if (pageManager != null) {
                        pageManager.setCurrentPage(position);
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
                    listener.onTabClicked(index);
                }

                @Override
                public void onTabReselected(int index) {
                    listener.onTabReselected(index);
                    listener.onPageReselected(index);
                }
            });
        }
    }

    /** Whether the page shows are counted (a page defers it until it has reported its first tab). */
    public void setStatEnabled(boolean enabled) {
        statEnabled = enabled;
    }

    /** Shows or hides the red dot of the tab at index, shifted by offset px. */
    public void setRedDot(int index, boolean show, int offset) {
        if (tabView != null) {
            tabView.setRedDot(index, show, offset);
        }
    }

    public SwipeTabView getTabView() {
        return tabView;
    }

    public SwipeTabView getSwipeTabs() {
        return tabView;
    }

    public SwipeTabView getSwipeTabView() {
        return tabView;
    }

    public SwipeViewPage getViewPager() {
        return viewPager;
    }

    public SwipeViewPage getPager() {
        return viewPager;
    }

    public PageManager getPageManager() {
        return pageManager;
    }

    /** How many tabs the page has: the pager keeps them all. */
    public void setTabCount(int count) {
        tabCount = count;
        if (viewPager != null) {
            viewPager.setOffscreenPageLimit(Math.max(1, count - 1));
        }
    }

    public void setPageCount(int count) {
        setTabCount(count);
    }

    public void setOffscreenPageLimit(int limit) {
        if (viewPager != null) {
            viewPager.setOffscreenPageLimit(limit);
        }
    }

    public void setAdapter(PageAdapter adapter) {
        setAdapter(adapter, viewPager == null ? 0 : viewPager.getCurrentItem());
    }

    /** Shows the pages, their titles in the tab strip, and the page at {@code current}. */
    public void setAdapter(PageAdapter adapter, int current) {
        if (pageManager == null || !attached) {
            pageManager = new PageManager(fragment.getActivity(), fragment.getChildFragmentManager());
        }
        if (deferred) {
            pageManager.setLazyInit(true);
        }
        pageManager.setData(adapter.getFragments(), adapter.getTags(), current);
        if (tabView != null) {
            tabView.setTabArray(adapter.getTitles());
        }
        if (viewPager != null) {
            if (tabCount == 0) {
                setTabCount(adapter.getCount());
            }
            viewPager.setAdapter(pageManager);
        }
        setCurrentItem(current, false);
    }

    /** Pages that setAdapter gives later load only once they are shown (the page manager's lazy init). */
    public void setDeferred(boolean deferred) {
        this.deferred = deferred;
    }

    public void setPageAdapter(PageAdapter adapter) {
        setAdapter(adapter);
    }

    public void setCurrentItem(int position) {
        setCurrentItem(position, animationEnabled);
    }

    /** Whether switching to a page (setCurrentItem without saying) scrolls smoothly; true unless set. */
    public void setAnimationEnabled(boolean enabled) {
        animationEnabled = enabled;
    }

    public void setCurrentItem(int position, boolean smoothScroll) {
        if (viewPager != null) {
            viewPager.setCurrentItem(position, smoothScroll);
        }
        if (tabView != null) {
            tabView.setCurrentItem(position);
        }
        if (pageManager != null) {
            pageManager.setCurrentPage(position);
        }
    }

    public void setCurrentPage(int position, boolean smoothScroll) {
        setCurrentItem(position, smoothScroll);
    }

    public void setCurrentPosition(int position, boolean smoothScroll) {
        setCurrentItem(position, smoothScroll);
    }

    public int getCurrentItem() {
        return viewPager != null ? viewPager.getCurrentItem() : 0;
    }

    public int getCurrentPage() {
        return getCurrentItem();
    }

    public int getCurrentIndex() {
        return getCurrentItem();
    }

    /** Whether the user may swipe between the pages. */
    public void setSwipeEnabled(boolean enabled) {
        if (viewPager != null) {
            viewPager.setTouchDisabled(!enabled);
        }
    }

    public void setScrollEnabled(boolean enabled) {
        setSwipeEnabled(enabled);
    }

    public void setSlideEnabled(boolean enabled) {
        setSwipeEnabled(enabled);
    }

    public void setScrollable(boolean scrollable) {
        setSwipeEnabled(scrollable);
    }

    /** The pages are made: the user may swipe between them once the pager is ready. */
    public void setPagerReady(boolean ready) {
        setSwipeEnabled(ready);
    }

    public void setCurrentTab(int position) {
        setCurrentItem(position);
    }

    public void setCurrentTab(int position, boolean smoothScroll) {
        setCurrentItem(position, smoothScroll);
    }

    public void switchToTab(int position, boolean smoothScroll) {
        setCurrentItem(position, smoothScroll);
    }

    public int getCurrentTab() {
        return getCurrentItem();
    }

    /** Whether taps on the tabs switch the page. */
    /** The host page started for the first time: the page showing starts with it, unless it already has. */
    public void notifyFirstStart() {
        AbsFrameworkFragment page = getShownPage();
        if (page != null && page.isAdded() && !page.isFragmentFirstStartInvoked()) {
            page.onFragmentFirstStart();
        }
    }

    /** The host page was shown or hidden: the page showing follows it. */
    public void setUserVisibleHint(boolean visible) {
        AbsFrameworkFragment page = getShownPage();
        if (page != null) {
            page.setUserVisibleHint(visible);
        }
    }

    private AbsFrameworkFragment getShownPage() {
        if (pageManager == null || viewPager == null) {
            return null;
        }
        int position = viewPager.getCurrentItem();
        return pageManager.hasFragment(position) ? pageManager.getFragment(position) : null;
    }

    /** Shows or hides the tab bar above the pages. */
    public void setShowTabs(boolean show) {
        if (tabView != null) {
            tabView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** True: tabs as wide as their titles in a strip that scrolls; false: tabs share its width. */
    public void setTabScrollEnabled(boolean enabled) {
        if (tabView != null) {
            tabView.setTabMode(enabled ? 1 : 0);
        }
    }

    public void setTabsEnabled(boolean enabled) {
        if (tabView != null) {
            for (int i = 0; i < tabView.getItemCount(); i++) {
                View tab = tabView.getItemView(i);
                if (tab != null) {
                    tab.setEnabled(enabled);
                    tab.setClickable(enabled);
                }
            }
        }
    }

    /** Forgets the page count and the pages given, for the page to give a new set: setAdapter counts them again. */
    public void reset() {
        tabCount = 0;
        if (!attached) {
            pageManager = null;
        }
    }
}
