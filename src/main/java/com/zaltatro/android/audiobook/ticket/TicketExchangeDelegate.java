/*
 * Pays for audiobook episodes partly with listening tickets and partly with money. fillSelection
 * takes allItems, which are exchanged using tickets from ticketInfo, and selectedItems, which are
 * charged through the base payment paths at their summed price. When allItems is non-empty the
 * ticket exchange runs first and the money payment starts from its callback; otherwise payment
 * starts at once. Both the ticket exchange and the money payment, when they complete the purchase,
 * refresh through HbShareUtils, post an AudioBookRefreshEvent and store the paid items locally.
 */
package com.zaltatro.android.audiobook.ticket;

import com.zaltatro.android.audiobook.event.AudioBookRefreshEvent;
import com.zaltatro.android.audiobook.helper.AudioBookLocalFeeUtils;
import com.zaltatro.android.audiobook.ticket.callback.TicketReceiveCallback;
import com.zaltatro.android.audiobook.ticket.entity.MyListenBookTicketResponse;
import com.zaltatro.android.audiobook.ticket.entity.UseTicketResponse;
import com.zaltatro.android.audiobook.ticket.util.ListenBookTicketUtils;
import com.zaltatro.android.netmusic.album.hbshare.util.HbShareUtils;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.dialog.base.BaseDialog;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.utils.CollectionUtils;
import com.zaltatro.framework.musicfees.audiobook.AudioBookSelectListPayInfoEntity;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 听书券兑换的付费相关逻辑管理代理
 */
public class TicketExchangeDelegate extends BaseTicketList<AudioBookSelectListPayInfoEntity.DataBean.AudioBookInfo> {
    public TicketExchangeDelegate(BaseDialog dialog, AbsFrameworkActivity activity) {
        super(dialog);
        this.activity = activity;
    }

    /**
     * payAmount covers only selectedItems. With route 0, a failed price limit check returns before
     * the ticket exchange too.
     */
    @Override
    void fillSelection(int paytype, List<AudioBookSelectListPayInfoEntity.DataBean.AudioBookInfo> allItems,
                       List<AudioBookSelectListPayInfoEntity.DataBean.AudioBookInfo> selectedItems) {
        this.allItems = allItems;
        this.selectedItems = selectedItems;
        payAmount = PayJsonBuilder.sumPrice(selectedItems);
        payType = paytype;
        if (payType == 0 && !PayJsonBuilder.checkPriceLimit(activity, payAmount)) {
            return;
        }
        userId = UserPrefs.getLoginAccountName();
        if (CollectionUtils.isNotEmpty(allItems)) {
            startTicketPay();
        } else {
            startPayByType();
        }
    }

    /**
     * Same dispatch as MusicFeePayDelegate: 60 and 41 create an order, 0 charges directly, and any
     * other value does nothing.
     */
    public void startPayByType() {
        if (payType == 60 || payType == 41) {
            payWithOrder();//生成支付订单
        } else if (payType == 0) { //生成订单id，直接扣费
            requestOrderNo();
        }
    }

    /**
     * Starts the pay state with the fixed type 10 rather than payType, and asks ticketInfo for
     * tickets using the size of allItems. Without ticket info of status 1 it only logs an error,
     * and no exchange or payment follows.
     */
    public void startTicketPay() {
        getPayState().start(bizId, 10);
        MyListenBookTicketResponse response = ticketInfo;
        if (response != null && response.getStatus() == 1) {
            List<MyListenBookTicketResponse.BookTicket> listenBookTickets = response.getUseTickets(
                    allItems.size());
            this.useTickets(allItems, listenBookTickets);
        } else {
            DebugLog.e("PayAudioExcuteDeleagte", "startTicketPay params err.");
        }
    }

    /**
     * 使用听书券兑换
     *
     * @param albums      使用听书券兑换的选集
     * @param useCoupons  听书券列表
     */
    private void useTickets(final List<AudioBookSelectListPayInfoEntity.DataBean.AudioBookInfo> albums,
                            final List<MyListenBookTicketResponse.BookTicket> useCoupons) {
        // Loading stays shown when a money payment follows, because startPayByType continues with
        // its own requests.
        showLoading();
        ListenBookTicketManager.getInstance().useTickets(
                ListenBookTicketUtils.toCouponIds(useCoupons),
                PayJsonBuilder.buildAudioGoodsJson(albums),
                new TicketReceiveCallback<UseTicketResponse>() {
                    @Override
                    public void onResult(UseTicketResponse data) {
                        // needPay is read when the result arrives. If selectedItems is non-empty,
                        // the money payment starts whether the exchange succeeded or failed.
                        boolean needPay = CollectionUtils.isNotEmpty(selectedItems);
                        if (data != null && data.getStatus() == 1) {
                            getPayState().stop(true);
                            ToastUtils.showMessage(KGCommonApplication.getContext(), "听书券兑换成功");
                            AudioBookLocalFeeUtils.insertAudioBookInfos(allItems, maxCount);
                            // When tickets covered everything, this is the last step, so loading
                            // is hidden and the views refreshed here because no payment callback
                            // will follow.
                            if (!needPay) {
                                hideLoading();
                                HbShareUtils.refreshAfterPay(loader);
                                EventBus.getDefault().post(new AudioBookRefreshEvent());
                            }
                            if (ticketCallback != null) {
                                ticketCallback.onTicketExchanged(!needPay);
                            }
                        } else {
                            getPayState().stop(false);
                            hideLoading();
                            ToastUtils.showMessage(KGCommonApplication.getContext(), "听书券兑换失败");
                            // After a failed exchange the user's tickets are queried again, with
                            // no callback.
                            ListenBookTicketManager.getInstance().queryMyTickets(null);
                        }
                        if (needPay) {
                            startPayByType();
                        }
                    }
                });
    }

    @Override
    protected void onAlipaySuccess() {
        super.onAlipaySuccess();
        EventBus.getDefault().post(new AudioBookRefreshEvent());
    }

    @Override
    protected void onCardPaySuccess() {
        super.onCardPaySuccess();
        EventBus.getDefault().post(new AudioBookRefreshEvent());
    }

    @Override
    protected void onWxPaySuccess() {
        super.onWxPaySuccess();
        EventBus.getDefault().post(new AudioBookRefreshEvent());
    }

    @Override
    protected void onPaySuccess() {
        super.onPaySuccess();
        HbShareUtils.refreshAfterPay(loader);
        AudioBookLocalFeeUtils.insertAudioBookInfos(selectedItems, (long) maxCount);
    }

    @Override
    JSONObject buildOrderJson() {
        return PayJsonBuilder.buildPayParams(payType, payAmount);
    }

    @Override
    JSONObject buildPayJson() {
        return PayJsonBuilder.buildBatchSongPayJson(selectedItems, maxCount);
    }

    @Override
    JSONArray buildTicketsJson() {
        return PayJsonBuilder.buildBatchAlbumGoodsJson(selectedItems, maxCount);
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
