package com.zaltatro.android.audiobook.programselect;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.musicfees.dispatch.QueueItem;
import com.zaltatro.framework.musicfees.task.PurchaseUtils;
import com.zaltatro.framework.musicfees.ui.pay.model.PriceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Sorts the episodes of a pay dialog by their fee tasks: the ones still to pay for, and among them
 * the ones that a listen ticket may pay (single-buy episodes); and makes the result of a purchase.
 */
public class ItemInfo {

    /** A purchase that has not gone through yet: status 0, nothing bought. */
    public static PriceInfo createPriceInfo() {
        return new PriceInfo();
    }

    /** The episodes that still need paying. */
    public static List<QueueItem<KGSong>> buildTickets(List<QueueItem<KGSong>> data) {
        List<QueueItem<KGSong>> result = new ArrayList<>();
        if (data == null) {
            return result;
        }
        for (QueueItem<KGSong> item : data) {
            if (item != null && PurchaseUtils.isPaidTrack(item.getFeeTask())) {
                result.add(item);
            }
        }
        return result;
    }

    /** Those of the episodes that a ticket may pay for: the ones sold one by one. */
    public static List<QueueItem<KGSong>> getAvailableTickets(List<QueueItem<KGSong>> tickets) {
        List<QueueItem<KGSong>> result = new ArrayList<>();
        if (tickets == null) {
            return result;
        }
        for (QueueItem<KGSong> item : tickets) {
            if (PurchaseUtils.isSingleBuy(item.getFeeTask())) {
                result.add(item);
            }
        }
        return result;
    }
}
