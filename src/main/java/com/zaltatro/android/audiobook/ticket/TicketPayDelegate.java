/*
 * Pays for either one audiobook program or a whole album. startPay records the amount, the params
 * and the pay type, then sends types 60 and 41 to payWithOrder and type 0 to requestOrderNo, both
 * inherited from AudioPayDelegate. The overrides supply the business type and the order, pay and
 * goods JSON; the pay, goods and business-type choices follow payParams.isNeedAlbumBuy(). On
 * success it shows a toast, dismisses the dialog and updates local fee records. The card, WeChat
 * and Alipay hooks also post a refresh event and a restart-fee broadcast.
 */
package com.zaltatro.android.audiobook.ticket;

import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.dialog.base.BaseDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.feeswitch.BookTypeUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.android.audiobook.event.AudioBookRefreshEvent;
import com.zaltatro.android.audiobook.helper.AudioBookLocalFeeUtils;
import com.zaltatro.android.audiobook.ticket.util.ListenBookTicketUtils;
import com.zaltatro.framework.musicfees.audiobook.AudioBookWholePriceEntity;
import com.zaltatro.framework.musicfees.task.ProgramPayParams;

import de.greenrobot.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 听书节目购买的支付处理
 */
public class TicketPayDelegate extends AudioPayDelegate {

    private BaseDialog dialog;
    private ProgramPayParams payParams;
    private AudioBookWholePriceEntity.DataBean priceData;

    public TicketPayDelegate(BaseDialog dialog, AbsFrameworkActivity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    public void startPay(int payType, ProgramPayParams payParams, AudioBookWholePriceEntity.DataBean priceData) {
        // The paying flag blocks a second start while one is running. Null params are rejected
        // before the flag is set, so there is nothing to reset.
        if (paying || payParams == null) {
            return;
        }
        paying = true;
        // A whole-album price, when one is given, replaces the per-program price from payParams.
        if (priceData != null) {
            this.payAmount = priceData.getWhole_buy_price();
        } else {
            this.payAmount = payParams.getPrice();
        }
        this.payParams = payParams;
        this.payType = payType;
        this.priceData = priceData;
        // Only type 0 is checked against the price limit. On failure paying is cleared so a later
        // startPay can run.
        if (payType == 0 && !PayJsonBuilder.checkPriceLimit(activity, payAmount)) {
            paying = false;
            return;
        }
        userId = UserPrefs.getLoginAccountName();
        switch (payType) {
            case 60:
            case 41:
                payWithOrder();
                break;
            case 0:
                requestOrderNo();
                break;
        }
    }

    private boolean checkNeedAlbumBuy() {
        return payParams != null && payParams.isNeedAlbumBuy();
    }

    @Override
    protected void onPaySuccess() {
        ToastUtils.show(activity, "已完成购买");
        if (dialog != null) {
            dialog.dismiss();
        }
        // An album purchase inserts an album fee record. A single purchase resyncs the album's fee
        // data instead.
        if (checkNeedAlbumBuy()) {
            AudioBookLocalFeeUtils.insertAlbumFeeAsync(payParams.getAlbumId());
        } else {
            AudioBookLocalFeeUtils.requestAlbumSync(payParams.getAlbumId());
        }
    }

    @Override
    protected void onCardPaySuccess() {
        super.onCardPaySuccess();
        EventBus.getDefault().post(new AudioBookRefreshEvent());
        ListenBookTicketUtils.sendRestartFeeBroadcast(payParams);
    }

    @Override
    protected void onWxPaySuccess() {
        super.onWxPaySuccess();
        EventBus.getDefault().post(new AudioBookRefreshEvent());
        ListenBookTicketUtils.sendRestartFeeBroadcast(payParams);
    }

    @Override
    protected void onAlipaySuccess() {
        super.onAlipaySuccess();
        EventBus.getDefault().post(new AudioBookRefreshEvent());
        ListenBookTicketUtils.sendRestartFeeBroadcast(payParams);
    }

    @Override
    String getBizType() {
        // Index 1 names the album book type and 0 the single-program one.
        return BookTypeUtils.getBookTypeName(payParams.isNeedAlbumBuy() ? 1 : 0);
    }

    @Override
    protected JSONObject buildOrderJson() {
        return PayJsonBuilder.buildPayParams(payType, payAmount);
    }

    @Override
    protected JSONObject buildPayJson() {
        if (payParams.isNeedAlbumBuy()) {
            return PayJsonBuilder.buildAlbumPayJson(payParams);
        } else {
            // The single-program pay and goods JSON also take priceData, which may be null when no
            // whole price was given.
            return PayJsonBuilder.buildSinglePayJson(payParams, priceData);
        }
    }

    @Override
    protected JSONArray buildTicketsJson() {
        if (payParams.isNeedAlbumBuy()) {
            return PayJsonBuilder.buildAlbumGoodsJson(payParams);
        } else {
            return PayJsonBuilder.buildSingleGoodsJson(payParams, priceData);
        }
    }

    @Override
    public void cancelSubscriptions() {
        super.cancelSubscriptions();
    }
}
