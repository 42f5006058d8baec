package com.zaltatro.android.audiobook.ticket.callback;

/** Hears the count of episodes (or tickets) that the user picked to pay for. */
public interface PayCountListener {

    void onCountChanged(int count);
}
