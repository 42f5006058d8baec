/*
 * Tab fragment listing the logged-in user's own works, whose list parent supports deleting items.
 * It builds its view and starts the request on view creation, scrolls to the top when its tab is
 * selected, and leaves first-start waiting to the parent page.
 */
package com.zaltatro.android.aiRead.usercenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.android.audiobook.helper.AudioBookCache;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.base.FragmentId;
import com.zaltatro.common.environment.UserPrefs;

@FragmentId(id = 236781425)
public class MineOpusFragment extends AbsAIRadioUserDeleteListFragment {


    @Override
    protected void onFragmentInit() {
        super.onFragmentInit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.a2h, container, false);
    }

    @Override
    public void onTabSelected() {
        AudioBookCache.scrollToTop(mvIconView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run before restartRequest so the request has views to fill.
        initView();
        restartRequest();
    }

    @Override
    public void initView() {
        // Adds nothing to the parent's view setup.
        super.initView();
    }

    @Override
    public void waitForFirstStart() {
        // Needs parentFragment from attach, or this call fails.
        parentFragment.waitForFragmentFirstStart();
    }

    @Override
    protected void onRetry2() {
        super.onRetry2();
        // Same retry sequence as MineFavFragment: restart, show loading, reload, then clear and
        // reshow the income tag.
        restartRequest();
        showLoadingView();
        loadData();
        insertPlayIcon.clear();
        insertPlayIcon.showIncomeTag(UserPrefs.getValidUserId());
    }

    @Override
    public View getScrollableView() {
        return null;
    }

}
