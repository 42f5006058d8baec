/*
 * Hosts two swipeable pages, built as child fragments from AddPlaylistMyFragment and
 * AddPlaylistRecentFragment, and forwards pause, resume and scroll-to-top to whichever page is
 * current. The class, tag and title arrays are parallel: entry i of each describes page i. On
 * creation the pages are looked up by tag when state is being restored, otherwise created and
 * given this fragment's arguments, then handed to the swipe delegate. onPageSelected drives
 * selectFragment, which keeps currentIndex in step with the visible page.
 */
package com.zaltatro.android.app.common.comment.addplaylist.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.common.delegate.DelegateHelper;
import com.zaltatro.android.common.delegate.SwipeDelegate;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;

/**
 * Fragment with the pages of the own and the recently played playlists.
 */
@FragmentId(id = 973987983)
public class APShowFragment extends AbsAPBaseFragment
        implements DelegateHelper.DelegateListener {

    /**
     * Index of the page treated as current; starts at 0, the first page, and changes only in
     * selectFragment.
     */
    private int currentIndex = 0;
    private Class<AbsAPShowSubBaseFragment>[] fragmentClasses = new Class[] {
            /* my fragment */
            AddPlaylistMyFragment.class,
            /* recent fragment */
            AddPlaylistRecentFragment.class
    };
    /**
     * Sized from fragmentClasses; fragmentTags and titles need at least as many entries, because
     * initFragments indexes all of them with the same i.
     */
    private AbsAPShowSubBaseFragment[] fragments = new AbsAPShowSubBaseFragment[fragmentClasses.length];
    private final String[] fragmentTags = new String[] {
            "add_playlist_my_fragment",
            "add_playlist_recent_fragment"
    };
    private final String[] titles = new String[] {
            "我的歌单",
            "最近播放",
    };

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.a1z, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The swipe delegate is enabled and initialized before initFragments configures it through
        // getSwipeDelegate().
        enableSwipeDelegate(this);
        initDelegates();
        initFragments(savedInstanceState);
    }

    private void initFragments(Bundle savedInstanceState) {
        SwipeDelegate.PageAdapter adapter = new SwipeDelegate.PageAdapter();
        for (int i = 0; i < fragments.length; ++i) {
            try {
                // On restore the child fragment manager may already hold the pages under their
                // tags; reusing them keeps their restored state instead of creating a second
                // instance.
                if (savedInstanceState != null) {
                    fragments[i] = (AbsAPShowSubBaseFragment)
                            getChildFragmentManager().findFragmentByTag(fragmentTags[i]);
                }
                if (fragments[i] == null) {
                    fragments[i] = fragmentClasses[i].newInstance();
                    // Each newly created page receives this fragment's own arguments.
                    fragments[i].setArguments(getArguments());
                }
                adapter.addPage(fragments[i], titles[i], fragmentTags[i]);
            } catch (java.lang.InstantiationException e) {
                DebugLog.logError(e);
            } catch (IllegalAccessException e) {
                DebugLog.logError(e);
            }
        }
        getSwipeDelegate().setSwipeEnabled(true);
        getSwipeDelegate().setPageCount(fragments.length);
        getSwipeDelegate().setPageAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void selectFragment(int index) {
        // The outgoing page is paused before the incoming one is resumed, each only when non-null
        // and isAlive returns true. Example: moving from 0 to 1 pauses the page at 0, then resumes
        // the page at 1.
        if (fragments != null && currentIndex < fragments.length) {
            if (fragments[currentIndex] != null) {
                if (fragments[currentIndex].isAlive()) {
                    fragments[currentIndex].onFragmentPause();
                }
            }
        }
        currentIndex = index;
        if (fragments != null && currentIndex < fragments.length) {
            if (fragments[currentIndex] != null) {
                if (fragments[currentIndex].isAlive()) {
                    fragments[currentIndex].onFragmentResume();
                }
            }
        }
    }

    @Override
    public void onActionClick(View view) {
        // Scroll-to-top goes only to the current page, under the same null and isAlive checks.
        if (fragments != null && currentIndex < fragments.length) {
            if (fragments[currentIndex] != null) {
                if (fragments[currentIndex].isAlive()) {
                    fragments[currentIndex].scrollToTop();
                }
            }
        }
    }

    @Override
    public void onPageScrolled(
            int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        try {
            // Tracking failures are caught and ignored so page selection still happens.
            DataCollector.getInstance().trackObject(this);
        } catch (Throwable t) {
        }
        /* select the page */
        selectFragment(position);
    }

    @Override
    public void onPageChanged(int position) {

    }
}
