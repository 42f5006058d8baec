/*
 * Queues gift messages and plays them one at a time as animations inside a caller-supplied
 * container view. The constructor adds an invisible GiftFrameLayout to the container. It then
 * wires a GiftViewController and a GiftManagerImpl to one shared GiftLayoutListener. showGift and
 * displayGift filter each message and wrap it in a GiftTransferState whose state reflects the
 * download status of its resource. That state is put on the GiftQueue singleton. refreshGift later
 * polls the queue on the main thread whenever neither the view nor the handler is busy. Because
 * the listener's layout-ready and dismissed callbacks call refreshGift again, the queue drains
 * gift after gift until release.
 */
package com.zaltatro.android.app.minigame.gift.anim;

import android.content.Context;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zaltatro.android.app.miniapp.main.event.MessageBuilder;
import com.zaltatro.android.app.miniapp.main.event.MiniAppMessageSender;
import com.zaltatro.android.app.miniapp.main.process.MessageCallback;
import com.zaltatro.android.app.minigame.gift.GiftFrameCallback;
import com.zaltatro.android.app.minigame.gift.GiftQueue;
import com.zaltatro.android.app.minigame.gift.core.view.GiftAnimationListener;
import com.zaltatro.android.app.minigame.gift.core.view.controller.GiftViewController;
import com.zaltatro.android.app.minigame.gift.core.view.overlay.GiftOverlayController;
import com.zaltatro.android.app.minigame.gift.data.GiftMessage;
import com.zaltatro.android.app.minigame.gift.data.GiftTransferInfo;
import com.zaltatro.android.app.minigame.gift.data.GiftTransferState;
import com.zaltatro.android.app.minigame.gift.download.DownloadResItem;
import com.zaltatro.android.app.minigame.gift.download.GiftResourceManager;
import com.zaltatro.android.app.minigame.gift.queue.GiftManagerImpl;
import com.zaltatro.android.app.minigame.gift.queue.GiftManager;
import com.zaltatro.android.app.minigame.gift.widget.GiftFrameLayout;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.ktv.android.common.helper.ImageUrlUtil;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.functions.Action1;

/**
 * 礼物捕获、启动、播放代理器
 */


public class GiftAnimAgent implements GiftAnimController {

    private final String TAG = "GiftAnimAgent";

    private ViewGroup container;
    private GiftViewController viewController;
    private GiftManager animHandler;
    /**
     * Copied into each GiftTransferState at dispatch, so changing it through setSticky affects
     * only gifts dispatched afterwards.
     */
    private boolean sticky;
    private Context context;
    /**
     * May be null; every use is null-checked.
     */
    private GiftIdleCallback idleCallback;
    /**
     * Collects the main-thread subscriptions made by refreshGift and onGiftReady so that release
     * can clear them together.
     */
    private SubscriptionManager2 subscriptions;
    /**
     * True from construction until release; only showGift checks it, including inside the
     * asynchronous nickname reply.
     */
    private boolean attached = false;

    private GiftFrameCallback giftListener;
    // 特效层
    private FrameLayout overlayLayout;

    /**
     * Shared by the view controller and the gift manager; onLayoutReady and onDismissed end with
     * refreshGift(false), which is what pulls the next queued gift.
     */
    private GiftLayoutListener layoutListener = new GiftLayoutListener() {
        @Override
        public void onLayoutReady(GiftFrameLayout frameLayout) {
            if (giftListener != null) {
                giftListener.onFrameReady(frameLayout);
            }
            refreshGift(false);
        }

        @Override
        public void onDismissed() {
            // 5 is the same value dispatchGift passes to addGift for gifts without a resource
            // item; idle is reported when a priority gift waits or no such gift is left.
            if (GiftQueue.getInstance().hasPriorityGift() || !GiftQueue.getInstance().hasGiftOfType(5)) {
                if (idleCallback != null) {
                    idleCallback.onIdle();
                }
            }
            refreshGift(false);
        }

        @Override
        public void onGiftReady(GiftTransferState state) {
            if (state == null)
                return;

            // The state is only null-checked; the actual work is a resetView posted to the main
            // thread.
            Subscription subscription = Observable.just("")
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String s) {
                            resetView();
                        }
                    });
            subscriptions.add(subscription);
        }
    };

    /**
     * Builds the layout at once, so container must already be non-null and context usable for the
     * dp conversion.
     */
    public GiftAnimAgent(Context context, ViewGroup container, boolean sticky, GiftFrameCallback animCallback, GiftIdleCallback idleCallback) {
        this.context = context;
        this.idleCallback = idleCallback;
        this.sticky = sticky;
        this.attached = true;
        this.container = container;
        this.giftListener = animCallback;
        subscriptions = SubscriptionManager2.create();
        initLayout();
    }

    /**
     * Gives the frame full width, wrapped height and a 100dp top margin, invisible until the
     * controller shows it; for a container of any other type, addView applies that container's
     * default layout params.
     */
    private void initLayout() {
        GiftFrameLayout giftFrameLayout = new GiftFrameLayout(container.getContext());
        if (container instanceof ConstraintLayout) {
            ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, DisplayUtil.dipToPx(context, 100.0F), 0, 0);
            lp.leftToLeft = container.getId();
            lp.topToTop = container.getId();
            giftFrameLayout.setLayoutParams(lp);
            giftFrameLayout.setVisibility(View.INVISIBLE);
        } else if (container instanceof FrameLayout) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, DisplayUtil.dipToPx(context, 100.0F), 0, 0);
            giftFrameLayout.setLayoutParams(lp);
            giftFrameLayout.setVisibility(View.INVISIBLE);
        } else if (container instanceof RelativeLayout) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, DisplayUtil.dipToPx(context, 100.0F), 0, 0);
            giftFrameLayout.setLayoutParams(lp);
            giftFrameLayout.setVisibility(View.INVISIBLE);
        }
        container.addView(giftFrameLayout);

        viewController = new GiftViewController(context, giftFrameLayout);
        viewController.setLayoutListener(layoutListener);
        // The manager gets the same listener, so its dismissals also drive refreshGift.
        animHandler = new GiftManagerImpl(layoutListener);
    }

    @Override
    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    @Override
    public void showGift(final int comboCount, final String name, final int seat, final GiftTransferInfo giftDetail) {
        if (giftDetail == null)
            return;


        if (KGCommonApplication.isKmaProcess()) {
            fetchNickName(new NickNameListener() {
                @Override
                public void onNickName(String more) {
                    GiftMessage message = buildGiftRecord(giftDetail, comboCount, seat, more);
                    // The reply can arrive after release, so attached is checked here and not
                    // before the request.
                    if (!attached)
                        return;
                    displayGift(message, true);
                }
            });
        } else {
            GiftMessage giftRecord = buildGiftRecord(giftDetail, comboCount, seat, UserPrefs.getNickName());
            if (!attached)
                return;
            displayGift(giftRecord, true);
        }

    }

    /**
     * Sender id and avatar always come from UserPrefs; the gift price is filled from the gift type
     * code, and fromLocal marks the record as built here.
     */
    private GiftMessage buildGiftRecord(GiftTransferInfo giftDetail, int comboCount, int seat, String showName) {
        GiftMessage giftRecord = new GiftMessage();
        giftRecord.setMsgType(-1);
        giftRecord.setSenderId(UserPrefs.getUserId());
        giftRecord.setAvatarUrl(UserPrefs.getUserAvatar());
        giftRecord.setSenderName(showName);
        giftRecord.setGiftId(giftDetail.getGiftId());
        giftRecord.setGiftName(giftDetail.getGiftNameValue());
        giftRecord.setGiftImage(ImageUrlUtil.formatUrl(giftDetail.getGiftImage()));
        giftRecord.setSeatNum(seat);
        giftRecord.setGiftPrice(giftDetail.getGiftTypeCode());
        giftRecord.setStatus(0);
        giftRecord.setEffectId(giftDetail.getEffectId());
        giftRecord.setEffectType(giftDetail.getEffectType());
        giftRecord.setComboCount(comboCount);
        giftRecord.setFromLocal(true);
        return giftRecord;
    }

    /**
     * Sends a message and parses the reply's "more_user_info" string as JSON. optString yields an
     * empty string for a missing nickName, and a JSONException also yields an empty string.
     * Returning true reports the reply as handled.
     */
    private void fetchNickName(final NickNameListener listener) {
        MiniAppMessageSender.send(MessageBuilder.create(80004)
                .setCallback(new MessageCallback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        String moreInfo = message.getData().getString("more_user_info");
                        try {
                            JSONObject js = new JSONObject(moreInfo);
                            String nickName = js.optString("nickName");
                            if (listener != null) {
                                listener.onNickName(nickName);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (listener != null) {
                                listener.onNickName("");
                            }
                        }
                        return true;
                    }
                }).build());

    }

    /**
     * With sourceType 0, a message is dropped when isShowAnimation is false, or when its sender is
     * the current user and it did not come from the collector. For example, sender = self with
     * fromCollector false is dropped, while the same gift with fromCollector true and animation on
     * goes on. A gift id ≤ 0 or an empty name is then dropped for any source type.
     */
    @Override
    public void displayGift(GiftMessage message, boolean fromCollector) {
        //自己礼物 || 自己添加的状态的礼物不做显示
        if (message.getSourceType() == 0
                && (message.getSenderId() == UserPrefs.getUserId() && !fromCollector || !message.isShowAnimation()))
            return;
        if (message.getGiftId() <= 0 || TextUtils.isEmpty(message.getGiftName())) {
            //礼物数据有问题
            return;
        }
        dispatchGift(message, fromCollector);
    }


    /**
     * Maps the resource status to the transfer state: 19 when the file is on disk, 1 while it is
     * downloading, 0 otherwise; all these are queued with 1. A gift with no resource item at all
     * is queued with state 0 and 5.
     */
    private void dispatchGift(GiftMessage message, boolean fromCollector) {

        if (message == null) {
            return;
        }
        GiftTransferState state = new GiftTransferState(message);
        state.setSticky(sticky);
        DownloadResItem resItem = GiftResourceManager.getInstance().findByRequest(state);
        if (resItem != null) {
            if (resItem.hasPath()) {
                /*如果已经下载动画，立刻播放*/
                state.setState(19);
            } else if (resItem.isDownloading()) {
                /*如果已经在下载中,判断资源，显示,下载完成后需要更新view状态*/
                state.setState(1);
            } else {
                /*没有下载动画，开始下载动画，下载完成后继续播放*/
                state.setState(0);
            }
            GiftQueue.getInstance().addGift(state, fromCollector, 1);
        } else if (message.getGiftId() > 0 && !TextUtils.isEmpty(message.getGiftName())) {
            //没有相应动画，直接显示礼物信息
            state.setState(0);
            GiftQueue.getInstance().addGift(state, fromCollector, 5);
        }
        // Runs even when nothing was queued, so it can also start an earlier waiting gift.
        refreshGift(message.isImmediate());
    }

    /**
     * A missing controller or handler counts as idle.
     */
    private boolean isBusy() {
        return isViewAnimating() || isHandlerBusy();
    }

    //view处于动画状态
    private boolean isViewAnimating() {
        return viewController != null && viewController.isShowing();
    }

    //礼物handler处理中
    private boolean isHandlerBusy() {
        return animHandler != null && animHandler.isGiftShowing();
    }

    //礼物view已复位
    private boolean isViewReady() {
        return viewController != null && viewController.isCompleted();
    }

    /**
     * Posted to the main thread. When both sides are idle, it polls the next gift and presents it,
     * or resets the view when the queue is empty. When only the handler is idle and the view has
     * completed, it resets the view. Otherwise it waits for the next listener callback.
     */
    @Override
    public void refreshGift(final boolean immediate) {
        Subscription subscription = Observable.just("")
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        //左右view空闲&未处理中
                        if (!isBusy()) {
                            GiftTransferState giftState = GiftQueue.getInstance().pollBigGift();
                            if (giftState != null) {
                                presentGift(giftState, immediate);
                            } else {
                                resetView();
                            }
                        } else if (!isHandlerBusy() && (isViewReady())) {
                            //处理器空闲&view进动画
                            resetView();
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    @Override
    public void release() {
        attached = false;
        if (animHandler != null) {
            animHandler.clearGift();
        }
        // Drops the pending main-thread work registered by refreshGift and onGiftReady.
        subscriptions.clear();
    }

    //view复位
    private void resetView() {
        // The view is re-rendered with null only while a gift queued with 5 is still waiting.
        if (GiftQueue.getInstance().hasGiftOfType(5)) {
            if (viewController != null) {
                viewController.render(null);
            }
        }
    }

    //显示动画/view
    private void presentGift(GiftTransferState state, boolean immediate) {
        if (skipGift(state))
            return;
        //开始播放动画
        enqueueGift(state);
        if (idleCallback != null) {
            idleCallback.onGiftQueued();
        }

        if (!immediate && viewController != null && state != null) {
            viewController.render(state);
        }
    }

    /**
     * 播放特殊的一些动画礼物
     */
    private void enqueueGift(final GiftTransferState state) {
        if (animHandler != null) {
            final int opType = animHandler.getGiftType(state);
            // When the handler rejects the type and it is 3, a fresh overlay controller is bound
            // on the shared effect layer before rendering. Other rejected types are still passed
            // to renderGift with no view bound here.
            if (!animHandler.isValidGiftType(opType)) {
                //类型3需要特效层
                if (opType == 3) {
                    if (overlayLayout == null) {
                        // Added after the container's existing children and kept GONE, so it is
                        // visible only between the overlay's start and finish callbacks.
                        overlayLayout = new FrameLayout(container.getContext());
                        overlayLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                        overlayLayout.setVisibility(View.GONE);
                        container.addView(overlayLayout);
                    }
                    GiftOverlayController ovCtrl = new GiftOverlayController(overlayLayout);
                    ovCtrl.setAnimationListener(new GiftAnimationListener() {
                        @Override
                        public void onGiftStarted() {
                            overlayLayout.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onGiftFinished() {
                            overlayLayout.setVisibility(View.GONE);
                        }
                    });
                    animHandler.bindRenderView(ovCtrl, opType);
                }
            }
            animHandler.renderGift(state);
        }
    }

    /**
     * 礼物动画过滤器
     *
     * @param transInfo 被过滤的礼物
     * @return true 丢弃，false保留
     */



    public static boolean skipGift(GiftTransferState transInfo) {
        if (transInfo == null || !transInfo.isValid()) {
            return true;
        }

        // Has a side effect: every gift that passes is marked handled before the method returns.
        transInfo.getGift().markHandled();
        return false;
    }

    /**
     * Receives an empty string when the reply cannot be parsed.
     */
    public interface NickNameListener {
        void onNickName(String nickName);
    }


}
