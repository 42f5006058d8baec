package com.zaltatro.android.app.player.shortvideo.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.babu.widget.VerticalViewPager;

/**
 * The short video pages' vertical pager. Its RefreshPagerAdapter may rebuild every page on the
 * next data change (a forced refresh), and may keep its pages when the data changes (refresh
 * disabled).
 */
public class ShortVideoPullOrRefreshVerticalViewPager extends VerticalViewPager {

    public ShortVideoPullOrRefreshVerticalViewPager(Context context) {
        super(context);
    }

    public ShortVideoPullOrRefreshVerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A pager adapter whose pages can be rebuilt on a data change: with refresh enabled, or while a
     * forced refresh is on, every page counts as changed (POSITION_NONE); otherwise the pages stay
     * where they are.
     */
    public abstract static class RefreshPagerAdapter extends PagerAdapter {
        private boolean refreshEnabled = true;
        private boolean forceRefresh;

        public void setRefreshEnabled(boolean enabled) {
            refreshEnabled = enabled;
        }

        public boolean isRefreshEnabled() {
            return refreshEnabled;
        }

        /** While on, the next notifyDataSetChanged rebuilds every page. */
        public void setForceRefresh(boolean force) {
            forceRefresh = force;
        }

        /** The number of pages the pager shows. */
        public int getPageCount() {
            return getCount();
        }

        @Override
        public int getItemPosition(Object object) {
            return refreshEnabled || forceRefresh ? POSITION_NONE : POSITION_UNCHANGED;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
