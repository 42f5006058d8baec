/*
 * Fragment-dialog base for ticket dialogs that keeps the latest ticket and coupon responses,
 * chains a caller's dismiss listener and ties its ticket subscription to the time it is shown.
 * show registers the dialog with ListenBookTicketManager through queryMyTickets. onDismiss
 * forwards to the listener stored by setOnDismissListener and then removes the dialog again. A
 * KuCoinBalanceChangeDelegate gets its listener in onCreate and is attached and detached with the
 * window, and its events reach subclasses through onVisibilityChanged.
 */
package com.zaltatro.android.audiobook.ticket;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.zaltatro.android.audiobook.ticket.callback.TicketDialogListener;
import com.zaltatro.android.audiobook.ticket.entity.ListenBookCouponBatchResponse;
import com.zaltatro.android.audiobook.ticket.entity.ListenBookTicketReceiveResponse;
import com.zaltatro.android.audiobook.ticket.entity.MyListenBookTicketResponse;
import com.zaltatro.android.audiobook.ticket.entity.UseTicketResponse;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.dialog8.BaseFragmentDialog;
import com.zaltatro.framework.statistics.kpi.entity.KpiEvent;

public abstract class TicketBaseDialog extends BaseFragmentDialog implements DialogInterface.OnDismissListener,
        TicketDialogListener {

    protected MyListenBookTicketResponse ticketResponse;
    protected ListenBookCouponBatchResponse couponResponse;
    /**
     * Caller's listener, kept here because the constructor set the platform listener slot to this
     * dialog.
     */
    private DialogInterface.OnDismissListener dismissListener;
    protected KpiEvent kpiEntity = null;
    private KuCoinBalanceChangeDelegate visibilityHelper;

    public TicketBaseDialog(Context context) {
        super(context);
        this.visibilityHelper = new KuCoinBalanceChangeDelegate();
        super.setOnDismissListener(this);
    }

    public void setKpiEntity(KpiEvent kpiEntity) {
        this.kpiEntity = kpiEntity;
    }

    public KpiEvent getKpiEntity() {
        // Created lazily and cached, so repeated calls return the same event until setKpiEntity
        // replaces it.
        if (kpiEntity == null) {
            kpiEntity = new KpiEvent();
        }
        return kpiEntity;
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
        ListenBookTicketManager.getInstance().removeTicketListener(this);
    }

    public void showAndRegister() {
        super.show();
        ListenBookTicketManager.getInstance().queryMyTickets(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is set here, after construction, and the delegate only starts in
        // onAttachedToWindow; its boolean is passed straight to onVisibilityChanged.
        visibilityHelper.setListener(new KuCoinBalanceChangeDelegate.BalanceChangeListener() {
            @Override
            public void onBalanceChanged(boolean isChanged) {
                onVisibilityChanged(isChanged);
            }
        });
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        visibilityHelper.attach();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        visibilityHelper.detach();
    }

    protected abstract void onVisibilityChanged(boolean visible);

    protected boolean canCloseByBack() {
        return false;
    }

    public void setTicketResponse(MyListenBookTicketResponse response) {
        this.ticketResponse = response;
    }

    public void setCouponResponse(ListenBookCouponBatchResponse response) {
        this.couponResponse = response;
    }

    @Override
    public void onTicketLoaded(MyListenBookTicketResponse response) {
        // Loaded responses overwrite whatever setTicketResponse or setCouponResponse stored
        // earlier.
        this.ticketResponse = response;
    }

    @Override
    public void onCouponBatchLoaded(ListenBookCouponBatchResponse response) {
        this.couponResponse = response;
    }

    @Override
    public void onCountLoaded(int count) {
    }

    @Override
    public void onTicketUsed(UseTicketResponse response) {
    }

    @Override
    public void onTicketReceived(ListenBookTicketReceiveResponse response) {
    }

    @Override
    public void show() {
        showAndRegister();
        // Tracking errors are swallowed so they cannot break showing the dialog.
        try {
            DataCollector.getInstance().trackShow(this);
        } catch (Throwable ignored) {
        }
    }
}
