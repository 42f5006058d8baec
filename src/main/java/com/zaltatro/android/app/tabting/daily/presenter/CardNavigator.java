package com.zaltatro.android.app.tabting.daily.presenter;

import com.zaltatro.android.app.tabting.xrec.data.item.LivePlayEntity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.utils.RoomEnterUtil;
import com.zaltatro.fanxing.enterproxy.Source;

/**
 * Opens what the cards of the listen tab's recommendation list lead to.
 */
public final class CardNavigator {

    private CardNavigator() {
    }

    /** The live room of a live card, entered as a recommendation of the listen tab. */
    public static void open(DelegateFragment fragment, LivePlayEntity item) {
        if (fragment == null || item == null || fragment.getContext() == null) {
            return;
        }
        RoomEnterUtil.enterRoom(fragment.getContext(), String.valueOf(item.roomId), Source.TING_MAIN_REC);
    }
}
