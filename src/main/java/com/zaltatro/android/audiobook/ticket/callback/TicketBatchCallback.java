package com.zaltatro.android.audiobook.ticket.callback;

import com.zaltatro.android.audiobook.ticket.entity.ListenBookCouponBatchResponse;
import com.zaltatro.android.audiobook.ticket.entity.ListenBookTicketReceiveResponse;
import com.zaltatro.android.audiobook.ticket.entity.MyListenBookTicketResponse;
import com.zaltatro.android.audiobook.ticket.entity.UseTicketResponse;
import com.zaltatro.android.audiobook.ticket.util.ListenBookTicketUtils;

/**
 * A TicketDialogListener whose methods do nothing, for pages that take only some of the results.
 * The user's tickets also come as a success (status 1) or a failure with the status (-1 when the
 * query failed).
 */
public abstract class TicketBatchCallback implements TicketDialogListener {

    @Override
    public void onCountLoaded(int count) {
    }

    @Override
    public void onCouponBatchLoaded(ListenBookCouponBatchResponse response) {
    }

    @Override
    public void onTicketLoaded(MyListenBookTicketResponse response) {
        if (ListenBookTicketUtils.isTicketStatusOk(response)) {
            onSuccess(response);
        } else {
            onFail(response == null ? -1 : response.getStatus());
        }
    }

    @Override
    public void onTicketUsed(UseTicketResponse response) {
    }

    @Override
    public void onTicketReceived(ListenBookTicketReceiveResponse response) {
    }

    public void onSuccess(MyListenBookTicketResponse response) {
    }

    public void onFail(int resultCode) {
    }
}
