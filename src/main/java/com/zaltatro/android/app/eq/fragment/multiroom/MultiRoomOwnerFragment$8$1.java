package com.zaltatro.android.app.eq.fragment.multiroom;

import com.zaltatro.framework.service.util.PlaybackServiceUtil;

/** The "clear" button's background half: empties the party's play queue, which the list mirrors. */
class MultiRoomOwnerFragment$8$1 implements Runnable {
    final MultiRoomOwnerFragment$8 this$1;

    MultiRoomOwnerFragment$8$1(MultiRoomOwnerFragment$8 parent) {
        this.this$1 = parent;
    }

    @Override
    public void run() {
        PlaybackServiceUtil.clearQueue();
    }
}
