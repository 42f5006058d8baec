/*
 * Callback that receives a dialog's integer result; TicketDialog passes the selected pay mode.
 */
package com.zaltatro.android.audiobook.detail.pay.purchase;

public interface ResultCallback {
    void onResult(int result);
}
