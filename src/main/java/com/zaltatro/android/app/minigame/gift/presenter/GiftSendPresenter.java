/*
 * Sends gifts, loads the gift list and fetches the user's KBDetail account, each through a network
 * call whose result comes back on the main thread. sendGift runs GiftApi on the IO scheduler and
 * reports to the GiftSendCallback given at construction. The requesting flag drops any further
 * send until the running one gets a result or an error. loadGiftList hands the work to a
 * GiftListLoader, logging the user in first when needed and posting message 4 through the base
 * sendMessage if that login fails. loadKbDetail posts message 8 with the account data on success
 * and also passes that data, or null on any failure, to its own callback.
 */
package com.zaltatro.android.app.minigame.gift.presenter;

import android.content.Context;
import android.os.Handler;

import com.zaltatro.android.app.minigame.gift.GiftListLoader;
import com.zaltatro.android.app.minigame.gift.api.GiftApi;
import com.zaltatro.android.app.minigame.gift.data.GiftTransferInfo;
import com.zaltatro.android.app.minigame.gift.data.KBDetail;
import com.zaltatro.android.app.minigame.gift.data.KBResult;
import com.zaltatro.android.app.minigame.gift.data.SendGiftResult;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.ktv.android.common.account.GlobalUser2;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class GiftSendPresenter extends GiftBasePresenter {

    /**
     * Built with the constructor's handler; a later init(Handler) changes only this presenter's
     * handler, not the loader's.
     */
    private GiftListLoader giftListLoader;
    /**
     * Guards against overlapping sends: it is set before the request and cleared on an error or on
     * the first result, both of which arrive on the main thread.
     */
    private boolean requesting = false;
    private final GiftSendCallback callback;

    public GiftSendPresenter(Handler handler, Context context, GiftSendCallback callback) {
        super(handler, context);
        this.callback = callback;
        giftListLoader = new GiftListLoader(handler, context);
    }

    public void sendGift(int channelId, int starId, int giftId, String[] kugouId, String mobile,
                         int giftCount, final GiftTransferInfo transferInfo) {
        // A send made while another is pending is dropped with no callback, so the caller hears
        // nothing back for it.
        if (requesting) return;
        requesting = true;

        // GiftApi.sendGift takes its arguments in a different order from this method: mobile,
        // channel, gift, the kugouId array, star, then count.
        GiftApi.sendGift(mobile, channelId, giftId, kugouId, starId, giftCount)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (DebugLog.isDebugEnabled())
                            DebugLog.log("SendGiftResult onError" + e.getMessage());
                        requesting = false;
                        // Request errors reach the callback with code -1 and the exception
                        // message.
                        callback.onSendGiftFail(-1, e.getMessage(), transferInfo);
                    }

                    @Override
                    public void onNext(Object o) {
                        // The raw Subscriber delivers Object, so each emission is cast to
                        // SendGiftResult.
                        handleResult((SendGiftResult) o);
                    }

                    public void handleResult(SendGiftResult sendGiftResult) {
                        if (DebugLog.isDebugEnabled())
                            DebugLog.log("SendGiftResult sendGiftResult" + sendGiftResult);
                        // Error code 0 means success; any other code is passed on with the
                        // server's message, and transferInfo is returned in both cases so the
                        // caller can match the reply to its send.
                        if (sendGiftResult.getErrcode() == 0) {
                            requesting = false;
                            callback.onSendGiftSuccess(transferInfo);
                        } else {
                            requesting = false;
                            callback.onSendGiftFail(sendGiftResult.getErrcode(), sendGiftResult.getErrmsg(), transferInfo);
                        }
                    }
                });
    }

    public void loadGiftList() {
        // A logged-out user is sent to login first; the list loads only from onSuccess, and the
        // return keeps the load below from running before login finishes.
        if (!GlobalUser2.isLoggedIn()) {
            GlobalUser2.login(context, "GiftControl.getGiftList", new GlobalUser2.LoginCallback() {
                @Override
                public void onSuccess() {
                    if (giftListLoader != null) {
                        giftListLoader.loadGiftList();
                    }
                }

                @Override
                public void onFailure(String err) {
                    // A login failure posts message 4 with the error text to the current handler,
                    // and the message is dropped if init(null) has cleared that handler.
                    sendMessage(4, err);
                }
            });
            return;
        }
        if (giftListLoader != null) {
            giftListLoader.loadGiftList();
        }
    }

    public void loadKbDetail(final KbDetailCallback listener) {
        // Fetches the signed-in user's account, passing 1 and the user id as a string.
        GiftApi.getUserAccount(1, String.valueOf(GlobalUser2.getKugouUserId()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any request error is logged and reported to the listener as null.
                        DebugLog.logException("maplelog", e);
                        if (listener != null) {
                            listener.onKbDetailLoaded(null);
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResult((KBResult) o);
                    }

                    public void handleResult(KBResult kbResult) {
                        if (DebugLog.isDebugEnabled())
                            DebugLog.log("KBResult kbResult" + kbResult);
                        if (kbResult != null) {
                            if (kbResult.getErrcode() == 0) {
                                // On success, message 8 goes to the handler before the listener
                                // gets the same data; the return then skips the null report below.
                                sendMessage(8, kbResult.getData());
                                if (listener != null) {
                                    listener.onKbDetailLoaded(kbResult.getData());
                                }
                                return;
                            }
                        }
                        // A null result and a nonzero error code both reach the listener as null.
                        if (listener != null) {
                            listener.onKbDetailLoaded(null);
                        }
                    }
                });
    }

    /**
     * 发送礼物的回调
     */
    public interface GiftSendCallback {
        void onSendGiftSuccess(GiftTransferInfo transferInfo);

        /**
         * errorCode is -1 for request errors; otherwise it is the server's code.
         */
        void onSendGiftFail(int errorCode, String errorMsg, GiftTransferInfo transferInfo);
    }

    /**
     * 加载酷币账户详情的回调
     */
    public interface KbDetailCallback {
        /**
         * detail is null whenever the request fails or the server reports an error.
         */
        void onKbDetailLoaded(KBDetail detail);
    }
}
