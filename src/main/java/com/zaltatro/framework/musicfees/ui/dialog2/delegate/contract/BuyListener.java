package com.zaltatro.framework.musicfees.ui.dialog2.delegate.contract;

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
}
