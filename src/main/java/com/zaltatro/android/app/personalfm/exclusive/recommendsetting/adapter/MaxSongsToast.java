/*
 * Posted by AddSongAction when the store already holds 100 or more records; shows a fixed message
 * with the doy icon through the adapter's context.
 */
package com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.ToastUtils;

class MaxSongsToast implements Runnable {
    final AddSongAction action;

    MaxSongsToast(AddSongAction action) {
        this.action = action;
    }

    @Override
    public void run() {
        ToastUtils.showToastWithIcon(this.action.listener.adapter.context, R.drawable.doy,
                "已添加歌曲(100/100)，不能再继续添加了。", 0);
    }

}
