/*
 * Shows the hot-posts page inside RecommendDynamicFragment. onCreate overwrites "api_title" and
 * "tab_name" in the arguments. createPresenter then builds a DynamicPresenterImpl tagged with
 * "svar2" and that tab name. showError puts the error text in the parent's title instead of
 * showing it on this page.
 */
package com.zaltatro.android.musiccircle.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.android.musiccircle.dynamic.DynamicPresenterImpl;

/**
 * 推荐动态容器里的热门动态页面
 */
@com.zaltatro.common.base.FragmentId(id = 814243455)
public class RecommendDynamicSubFragment extends OldVersionMZFragment {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires non-null arguments; any values passed in for these keys are overwritten.
        getArguments().putString("api_title", "热门动态");
        getArguments().putString("tab_name", "热门动态");
    }

    @Override
    protected void createPresenter() {
        DynamicPresenterImpl presenterImpl = new DynamicPresenterImpl(this);
        // When "svar2" is absent, getString returns null and that null is passed as the tag.
        presenterImpl.setSourceTag(getArguments().getString("svar2"));
        presenterImpl.setSourceFrom(getArguments().getString("tab_name"));
        onPresenterCreated(presenterImpl);
        presenter = presenterImpl;
    }

    @Override
    protected void showGuideView(boolean isVisible, boolean isClearShow) {
    }

    @Override
    protected int getFooterPadding() {
        return footerView.getPaddingBottom();
    }

    @Override
    public boolean isTrackEnabled() {
        return true;
    }

    @Override
    protected String getEmptyText() {
        return "暂无热门动态";
    }

    @Override
    protected String getEmptyButtonText() {
        return "";
    }

    @Override
    public void showError(String error) {
        //设置父页面的标题
        Fragment parentFragment = getParentFragment();
        // Ignored unless the parent is a DelegateFragment with a title delegate.
        if (parentFragment != null && parentFragment instanceof DelegateFragment) {
            DelegateFragment delegate = (DelegateFragment)parentFragment;
            if (delegate.getTitleDelegate() != null) {
                delegate.getTitleDelegate().setTitle((CharSequence) error);
            }
        }
    }

    @Override
    public void applyBackground(View containerView) {
        containerView.setBackgroundColor(MusicZoneUtils.getBackgroundColor());
    }
}
