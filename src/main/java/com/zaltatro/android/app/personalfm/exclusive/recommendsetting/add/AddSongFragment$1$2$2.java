/*
 * Runnable that shows the icon toast confirming a song was removed, with the new total out of 100.
 */
package com.zaltatro.android.app.personalfm.exclusive.recommendsetting.add;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.utils.ToastUtils;

import java.util.Locale;

class AddSongFragment$1$2$2 implements Runnable {
    final AddSongFragment$1$2 parent;
    final int val$count;
    
    AddSongFragment$1$2$2(final AddSongFragment$1$2 parent, final int val$count) {
        this.parent = parent;
        this.val$count = val$count;
    }
    
    @Override
    public void run() {
        // count was read before the removal, so one is subtracted; a count of 42 shows 41/100.
        ToastUtils.showIconToast(this.parent.parent.fragment.getContext(), R.drawable.dp0, String.format(Locale.CHINA, "已移除歌曲(%d/100)", this.val$count - 1), 0);
    }
}
