package com.zaltatro.android.audiobook.ticket.util;

import com.zaltatro.android.audiobook.ticket.api.ListenBookTicketApi;
import com.zaltatro.android.audiobook.ticket.entity.MyListenBookTicketResponse;

/**
 * Answers on a worker thread whether the signed-in user holds listening tickets to use now: it
 * asks the ticket service for the user's tickets and waits for the answer.
 */
public class TicketManager {

    /** False while the ticket feature isn't ready, when the request fails, or without usable tickets. */
    public static boolean isTicketAvailable() {
        if (!ListenBookTicketHelper.isFeeFeatureReady()) {
            return false;
        }
        MyListenBookTicketResponse response;
        try {
            response = ListenBookTicketApi.getMyCoupons(1, 50).toBlocking().first();
        } catch (RuntimeException e) {
            return false;
        }
        return ListenBookTicketHelper.hasUsableTickets(response);
    }
}
