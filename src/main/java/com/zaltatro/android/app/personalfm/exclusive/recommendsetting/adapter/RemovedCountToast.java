/*
 * Shows the total after a removal as count − 1 over 50 with the dp0 icon. count was read before
 * the removal, so 5 records show (4/50).
 */
package com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.ToastUtils;

import java.util.Locale;

class RemovedCountToast implements Runnable {
    final RemoveSongAction action;
    final int count;

    RemovedCountToast(RemoveSongAction action, int count) {
        this.action = action;
        this.count = count;
    }

    @Override
    public void run() {
        ToastUtils.showToastWithIcon(this.action.listener.adapter.context, R.drawable.dp0,
                String.format(Locale.CHINA, "已移除歌曲(%d/50)", this.count - 1), 0);
    }
}
