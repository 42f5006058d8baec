/*
 * Shown when the store already holds 100 or more songs, this runnable posts an icon toast on the
 * fragment's context saying the song limit is full.
 */
package com.zaltatro.android.app.personalfm.exclusive.recommendsetting.add;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.ToastUtils;

class AddSongFragment$1$1$1 implements Runnable {
    final AddSongFragment$1$1 parent;
    
    AddSongFragment$1$1$1(final AddSongFragment$1$1 parent) {
        this.parent = parent;
    }
    
    @Override
    public void run() {
        ToastUtils.showIconToast(this.parent.parent.fragment.getContext(), R.drawable.doy, "已添加歌曲(100/100)，不能再继续添加了。", 0);
    }
}
