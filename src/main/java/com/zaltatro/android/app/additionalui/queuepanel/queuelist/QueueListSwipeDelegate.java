/*
 * Binds a QueueSwipeViewPage to a fragment-backed pager adapter and forwards its page events to
 * one SwipePageListener. Callers describe pages with FragmentTagList, parallel lists where
 * fragment i is placed under tag i, and can replace all pages, keep a prefix and append, or trim
 * to a prefix. bindViewPager has to come before any page change, since every change goes through
 * the adapter it creates, and the context must be a FragmentActivity because that adapter uses its
 * support FragmentManager. The adapter gathers attach, add and remove steps into one fragment
 * transaction and commits it in finishUpdate.
 */
package com.zaltatro.android.app.additionalui.queuepanel.queuelist;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.additionalui.queuepanel.queuelist.widget.QueueSwipeViewPage;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.datacollect.DataCollector;

import java.util.ArrayList;
import java.util.List;

public class QueueListSwipeDelegate implements ViewPager.OnPageChangeListener, QueueSwipeViewPage.OnSwipeListener
{
    private SwipePageListener listener;
    private Context context;
    private QueueSwipeViewPage viewPager;
    private ViewPageAdapter pageAdapter;
    
    /**
     * Last page passed to setCurrentPageSmooth; onPageSelected and setCurrentItem leave it
     * unchanged.
     */
    private int currentPosition;
    private boolean scrolling;
    
    /**
     * Parallel lists: index i of fragments is placed under index i of tags.
     */
    public static class FragmentTagList {
        private ArrayList<AbsFrameworkFragment> fragments;
        private ArrayList<String> tags;
        private ArrayList<CharSequence> titles;
        
        public FragmentTagList() {
            tags = new ArrayList<String>();
            titles = new ArrayList<CharSequence>();
            fragments = new ArrayList<AbsFrameworkFragment>();
        }
        
        public void add(AbsFrameworkFragment fragment, String tag) {
            // A pair is dropped as a whole when the fragment is null or the tag empty, so both
            // lists stay the same length.
            if (null != fragment && !TextUtils.isEmpty(tag)) {
                fragments.add(fragment);
                tags.add(tag);
            }
        }
        
        public ArrayList<String> getTags() {
            return tags;
        }
        
        public ArrayList<AbsFrameworkFragment> getFragments() {
            return fragments;
        }
        
    }
    
    public QueueListSwipeDelegate(Context context) {
        this.context = context;
    }
    
    public void setListener(SwipePageListener listener) {
        this.listener = listener;
    }
    
    private SwipePageListener getListener() {
        return listener;
    }
    
    public void setFragments(FragmentTagList fragmentTagList) {
        // Replaces every page with the list's fragments.
        setFragments(fragmentTagList, 0);
    }
    
    public void setFragments(FragmentTagList fragmentTagList, int startIndex) {
        getAdapter().setFragments(fragmentTagList.getFragments(),
                                  fragmentTagList.getTags(), startIndex);
    }
    
    public void setFragment(AbsFrameworkFragment fragment) {
        // Replaces every page with this one fragment under the fixed tag "cur_list_fragment_tag".
        List<AbsFrameworkFragment> fragmentList = new ArrayList<AbsFrameworkFragment>();
        List<String> stringList = new ArrayList<String>();
        fragmentList.add(fragment);
        stringList.add("cur_list_fragment_tag");
        FragmentTagList fragmentTagList = createFragmentList(fragmentList, stringList);
        setFragments(fragmentTagList);
    }
    
    /**
     * 保留前startIndex个fragment并删除其后的所有fragment，再追加frameList（length未使用）
     * @param frameList
     * @param startIndex
     * @param length
     */
    public void replaceFragmentsFrom(FragmentTagList frameList, int startIndex, int length) {
        getAdapter().appendFragments(frameList.getFragments(),
                                     frameList.getTags(), startIndex, length);
    }

    public void trimFragments(int startIndex) {
        getAdapter().trimFragments(startIndex);
    }
    
    public void refreshSkin() {
    	// Index 0 is skipped; only pages from index 1 on that are QueueListBasePageFragment are
    	// told about the skin change.
    	List<AbsFrameworkFragment> fragments = getAdapter().getFragments();
    	if (null != fragments && fragments.size() > 1) {
    		for (int i = 1; i < fragments.size(); i++) {
    			AbsFrameworkFragment fragment = fragments.get(i);
				if (null != fragment && fragment instanceof QueueListBasePageFragment) {
					((QueueListBasePageFragment)fragment).onSkinAllChanged();
				}
    		}
    	}
    }
    
    /**
     * 将frameList设置到index为1的位置上，并将其之后的所有fragment删除
     * @param frameList
     */
    public void setFragmentsKeepFirst(FragmentTagList frameList) {
        replaceFragmentsFrom(frameList, 1, 0);
    }
    
    public void trimToFirstPage() {
        // Keeps only page 0; with one page or none nothing changes.
        trimFragments(1);
    }
    
    public FragmentTagList createFragmentList(List<AbsFrameworkFragment> fragmentList, List<String> stringList) {
        FragmentTagList fragmentTagList = new FragmentTagList();
        // Null lists or lists of different sizes give an empty FragmentTagList; pairs with a null
        // fragment or empty tag are dropped by add.
        if (null != fragmentList && null != stringList && fragmentList.size() == stringList.size()) {
			for (int i = 0; i < fragmentList.size(); i++) {
				fragmentTagList.add(fragmentList.get(i), stringList.get(i));
			}
        }
        return fragmentTagList;
    }
    
    public void bindViewPager(QueueSwipeViewPage pager) {
        this.viewPager = pager;
        // The adapter is created before the null check, and is itself null when the context is not
        // a FragmentActivity.
        this.pageAdapter = createAdapter();
        if (null == viewPager) {
            throw new RuntimeException("Your content must have a QueueSwipeViewPage whose id attribute is 'R.id.swipe_viewpage'");
        }
        viewPager.setAnimationCacheEnabled(true);
        viewPager.setOnPageChangeListener(this);
        viewPager.setSwipeListener(this);
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(0);
    }
    
    /**
     * onPageScrolled mirrors the pager's scroll, onPageChosen follows a swipe selection, and
     * onPageSwitched follows the pager's onPageSelected.
     */
    public interface SwipePageListener {
        void onPageScrolled(int position, float offset, int offsetPixels);
        void onPageChosen(int position);
        void onPageSwitched(int position);
    }
    
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2)
    {
        SwipePageListener pageListener = getListener();
        if (null != pageListener) {
            pageListener.onPageScrolled(arg0, arg1, arg2);
        }
    }
    
    public void setCurrentPageSmooth(int page, boolean smoothScroll)
    {
        // Only records the page and notifies onPageChosen; the pager is not moved from here.
        scrolling = true;
        currentPosition = page;
        SwipePageListener pageListener = getListener();
        if (null != pageListener) {
            pageListener.onPageChosen(page);
        }
    }
    
    @Override
    public void onPageSelected(int arg0)
    {
        SwipePageListener pageListener = getListener();
        if (null != pageListener) {
            pageListener.onPageSwitched(arg0);
        }
    }
    
    public int getPageCount()
    {
        // Returns 0 before bindViewPager or when no adapter could be created.
        if (null != getAdapter()) {
            return getAdapter().getCount();
        }
        return 0;
    }
    
    @Override
    public void onPageScrollStateChanged(int arg0)
    {
    }
    
    @Override
    public boolean canSwipeLeft()
    {
        // Swiping is allowed in both directions at all times.
        return true;
    }
    
    @Override
    public boolean canSwipeRight()
    {
        return true;
    }
    
    @Override
    public void onSwipeSelected(int position, boolean dragSwitch)
    {
        try {
			// A recording failure is ignored so the selection still goes through.
			DataCollector.getInstance().recordSwipe(this);
		} catch (Throwable e) {}
        setCurrentPageSmooth(position, dragSwitch);
    }
    
    private ViewPageAdapter createAdapter() {
        // A null context or one that is not a FragmentActivity yields no adapter.
        if (null != context && (context instanceof FragmentActivity)) {
            return new ViewPageAdapter(context, ((FragmentActivity) context)
                                       .getSupportFragmentManager());
        }
        return null;
    }
    
    
    private ViewPageAdapter getAdapter() {
        return pageAdapter;
    }
    
    /**
     * Pager adapter that finds fragments by tag in the FragmentManager and builds one transaction
     * across instantiateItem and destroyItem until finishUpdate.
     */
    public static class ViewPageAdapter extends android.support.v4.view.PagerAdapter
    {
        private ArrayList<AbsFrameworkFragment> fragments;
        private ArrayList<String> tags;
        private boolean dirty = false;
        private FragmentTransaction transaction = null;
        /**
         * The fragment currently shown; every other instantiated fragment has its menu hidden and
         * user-visible hint false.
         */
        private Object primaryItem = null;
        private boolean recycled = false;
        protected final FragmentManager fragmentManager;
        private Context context;
        
        public ViewPageAdapter(Context context, FragmentManager fm)
        {
            fragments = new ArrayList<AbsFrameworkFragment>();
            tags = new ArrayList<String>();
            fragmentManager = fm;
            this.context = context;
        }
        
        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            // A fragment matches a view when that view is its root view; other objects match only
            // when they are the view itself.
            return arg1 instanceof android.support.v4.app.Fragment ? ((android.support.v4.app.Fragment) arg1)
                   .getView() == arg0 : arg1 == arg0;
        }
        
        public void appendFragments(ArrayList<AbsFrameworkFragment> fragments, ArrayList<String> stringList,
                                    int startIndex, int length) {
            if (null != fragments && null != stringList
                    && fragments.size() == stringList.size()) {
                // The prefix is cut only when there are more than startIndex pages. With pages
                // [A,B,C] and startIndex 1, appending [X,Y] gives [A,X,Y]; with pages [A] the same
                // call gives [A,X,Y], since nothing is cut. Lists of different sizes change
                // nothing.
                if (this.fragments.size() > startIndex) {
                    ArrayList<AbsFrameworkFragment> fragmentList = new ArrayList<AbsFrameworkFragment>();
                    ArrayList<String> stringList2 = new ArrayList<String>();
                    for (int i = 0; i < startIndex; i++) {
                        AbsFrameworkFragment fragment = this.fragments.get(i);
                        String str = this.tags.get(i);
                        fragmentList.add(fragment);
                        stringList2.add(str);
                    }
                    // The old list is cleared before being swapped out, so a list obtained earlier
                    // from getFragments is left empty.
                    this.fragments.clear();
                    this.fragments = fragmentList;
                    this.tags = stringList2;
                }
                this.fragments.addAll(fragments);
                this.tags.addAll(stringList);
                notifyDataSetChanged();
            }
        }
        
        public void setFragments(ArrayList<AbsFrameworkFragment> fragments, ArrayList<String> stringList,
                                 int startIndex) {
            if (null != fragments && null != stringList
                    && fragments.size() == stringList.size()) {
                // Contents are replaced in place, so lists obtained from getFragments keep
                // reflecting the adapter.
                this.fragments.clear();
                this.fragments.addAll(fragments);
                this.tags.clear();
                this.tags.addAll(stringList);
                notifyDataSetChanged();
            }
        }
        
        public void trimFragments(int startIndex) {
            // Pages [A,B,C] trimmed at 1 become [A]; with startIndex pages or fewer nothing
            // changes.
            if (null != fragments && null != tags && this.fragments.size() > startIndex) {
                ArrayList<AbsFrameworkFragment> fragmentList = new ArrayList<AbsFrameworkFragment>();
                ArrayList<String> stringList2 = new ArrayList<String>();
                for (int i = 0; i < startIndex; i++) {
                    AbsFrameworkFragment fragment = this.fragments.get(i);
                    String str = this.tags.get(i);
                    fragmentList.add(fragment);
                    stringList2.add(str);
                }
                this.fragments.clear();
                this.fragments = fragmentList;
                this.tags = stringList2;
                notifyDataSetChanged();
            }
        }
        
        public List<AbsFrameworkFragment> getFragments() {
            return fragments;
        }
        
        @Override
        public int getCount()
        {
            return this.fragments.size();
        }
        
        public Fragment getFragment(int position)
        {
            return this.fragments.get(position);
        }
        
        protected String getFragmentTag(int position) {
            return this.tags.get(position);
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The transaction is opened on first need and reused for every item until finishUpdate
            // commits it.
            if (transaction == null) {
                transaction = fragmentManager.beginTransaction();
            }
            // A fragment the manager already holds under this tag is re-attached; otherwise the
            // list's fragment is added into the pager container with that tag.
            Fragment f = this.fragmentManager.findFragmentByTag(getFragmentTag(position));
            if (f != null) {
                transaction.attach(f);
            } else {
                f = getFragment(position);
                transaction.add(container.getId(), f, getFragmentTag(position));
            }
            // New items start with menu and user-visible hint off; setPrimaryItem turns them on
            // for the page shown.
            if (f != primaryItem) {
                f.setMenuVisibility(false);
                f.setUserVisibleHint(false);
            }
            return f;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (transaction == null) {
                transaction = fragmentManager.beginTransaction();
            }
            // The fragment is removed from the manager rather than detached, so the next
            // instantiateItem adds it again from the list.
            transaction.remove((Fragment) object);
        }
        
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Swaps the visibility hints only when the shown page changes.
            if (object != primaryItem) {
                hideFragment(primaryItem);
                showFragment(object);
                primaryItem = object;
            }
        }
        
        @Override
        public int getItemPosition(Object object) {
            // Only QueueListCurPageFragment keeps its place on notifyDataSetChanged; every other
            // page returns POSITION_NONE and is destroyed and rebuilt from the current lists.
            return object==null||!(object instanceof QueueListCurPageFragment)?PagerAdapter.POSITION_NONE:PagerAdapter.POSITION_UNCHANGED;
        }
        
        // Commits the pending fragment transaction
        @Override
        public void finishUpdate(ViewGroup container)
        {
            // Committing allows state loss so the update also goes through after the activity's
            // state is saved; executing pending transactions right away gives the added fragments
            // their views before the pager matches them in isViewFromObject.
            if (transaction != null && !fragmentManager.isDestroyed()) {
                transaction.commitAllowingStateLoss();
                transaction = null;
                fragmentManager.executePendingTransactions();
            }
        }
        
        void hideFragment(Object object) {
            // Null and non-Fragment objects are ignored.
            if (object == null)
                return;
            if (object instanceof Fragment) {
                ((Fragment) object).setMenuVisibility(false);
                ((Fragment) object).setUserVisibleHint(false);
            }
        }
        
        void showFragment(Object object) {
            // Null and non-Fragment objects are ignored.
            if (object == null)
                return;
            if (object instanceof Fragment) {
                ((Fragment) object).setMenuVisibility(true);
                ((Fragment) object).setUserVisibleHint(true);
            }
        }

        @Override
        public void startUpdate(ViewGroup container) {
        }
        
    }
    
    public int getCurrentPosition()
    {
        return currentPosition;
    }

    public void setCurrentPage(int i)
    {
        // Moves to page i with both flags false.
        setCurrentItem(i, false,false);
    }

    public void setCurrentItem(int currentItem, boolean immediately, boolean smoothScroll) {
        // Needs bindViewPager first, since it goes straight to the bound pager.
        viewPager.setCurrentItem(currentItem, immediately, smoothScroll);
    }

    public void selectPage(int page,boolean immediately)
    {
        setCurrentItem(page,immediately,false);
    }

    public Context getContext() {
        return context;
    }

}
