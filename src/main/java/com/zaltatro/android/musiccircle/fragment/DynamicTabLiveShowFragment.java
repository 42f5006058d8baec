/*
 * The live-show feed tab. It uses feed type 4 and tab type 7, lays out one item per row, and has
 * no header, top-message tip or upload handling. Each time the page is shown or resumed, it
 * reports a list exposure event, but only after the empty state has been shown and the view has
 * been created.
 */
package com.zaltatro.android.musiccircle.fragment;

import com.zaltatro.android.musiccircle.dynamic.DynamicContract;
import com.zaltatro.android.musiccircle.dynamic.DynamicFeedPresenter;
import com.zaltatro.android.musiccircle.event.CircleUploadEvent;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.fanxing.ums.UmsAgent;

@FragmentId(973728488)
public class DynamicTabLiveShowFragment extends DynamicTabFragment {
    @Override
    protected void configurePresenter(DynamicContract.DynamicPresenter presenter) {
        ((DynamicFeedPresenter) presenter).withFeedType(4);
    }

    @Override
    public int getSpanCount() {
        return 1;
    }

    @Override
    public void onRefresh() {
        // Calls DynamicTabFragment directly, so the login check there still applies. onRetry below
        // does the same.
        super.onRefresh();
    }

    @Override
    public void onRetry() {
        super.onRetry();
    }

    @Override
    public void onPageShown() {
        super.onPageShown();
        // showEmptyState sets emptyShown before calling onPageShown, so a logged-out tab reports
        // on its first show.
        reportListExposure();
    }

    @Override
    public void onResume() {
        super.onResume();
        reportListExposure();
    }

    /**
     * Reports "1" when isSelected is true and "2" otherwise. Both emptyShown and viewCreated must
     * be true.
     */
    private void reportListExposure() {
        if (emptyShown && viewCreated) {
            UmsAgent.onEventWithTwoParams(KGCommonApplication.getContext(),
                    "sv_dynamic_list_content",
                    null, isSelected ? "1" : "2", "");
        }
    }

    @Override
    public void onEventMainThread(CircleUploadEvent event) {
        //不做任何处理
    }

    @Override
    protected int getTabType() {
        return 7;
    }

    @Override
    protected void updateTopMsg(int count, String avatarUrl) {
    }

    @Override
    protected void initHeaderView() {
    }

    @Override
    public int getFragmentId() {
        // Matches the @FragmentId value on this class.
        return 973728488;
    }

    @Override
    protected String getEmptyHint() {
        return "暂无好友动态\n点击关注更多，让你的视频圈更有趣";
    }
}
