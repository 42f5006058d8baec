/*
 * Pays for one program described by ProgramPayParams. startFeePay records the price and route,
 * then uses the base order path for 60 or 41 and the direct charge path for 0. On success it
 * closes the dialog and records the fee locally. For each route it also posts an
 * AudioBookRefreshEvent and sends a restart broadcast.
 */
package com.zaltatro.android.audiobook.ticket;

import com.zaltatro.android.audiobook.event.AudioBookRefreshEvent;
import com.zaltatro.android.audiobook.helper.AudioBookLocalFeeUtils;
import com.zaltatro.android.audiobook.ticket.util.ListenBookTicketUtils;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.dialog.base.BaseDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.musicfees.task.ProgramPayParams;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

public class MusicFeePayDelegate extends AudioPayDelegate {
    private BaseDialog payDialog;
    private ProgramPayParams payInfo;

    public MusicFeePayDelegate(BaseDialog payDialog, AbsFrameworkActivity activity) {
        this.payDialog = payDialog;
        this.activity = activity;
    }

    /**
     * Ignored while a payment is running or when info is null. For route 0 the price limit is
     * checked first, and a failed check clears paying and returns. Other payType values launch
     * nothing.
     */
    public void startFeePay(int payType, ProgramPayParams info) {
        if (paying || info == null) {
            return;
        }
        paying = true;
        payInfo = info;
        this.payType = payType;
        payAmount = info.getPrice();
        if (payType == 0 && !PayJsonBuilder.checkPriceLimit(activity, payAmount)) {
            paying = false;
            return;
        }
        userId = UserPrefs.getLoginAccountName();
        if (payType == 60 || payType == 41) {
            payWithOrder();//生成支付订单
        } else if (payType == 0) { //生成订单id，直接扣费
            requestOrderNo();
        }
    }

    @Override
    protected void onPaySuccess() {
        // 支付成功
        ToastUtils.showMessage(activity, "已完成购买");
        if (payDialog != null) {
            payDialog.dismiss();
        }
        // 本地缓存标记
        AudioBookLocalFeeUtils.insertTicketFeeAsync(payInfo);
    }

    @Override
    protected void onCardPaySuccess() {
        super.onCardPaySuccess();
        EventBus.getDefault().post(new AudioBookRefreshEvent());
        ListenBookTicketUtils.sendRestartFeeBroadcast(payInfo);
    }

    @Override
    protected void onWxPaySuccess() {
        super.onWxPaySuccess();
        EventBus.getDefault().post(new AudioBookRefreshEvent());
        ListenBookTicketUtils.sendRestartFeeBroadcast(payInfo);
    }

    @Override
    protected void onAlipaySuccess() {
        super.onAlipaySuccess();
        EventBus.getDefault().post(new AudioBookRefreshEvent());
        ListenBookTicketUtils.sendRestartFeeBroadcast(payInfo);
    }

    @Override
    protected JSONObject buildOrderJson() {
        return PayJsonBuilder.buildPayParams(payType, payAmount);
    }

    @Override
    protected JSONObject buildPayJson() {
        return PayJsonBuilder.buildSongPayJson(payInfo);
    }

    @Override
    protected JSONArray buildTicketsJson() {
        return PayJsonBuilder.buildSongGoodsJson(payInfo);
    }

    @Override
    String getBizType() {
        return "book_audio";
    }

    @Override
    public void cancelSubscriptions() {
        super.cancelSubscriptions();
    }
}
