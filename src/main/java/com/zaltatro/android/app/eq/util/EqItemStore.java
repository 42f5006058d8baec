package com.zaltatro.android.app.eq.util;

import com.zaltatro.android.app.eq.entity.EqItem;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.List;

/**
 * Gives the sound effects of a list the state they stand in: the effect that plays now (the
 * player's EQ effect mode) is in use (3), every other one ready (2).
 */
public class EqItemStore {
    public static final int STATE_READY = 2;
    public static final int STATE_IN_USE = 3;

    /** Sets each item's state from the effect that plays now. */
    public static void initItems(List<? extends EqItem> items) {
        if (items == null) {
            return;
        }
        int current = PlaybackServiceUtil.getEqEffectMode();
        for (EqItem item : items) {
            if (item != null) {
                item.setState(current != 0 && item.getEqId() == current ? STATE_IN_USE : STATE_READY);
            }
        }
    }

    /** As initItems, for a page of items that joins a list already shown. */
    public static void updateStates(List<? extends EqItem> items) {
        initItems(items);
    }

    /** As initItems, for the items a singer's page keeps to show. */
    public static void cacheItems(List<? extends EqItem> items) {
        initItems(items);
    }
}
