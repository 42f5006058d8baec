/*
 * Supplies vertical short-video pager pages as fragments, keeping one fragment per page position
 * in a list whose index matches the page. The pager calls instantiateItem and destroyItem between
 * startUpdate and finishUpdate. Both of them open one shared FragmentTransaction on first need,
 * and finishUpdate commits and executes it at once. setPrimaryItem marks the page shown to the
 * user by flipping its menu visibility and user-visible hint, and holds that fragment only weakly.
 * Subclasses build pages in getItem and may take reusable fragments from cachedFragments.
 */
package com.zaltatro.android.app.player.shortvideo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.player.shortvideo.view.ShortVideoPullOrRefreshVerticalViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class ShortVideoFragmentStatePagerAdapter extends ShortVideoPullOrRefreshVerticalViewPager.RefreshPagerAdapter {
    private FragmentTransaction currentTransaction = null;
    /**
     * Indexed by page position, with null for positions not yet built or already destroyed.
     * getFragments returns this same list, not a copy, so subclasses read live state.
     */
    private ArrayList<Fragment> fragments = new ArrayList();
    private WeakReference<Fragment> primaryFragmentRef = null;
    protected final FragmentManager fragmentManager;
    protected ArrayList<WeakReference<Fragment>> cachedFragments = new ArrayList();

    public ShortVideoFragmentStatePagerAdapter(FragmentManager fm) {
        this.fragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    @Override
    public void startUpdate(ViewGroup group) {

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A fragment already held for this position is returned without touching the transaction,
        // so a revisited page keeps its fragment.
        if (this.fragments.size() > position) {
            Fragment fragment = this.fragments.get(position);
            if (fragment != null) {
                return fragment;
            }
        }

        if (this.currentTransaction == null) {
            this.currentTransaction = this.fragmentManager.beginTransaction();
        }

        Fragment fragment1 = this.getItem(position);
        // Pads with nulls so that set(position) is in range. For example, size 2 and position 4
        // adds slots 2, 3 and 4.
        while (this.fragments.size() <= position) {
            this.fragments.add(null);
        }

        // New pages start hidden, and only setPrimaryItem turns the hint on; the subclass finds
        // the visible page through that hint.
        fragment1.setMenuVisibility(false);
        fragment1.setUserVisibleHint(false);
        this.fragments.set(position, fragment1);
        this.currentTransaction.add(container.getId(), fragment1);
        return fragment1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object == null) {
            return;
        }

        Fragment fragment = (Fragment) object;
        if (this.currentTransaction == null) {
            this.currentTransaction = this.fragmentManager.beginTransaction();
        }

        // Nulling the slot instead of removing it keeps every later index aligned with its page,
        // and a later instantiateItem here builds a fresh fragment.
        this.fragments.set(position, null);
        this.currentTransaction.remove(fragment);
    }

    public void clearCache() {
        if (cachedFragments != null) {
            cachedFragments.clear();
        }
        primaryFragmentRef = null;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (object instanceof Fragment) {
            Fragment fragment = (Fragment) object;
            Fragment original = null;
            if (this.primaryFragmentRef != null) {
                original = primaryFragmentRef.get();
            }
            // The flags flip only when the page changes, so repeated calls for the same fragment
            // do nothing.
            if (fragment != original) {
                if (original != null) {
                    original.setMenuVisibility(false);
                    original.setUserVisibleHint(false);
                }
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
                primaryFragmentRef = new WeakReference(fragment);
            }
        }
    }

    public Fragment getPrimaryFragment() {
        return primaryFragmentRef != null ? primaryFragmentRef.get() : null;
    }

    public ArrayList<Fragment> getFragments() {
        return this.fragments;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // Executing pending transactions right away gives the added fragments their views before
        // isViewFromObject compares them. commitAllowingStateLoss lets the commit go through even
        // after the host has saved its state.
        if (this.currentTransaction != null) {
            this.currentTransaction.commitAllowingStateLoss();
            this.currentTransaction = null;

            this.fragmentManager.executePendingTransactions();
        }

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object instanceof Fragment ? ((Fragment) object).getView() == view : super.isViewFromObject(view,
                object);
    }
}
