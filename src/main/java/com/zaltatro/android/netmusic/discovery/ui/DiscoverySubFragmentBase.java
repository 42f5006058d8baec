package com.zaltatro.android.netmusic.discovery.ui;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.musicstore.MusicStoreUtils;

/**
 * A tab page of the discovery screens (the feed, the playlist categories): the host scrolls it
 * to the top, refreshes it and repaints it on a skin change through these methods.
 */
public abstract class DiscoverySubFragmentBase extends DelegateFragment {

    /** The page that holds the tabs, and opens what a tab's cards lead to. */
    public interface FragmentHost {

        DelegateFragment getOwnerFragment();

        default DelegateFragment getFragment() {
            return getOwnerFragment();
        }

        default void startFragment(Class<?> cls, Bundle args) {
            getOwnerFragment().startFragment(cls, args);
        }
    }

    /** The page that holds this one as a tab, when it hands its work to that page; null otherwise. */
    protected FragmentHost fragmentHolder;

    public void setFragmentHost(FragmentHost host) {
        this.fragmentHolder = host;
    }

    /** The page's list when it lists with a ListView; null when it lists some other way. */
    public ListView getListView() {
        return null;
    }

    /** The host switched to this tab. */
    public void onTabSelected() {
    }

    /** The tab's place among the host's tabs; the pages that don't know it keep -1. */
    public int getTabIndex() {
        return -1;
    }

    /** The list that scrolls in this page; null when it has none. */
    public View getScrollableView() {
        return null;
    }

    /** Brings the page's list back to its first row. */
    public void scrollToTop() {
        View view = getScrollableView();
        if (view instanceof AbsListView) {
            ((AbsListView) view).setSelection(0);
        } else if (view instanceof RecyclerView) {
            ((RecyclerView) view).scrollToPosition(0);
        }
    }

    /** Scrolls to the top and loads the page anew (the tab was tapped again). */
    public void scrollToTopAndRefresh() {
        scrollToTop();
    }

    /** Repaints the page in the current skin. */
    public void refreshSkin() {
        View view = getView();
        if (view != null) {
            view.invalidate();
        }
    }

    /** True when the page may use the network; with showToast, tells the user why not. */
    public boolean checkNetwork(boolean showToast) {
        return showToast ? MusicStoreUtils.checkNetwork(getContext()) : MusicStoreUtils.isNetworkAvailable(getContext());
    }
}
