/*
 * Links a SwipeTabView tab strip to a SwipeViewPage pager inside a KtvBaseFragment. bindViews
 * finds both views, builds the adapter and makes this object the listener for tab taps, page
 * changes and swipe permission. setTabList then gives titles to the tab view and fragments and
 * tags to the adapter. Tab taps scroll the pager, and a selected page updates currentItem, the tab
 * highlight, the outside PageChangeListener and optionally the scroll container. The adapter holds
 * one item per position, either a fragment or a placeholder view, and attaches or detaches
 * fragments in one transaction per pager update.
 */
package com.zaltatro.ktv.android.common.delegate;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zaltatro.android.app.tabting.x.KGXMineSwipeTabViewScrollContainer;
import com.zaltatro.common.R;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.widget.CommonLoadingView;
import com.zaltatro.ktv.android.common.activity.KtvBaseFragment;

import java.util.ArrayList;

public class KtvSwipeDelegate implements ViewPager.PageChangeListener,
                                            SwipeTabView.OnTabSelectedListener, 
                                            SwipeViewPage.PageScrollListener {

    /**
     * Host fragment; views are looked up in its root view, so binding must wait until that view
     * exists.
     */
    protected KtvBaseFragment fragment;
    protected SwipeTabView tabView;
    protected SwipeViewPage pager;
    protected TabPagerAdapter adapter;
    protected KGXMineSwipeTabViewScrollContainer scrollContainer;
    
    /**
     * Receives scroll and selection events after this delegate has handled them; may be null.
     */
    protected PageChangeListener listener;
    /**
     * Index of the last selected page, initially 0; bindViews opens the pager at this index and
     * the swipe checks read it.
     */
    protected int currentItem = 0;
    private int tabTopMargin;
    private int textColor;
    
    /**
     * setOffscreenPageLimit also passes this value to the pager, which must be bound by then.
     */
    protected int offscreenPageLimit = 1;
    
    protected boolean smoothScroll = true;
    
    private int gravity = Gravity.CENTER;


	private boolean showLoading = true;
    
    /**
     * TAB条自动滚动
     */
    private boolean scrollToSelected = false;
    private boolean canGoBack = true;//可否返回上一页
    private boolean canGoForward = true;//可否前进到下一页
    public KtvSwipeDelegate(KtvBaseFragment fragment, PageChangeListener listener) {
        this.fragment = fragment;
        this.listener = listener;
    }
    
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setTabTopMargin(int margin) {
        this.tabTopMargin = margin;
    }
    
    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }
    
    /**
     * Returns null instead of throwing when the fragment or its root view is missing; bindViews
     * turns that into a descriptive exception.
     */
    public View findViewById3(int id) {
        if (fragment != null && fragment.getView() != null)
            return fragment.getView().findViewById(id);
        return null;
    }
    
    /**
     * Must run before setTabList, selectTab or any other method that uses tabView, pager or
     * adapter, since those are set only here. Throws if either id does not resolve.
     */
    public void bindViews(int tabId, int pagerId) {
        if (fragment == null)
            return;
        
        tabView = (SwipeTabView) findViewById3(tabId);
        if (tabView == null)
            throw new RuntimeException("Your content must have a SwipeTabView whose id attribute is 'R.id.ktv_tab_view'");
        
        tabView.setOnTabSelectedListener(this);
            
        adapter = createAdapter();
        pager = (SwipeViewPage) findViewById3(pagerId);
        if(pager == null)
            throw new RuntimeException("Your content must have a SwipeViewPage whose id attribute is 'R.id.ktv_swipe_viewpage'");

        
        pager.setAnimationCacheEnabled(true);
        pager.setOnPageChangeListener(this);
        pager.setPageScrollListener(this);
        // setCurrentItem comes after setAdapter so the pager has pages to open at currentItem.
        pager.setAdapter(adapter);
        pager.setCurrentItem(currentItem);
    }
    
    /**
     * Optional; without it scrollToTab does nothing. The container is told to keep the selected
     * tab in the middle.
     */
    public void bindScrollContainer(int id) {
        if (fragment == null)
            return;
        
        scrollContainer = (KGXMineSwipeTabViewScrollContainer) findViewById3(id);
        if (scrollContainer == null)
            throw new RuntimeException("Your content must have a KGXMineSwipeTabViewScrollContainer whose id attribute is 'R.id.ktv_tab_view_container'");
        
        scrollContainer.setKeepSelectItemMiddle(true);
        
    }
    
    /**
     * Overridable so subclasses can supply another TabPagerAdapter; returns null when there is no
     * host fragment.
     */
    protected TabPagerAdapter createAdapter() {
        if (fragment != null)
             return new TabPagerAdapter(fragment.getActivity(), fragment.getChildFragmentManager());
        return null;
    }
    
    protected PagerAdapter getAdapter() {
        return adapter;
    }
    
    public void pauseFragments() {
        if(pager != null) {
            pager.pauseFragments();   
        }
    }
    
    public void resumeFragments() {
        if (pager != null) {
            pager.resumeFragments();
        }
    }

    public SwipeViewPage getPager() {
        return pager;
    }
    
    public SwipeTabView getTabView() {
        return tabView;
    }
    
    /**
     * Does nothing before bindViews. After the tab and pager move, selectItem turns a placeholder
     * at this position into its real fragment. The bounds check keeps items.get in getFragment
     * from throwing: with 3 tabs, position 3 is skipped.
     */
    public void selectTab(final int position, boolean smoothScroll) {
        if (tabView == null)
            return;
        tabView.setCurrentItem(position);
        pager.scrollToPage(position, smoothScroll);
        
        PagerAdapter adapter = getAdapter();
        if(adapter != null && adapter instanceof FragmentPagerAdapter && position < adapter.getCount()) {
            ((FragmentPagerAdapter)adapter).selectItem(position);
        }
    }
    
    /**
     * Sets the adapter's current page without refreshing it, so populateItems builds a real
     * fragment for this position instead of a placeholder; it has that effect only if called
     * before setTabList.
     */
    public void setAdapterPosition(int position) {
        PagerAdapter adapter = getAdapter();
        if(adapter instanceof TabPagerAdapter) {
            ((TabPagerAdapter)adapter).setCurrentPosition(position);
        }
    }
    
    public int getCurrentItem() {
        return this.currentItem;
    }
    
    /**
     * Placeholder margin, gravity, loading flag and text color are copied to the adapter before
     * setTabs because populateItems reads them while building items; changing them later does not
     * touch placeholders that already exist.
     */
    public void setTabList(TabList tabList) {
        tabView.setTabArray(tabList.getTitles());
        adapter.setPlaceholderTopMargin(tabTopMargin);
        adapter.setPlaceholderGravity(gravity);
        adapter.setShowLoading(showLoading);
        adapter.setLoadingTextColor(textColor);
        adapter.setTabs(tabList.getFragments(), tabList.getTags());
    }
    
    public View getTabViewAt(int position) {
        return tabView.getTabItemView(position);
    }
    
    public int getTabAt(int x) {
        return tabView.getTabIndexAt(x);
    }
    
    public void setTabSelected(int position, boolean smoothScroll) {
        tabView.setTabSelected(position, smoothScroll);
    }

    /**
     * The outside listener sees the scroll first, then the tab strip follows the pager offset.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null)
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        tabView.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    /**
     * Keeps currentItem in step with the pager, then updates the tab highlight, the outside
     * listener and the container scroll, in that order.
     */
    public void selectPage(int position, boolean smoothScroll) {
        this.currentItem = position;
        tabView.setCurrentItem(position);
        if (listener != null)
        	listener.onPageSelected(position);
        scrollToTab(position);
    }
    
    /**
     * Posted to the container's message queue so the scroll runs after pending layout. It runs
     * only when auto-scroll is on and both the container and the tab view are bound.
     */
    public void scrollToTab(final int position) {
        if (scrollToSelected && scrollContainer != null && tabView != null) {
            scrollContainer.post(new Runnable() {
                
                @Override
                public void run() {
                    scrollContainer.scrollToTab(tabView, position, true);
                }
            });
        }
    }

    /**
     * TAB条自动滚动，默认关闭
     */
    public void setScrollToSelected(boolean scrollToSelected) {
        this.scrollToSelected = scrollToSelected;
    }

    @Override
    public void onScrollStart(int position) {
        if (listener != null)
        	listener.onScrollStart(position);
    }

    @Override
    public void onScrollEnd(int position) {
        if (listener != null)
        	listener.onScrollEnd(position);
    }

    /**
     * Blocks swiping back from the first page: currentItem 0 gives false even with canGoBack true.
     */
    @Override
    public boolean canSwipeBack() {
        return canGoBack && currentItem > 0;
    }

    /**
     * When the host has a menu, swiping forward is blocked on the last page only. With 3 tabs,
     * currentItem 2 returns false and currentItem 1 returns true. Without a menu the adapter count
     * does not matter.
     */
    @Override
    public boolean canSwipeForward() {
        return canGoForward && (!fragment.hasMenu() || currentItem != adapter.getCount() - 1);
    }

    public void setOffscreenPageLimit(int limit) {
        this.offscreenPageLimit = limit;
        pager.setOffscreenPageLimit(offscreenPageLimit);
    }
    
    public void setSmoothScroll(boolean smoothScroll) {
        this.smoothScroll = smoothScroll;
    }

    /**
     * A tab tap only scrolls the pager, using the delegate-wide smoothScroll flag. currentItem and
     * the listener are updated in selectPage, which onPageSelected calls.
     */
    @Override
    public void onTabSelected(int position) {
        pager.scrollToPage(position, smoothScroll);
    }

    @Override
    public void onPageSelected(int position, boolean smoothScroll) {
    	// Any throwable from data collection is swallowed so that page selection still goes
    	// through.
    	try {
    		DataCollector.getInstance().record(this);
    	} catch(Throwable e) {
    		
    	}
        selectPage(position, smoothScroll);
        
    }
    
    /**
     * Pager adapter whose items list holds, for each position, a fragment or a placeholder view.
     * Fragments are added or attached in instantiateItem and detached in destroyItem within one
     * transaction, which finishUpdate commits.
     */
    public abstract static class FragmentPagerAdapter extends PagerAdapter {
        
        private final FragmentManager fragmentManager;
        /**
         * Opened lazily by instantiateItem or destroyItem and shared by all calls in one pager
         * update until finishUpdate commits it.
         */
        private FragmentTransaction transaction = null;
        /**
         * Item last passed to setPrimaryItem; only this item is shown with its menu and
         * user-visible hint turned on.
         */
        private Object primaryItem = null;
        /**
         * Off by default, so populateItems creates every fragment at once unless this is enabled.
         */
        private boolean placeholderEnabled = false;
        private int placeholderTopMargin;
        private int placeholderGravity = Gravity.CENTER;
        protected int currentPosition = 0;
        private boolean showLoading = true;
        private int loadingTextColor;
        /**
         * Indexed by page position; it must be rebuilt with populateItems whenever the count
         * changes.
         */
        ArrayList<Object> items = new ArrayList<Object>(3);
        private Context context;
        
        public FragmentPagerAdapter(Context context, FragmentManager fm) {
            fragmentManager = fm;
            this.context = context;
        }
        
        void setPlaceholderTopMargin(int margin) {
            placeholderTopMargin = margin;
        }
        
        void setPlaceholderGravity(int gravity) {
            placeholderGravity = gravity;
        }

		void setShowLoading(boolean showLoading) {
		    this.showLoading = showLoading;
        }
        
		void setLoadingTextColor(int loadingTextColor) {
            this.loadingTextColor = loadingTextColor;
        }
		
		public void setCurrentPosition(int position) {
		    currentPosition = position;
		}
		
		/**
		 * Unlike setCurrentPosition, this also swaps a placeholder at the position for its
		 * fragment.
		 */
		public void selectItem(int position) {
		    currentPosition = position;
		    refreshItem(currentPosition);
		}

        /**
         * Returns null for placeholder views and throws if position is outside items.
         */
        Fragment getFragment(int position) {
            if(items != null) {
                Object object = items.get(position);
                if(object instanceof Fragment) {
                    return (Fragment) object;
                }
            }
            return null;
        }
        
        /**
         * Appends to items, so callers clear it first. For each position, a fragment already
         * registered under its tag, such as one restored by the FragmentManager, is reused.
         * Otherwise, when placeholders are enabled, every position except currentPosition gets a
         * placeholder, and the remaining positions get a created fragment. Example: with 3 tabs,
         * placeholders on and currentPosition 1, the result is placeholder, fragment, placeholder.
         */
        void populateItems() {
        	int count = getCount();
        	for(int i=0; i<count; i++) {
        	    String tag = getItemTag(i);
        		Fragment fragment = fragmentManager.findFragmentByTag(tag);
        		if(fragment != null) {
        			items.add(fragment);
        		} else {
        			if(placeholderEnabled && currentPosition != i) {
                        // The loading view starts hidden and is shown by showItem or
                        // showPlaceholders. It carries the progress_info id so findPlaceholder can
                        // find it. A text color of 0 keeps the view's own color.
                        if (showLoading) {
                            FrameLayout placeholder = new FrameLayout(context);
                            CommonLoadingView loadingView = new CommonLoadingView(context);
                            if (loadingTextColor != 0)
                            loadingView.setTextColor(loadingTextColor);
                            loadingView.setId(R.id.progress_info);
                            loadingView.setVisibility(View.GONE);
                            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            lp.gravity = placeholderGravity;
                            lp.topMargin = placeholderTopMargin;
                            loadingView.setLayoutParams(lp);
                            placeholder.addView(loadingView);
                            items.add(placeholder);
                        } else {
                            View placeholder = new View(context);
                            items.add(placeholder);
                        }
        			} else {
        				items.add(createFragment(i));
        			}
        		}
        	}
        }
        
        void setPlaceholderEnabled(boolean enabled) {
            placeholderEnabled = enabled;
        }

        /**
         * A placeholder view is added only if it is not already in a parent, since a view can have
         * just one parent.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = items.get(position);
            if(item instanceof View) {
                View view = (View) item;
                if(view.getParent() == null) {
                    container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                return view;
            } else if(item instanceof Fragment) {
                if(transaction == null)
                    transaction = fragmentManager.beginTransaction();
                
                String tag = getItemTag(position);
                // A fragment the manager already knows by tag is reattached, keeping its state
                // from an earlier detach; otherwise it is added under its tag so later lookups
                // find it.
                Fragment fragment = fragmentManager.findFragmentByTag(tag);
                if(fragment == null) {
                	fragment = createFragment(position);
                	transaction.add(container.getId(), fragment, getItemTag(position));
                } else {
                	transaction.attach(fragment);
                }
                // Fragments that are not primary start with their menu and visibility hint off;
                // setPrimaryItem turns them on for the current one.
                if(fragment != primaryItem) {
                    fragment.setMenuVisibility(false);
                    fragment.setUserVisibleHint(false);
                }
                return fragment;
            }
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Placeholders have their loading indicator hidden and are removed. Fragments are only
            // detached, so the instance stays registered and instantiateItem can attach it again.
            if (object instanceof View) {
                View view = (View) object;
                if (view instanceof FrameLayout) {
                    setPlaceholderVisibility((FrameLayout)view, View.GONE);
                }
                container.removeView((View) object);
            } else if (object instanceof Fragment) {
                if (transaction == null)
                    transaction = fragmentManager.beginTransaction();
                transaction.detach((Fragment) object);
            }
        }

        @Override
        public void startUpdate(ViewGroup container) {
        }
        

        /**
         * Runs on every pager update; the identity check skips repeated calls for the same item.
         * The previous item is hidden before the new one is shown.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (object != primaryItem) {
                hideItem(primaryItem);
                showItem(object);
                currentPosition = position;
                primaryItem = object;
            }
        }
        
        /**
         * Once refreshItem replaces a placeholder, the old view is no longer in items and gets
         * POSITION_NONE, so the pager destroys it and instantiates the fragment in its place.
         */
        @Override
        public int getItemPosition(Object object) {
            int index = items.indexOf(object);
            if (index == -1)
                return PagerAdapter.POSITION_NONE;
            else
                return index;
        }

        /**
         * Pending transactions are executed at once so fragment views exist when the pager calls
         * isViewFromObject, which compares against getView.
         */
        @Override
        public void finishUpdate(ViewGroup container) {
            if (transaction != null) {
            	transaction.commitAllowingStateLoss();
                transaction = null;
                fragmentManager.executePendingTransactions();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
        	if(object instanceof Fragment)
        		 return ((Fragment) object).getView() == view;
        	else
        		return object == view;
        }
        
        /**
         * Nothing is saved; after recreation, populateItems and instantiateItem find fragments
         * again by tag.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        abstract public Fragment createFragment(int position);

        protected abstract String getItemTag(int position);

        void hideItem(Object object) {
            if (object == null) {
                return;
            }
            
            if(object instanceof Fragment) {
                Fragment fragment = (Fragment) object;
                fragment.setMenuVisibility(false);
                fragment.setUserVisibleHint(false);
            } else if(object instanceof FrameLayout) {
                setPlaceholderVisibility((FrameLayout) object, View.GONE);
            }
        }


        void showItem(Object object) {
            if (object == null) {
                return;
            }
            if(object instanceof Fragment) {
                Fragment fragment = (Fragment) object;
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            } else if(object instanceof FrameLayout) {
                setPlaceholderVisibility((FrameLayout) object, View.VISIBLE);
            }
        }
        
        private void setPlaceholderVisibility(FrameLayout placeholder, int visibility) {
            View loadingView = findPlaceholder(placeholder);
            if (loadingView != null)
                loadingView.setVisibility(visibility);
        }

        View findPlaceholder(FrameLayout placeholder) {
            if (placeholder == null)
                return null;
            return placeholder.findViewById(R.id.progress_info);
        }
        
        /**
         * Only placeholders are replaced; a position that already holds a fragment is left alone.
         * notifyDataSetChanged makes the pager query positions again through getItemPosition.
         */
        void refreshItem(int position) {
            Fragment fragment = getFragment(position);
            if(fragment == null) {
                fragment = createFragment(position);
                items.remove(position);
                items.add(position, fragment);
                notifyDataSetChanged();
            }
        }
    }
    
    /**
     * Adapter backed by parallel fragment and tag lists set through setTabs. createFragment
     * returns the stored instance rather than a new one.
     */
    protected static class TabPagerAdapter extends FragmentPagerAdapter {

        private ArrayList<AbsFrameworkFragment> fragments = new ArrayList<AbsFrameworkFragment>();
        private ArrayList<String> tags = new ArrayList<String>();
        
        public TabPagerAdapter(Context context, FragmentManager fm) {
            super(context, fm);
        }
        
        public void showPlaceholders() {
            setPlaceholdersVisibility(View.VISIBLE);
        }
        
        /**
         * Only FrameLayout placeholders have a loading view; plain View placeholders and fragments
         * are skipped.
         */
        private void setPlaceholdersVisibility(int visibility) {
            if(items == null)
                return;
            for (Object item : items) {
                if (item instanceof FrameLayout) {
                    FrameLayout placeholder = (FrameLayout) item;
                    View loadingView = findPlaceholder(placeholder);
                    if (loadingView == null)
                        continue;
                    loadingView.setVisibility(visibility);
                }
            }
        }

        public void hidePlaceholders() {
            setPlaceholdersVisibility(View.GONE);
        }

        /**
         * Ignores the call when either list is null or their sizes differ, keeping the old tabs.
         * Otherwise it copies both lists, rebuilds items for the new count and notifies the pager.
         */
        private void setTabs(ArrayList<AbsFrameworkFragment> fragments, ArrayList<String> tags) {
        	if(fragments == null || tags == null || fragments.size() != tags.size())
        		return;
        	this.fragments.clear();
        	this.fragments.addAll(fragments);
        	this.tags.clear();
        	this.tags.addAll(tags);
            items.clear();
            populateItems();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        
        @Override
        public Fragment createFragment(int position) {
        	return fragments.get(position);
        }

		@Override
		protected String getItemTag(int position) {
			return tags.get(position);
		}
    }
    
    /**
     * Collects tabs as three lists that stay the same length, in the order the tabs appear.
     */
    public static class TabList {
        
        private ArrayList<String> tags;
        private ArrayList<CharSequence> titles;
        private ArrayList<AbsFrameworkFragment> fragments;
        
        public TabList() {
            tags = new ArrayList<String>();
            titles = new ArrayList<CharSequence>();
            fragments = new ArrayList<AbsFrameworkFragment>();
        }
        
        /**
         * Skips a tab with no fragment, title or tag, so the three lists never drift apart and
         * setTabs accepts them.
         */
        public void addTab(AbsFrameworkFragment fragment, CharSequence title, String tag) {
            if(fragment == null || TextUtils.isEmpty(title) || TextUtils.isEmpty(tag))
                return;
            fragments.add(fragment);
            titles.add(title);
            tags.add(tag);
        }
        
        public ArrayList<String> getTags() {
            return tags;
        }
        
        public ArrayList<CharSequence> getTitles() {
            return titles;
        }
        
        public ArrayList<AbsFrameworkFragment> getFragments() {
            return fragments;
        }
        
    }
    
    /**
     * Host callback; receives the pager scroll and selection events that the delegate forwards.
     */
    public interface PageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
        void onPageSelected(int position);
        void onScrollStart(int position);
        void onScrollEnd(int position);
    }
}
