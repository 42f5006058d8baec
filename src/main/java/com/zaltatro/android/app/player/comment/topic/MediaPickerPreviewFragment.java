/*
 * Hosts three swipeable pages, built from RecentlyPlayedMusicFragment, FavedPickableMusicFragment
 * and DynamicSharePlaylistFragment, under a SwipeTabView whose three labels follow the same order.
 * The tab strip and the pager drive each other: pager scrolling and selection move the tab
 * indicator, and a tab tap sets the pager page. The fragment subscribes to the default EventBus
 * from onViewCreated until onDestroyView. While subscribed, a TopicResetEvent sends the pager back
 * to the first page.
 */
package com.zaltatro.android.app.player.comment.topic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.player.comment.topic.model.TopicResetEvent;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.swipeTab.SwipeViewPage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择音乐预览页，包含最近播放、收藏和歌单三个分页
 */
@FragmentId(id = 819423628)
public class MediaPickerPreviewFragment extends DelegateFragment {
    private SwipeTabView tabView = null;
    private SwipeViewPage viewPager = null;
    private PreviewPagerAdapter adapter = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sn, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();

        // The isRegistered check keeps a repeated onViewCreated from registering twice, which
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void initViews() {
        tabView = (SwipeTabView)getView().findViewById(R.id.dt6);
        viewPager = (SwipeViewPage)getView().findViewById(R.id.dsl);

        // Labels are matched to pages by index, so this list and the fragment list in
        // PreviewPagerAdapter must keep the same order and the same length of three.
        List<Integer> tabs = new ArrayList<>();
        tabs.add(R.string.bur);
        tabs.add(R.string.bup);
        tabs.add(R.string.buq);
        tabView.setTabArrays(tabs);
        viewPager.setAnimationCacheEnabled(true);
        // This listener handles the pager-to-tab direction: scroll offsets and page selection are
        // mirrored onto tabView, and the settle and scroll-state callbacks need nothing here.
        viewPager.setOnPageChangeListener(new ViewPager.PageChangeListener() {
            @Override
            public void onPageSettled(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                tabView.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(final int pageIndex, boolean selectTab) {
                try {
                    // Any Throwable from tracking is swallowed, so a collector failure does not
                    // stop the tab from following the page.
                    DataCollector.getInstance().trackPageChange(this);
                } catch (Throwable e) {}
                selectTab(pageIndex, selectTab);
            }

            public void selectTab(int pageIndex, boolean selectTab) {
                tabView.setCurrentItem(pageIndex);
            }
        });
        viewPager.setPageScrollListener(new SwipeViewPage.PageScrollListener() {

            @Override
            public boolean canRightSwipe() {
                return true;
            }

            // Left swipes are refused only while page 0 is shown; right swipes are always allowed.
            @Override
            public boolean canLeftSwipe() {
                return viewPager.getCurrentItem() != 0;
            }
        });

        // The child fragment manager is used so the page fragments live inside this fragment.
        adapter = new PreviewPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // This listener handles the tab-to-pager direction, closing the two-way sync.
        tabView.setOnTabSelectedListener(new SwipeTabView.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                viewPager.setCurrentItem(position);
            }
        });

        // Starts on the first page, the same page a TopicResetEvent returns to.
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onDestroyView() {
        setFixInputManagerLeakEnable(false);
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * All three pages are built up front, and each is given this fragment's arguments bundle.
     * getItem returns those same instances by position, so getCount is three.
     */
    private class PreviewPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragments = new ArrayList<>();
        public PreviewPagerAdapter(FragmentManager fm) {
            super(fm);
            Fragment recentFragment = Fragment.instantiate(getActivity().getBaseContext(), RecentlyPlayedMusicFragment.class.getName());
            recentFragment.setArguments(getArguments());
            Fragment favFragment = Fragment.instantiate(getActivity().getBaseContext(), FavedPickableMusicFragment.class.getName());
            favFragment.setArguments(getArguments());
            Fragment shareFragment = Fragment.instantiate(getActivity().getBaseContext(), DynamicSharePlaylistFragment.class.getName());
            shareFragment.setArguments(getArguments());
            fragments.add(recentFragment);
            fragments.add(favFragment);
            fragments.add(shareFragment);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    public void onEventMainThread(TopicResetEvent event) {
        // The null check covers a reset event arriving before initViews has run.
        if (viewPager != null) {
            viewPager.setCurrentItem(0);
        }
    }
}
