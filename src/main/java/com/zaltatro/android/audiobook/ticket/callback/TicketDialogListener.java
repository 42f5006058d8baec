package com.zaltatro.android.audiobook.ticket.callback;

import com.zaltatro.android.audiobook.ticket.entity.ListenBookCouponBatchResponse;
import com.zaltatro.android.audiobook.ticket.entity.ListenBookTicketReceiveResponse;
import com.zaltatro.android.audiobook.ticket.entity.MyListenBookTicketResponse;
import com.zaltatro.android.audiobook.ticket.entity.UseTicketResponse;

/**
 * Hears the book ticket results of ListenBookTicketManager: the coupon batch on offer, the user's
 * tickets (and how many of them can be used), a ticket used and a coupon received. Handed to a
 * request as its callback, the answer reaches the method of its type.
 */
public interface TicketDialogListener extends TicketReceiveCallback<Object> {

    void onCountLoaded(int count);

    void onCouponBatchLoaded(ListenBookCouponBatchResponse response);

    void onTicketLoaded(MyListenBookTicketResponse response);

    void onTicketUsed(UseTicketResponse response);

    void onTicketReceived(ListenBookTicketReceiveResponse response);

    /** A request's answer, given to the method of its type; a failed query of the tickets gives null. */
    @Override
    default void onResult(Object response) {
        if (response instanceof ListenBookCouponBatchResponse) {
            onCouponBatchLoaded((ListenBookCouponBatchResponse) response);
        } else if (response instanceof ListenBookTicketReceiveResponse) {
            onTicketReceived((ListenBookTicketReceiveResponse) response);
        } else if (response instanceof UseTicketResponse) {
            onTicketUsed((UseTicketResponse) response);
        } else {
            onTicketLoaded((MyListenBookTicketResponse) response);
        }
    }
}
