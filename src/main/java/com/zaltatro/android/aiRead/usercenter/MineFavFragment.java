/*
 * Tab fragment listing the logged-in user's collected items. It starts its request when the view
 * is created, scrolls to the top whenever its tab is selected, and leaves first-start waiting to
 * the parent page set through attach.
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

@FragmentId(id = 849367685)
public class MineFavFragment extends AbsAIRadioUserCollectListFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.a2f, container, false);
    }

    @Override
    public void onTabSelected() {
        AudioBookCache.scrollToTop(mvIconView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requests start as soon as the view exists, not when the tab is selected.
        restartRequest();
    }

    @Override
    public void waitForFirstStart() {
        // Relies on attach having set parentFragment earlier.
        parentFragment.waitForFragmentFirstStart();
    }

    @Override
    protected void onRetry2() {
        super.onRetry2();
        // Retry restarts the request, shows loading, reloads the data, and rebuilds the income tag
        // for the logged-in user.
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
