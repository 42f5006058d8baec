/*
 * Runs AutoUpdateChecker's check with no callback and no prompt. A newer version reaches
 * promptUpdate, which does nothing here. A failed check or a status other than 1 shows a toast
 * from a string resource and clears the prompt flag. An x86 block still ends through finishCheck,
 * without a toast.
 */
package com.zaltatro.android.update;

import android.app.Activity;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.R;
import com.zaltatro.common.utils.FlagKeys;
import com.zaltatro.common.utils.FlagStore;
import com.zaltatro.fanxing.core.util.ToastUtils;

public class SilentUpdateChecker extends AutoUpdateChecker {

    public SilentUpdateChecker(Activity activity) {
        super(activity, null);
    }

    @Override
    protected void handleUpdateInfo(CheckUpdateEntity entity) {
        super.handleUpdateInfo(entity);
    }

    @Override
    protected void promptUpdate(CheckUpdateEntity entity) {
    }

    @Override
    protected void onCheckFailed() {
        if (settingCallback != null) {
            settingCallback.onComplete();
        }
        ToastUtils.showResId(KGApplication.getContext(), R.string.msg_center_msg_is_not_supporting_your_app_version);
        FlagStore.put(FlagKeys.UPDATE_PROMPT_SHOWN, false);
    }
}
