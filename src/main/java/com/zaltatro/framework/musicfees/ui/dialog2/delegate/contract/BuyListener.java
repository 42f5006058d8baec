package com.zaltatro.framework.musicfees.ui.dialog2.delegate.contract;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.musicfees.dispatch.QueueItem;

import java.util.List;

/**
 * The buy actions that a fee dialog starts on its delegate.
 */
public interface BuyListener {
    void showBuyWeb(List<QueueItem<?>> items);

    void buyWithDefault(List<QueueItem<?>> items);

    void buySong(int benefitId, int funnelSourceId, boolean canShowMusic);

    void handleBuy(List<QueueItem<?>> items, int funnelSourceId);

    /** The program select dialog was cancelled. */
    default void onCancel() {
    }

    /** The program select dialog's VIP button was tapped on the given page. */
    default void onTicketClick(AbsFrameworkFragment fragment) {
    }

    /** The program select dialog starts the download of this many programs. */
    default void onDownloadCount(int count) {
    }
}
