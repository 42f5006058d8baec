/*
 * Pager adapter that hosts one Fragment per page, with mFragments holding live fragments by
 * position and mSavedStates holding their saved instance states by position. instantiateItem and
 * destroyItem queue adds and removes on one lazily started transaction, which finishUpdate commits
 * (allowing state loss) and executes at once. Destroyed fragments are passed to
 * addFragmentToCache, which may add them to mCacheFragments so a subclass's getItem can reuse
 * them. setPrimaryItem makes only the current page menu-visible and user-visible. saveState and
 * restoreState keep the state list under "states" and each added fragment under "f" plus its
 * index.
 */
package com.zaltatro.android.albumsquare.square.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.player.shortvideo.view.ShortVideoPullOrRefreshVerticalViewPager;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * comment: 优化pagerAdapter
 * 优化点如下：1.缓存销毁的fragment，避免重复创建多余的fragment；2.创建fragment时候恢复fragment状态；3.创建fragment的函数暴露出来，解耦该类
 */

public abstract class MusicPhotoAbsFragmentStatePagerAdapter extends ShortVideoPullOrRefreshVerticalViewPager.RefreshPagerAdapter {
    private final FragmentManager mFragmentManager;
    /**
     * Shared by instantiateItem and destroyItem between startUpdate and finishUpdate, so one pager
     * update becomes a single commit.
     */
    private FragmentTransaction mCurTransaction = null;
    /**
     * Protected so subclasses can take fragments out of it when creating pages; it is only added
     * to here.
     */
    protected ArrayList<Fragment> mCacheFragments = new ArrayList<Fragment>();
    /**
     * Indexed by page position and may hold nulls for pages never destroyed or whose state could
     * not be saved.
     */
    private ArrayList<Fragment.SavedState> mSavedStates = new ArrayList<Fragment.SavedState>();
    /**
     * Indexed by page position; a slot is null once its page is destroyed, which makes
     * instantiateItem create a fresh fragment for it.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    private Fragment mCurrentPrimaryItem = null;

    public MusicPhotoAbsFragmentStatePagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A fragment still live at this position is returned as it is, with no transaction opened.
        if (mFragments.size() > position) {
            Fragment f = mFragments.get(position);
            if (f != null) {
                return f;
            }
        }

        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        // The saved state must be applied before the fragment is added to the transaction, since
        // Android rejects setInitialSavedState on an already added fragment.
        Fragment fragment = getItem(position); // 创建fragment
        if (mSavedStates.size() > position) {
            Fragment.SavedState fss = mSavedStates.get(position);
            if (fss != null) {
                fragment.setInitialSavedState(fss);
            }
        }
        // Pads with nulls so set(position) is in range; with size 2 and position 4, three nulls
        // are added, giving size 5.
        while (mFragments.size() <= position) {
            mFragments.add(null);
        }

        // New pages start hidden; setPrimaryItem later shows whichever one becomes current.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);

        mFragments.set(position, fragment);
        mCurTransaction.add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object == null)
            return;

        Fragment fragment = (Fragment) object;

        // Pads the same way as mFragments so the state for this position can be stored by index.
        while (mSavedStates.size() <= position) {
            mSavedStates.add(null);
        }

        // If saving throws, the error is logged and the slot keeps its earlier value, which may be
        // null.
        try {
            mSavedStates.set(position, mFragmentManager.saveFragmentInstanceState(fragment));
        } catch (IllegalStateException e) {
            DebugLog.error(e);
        } catch (NullPointerException ne) {
            DebugLog.error(ne);
        }

        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        // Clearing the slot before removal means a later instantiateItem for this position builds
        // a new fragment from the saved state.
        mFragments.set(position, null);

        addFragmentToCache(fragment);

        mCurTransaction.remove(fragment);
    }

    /**
     * Adds the fragment only if every entry already in the cache is a FragmentCompat whose
     * getState() is nonzero, so an empty cache always accepts it. A cached entry in state 0, a
     * null entry or a non-FragmentCompat entry blocks the add; for example, with one cached
     * fragment in state 0 the new fragment is dropped.
     */
    private void addFragmentToCache(Fragment fragment) {
        if (mCacheFragments != null) {
            int count = mCacheFragments.size();
            boolean addCache = true;
            for (int i = 0; i < count; i++) {
                Fragment cacheFragment = mCacheFragments.get(i);
                if (cacheFragment != null && cacheFragment instanceof FragmentCompat) {
                    int cacheFragmentState = ((FragmentCompat) cacheFragment).getState();
                    if (DebugLog.enabled) {
                        DebugLog.debug("MusicPhotoAbsFragmentStatePagerAdapter", "destroyItem_ addFragmentToCache: cacheFragmentState=" + cacheFragmentState);
                    }
                    if (cacheFragmentState == 0) { // 已经有等待复用的fragment了，那就抛弃
                        addCache = false;
                        break;
                    }
                } else { // 不是FragmentCompat，不加入缓存
                    addCache = false;
                }
            }
            if (addCache) {
                mCacheFragments.add(fragment);
            }
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Objects that are not fragments are ignored and leave the current primary item unchanged.
        if (!(object instanceof Fragment)) {
            return;
        }
        Fragment fragment = (Fragment) object;
        // Visibility only changes when the primary page actually changes, with the previous page
        // hidden first.
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            mCurrentPrimaryItem = fragment;
        }
    }

    public Fragment getCurrentPrimaryItem() {
        return mCurrentPrimaryItem;
    }

    public ArrayList<Fragment> getFragments() {
        return mFragments;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // When the manager is already destroyed, the commit is skipped and the pending
            // transaction is left as it is.
            if (mFragmentManager.isDestroyed()) {
                return;
            }
            // Committing with state loss allowed lets a pager update go through after the host has
            // saved its state; executing the pending transactions right away creates the fragment
            // views before isViewFromObject is asked about them.
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page view matches when it is the fragment's own root view.
        if (object instanceof Fragment) {
            return ((Fragment) object).getView() == view;
        }

        return super.isViewFromObject(view, object);
    }

    @Override
    public Parcelable saveState() {
        Bundle state = null;
        // The states array is written only when it has entries; if there are also no added
        // fragments, null is returned.
        if (mSavedStates.size() > 0) {
            state = new Bundle();
            Fragment.SavedState[] fss = new Fragment.SavedState[mSavedStates.size()];
            mSavedStates.toArray(fss);
            state.putParcelableArray("states", fss);
        }

        for (int i = 0; i < mFragments.size(); i++) {
            Fragment f = mFragments.get(i);
            if (f != null && f.isAdded()) {
                if (state == null) {
                    state = new Bundle();
                }
                // For page 3 the key is "f3", and restoreState parses the index back from the text
                // after the "f".
                String key = "f" + i;
                mFragmentManager.putFragment(state, key, f);
            }
        }

        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state == null)
            return;

        Bundle bundle = (Bundle) state;
        // The class loader is set first so the SavedState parcelables in the bundle can be
        // unparcelled.
        bundle.setClassLoader(loader);
        Parcelable[] fss = bundle.getParcelableArray("states");
        // Both lists are rebuilt from the bundle alone, dropping any state held before.
        mSavedStates.clear();
        mFragments.clear();
        if (fss != null) {
            for (int i = 0; i < fss.length; i++) {
                mSavedStates.add((Fragment.SavedState) fss[i]);
            }
        }
        Iterator<String> keys = bundle.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            // "states" does not start with "f", so only the per-page fragment keys reach the index
            // parse.
            if (key.startsWith("f")) {
                int index = Integer.parseInt(key.substring(1));
                Fragment f = mFragmentManager.getFragment(bundle, key);
                if (f != null) {
                    while (mFragments.size() <= index) {
                        mFragments.add(null);
                    }
                    // Restored fragments stay hidden until setPrimaryItem picks the current one.
                    f.setMenuVisibility(false);
                    mFragments.set(index, f);
                }
            }
        }
    }
}
