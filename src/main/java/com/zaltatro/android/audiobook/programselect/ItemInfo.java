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

    /** The episode still needs paying for. */
    public static boolean isPayable(QueueItem<KGSong> item) {
        return item != null && PurchaseUtils.isPaidTrack(item.getFeeTask());
    }

    /** The items that carry an episode. */
    public static List<QueueItem<KGSong>> toSongItems(List<QueueItem<KGSong>> items) {
        List<QueueItem<KGSong>> result = new ArrayList<>();
        if (items != null) {
            for (QueueItem<KGSong> item : items) {
                if (item != null && item.getItem() != null) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /** The same as {@link #buildTickets}: the episodes that still need paying. */
    public static List<QueueItem<KGSong>> filterPurchasable(List<QueueItem<KGSong>> items) {
        return buildTickets(items);
    }

    public static List<QueueItem<KGSong>> filterUnpurchased(List<QueueItem<KGSong>> items) {
        return buildTickets(items);
    }

    /** How many of the episodes still need paying. */
    public static int countPaid(List<QueueItem<KGSong>> items) {
        return buildTickets(items).size();
    }

    /** Some episode needs paying, so a purchase (and an automatic one) is possible. */
    public static boolean hasFee(List<QueueItem<KGSong>> items) {
        return countPaid(items) > 0;
    }

    public static boolean allowsAutoBuy(List<QueueItem<KGSong>> items) {
        return hasFee(items);
    }

    /** What the episodes cost together, as their fee tasks give it. */
    public static int totalPriceOf(List<QueueItem<KGSong>> items) {
        return ProgramSelectHelper.getCount(items);
    }

    /** The most tickets and coins can take off: the price of the episodes. */
    public static int calcMaxDeduction(List<QueueItem<KGSong>> items) {
        return totalPriceOf(items);
    }

    /** A purchase step is needed before the download: something needs paying, for count episodes. */
    public static boolean checkBatch(boolean hasFee, int count) {
        return hasFee && count > 0;
    }

    public static boolean isDownloadAllowed(boolean canBuy, int count) {
        return checkBatch(canBuy, count);
    }

    /** Takes the episode out of the selection. */
    public static void unselect(QueueItem<KGSong> item) {
        if (item != null && item.getItem() != null) {
            item.getItem().setSelected(false);
        }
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
