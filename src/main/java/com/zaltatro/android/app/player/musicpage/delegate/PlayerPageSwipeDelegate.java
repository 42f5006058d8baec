/*
 * Feeds player pages into the base delegate's tab strip and pager. PageData gathers index-aligned
 * lists of pages, tab names and titles; loadDataAt hands the tab names to the tab view and the
 * pages to a ViewPageAdapter, then selects a tab. When the pager reports a selection,
 * onItemSelected leads to onPageSelected, which brings tab view, pager and callback to the same
 * index and marks only that page as visible to the user. bind must have run first, since every
 * step goes through getTabView, getPageView or getAdapter.
 */
package com.zaltatro.android.app.player.musicpage.delegate;

import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.app.player.musicpage.PlayerPageListener;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;

public class PlayerPageSwipeDelegate extends BasePageDelegate {

    public static class PageData {
        private ArrayList<String> titles;

        private ArrayList<CharSequence> tabNames;

        private ArrayList<PlayerPageListener> pages;

        public PageData() {
            titles = new ArrayList<String>();
            tabNames = new ArrayList<CharSequence>();
            pages = new ArrayList<PlayerPageListener>();
        }

        /**
         * An entry is kept only when page is non-null and both strings are non-empty, and then all
         * three lists grow together, so index i means the same entry in each; addPage(page, "",
         * "t") adds nothing.
         */
        public void addPage(PlayerPageListener page, CharSequence tabName,
                            String title) {
            if (page != null && !TextUtils.isEmpty(tabName)
                    && !TextUtils.isEmpty(title)) {
                pages.add(page);
                tabNames.add(tabName);
                titles.add(title);
            }
        }

        public ArrayList<String> getTitles() {
            return titles;
        }

        public ArrayList<CharSequence> getTabNames() {
            return tabNames;
        }

        public ArrayList<PlayerPageListener> getPages() {
            return pages;
        }
    }

    /**
     * Pages are PlayerPageListener objects; instantiateItem adds each page's view to the container
     * and returns the page itself as the key.
     */
    public static class ViewPageAdapter extends PagerAdapter {
        private ArrayList<PlayerPageListener> mListViews;

        public ViewPageAdapter() {
            mListViews = new ArrayList<PlayerPageListener>();
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (DebugLog.isDebug) {
                DebugLog.debug("PlayerPageSwipeDelegate", "destroyItem: object=" + object + ", position=" + position);
            }
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Positions outside the list add no view and return null after logging.
            if (position >= 0 && position < mListViews.size()) {
                if (DebugLog.isDebug) {
                    DebugLog.debug("PlayerPageSwipeDelegate", "instantiateItem: object=" + mListViews.get(position) + ", position=" + position);
                }
                container.addView(mListViews.get(position).getView());
                return mListViews.get(position);
            }
            if (DebugLog.isDebug) {
                DebugLog.debug("PlayerPageSwipeDelegate", "position = " + position + " mListViews.size() "
                        + mListViews.size());
            }
            return null;
        }

        @Override
        public int getItemPosition(Object object) {
            // Keys are looked up in the current list, so after setPages the pager keeps, moves or
            // drops each page: with old [A, B, C] and new [C, A], A moves to 1, C to 0 and B gets
            // POSITION_NONE; keys of other types get PagerAdapter's default answer.
            if (object instanceof PlayerPageListener) {
                if (mListViews.contains(object)) {
                    return mListViews.indexOf(object);
                } else {
                    return POSITION_NONE;
                }
            }
            return super.getItemPosition(object);
        }

        private PlayerPageListener currentPage;

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // The cast throws ClassCastException for any key that is not a PlayerPageListener.
            currentPage = (PlayerPageListener) object;
        }

        /**
         * 获取指定位置的页面
         *
         * @return 该位置的页面
         */
        public PlayerPageListener getPage(int position) {
            // Throws IndexOutOfBoundsException outside 0 to getCount() - 1.
            return mListViews.get(position);
        }


        /**
         * The old list, unless it is the new one, is cleared in place before being replaced, which
         * also empties any earlier PageData list passed in here. The new list is kept by reference,
         * not copied.
         */
        public void setPages(ArrayList<PlayerPageListener> newPages, ArrayList<String> titles, int position) {
            if (mListViews != null && mListViews != newPages) {
                mListViews.clear();
            }
            mListViews = newPages;

            // Makes the pager recount pages and re-ask getItemPosition for each live key.
            notifyDataSetChanged();

        }
    }

    public PlayerPageSwipeDelegate(PageCallback callback) {
        super(callback);
    }

    @Override
    protected PagerAdapter createAdapter() {
        // loadDataAt and onPageSelected cast getAdapter() to ViewPageAdapter, which holds because
        // this is the adapter bind installs.
        return new ViewPageAdapter();
    }

    /**
     * 初始化页面
     *
     * @param pageData 页面数据
     */
    public void loadData(PageData pageData) {
        loadDataAt(pageData, 0);
    }

    public void loadDataAt(PageData pageData, int position) {
        // Tab names and pages come from the same PageData, so tab i and page i describe the same
        // entry.
        getTabView().setTabArray(pageData.getTabNames());
        ((ViewPageAdapter) getAdapter()).setPages(pageData.getPages(), pageData.getTitles(), position);
        getTabView().setCurrentTab(position);
    }

    /**
     * Runs the base selection handling (data collection and onPageChanged), then syncs the tab
     * view and pager to position and reports onPageChanged to the callback.
     */
    public void onPageSelected(int position, boolean fromUser) {
        if (DebugLog.isDebug) {
            DebugLog.debug("PlayerPageSwipeDelegate", "onPageSelected");
        }
        super.onItemSelected(position, fromUser);
        getTabView().setCurrentItem(position);
        getPageView().switchToItem(position, fromUser);

        // 通知页面修改
        PageCallback callback = getCallback();
        if (callback != null) {
            callback.onPageChanged(position);
        }
        getTabView().setCurrentTab(position);
        int pageCount = getAdapter().getCount();
        // Only the selected page gets a true user-visible hint: with three pages and position 1
        // the hints are false, true, false.
        for (int i = 0; i < pageCount; i++) {
            ((ViewPageAdapter) getAdapter()).getPage(i).setUserVisibleHint(i == position);
        }
    }


    @Override
    public void onPageScrollStateChanged(int state) {
        super.onPageScrollStateChanged(state);
    }


    @Override
    public void onTabSelected(int position) {
        super.onTabSelected(position);
    }

    @Override
    public void onItemSelected(int position, boolean fromUser) {
        try {
            DataCollector.getInstance().collect(this);
        } catch (Throwable ignored) {

        }
        // Pager selections go through onPageSelected so tab, pager, callback and page hints all
        // follow.
        onPageSelected(position, fromUser);
    }
}
