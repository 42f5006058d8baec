package com.zaltatro.android.audiobook.ticket.callback;

/** Told when a ticket exchange has gone through; true when nothing is left to pay. */
public interface TicketCallback {
    void onTicketExchanged(boolean paidInFull);
}
