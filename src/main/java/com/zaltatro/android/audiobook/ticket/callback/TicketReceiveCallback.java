package com.zaltatro.android.audiobook.ticket.callback;

/**
 * Hands on the server's answer to a book ticket request (query, receive or use).
 */
public interface TicketReceiveCallback<T> {
    void onResult(T response);
}
