/*
 * Shows the feed of posts on the circle discovery page. It is an OldVersionMZFragment that serves
 * as the FeedView of a DynamicCommentPresenter. onCreate stamps the page name into the arguments,
 * and createPresenter configures the presenter from "key_mode" and "tab_name". The content, error,
 * empty and no-content states each call setParentPullEnabled(false), which forwards to a
 * UserDynamicFragment parent. Removing posts, the guide view and config display are no-ops on this
 * page.
 */
package com.zaltatro.android.musiccircle.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.android.musiccircle.bean.DynamicConfigInfo;
import com.zaltatro.android.musiccircle.dynamic.DynamicCommentPresenter;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

/**
 * 圈子发现页的动态列表
 */
@FragmentId(id = 854239175)
public class RcmdDynamicInRcmdCircleFragment extends OldVersionMZFragment implements com.zaltatro.android.musiccircle.dynamic.FeedContract.FeedView {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The page name is written into the shared arguments bundle only when one exists.
            getArguments().putString("page_name", "圈子发现页");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void createPresenter() {
        DynamicCommentPresenter presenter = new DynamicCommentPresenter(this);
        // Unlike onCreate, this assumes non-null arguments. A missing "key_mode" reads as 0.
        presenter.resetWithType(getArguments().getInt("key_mode"));
        // onPresenterCreated receives the presenter before the field is assigned and before
        // setSource is called.
        onPresenterCreated(presenter);
        this.presenter = presenter;
        presenter.setSource(getArguments().getString("tab_name"));
    }

    @Override
    protected String getEmptyText() {
        return "暂无动态";
    }

    @Override
    protected String getEmptyButtonText() {
        return "";
    }

    @Override
    protected void setupEmptyView() {
        super.setupEmptyView();
    }

    @Override
    protected String getHomeLabel() {
        return "圈子发现页";
    }

    @Override
    public void showContent() {
        super.showContent();
        setParentPullEnabled(false);
    }

    @Override
    public void showErrorView() {
        super.showErrorView();
        setParentPullEnabled(false);
        // The error view is lifted by a 240 dp bottom margin. This applies only when its params
        // are MarginLayoutParams, and the object is changed in place.
        if (errorView != null) {
            ViewGroup.LayoutParams params = errorView.getLayoutParams();
            if (params != null && params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).bottomMargin = DisplayUtils.dpToPx(240);
            }
        }
    }

    @Override
    public void showEmptyView() {
        super.showEmptyView();
        setParentPullEnabled(false);
    }

    /**
     * Only a UserDynamicFragment parent is affected; the flag is passed to setBanVerticalScroll
     * unchanged.
     */
    public void setParentPullEnabled(boolean isEnabled) {
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null) {
            if (parentFragment instanceof UserDynamicFragment) {
                ((UserDynamicFragment)parentFragment).setBanVerticalScroll(isEnabled);
            }
        }
    }

    @Override
    public void showNoContent() {
        super.showNoContent();
        setParentPullEnabled(false);
    }

    @Override
    public boolean isTrackEnabled() {
        return true;
    }

    @Override
    protected void removeDynamic(long id) {
        //在圈子发现页不需要
    }

    @Override
    protected void showGuideView(boolean animated, boolean anim) {
        //在圈子发现页不需要
    }

    @Override
    public void showConfig(DynamicConfigInfo info) {

    }

    @Override
    public void onScrollIdle() {
        // Reports each time the list comes to rest after scrolling.
        StatisticsReporter.report(EasyTraceKeys.CIRCLE_DISCOVERY_SCROLL);
    }

    @Override
    public void applyBackground(View containerView) {
        containerView.setBackgroundColor(MusicZoneUtils.getBackgroundColor());
    }

    @Override
    protected int getFooterPadding() {
        // Returns the footer's current bottom padding, so the footer keeps its padding unchanged.
        return footerView.getPaddingBottom();
    }

    /** The feed presenter's page: this list itself. */
    @Override
    public com.zaltatro.android.common.delegate.DelegateFragment getFragment() {
        return this;
    }

    @Override
    public void showLoading() {
        showLoadingView();
    }
}
