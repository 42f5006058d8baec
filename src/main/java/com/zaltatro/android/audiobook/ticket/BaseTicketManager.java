package com.zaltatro.android.audiobook.ticket;

import com.zaltatro.android.audiobook.ticket.callback.TicketDialogListener;
import com.zaltatro.android.audiobook.ticket.callback.TicketReceiveCallback;
import com.zaltatro.android.audiobook.ticket.entity.ListenBookCouponBatchResponse;
import com.zaltatro.android.audiobook.ticket.entity.ListenBookTicketReceiveResponse;
import com.zaltatro.android.audiobook.ticket.entity.MyListenBookTicketResponse;
import com.zaltatro.android.audiobook.ticket.entity.UseTicketResponse;
import com.zaltatro.android.audiobook.ticket.util.ListenBookTicketHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the listeners of the book ticket results and hands each result on to all of them. The
 * first listener starts the manager's work (showAndRegister), the last one to leave stops it
 * (onDismiss). A received coupon also goes to the receive callback, while one is set.
 */
public abstract class BaseTicketManager {

    private final List<TicketDialogListener> listeners = new CopyOnWriteArrayList<>();
    private TicketReceiveCallback receiveCallback;

    /** Called once the manager is built. */
    protected void init() {
    }

    /** The ticket feature is on. */
    protected boolean isEnabled() {
        return ListenBookTicketHelper.isFeatureEnabled();
    }

    /** The first listener came. */
    protected void showAndRegister() {
    }

    /** The listeners want fresh results. */
    protected void onResume() {
    }

    /** The last listener left. */
    protected void onDismiss() {
    }

    /** Stops the requests that run; the manager's requests end with their own subscriptions. */
    protected void cancelRequests() {
    }

    protected void setDialogListener(TicketDialogListener dialogListener) {
        if (dialogListener == null || listeners.contains(dialogListener)) {
            return;
        }
        listeners.add(dialogListener);
        if (listeners.size() == 1) {
            showAndRegister();
        } else {
            onResume();
        }
    }

    public void removeTicketListener(TicketDialogListener dialogListener) {
        if (listeners.remove(dialogListener) && listeners.isEmpty()) {
            onDismiss();
        }
    }

    public void removeTicketCallback(TicketReceiveCallback callback) {
        if (callback == receiveCallback) {
            receiveCallback = null;
        }
        if (callback instanceof TicketDialogListener) {
            removeTicketListener((TicketDialogListener) callback);
        }
    }

    public void setReceiveCallback(TicketReceiveCallback callback) {
        this.receiveCallback = callback;
    }

    protected void onCouponBatchLoaded(ListenBookCouponBatchResponse response) {
        for (TicketDialogListener listener : listeners) {
            listener.onCouponBatchLoaded(response);
        }
    }

    /** The user's tickets, then the count of those that can be used. */
    protected void onTicketLoaded(MyListenBookTicketResponse response) {
        int count = ListenBookTicketHelper.getUsableTicketCount(response);
        for (TicketDialogListener listener : listeners) {
            listener.onTicketLoaded(response);
            listener.onCountLoaded(count);
        }
    }

    protected void onTicketUsed(UseTicketResponse response) {
        for (TicketDialogListener listener : listeners) {
            listener.onTicketUsed(response);
        }
    }

    @SuppressWarnings("unchecked")
    protected void onTicketReceived(ListenBookTicketReceiveResponse response) {
        for (TicketDialogListener listener : listeners) {
            listener.onTicketReceived(response);
        }
        if (receiveCallback != null) {
            receiveCallback.onResult(response);
        }
    }
}
