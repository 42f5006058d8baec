/*
 * Base for the tab fragments that AddPlaylistMainFragment shows in its container. Each tab
 * implements onActionClick, which the host calls when its title is clicked, and can check
 * connectivity before it sends a request.
 */
package com.zaltatro.android.app.common.comment.addplaylist.fragment;

import android.view.View;

import com.zaltatro.android.app.process.EnvManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;

public abstract class AbsAPBaseFragment extends DelegateFragment {

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (DebugLog.isDebugEnabled) {
            DebugLog.debug(getClass().getSimpleName(), "onHiddenChanged: " + hidden);
        }
    }

    public abstract void onActionClick(View v);

    /**
     * Returns false if the device has no network or EnvManager reports offline mode, checked in
     * that order. With showMsg set, it shows a toast or the offline tip for the first check that
     * fails.
     */
    public boolean checkNetworkAvailable(boolean showMsg) {
        if (!DisplayUtils.isNetworkAvailable(getContext())) {
            if (showMsg) {
                ToastUtils.showToast(getContext(), R.string.c2a);
                return false;
            }
            return false;
        }
        if (!EnvManager.isOnline()) {
            if (showMsg) {
                DisplayUtils.showOfflineTip(getContext());
                return false;
            }
            return false;
        }
        return true;
    }

}
