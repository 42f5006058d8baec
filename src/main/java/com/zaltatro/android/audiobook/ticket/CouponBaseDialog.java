/*
 * Base for coupon dialogs that reports a show to the funnel, subscribes to ticket queries while
 * visible and unsubscribes on dismiss. The constructor installs the dialog as its own dismiss
 * listener, and setOnDismissListener only stores the caller's listener. onDismiss therefore
 * forwards to that listener and then removes the dialog from ListenBookTicketManager. show goes
 * through showWithReport, which registers the dialog via queryMyTickets after showing it; the
 * loaded callbacks are empty hooks for subclasses.
 */
package com.zaltatro.android.audiobook.ticket;

import android.content.Context;
import android.content.DialogInterface;

import com.zaltatro.android.audiobook.ticket.callback.TicketDialogListener;
import com.zaltatro.android.audiobook.ticket.entity.ListenBookCouponBatchResponse;
import com.zaltatro.android.audiobook.ticket.entity.ListenBookTicketReceiveResponse;
import com.zaltatro.android.audiobook.ticket.entity.MyListenBookTicketResponse;
import com.zaltatro.android.audiobook.ticket.entity.UseTicketResponse;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.feeswitch.HideDialogUtils;
import com.zaltatro.framework.statistics.kpi.entity.KpiEvent;
import com.zaltatro.framework.statistics.kpi.playsource.FunnelParamsBuilder;
import com.zaltatro.framework.statistics.kpi.playsource.FunnelReporter;

public abstract class CouponBaseDialog extends BaseTicketDialog2
        implements DialogInterface.OnDismissListener, TicketDialogListener {

    /**
     * Caller's dismiss listener, kept here because the constructor set the platform listener to
     * this dialog; onDismiss forwards to it.
     */
    private DialogInterface.OnDismissListener dismissListener;
    private KpiEvent kpiEntity;
    protected ListenBookCouponBatchResponse couponResponse;

    public CouponBaseDialog(Context context, int style) {
        super(context, style);
        super.setOnDismissListener(this);
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public KpiEvent getKpiEntity() {
        // When the field is null, a fresh KpiEvent is returned on each call and not stored, so
        // changes made to it are not kept between calls.
        KpiEvent event = this.kpiEntity;
        if (event == null) {
            event = new KpiEvent();
        }
        return event;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
        ListenBookTicketManager.getInstance().removeTicketListener(this);
    }

    public void showWithReport() {
        // The funnel report is skipped when the decor view is gone, but the dialog is still shown
        // and still registers for tickets.
        if (!HideDialogUtils.isDecorViewGone(this)) {
            FunnelReporter.report(new FunnelParamsBuilder(getKpiEntity().withUnsent(true)));
        }
        super.show();
        ListenBookTicketManager.getInstance().queryMyTickets(this);
    }

    public void setCouponResponse(ListenBookCouponBatchResponse response) {
        this.couponResponse = response;
    }

    @Override
    public void onCountLoaded(int count) {
    }

    @Override
    public void onCouponBatchLoaded(ListenBookCouponBatchResponse response) {
    }

    @Override
    public void onTicketLoaded(MyListenBookTicketResponse response) {
    }

    @Override
    public void onTicketUsed(UseTicketResponse response) {
    }

    @Override
    public void onTicketReceived(ListenBookTicketReceiveResponse response) {
    }

    @Override
    public void show() {
        showWithReport();
        try {
            DataCollector.getInstance().trackShow(this);
        } catch (Throwable ignored) {
        }
    }
}
