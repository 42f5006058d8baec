/*
 * Marks itself as the outside variant of DynamicTabFragment and reports the DYNAMIC_CIRCLE_OUTSIDE
 * page-show statistic. It supplies the empty-state text and leaves the header, config, data-loaded
 * and error hooks empty. Most other overrides just call the parent, except showEmptyState, which
 * calls hideLoading before the parent's empty state.
 */
package com.zaltatro.android.musiccircle.fragment;

import com.zaltatro.android.musiccircle.bean.DynamicConfigInfo;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;

@com.zaltatro.common.base.FragmentId(id=542431749)
public class DynamicCircleOutsideFragment extends com.zaltatro.android.musiccircle.fragment.DynamicTabFragment {

    @Override
    public void trackPageShow() {
        StatisticsReporter.report(EasyTraceKeys.DYNAMIC_CIRCLE_OUTSIDE);
    }

    @Override
    protected String getEmptyText() {
        // The main empty-state message, meaning "no posts yet".
        return "暂无动态";
    }

    @Override
    protected String getEmptySubText() {
        return "";
    }

    @Override
    public boolean isOutside() {
        return true;
    }

    @Override
    protected void initHeader() {

    }

    @Override
    protected void initEvents() {

    }

    @Override
    public void onConfigLoaded(DynamicConfigInfo dynamicConfigInfo) {

    }

    @Override
    protected void onDataLoaded(boolean isTheFirstPage, boolean isEmpty) {
    }

    @Override
    protected void onLoadError(int errorCode, String errorMsg) {

    }

    @Override
    public void updateHeader() {

    }

    @Override
    public void refreshData() {
        super.refreshData();
    }

    @Override
    public void showEmptyState() {
        // hideLoading runs first, so the parent's empty state is entered with the loading
        // indicator already hidden.
        hideLoading();
        super.showEmptyState();
    }

    @Override
    protected void initViews() {
        super.initViews();

    }

    @Override
    public void loadMore() {
        super.loadMore();
    }

    @Override
    public void onEnterTab() {
        super.onEnterTab();

    }

    @Override
    public void onLeaveTab() {
        super.onLeaveTab();
    }
}
