/*
 * The KTV feed tab. It uses feed type 3 and tab type 6, has no header or top-message tip, and does
 * nothing on upload events. When tab visibility changes, it tracks the fragment, passes the change
 * to the base handler through reportMyWorksEntry, and logs "ktv_myworks_into" each time the tab
 * becomes visible.
 */
package com.zaltatro.android.musiccircle.fragment;

import com.zaltatro.android.musiccircle.dynamic.DynamicContract;
import com.zaltatro.android.musiccircle.dynamic.DynamicFeedPresenter;
import com.zaltatro.android.musiccircle.event.CircleUploadEvent;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.ktv.statistics.EventTracker;

@FragmentId(513726161)
public class DynamicTabKTVFragment extends DynamicTabFragment {
    @Override
    public void onEventMainThread(CircleUploadEvent event) {
        //不做任何处理
    }

    @Override
    protected int getTabType() {
        return 6;
    }

    @Override
    protected void configurePresenter(DynamicContract.DynamicPresenter presenter) {
        ((DynamicFeedPresenter) presenter).withFeedType(3);
    }

    @Override
    protected void updateTopMsg(int count, String avatarUrl) {
    }

    @Override
    protected void initHeaderView() {
    }

    @Override
    public void onTabVisibilityChanged(boolean isVisibleToUser) {
        // A tracking failure is swallowed, so the visibility change still reaches
        // reportMyWorksEntry.
        try {
            DataCollector.getInstance().trackObject(this);
        } catch (Throwable e) {
        }
        reportMyWorksEntry(isVisibleToUser);
    }

    @Override
    public int getFragmentId() {
        return 513726161;
    }

    /**
     * The base visibility handling always runs. The event is logged only when the tab becomes
     * visible.
     */
    public void reportMyWorksEntry(boolean isVisibleToUser) {
        super.onTabVisibilityChanged(isVisibleToUser);
        if (isVisibleToUser) {
            EventTracker.trackEvent(KGCommonApplication.getContext(), "ktv_myworks_into");
        }
    }

    @Override
    protected String getEmptyHint() {
        return "暂无好友动态\n点击关注更多，让你的K歌圈更有趣";
    }
}
