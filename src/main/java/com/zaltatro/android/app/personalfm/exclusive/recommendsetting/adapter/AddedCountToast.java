/*
 * Shows the new total after an add, formatted with Locale.CHINA as count + 1 over 100 with the dp0
 * icon. It uses the adapter's context, reached through the action's listener.
 */
package com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.ToastUtils;

import java.util.Locale;

class AddedCountToast implements Runnable {
    final AddSongAction action;
    final int count;

    AddedCountToast(AddSongAction action, int count) {
        this.action = action;
        this.count = count;
    }

    @Override
    public void run() {
        ToastUtils.showToastWithIcon(this.action.listener.adapter.context, R.drawable.dp0,
                String.format(Locale.CHINA, "已添加歌曲(%d/100)", this.count + 1), 0);
    }
}
