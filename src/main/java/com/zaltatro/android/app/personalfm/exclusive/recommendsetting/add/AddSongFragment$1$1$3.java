/*
 * Runnable that shows the icon toast confirming a song was added, with the new total out of 100.
 */
package com.zaltatro.android.app.personalfm.exclusive.recommendsetting.add;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.ToastUtils;

import java.util.Locale;

class AddSongFragment$1$1$3 implements Runnable {
    final AddSongFragment$1$1 parent;
    final int val$count;
    
    AddSongFragment$1$1$3(final AddSongFragment$1$1 parent, final int val$count) {
        this.parent = parent;
        this.val$count = val$count;
    }
    
    @Override
    public void run() {
        // count was read before the add, so one is added here; a count of 41 shows 42/100.
        ToastUtils.showIconToast(this.parent.parent.fragment.getContext(), R.drawable.dp0, String.format(Locale.CHINA, "已添加歌曲(%d/100)", this.val$count + 1), 0);
    }
}
