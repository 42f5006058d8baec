package com.zaltatro.framework.musicfees.ui.dialog2.delegate.contract;

import com.zaltatro.common.musicfees.dispatch.QueueItem;

import java.util.List;

/**
 * The view that a fee delegate drives: it holds the task's songs by state, hides itself and hears
 * how the payment went.
 */
public interface BuyFeeView {
    void fetchItems();

    List<QueueItem<?>> getItemsByState(int state);

    void setState(int state);

    void delay(long millis);

    void hide();

    void onPayStatusChanged();

    void onPayFinished();
}
