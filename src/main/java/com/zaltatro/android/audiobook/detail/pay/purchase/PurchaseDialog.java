/*
 * A base ticket purchase dialog that holds the album ID, the chosen category and the fee params,
 * and offers several purchase paths. One buys the updated but unbought episodes through
 * TicketPayDelegate, one starts a fee payment through MusicFeePayDelegate, and one redeems usable
 * tickets through ListenBookTicketManager. The whole price is loaded with RxJava on the io
 * scheduler and delivered on the main thread. A single subscription blocks duplicate loads and is
 * cancelled on dismiss. A successful ticket redemption dismisses the dialog, then onPurchaseDone
 * broadcasts a fee restart and records the album fee locally.
 */
package com.zaltatro.android.audiobook.detail.pay.purchase;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.android.audiobook.api.AudioBookApi;
import com.zaltatro.android.audiobook.detail.pay.ItemInfo;
import com.zaltatro.android.audiobook.helper.AudioBookLocalFeeUtils;
import com.zaltatro.android.audiobook.programselect.ListenBookTicketDialog;
import com.zaltatro.android.audiobook.ticket.ListenBookTicketManager;
import com.zaltatro.android.audiobook.ticket.MusicFeePayDelegate;
import com.zaltatro.android.audiobook.ticket.TicketPayDelegate;
import com.zaltatro.android.audiobook.ticket.callback.TicketReceiveCallback;
import com.zaltatro.android.audiobook.ticket.entity.UseTicketResponse;
import com.zaltatro.android.audiobook.ticket.util.ListenBookTicketHelper;
import com.zaltatro.android.audiobook.ticket.util.ListenBookTicketUtils;
import com.zaltatro.android.mymusic.program.LongAudioPreference;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.PageIdHelper;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.useraccount.utils.SubscriptionUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.musicfees.audiobook.AudioBookWholePriceEntity;
import com.zaltatro.framework.musicfees.task.ProgramPayParams;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/* 听书购买 抽象弹窗 */
public class PurchaseDialog extends ListenBookTicketDialog {
    protected final String TAG = "PurchaseDialog";

    protected int albumId;
    protected ItemInfo category;//选项
    protected ProgramPayParams feeInfo;

    protected MusicFeePayDelegate ticketPresenter;
    protected TicketPayDelegate wholeBuyPresenter;

    public PurchaseDialog(Context context) {
        super(context);
        // Set from LongAudioPreference.getLastPurchasedPaymethodSel. This is the albumId that
        // buyWhole, buyWholeWithoutWholePrice and requestTicketPreview pass to the delegates.
        albumId = LongAudioPreference.getInstance().getLastPurchasedPaymethodSel();
        // Both delegates receive this dialog and the inherited activity.
        ticketPresenter = new MusicFeePayDelegate(this, activity);
        wholeBuyPresenter = new TicketPayDelegate(this, activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cancels an in-flight whole-price request so that its callback cannot store data or start
        // a purchase after the dialog is gone.
        SubscriptionUtils.unsubscribe(subscription);
    }

    public void setFeeInfo(ProgramPayParams feeInfo) {
        this.feeInfo = feeInfo;
        // feeInfo must be non-null. Non-empty extra data replaces the inherited ticketId, while
        // empty extra data keeps the earlier one.
        if (!TextUtils.isEmpty(feeInfo.getExtraData())) {
            ticketId = feeInfo.getExtraData();
        }
    }

    @Override
    protected boolean canCloseByBack() {
        // Without fee info the parent decides. A whole-album purchase blocks Back; otherwise Back
        // works only if the album is paid and supports tickets.
        if (feeInfo == null) {
            return super.canCloseByBack();
        } else {
            if (feeInfo.isNeedAlbumBuy()) {//收费类型为整张专辑购买 则不可关闭弹窗
                return false;
            } else {
                return feeInfo.isAlbumPaid() && feeInfo.isSupportTicket();
            }
        }
    }

    protected int getFeeType() {
        // Returns the fee info's album ID, or 0 without fee info. loadWholePrice sends this value
        // to getAlbumWholePrice.
        int feeType = 0;
        if (feeInfo != null) {
            feeType = feeInfo.getAlbumId();
        }
        return feeType;
    }

    public long getCurrentId() {
        long currentId = 0;
        if (feeInfo != null) {
            currentId = feeInfo.getCurrentId();
        }
        return currentId;
    }

    protected boolean isFeeFree() {
        // True only when fee info exists and needs a whole-album purchase. In that case
        // loadWholePrice does nothing.
        return feeInfo != null && feeInfo.isNeedAlbumBuy();
    }

    //-1:未选择
    protected int getCategoryType() {
        return category == null ? -1 : category.getType();
    }

    //是否能支付已更未购
    protected boolean canAffordWhole() {
        // The UserPrefs value is parsed as a double and compared in hundredths. For example "12.5"
        // becomes 1250, so a whole price of 1200 for category type 2 returns true. Double.valueOf
        // throws on a null or non-numeric value, and feeInfo must be non-null here.
        double userBalance = Double.valueOf(UserPrefs.getVipCardExpire());
        int amount = feeInfo.getPrice();
        if (getCategoryType() == 2) {
            if (wholePriceData != null) {
                amount = wholePriceData.getWhole_buy_price();
            }
        }
        // The cast truncates, so "12.345" becomes 1234.
        return amount <= (int) (userBalance * 100);
    }

    protected AudioBookWholePriceEntity.DataBean wholePriceData;

    public void setWholePriceData(AudioBookWholePriceEntity.DataBean wholePriceData) {
        this.wholePriceData = wholePriceData;
    }

    /**
     * 已更未购数加载回来
     */
    public void onWholePriceLoaded(AudioBookWholePriceEntity entity) {

    }

    /**
     * 已更未购
     *
     * @param autoStartBuy 是否自动执行购买
     */
    protected void loadWholePrice(final boolean autoStartBuy) {
        if (isFeeFree()) {
            return;
        }

        // A call made while a load is running is dropped along with its autoStartBuy flag, so that
        // call never starts a purchase.
        if (SubscriptionUtils.isActive(subscription)) { //防止重复请求
            return;
        }

        subscription = AudioBookApi.getAlbumWholePrice(getFeeType())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AudioBookWholePriceEntity>() {
                    @Override
                    public void call(AudioBookWholePriceEntity entity) {
                        handleWholePrice(entity);
                    }

                    public void handleWholePrice(AudioBookWholePriceEntity entity) {
                        // A null entity or null data leaves wholePriceData unchanged and skips the
                        // auto purchase.
                        if (entity != null && entity.getData() != null) {
                            setWholePriceData(entity.getData());
                            onWholePriceLoaded(entity);

                            // buyWhole runs only after wholePriceData is set, so it goes past its
                            // loading branch.
                            if (autoStartBuy) {
                                buyWhole();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);
                    }

                    // Errors are only logged. wholePriceData stays null, so the next buyWhole
                    // starts another load.
                    public void handleError(Throwable throwable) {
                        DebugLog.e(throwable);
                        throwable.printStackTrace();
                        if (DebugLog.isDebug) {
                            DebugLog.log(TAG, "call: throwable " + throwable.toString());
                        }
                    }
                });
    }

    /**
     * One handle shared by loadWholePrice's duplicate check and onDismiss's cancellation.
     */
    private Subscription subscription;

    /**
     * 直接购买 已更未购
     */
    protected void buyWhole() {
        // Without price data this starts a load with autoStartBuy false and shows a toast, so the
        // user must tap again once the price arrives.
        if (wholePriceData == null) {
            //触发加载价格
            loadWholePrice(false);
            ToastUtils.showToast(activity, "已更未购集数计算中，请稍后重试");
            return;
        }

        // A whole price of zero or less means there are no episodes to buy, so no payment starts.
        if (wholePriceData.getWhole_buy_price() <= 0) {
            ToastUtils.showToast(activity, "暂无已更未购集数");
            return;
        }

        if (wholeBuyPresenter != null) {
            wholeBuyPresenter.startPay(albumId, feeInfo, wholePriceData);
        }
    }

    /**
     * 不带已更未购价格发起购买
     */
    protected void buyWholeWithoutWholePrice() {
        if (wholeBuyPresenter != null) {
            // Passes null price data, so the delegate gets no whole price.
            wholeBuyPresenter.startPay(albumId, feeInfo, null);
        }
    }

    protected void requestTicketPreview() {
        if (ticketPresenter != null) {
            ticketPresenter.startFeePay(albumId, feeInfo);
        }
    }

    protected void useTicket2() {
        // The progress dialog is dismissed in the callback whether the redemption succeeds or
        // fails.
        activity.showProgressDialog(PageIdHelper.getPageId(activity), 4, false);

        // Only the tickets that ListenBookTicketHelper finds usable in the inherited
        // ticketResponse are sent.
        ListenBookTicketManager.getInstance().useTicketList(ListenBookTicketHelper.getUsableBookTickets(ticketResponse), feeInfo, new TicketReceiveCallback<UseTicketResponse>() {
            @Override
            public void onResult(UseTicketResponse data) {
                handleUseResult(data);
            }

            public void handleUseResult(UseTicketResponse data) {
                activity.dismissProgressDialog();
                if (ListenBookTicketUtils.isUseSuccess(data)) {
                    ToastUtils.showAppToast(KGCommonApplication.getContext(), "听书券兑换成功");
                    // The dialog is dismissed before onPurchaseDone runs the success steps.
                    PurchaseDialog.this.dismiss();
                    onPurchaseDone();
                } else {
                    ToastUtils.showAppToast(KGCommonApplication.getContext(), "听书券兑换失败");
                }
            }
        });
    }

    @Override
    protected void onPurchaseDone() {
        super.onPurchaseDone();
        // Needs a non-null feeInfo. Both the broadcast and the local fee insert read it.
        ListenBookTicketUtils.sendRestartFeeBroadcast(feeInfo);
        AudioBookLocalFeeUtils.insertAlbumFeeAsync(feeInfo.getAlbumId());
    }
}
