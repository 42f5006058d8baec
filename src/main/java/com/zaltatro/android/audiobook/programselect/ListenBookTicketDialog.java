/*
 * Shows a ticket dialog and ties it to the audiobook ticket manager. Showing it runs checkTicket.
 * That method either reuses the ticketResponse and couponResponse it already holds or asks the
 * manager for the user's tickets. When no usable ticket exists, fees are not disabled and
 * canCloseByBack allows it, it asks the manager to refresh its get status. receiveTicket opens a
 * receive dialog and, on success, drops couponResponse and queries the tickets again. useTicket
 * redeems all usable tickets with the JSON from getTicketJson and calls onPurchaseDone when the
 * redemption succeeds. getTicketJson, onPurchaseDone and canCloseByBack are the hooks a subclass
 * overrides.
 */
package com.zaltatro.android.audiobook.programselect;

import android.content.Context;

import com.zaltatro.android.audiobook.ticket.ListenBookTicketManager;
import com.zaltatro.android.audiobook.ticket.TicketBaseDialog;
import com.zaltatro.android.audiobook.ticket.TicketReceiveDialog;
import com.zaltatro.android.audiobook.ticket.callback.TicketReceiveCallback;
import com.zaltatro.android.audiobook.ticket.entity.ListenBookTicketReceiveResponse;
import com.zaltatro.android.audiobook.ticket.entity.MyListenBookTicketResponse;
import com.zaltatro.android.audiobook.ticket.entity.UseTicketResponse;
import com.zaltatro.android.audiobook.ticket.util.ListenBookTicketHelper;
import com.zaltatro.android.audiobook.ticket.util.ListenBookTicketUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.PageIdHelper;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.utils.ToastUtils;

import org.json.JSONArray;

public class ListenBookTicketDialog extends TicketBaseDialog {

    /**
     * Passed as the receive dialog's source in receiveTicket; nothing in this class assigns it.
     */
    protected String ticketId;
    protected AbsFrameworkActivity activity;

    public ListenBookTicketDialog(Context context) {
        super(context);
        // The cast throws ClassCastException unless the context is an AbsFrameworkActivity, so
        // this dialog can only be built from such an activity.
        this.activity = (AbsFrameworkActivity) context;
    }

    public void showTicketDialog(){
        // The dialog is shown first, so it is already visible while checkTicket runs or waits on
        // its asynchronous query.
        super.show();
        checkTicket();
    }

    public void checkTicket() {
        // Both responses are already held and valid, so no query or refresh is needed.
        if (ListenBookTicketUtils.isTicketStatusOk(ticketResponse) &&
                ListenBookTicketUtils.isBatchSuccess(couponResponse)) {
            return;
        } else {
            //获取/检查听书券
            if (ListenBookTicketUtils.isTicketStatusOk(ticketResponse)) {
                // The ticket response is already valid, only the coupon batch is not, so the held
                // tickets are checked without a new query.
                if (!ListenBookTicketHelper.hasUsableTickets(ticketResponse)
                        && !ListenBookTicketHelper.isFeeDisabled()) {
                    if (canCloseByBack()) {
                        ListenBookTicketManager.getInstance().refreshGetStatus();
                    }
                }
            } else {
                // No valid ticket response yet: query asynchronously and store the result in the
                // field so later calls such as useTicket and canReceiveTicket see it.
                ListenBookTicketManager.getInstance().queryMyTickets(new TicketReceiveCallback<MyListenBookTicketResponse>() {
                    @Override
                    public void onResult(MyListenBookTicketResponse ticketResponse) {
                        ListenBookTicketDialog.this.ticketResponse = ticketResponse;

                        //没有听书券可用
                        if (!ListenBookTicketHelper.hasUsableTickets(ticketResponse)
                                && !ListenBookTicketHelper.isFeeDisabled()) {
                            if (canCloseByBack()) {
                                ListenBookTicketManager.getInstance().refreshGetStatus();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 立即领取听书券
     */
    protected void receiveTicket() {
        TicketReceiveDialog ticketReceiveDialog = new TicketReceiveDialog(activity);
        ticketReceiveDialog.setSource(ticketId);
        ticketReceiveDialog.setListener(new TicketReceiveCallback<ListenBookTicketReceiveResponse>() {
            @Override
            public void onResult(ListenBookTicketReceiveResponse response) {
                if (ListenBookTicketUtils.isReceiveSuccess(response)) {
                    // A successful receipt invalidates the held coupon batch, and the tickets are
                    // queried again with no callback.
                    ListenBookTicketDialog.this.couponResponse = null;
                    ListenBookTicketManager.getInstance().queryMyTickets((TicketReceiveCallback) null);
                }
            }
        });
        ticketReceiveDialog.setCouponResponse(couponResponse);
        ticketReceiveDialog.show();
    }

    @Override
    public void onCountLoaded(int count) {

    }

    /**
     * 使用听书券下载
     */
    protected void useTicket() {
        // The progress dialog opened here is dismissed in the callback on both success and
        // failure.
        activity.showProgressDialog(PageIdHelper.getPageId(activity),
                4, false);
        // Redeems the IDs of every usable ticket in ticketResponse, together with the subclass
        // JSON; the base getTicketJson returns null.
        ListenBookTicketManager.getInstance().useTicketsJson(
                ListenBookTicketUtils.toCouponIds(
                        ListenBookTicketHelper.getUsableBookTickets(ticketResponse)),
                getTicketJson(), new TicketReceiveCallback<UseTicketResponse>() {
                    @Override
                    public void onResult(UseTicketResponse useTicketResponse) {
                        activity.dismissProgressDialog();
                        if (ListenBookTicketUtils.isUseSuccess(useTicketResponse)) {
                            ToastUtils.show(KGCommonApplication.getContext(), "听书券兑换成功");
                            onPurchaseDone();
                        } else {
                            ToastUtils.show(KGCommonApplication.getContext(), "听书券兑换失败");
                        }
                    }
                });
    }

    @Override
    protected void onVisibilityChanged(boolean show) {}

    /**
     * Hook run only after a successful redemption; empty here.
     */
    protected void onPurchaseDone() {
    }

    protected JSONArray getTicketJson() {
        return null;
    }


    @Override
    public void show() {

        showTicketDialog();

        // Any tracking failure is swallowed so it cannot stop the dialog from showing.
        try {
            DataCollector.getInstance().trackView(this);
        } catch (Throwable t) {
        }
    }

}
