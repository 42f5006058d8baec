/*
 * Drives gift sending for several scenes. It owns a gift selection dialog, a presenter that makes
 * the network calls, and a handler through which results such as the gift list, coin balance and
 * toast text come back. A send starts from the dialog's send button or directly from a chosen or
 * default gift. It records the attempt as pendingGift with a coinCount snapshot and ends in
 * onSendGiftSuccess or onSendGiftFail, which update the listener and the JavaScript callback;
 * statistics are recorded along the way. The EventBus registration made in the constructor lets a
 * recharge-exit event reload the balance and resend the pending gift, and onReset clears that
 * state and unregisters.
 */
package com.zaltatro.android.app.minigame.gift;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.android.app.miniapp.MiniAppManager;
import com.zaltatro.android.app.miniapp.engine.interfaces.IJSCallback;
import com.zaltatro.android.app.minigame.gift.dialog.GiftSelectCallbacks;
import com.zaltatro.android.app.miniapp.main.page.game.gameover.jsbridge.GameOverSessionRefs;
import com.zaltatro.android.app.miniapp.main.process.KmaMessenger;
import com.zaltatro.android.app.minigame.achievement.api.AchieveUserEntity;
import com.zaltatro.android.app.minigame.achievement.api.UserInfoApi2;
import com.zaltatro.android.app.minigame.gift.dialog.GiftInfoDialog;
import com.zaltatro.android.app.minigame.gift.dialog.GiftSendDialog;
import com.zaltatro.android.app.minigame.gift.data.Gift;
import com.zaltatro.android.app.minigame.gift.data.GiftTransferInfo;
import com.zaltatro.android.app.minigame.gift.data.KBDetail;
import com.zaltatro.android.app.minigame.gift.event.GiftRefreshEvent;
import com.zaltatro.android.app.minigame.gift.event.RechargeExitEvent;
import com.zaltatro.android.app.minigame.gift.h5pay.RechargePayActivity;
import com.zaltatro.android.app.minigame.gift.presenter.GiftSendPresenter;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.statistics.trace.StatisticsKeys;
import com.zaltatro.common.statistics.trace.task.StatisticsEvent;
import com.zaltatro.common.statistics.report.StatisticsReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.ktv.android.common.helper.ImageUrlUtil;
import com.zaltatro.ktv.level.KtvDialogFactory;
import com.zaltatro.ktv.level.KtvModuleManager;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * As GiftSendCallback it receives the presenter's send results; as OnGiftSelectedListener it sends
 * a chosen gift at once, without the dialog's send button.
 */
public class GiftSender extends GiftListener implements GiftSendPresenter.GiftSendCallback,
        GiftSelectCallbacks.OnGiftSelectedListener {

    private int sceneType;
    /**
     * Held weakly so a sender that outlives its screen does not keep the activity alive; most uses
     * check for null first.
     */
    private WeakReference<Activity> activityRef;
    private GiftSendDialog giftPanel;
    private GiftHandler handler;
    private GiftSendPresenter giftSendHelper;
    private long lastSendTime = 0L;
    private int pageId;
    private int amount;
    private KtvDialogFactory ktvSession;
    private GiftDataCallback listener;
    private boolean canSend = true;
    /**
     * Set by dismissPanel and cleared when a panel callback is installed or recharge opens; while
     * set, a recharge-exit event does not resend.
     */
    private boolean dismissed = false;
    protected GiftInfoDialog loadingDialog;
    private String userId;
    private String nickname;
    private String[] extras;
    /**
     * Set by setReceiverName and reported to the JavaScript callback as gift_receiver.
     */
    private String receiverName;//礼物接受者名字
    private String headImage;
    /**
     * The last attempted send, kept so it can be resent after a recharge; cleared on success and
     * on reset.
     */
    private GiftTransferInfo pendingGift;
    /**
     * Balance snapshot taken when pendingGift is recorded; the recharge-exit handler resends only
     * when the reloaded balance differs from it.
     */
    private int coinCount;
    /**
     * Read by onSendGiftFail: when false, an insufficient-balance failure ends silently instead of
     * opening the recharge page.
     */
    private boolean canRecharge;
    private int sourceType;

    /**
     * Order matters: the handler must exist before the presenter and dialog that receive it, and
     * resetGiftPanel needs both. The EventBus registration here is undone only by onReset.
     */
    public GiftSender(Activity activity, int sceneType) {
        this.sceneType = sceneType;
        this.activityRef = new WeakReference<>(activity);
        pageId = pageId;
        handler = new GiftHandler(this);
        giftSendHelper = new GiftSendPresenter(handler, activity, this);
        giftPanel = new GiftSendDialog(activity, giftSendHelper, handler, this);
        resetGiftPanel();
        EventBus.getDefault().register(this);
    }


    /**
     * Example: a gift failed with balance 50 and the user recharges to 150; the reloaded detail
     * shows 150, so pendingGift is resent and coinCount becomes 150. If the balance is still 50,
     * nothing is resent.
     */
    public void onEventMainThread(RechargeExitEvent event) {
        if (event == null || giftSendHelper == null) {
            return;
        }
        giftSendHelper.loadKbDetail(new GiftSendPresenter.KbDetailCallback() {
            @Override
            public void onKbDetailLoaded(KBDetail detail) {
                //重新发送礼物
                if (detail == null || pendingGift == null || dismissed || coinCount == detail.getCoin()) {
                    return;
                }
                // Passing false means a second shortfall will not reopen the recharge page, so
                // recharge and resend cannot loop.
                sendGiftRequest(pendingGift, detail.getCoin(), false);
                coinCount = detail.getCoin();//刷新当前coinCount
            }
        });
    }

    /**
     * True only when a panel exists and already holds a gift list; the dialog's visibility is not
     * checked.
     */
    public boolean isPanelShowing() {
        if (giftPanel == null) {
            return false;
        }
        return giftPanel.hasGifts();
    }

    @Override
    public void onSendGiftSuccess(final GiftTransferInfo info) {
        dismissLoadingDialog();
        canSend = true;
        // UI work is posted to the handler so it runs on the handler's thread rather than the
        // presenter's calling thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new GiftRefreshEvent());
                notifyJsCallback(true, info);
                // getGiftType is the value sendGiftRequest sends as the quantity, so a three-unit
                // send reads as name * 3.
                showToast("送出" + info.getGiftNameValue() + " * " + info.getGiftType());
                if (giftSendHelper != null) giftSendHelper.loadKbDetail(null);
                recordGiftSent(info);
                // Clearing these stops a later recharge-exit event from resending a gift that was
                // already delivered.
                pendingGift = null;
                coinCount = 0;
            }
        });

    }

    private void showToast(String msg) {
        if (activityRef == null || activityRef.get() == null) {
            return;
        }
        ToastUtils.show(activityRef.get(), msg);
    }

    /**
     * Reports to the game-over JavaScript callback only if one is registered: success sends type 2
     * with gift_name, gift_count and gift_receiver under data, while a failure, or a JSON error
     * while building that object, calls onFail instead.
     */
    private void notifyJsCallback(boolean isSuccess, GiftTransferInfo info) {
        IJSCallback jsCallback = GameOverSessionRefs.getInstance().getCallback();
        if (jsCallback != null) {
            if (isSuccess) {
                try {
                    JSONObject send = new JSONObject();
                    send.put("type", 2);
                    JSONObject data = new JSONObject();
                    data.put("gift_name", info.getGiftNameValue());
                    data.put("gift_count", info.getGiftType());
                    data.put("gift_receiver", receiverName);
                    send.put("data", data);
                    jsCallback.callback("callback", send);
                } catch (JSONException e) {
                    e.printStackTrace();
                    jsCallback.onFail();
                }
            } else {
                jsCallback.onFail();
            }
        }
    }

    /**
     * Marks the attempt as not hit and hands it to the listener's onGiftFinish; does nothing
     * without a listener.
     */
    private void rollbackGift(GiftTransferInfo info) {
        if (listener != null) {
            info.setHit(false);
            listener.onGiftFinish(info);
        }
    }

    /**
     * Every error code first notifies the JavaScript callback and the listener. Then 373601 opens
     * recharge only when canRecharge is true, 373603 and 36403 reload the balance, 36403 also
     * closes the gift panel, and any other code just shows the connection-failure toast.
     */
    @Override
    public void onSendGiftFail(final int errorCode, final String msg, final GiftTransferInfo info) {
        canSend = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
                notifyJsCallback(false, info);
                rollbackGift(info);
                DebugLog.debug("gift_sender", "onSendFail : errorCode : " + errorCode + " msg :" + msg);
                if (errorCode == 373601) {
                    // A resend after recharge sets canRecharge false, so a repeated shortfall
                    // stops here without a toast.
                    if (!canRecharge) {
                        return;
                    }
                    showToast("当前乐币不足，请先充值");
                    openRechargePage();
                } else if (errorCode == 373603) {
                    if (giftSendHelper != null) giftSendHelper.loadKbDetail(null);
                    showToast("服务器连接失败，请稍后重试");
                } else if (errorCode == 36403) {
                    if (giftSendHelper != null) {
                        giftSendHelper.loadKbDetail(null);
                    }
                    showToast("服务器连接失败，请稍后重试");
                    //收起礼物dialog
                    if (giftPanel != null) {
                        giftPanel.dismiss();
                    }
                } else {
                    showToast("服务器连接失败，请稍后重试");
                }
            }
        });

    }

    /**
     * Receives the KTV dialog factory once doWithKtv has obtained it.
     */
    public interface KtvSessionCallback {
        void onSessionReady(KtvDialogFactory ktvSession);
    }


    /**
     * Uses the cached session when present. On the main thread the module is observed
     * asynchronously behind the loading dialog; on other threads it is fetched synchronously. In
     * both cases a missing module ends in the same fallback call, and the callback is not invoked.
     */
    @Override
    public void doWithKtv(final KtvSessionCallback callback) {
        if (callback == null) {
            return;
        }
        if (ktvSession != null) {
            callback.onSessionReady(ktvSession);
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showLoadingDialog();
            KtvModuleManager.observeModule("MgrFragment.java#doWithKtv").subscribe(new rx.functions.Action1() {
                @Override
                public void call(Object result) {
                    // Cached so later calls skip loading.
                    GiftSender.this.ktvSession = (KtvDialogFactory) result;
                    dismissLoadingDialog();
                    callback.onSessionReady(GiftSender.this.ktvSession);
                }
            }, new rx.functions.Action1() {
                @Override
                public void call(Object throwable) {
                    dismissLoadingDialog();
                    net.wequick.small.a.f_2.a();
                }
            });
        } else {
            ktvSession = KtvModuleManager.getModule("MgrFragment.java#doWithKtv");
            if (ktvSession != null) {
                callback.onSessionReady(ktvSession);
            } else {
                net.wequick.small.a.f_2.a();
            }
        }
    }

    /**
     * Closes the loading dialog and the panel, then reports the hit to the listener. The
     * send-success statistic is recorded only when a listener is set; when isKmaProcess is true it
     * is relayed as a bundle through KmaMessenger, otherwise it is reported directly.
     */
    private void recordGiftSent(GiftTransferInfo info) {
        dismissLoadingDialog();
        giftPanel.dismiss();

        if (listener != null) {
            info.setHit(true);
            listener.onGiftFinish(info);

            //统计赠送礼物成功
            if (KGCommonApplication.isKmaProcess()) {
                Bundle bundle = new Bundle();
                bundle.putInt("statistics", 11);
                bundle.putString("svar1", getSceneName(sceneType));
                bundle.putString("svar2", info.getGiftNameValue());
                bundle.putInt("ivar1", info.getGiftType());
                bundle.putInt("ivar2", info.getGiftTypeCode());
                KmaMessenger.getInstance().sendMessage(40, bundle, null);
            } else {
                StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), StatisticsKeys.GIFT_SEND_SUCCESS)
                        .setSvar1(getSceneName(sceneType))
                        .setSvar2(info.getGiftNameValue())
                        .setIvarr2(String.valueOf(info.getGiftTypeCode()))
                        .setIvar1(String.valueOf(info.getGiftType())));
            }
        }
    }

    /**
     * After this the sender receives no recharge-exit events and reports to no listener, while the
     * dialog and handler are kept.
     */
    @Override
    public void onReset() {
        listener = null;
        pendingGift = null;
        coinCount = 0;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns early when the activity is finishing or teen mode blocks gifting. Both branches load
     * the list only if needed, show the head image and record the panel-show statistic. The
     * parameter shadows the headImage field, so the field is not updated here.
     */
    @Override
    public void onMessage(String headImage) {
        if (activityRef != null && activityRef.get() != null && activityRef.get().isFinishing()) {
            return;
        }
        if (DisplayUtils.interceptInTeenMode(activityRef.get(), "青少年模式下，无法进行送礼", null, true, false)) {
            return;
        }
        // A missing panel is rebuilt from the current activity, and its callback is installed
        // again. The gift list loads only when the panel has none, so reopening does not refetch.
        if (initPanelCallback()) {
            if (!giftPanel.hasGifts()) {
                giftSendHelper.loadGiftList();
            }
            giftPanel.loadGiftIcon(headImage);
            //统计展示礼物面板
            if (KGCommonApplication.isKmaProcess()) {
                Bundle bundle = new Bundle();
                bundle.putInt("statistics", 10);
                bundle.putString("svar1", getSceneName(sceneType));
                KmaMessenger.getInstance().sendMessage(40, bundle, null);
            } else {
                StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), StatisticsKeys.GIFT_PANEL_SHOW)
                        .setSvar1(getSceneName(sceneType)));
            }
        } else if (activityRef != null && activityRef.get() != null) {
            giftPanel = new GiftSendDialog(activityRef.get(), giftSendHelper, handler, this);
            initPanelCallback();
            if (!giftPanel.hasGifts()) {
                giftSendHelper.loadGiftList();
            }
            giftPanel.loadGiftIcon(headImage);
            //统计展示礼物面板
            if (KGCommonApplication.isKmaProcess()) {
                Bundle bundle = new Bundle();
                bundle.putInt("statistics", 10);
                bundle.putString("svar1", getSceneName(sceneType));
                KmaMessenger.getInstance().sendMessage(40, bundle, null);
            } else {
                StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), StatisticsKeys.GIFT_PANEL_SHOW)
                        .setSvar1(getSceneName(sceneType)));
            }
        }
    }

    /**
     * Label used as svar1 in the statistics and as the recharge page's source extra. Scene 0
     * appends the current route name from the mini-app session, 1 to 4 have fixed labels, and any
     * other value gives an empty string.
     */
    private String getSceneName(int sceneType) {
        if (sceneType == 0) {
            return "游戏内" + MiniAppManager.getInstance().getAppSession().getState().getCurrentRoute().getName();
        } else if (sceneType == 1) {
            return "个人空间";
        } else if (sceneType == 2) {
            return "私聊";
        } else if (sceneType == 3) {
            return "礼物榜单";
        } else if (sceneType == 4) {
            return "礼物盒子";
        } else {
            return "";
        }
    }

    /**
     * Static with a weak reference so queued messages do not keep the sender alive; messages that
     * arrive after it is collected are dropped, and logged when debug logging is enabled.
     */
    private static class GiftHandler extends Handler {
        private final WeakReference<GiftSender> outerRef;

        GiftHandler(GiftSender outerRef) {
            this.outerRef = new WeakReference<>(outerRef);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            GiftSender outer = outerRef.get();
            if (outer == null) {
                if (DebugLog.isDebugEnabled()) {
                    DebugLog.error("minigame_gift", "handleMessage 被回收 what = " + what);
                }
                return;
            }
            // Message codes: 1 carries the gift list, 2 and 4 carry toast text (4 also hides the
            // panel's loading view if no gifts have arrived), 8 carries the coin detail, and 151
            // opens recharge. Exceptions while applying 1 or 8 are swallowed.
            if (what == 1) {
                try {
                    List<Gift> giftList = (List<Gift>) msg.obj;
                    if (outer.giftPanel != null) {
                        outer.giftPanel.setGifts(giftList);
                    }
                } catch (Exception ignored) {
                    // 数据类型不符时忽略
                }
            } else if (what == 2) {
                if (outer.activityRef == null || outer.activityRef.get() == null) {
                    return;
                }
                ToastUtils.show(outer.activityRef.get(), String.valueOf(msg.obj));
            } else if (what == 4) {
                if (outer.activityRef == null || outer.activityRef.get() == null) {
                    return;
                }
                ToastUtils.show(outer.activityRef.get(), String.valueOf(msg.obj));
                if (outer.giftPanel != null && !outer.giftPanel.hasGifts()) {
                    outer.giftPanel.hideLoadingView();
                }
            } else if (what == 8) {
                try {
                    KBDetail detail = (KBDetail) msg.obj;
                    if (outer.giftPanel != null) {
                        outer.giftPanel.setCoinCount(detail.getCoin());
                    }
                } catch (Exception ignored) {
                    // 数据类型不符时忽略
                }
            } else if (what == 151) {
                outer.openRechargePage();
            }
        }
    }


    /**
     * Loads the gift list only if the panel has none, but always reloads the balance; does nothing
     * without a panel.
     */
    public void resetGiftPanel() {
        if (giftPanel != null) {
            if (!giftPanel.hasGifts()) {
                giftSendHelper.loadGiftList();
            }
            giftSendHelper.loadKbDetail(null);
        }
    }


    /**
     * Does not open the dialog; it sends the panel's default gift directly with recharge allowed
     * on failure, and a null default is ignored.
     */
    public void showGiftPanel() {
        canRecharge = true;
        if (activityRef != null && activityRef.get() != null) {
            if (activityRef.get().isFinishing()) {
                return;
            }
            if (giftPanel != null) {
                prepareGiftSend(giftPanel.findDefaultGift());
            }
        }
    }

    /**
     * Sends the selected gift at once; null is ignored.
     */
    public void onGiftSelected(Gift gift) {
        if (gift != null) {
            prepareGiftSend(gift);
        }
    }

    /**
     * Sends one unit of the gift without the loading dialog or the send-request statistic that
     * sendGiftRequest adds. The panel's current balance goes into coinCount so the recharge-exit
     * handler can detect a change. When isKmaProcess is true the game id and extras go with the
     * request, otherwise zero and null.
     */
    private void prepareGiftSend(Gift gift) {
        canRecharge = true;
        if (gift != null) {
            GiftTransferInfo giftTransferInfo = new GiftTransferInfo.Builder()
                    .setUserInfo(gift.getGift_id(), ImageUrlUtil.getFullUrl(gift.getIcon_url()), gift.getName())
                    .setCounts(1, gift.getCoins(), giftPanel.getCoinCount())
                    .setNames(userId, nickname).build();
            pendingGift = giftTransferInfo;
            coinCount = giftPanel.getCoinCount();
            if (listener != null) {
                listener.onGiftProcess(giftTransferInfo);
            }
            if (KGCommonApplication.isKmaProcess()) {
                giftSendHelper.sendGift(gift.getGift_id(), 1, MiniAppManager.getInstance().getAppSession().getState().getGameId(), extras, userId, giftPanel.getCoinCount(), giftTransferInfo);
            } else {
                giftSendHelper.sendGift(gift.getGift_id(), 1, 0, null, userId, giftPanel.getCoinCount(), giftTransferInfo);
            }
        }
    }

    /**
     * Reopening the panel clears the dismissed flag, so resend after recharge works again. The
     * return value tells whether a panel exists, not whether a listener was set.
     */
    private boolean initPanelCallback() {
        if (giftPanel == null) {
            return false;
        }
        dismissed = false;
        giftPanel.setOnGiftSendListener(new GiftSendDialog.OnGiftSendListener() {
            @Override
            public void onSend(int count, int index, String screenHead, String screenName, int giftId, int coinPrice) {
                sourceType = 2;
                amount = giftId;
                showLoadingDialog();
                GiftTransferInfo giftTransferInfo = new GiftTransferInfo.Builder()
                        .setUserInfo(count, ImageUrlUtil.getFullUrl(screenHead), screenName)
                        .setCounts(index, giftId, coinPrice)
                        .setNames(userId, nickname).build();
                pendingGift = giftTransferInfo;
                coinCount = coinPrice;
                sendGiftRequest(giftTransferInfo, coinPrice, true);
            }
        });
        return true;
    }

    /**
     * Shared by the send button and the post-recharge resend. The canRecharge argument is stored
     * for onSendGiftFail to read, and the request statistic is reported before the send.
     */
    private void sendGiftRequest(GiftTransferInfo info, int coinPrice, boolean canRecharge) {
        if (info == null) {
            return;
        }
        if (listener != null) {
            listener.onGiftProcess(info);
        }
        this.canRecharge = canRecharge;
        //统计送礼请求
        if (KGCommonApplication.isKmaProcess()) {
            Bundle bundle = new Bundle();
            bundle.putInt("statistics", 9);
            bundle.putString("svar1", getSceneName(sceneType));
            KmaMessenger.getInstance().sendMessage(40, bundle, null);
        } else {
            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), StatisticsKeys.GIFT_SEND_REQUEST)
                    .setSvar1(getSceneName(sceneType)));
        }
        if (KGCommonApplication.isKmaProcess()) {
            giftSendHelper.sendGift(info.getGiftId(), info.getGiftType(), MiniAppManager.getInstance().getAppSession().getState().getGameId(),
                    extras, userId, coinPrice, info);
        } else {
            giftSendHelper.sendGift(info.getGiftId(), info.getGiftType(), 0, null, userId, coinPrice, info);
        }
    }

    /**
     * Setting dismissed stops a pending recharge-exit resend after the panel is closed; it is set
     * even if no panel was showing.
     */
    public void dismissPanel() {
        if (giftPanel != null && giftPanel.isShowing()) {
            giftPanel.dismiss();
        }
        dismissed = true;
    }

    /**
     * A showing dialog is dismissed and shown again, so repeated calls keep a single instance; it
     * is created once against the activity current at that moment and then reused.
     */
    private void showLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (activityRef == null || activityRef.get() == null) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new GiftInfoDialog(activityRef.get());
        }
        loadingDialog.show();
    }

    /**
     * Exceptions from dismiss are logged and swallowed so that closing the dialog cannot crash a
     * send callback.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                DebugLog.printException(e);
            }
        }
    }


    public void setReceiverName(IJSCallback callback, String name) {
        this.receiverName = name;
    }

    /**
     * openId becomes userId, which every sendGift call uses. When no nickname is given, user info
     * is fetched on an io thread; on a zero errcode with data, the nickname and head image are set
     * on the main thread and the panel icon is refreshed.
     */
    @Override
    public void onResult(String openId, String nickname) {
        this.userId = openId;
        this.nickname = nickname;
        if (TextUtils.isEmpty(this.nickname)) {
            rx.Observable.just(openId)
                    .subscribeOn(Schedulers.io())
                    .map(new rx.functions.Func1() {
                        @Override
                        public Object call(Object value) {
                            return UserInfoApi2.fetchUserInfoSync((String) value);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new rx.functions.Action1() {
                        @Override
                        public void call(Object result) {
                            AchieveUserEntity entity = (AchieveUserEntity) result;
                            if (entity != null && entity.getErrcode() == 0 && entity.getData() != null) {
                                GiftSender.this.nickname = entity.getData().getNickname();
                                GiftSender.this.headImage = entity.getData().getHeadimg();
                                if (giftPanel != null) {
                                    giftPanel.loadGiftIcon(headImage);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Sent with gift requests only when isKmaProcess is true.
     */
    public void setExtras(String[] extras) {
        this.extras = extras;
    }

    /**
     * Clears dismissed so a later RechargeExitEvent can resend the pending gift, records the
     * recharge statistic, and passes the scene label to the page as its source extra.
     */
    public void openRechargePage() {
        if (activityRef == null || activityRef.get() == null || activityRef.get() == null) {
            return;
        }
        dismissed = false;
        //统计请求充值
        if (KGCommonApplication.isKmaProcess()) {
            Bundle bundle = new Bundle();
            bundle.putInt("statistics", 12);
            bundle.putString("svar1", getSceneName(sceneType));
            KmaMessenger.getInstance().sendMessage(40, bundle, null);
        } else {
            StatisticsReporter.report(new StatisticsEvent(KGCommonApplication.getContext(), StatisticsKeys.GIFT_RECHARGE)
                    .setSvar1(getSceneName(sceneType)));
        }

        Intent intent = new Intent(activityRef.get(), RechargePayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("source", getSceneName(sceneType));
        intent.putExtras(bundle);
        activityRef.get().startActivity(intent);
    }

    /**
     * The listener gets onGiftProcess when a send starts and onGiftFinish, with the hit flag set,
     * when it ends.
     */
    @Override
    public void onGiftEvent(GiftDataCallback listener) {
        this.listener = listener;
    }

}
