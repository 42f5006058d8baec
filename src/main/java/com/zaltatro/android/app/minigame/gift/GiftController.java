/*
 * Drives gift animations for a host that is either an Activity or a fragment. Each constructor
 * builds a GiftAnimAgent wired to animListener and creates a subscription manager; the fragment
 * form also registers on the default EventBus so that GiftSendEvent posts reach showGift. Gift
 * data passes through loadListener, whose onGiftFinish posts ClassifyChangedEvent for hit gifts
 * and then hands them to the agent on an io thread. When the agent reports a finished frame,
 * endGiftAnim plays the frame's hide animation on the UI thread, resets the frame and asks the
 * agent to refresh. release clears the shared GiftQueue, frees the agent, cancels subscriptions
 * and unregisters from the bus.
 */
package com.zaltatro.android.app.minigame.gift;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.ViewGroup;

import com.zaltatro.android.app.minigame.gift.anim.GiftAnimAgent;
import com.zaltatro.android.app.minigame.gift.anim.GiftAnimController;
import com.zaltatro.android.app.minigame.gift.anim.GiftIdleCallback;
import com.zaltatro.android.app.minigame.gift.data.GiftMessage;
import com.zaltatro.android.app.minigame.gift.data.GiftTransferInfo;
import com.zaltatro.android.app.minigame.gift.event.GiftSendEvent;
import com.zaltatro.android.app.minigame.gift.widget.GiftFrameLayout;
import com.zaltatro.android.app.minigame.home.tab.gamelist.event.ClassifyChangedEvent;
import com.zaltatro.android.common.activity.AbsBaseFragment;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.android.common.subscription.SubscriptionManager2;
import com.zaltatro.common.utils.DebugLog;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 * 礼物控制器
 */
public class GiftController {
    /**
     * 1 means an Activity host and 0 a fragment host; endGiftAnim uses it to pick which reference
     * and which UI-thread route to use.
     */
    private int hostType;
    /**
     * Only the reference matching hostType is set and the other stays null; weak references let
     * the host be collected, so each use checks get() for null.
     */
    private WeakReference<AbsBaseFragment> fragmentRef;
    private WeakReference<Activity> activityRef;
    private GiftAnimController giftView;
    private boolean loading = false;
    private boolean active = false;
    private boolean fullScreen;
    private SubscriptionManager2 subscriptions;

    public GiftController(Activity activity, ViewGroup container, boolean fullScreen, GiftIdleCallback callback) {
        super();
        this.activityRef = new WeakReference<Activity>(activity);
        this.active = true;
        this.hostType = 1;
        // animListener is already non-null here because Java runs field initializers before the
        // constructor body.
        giftView = new GiftAnimAgent(activityRef.get(), container, fullScreen, animListener, callback);
        GiftQueue.getInstance();
        subscriptions = SubscriptionManager2.create();
    }

    public GiftController(AbsBaseFragment fragment, ViewGroup container, boolean fullScreen) {
        super();
        this.fragmentRef = new WeakReference<AbsBaseFragment>(fragment);
        this.active = true;
        this.hostType = 0;
        this.fullScreen = fullScreen;
        // Reads the context from the fragment just wrapped, so a null fragment fails here with a
        // NullPointerException.
        giftView = new GiftAnimAgent(fragmentRef.get().getContext(), container, fullScreen, animListener, null);
        GiftQueue.getInstance();
        // Only this constructor registers, so only fragment hosts receive GiftSendEvent through
        // onEventMainThread.
        EventBus.getDefault().register(this);
        subscriptions = SubscriptionManager2.create();
    }

    /**
     * Pausing is passed to the agent as its sticky flag, and resuming clears it.
     */
    public void setPaused(boolean paused) {
        if (giftView != null) {
            giftView.setSticky(paused);
        }
    }

    public GiftDataCallback getLoadListener() {
        return loadListener;
    }

    /**
     * greenrobot EventBus calls methods named onEventMainThread on the main thread.
     */
    public void onEventMainThread(GiftSendEvent event) {
        showGift(event.data);
    }

    public void showGift(GiftMessage message) {
        if (giftView != null) {
            giftView.displayGift(message, false);
        }
    }

    public void release() {
        this.active = false;
        GiftQueue.getInstance().clearAll();
        if (giftView != null) {
            giftView.release();
        }
        // Cancels io-thread work still pending from onGiftFinish, so it cannot reach a released
        // agent.
        subscriptions.unsubscribeAll();
        EventBus.getDefault().unregister(this);
    }

    private GiftDataCallback loadListener = new GiftDataCallback() {

        @Override
        public GiftTransferInfo onGiftProcess(GiftTransferInfo in) {
            // Set for each processed gift; it is cleared only in showIfHit, and only when the gift
            // is a hit.
            loading = true;
            in.getGiftId();
            in.getGiftType();
            in.getGiftTypeCode();
            // The same object is returned after its extra flag is reset to 0.
            in.setExtraFlag(0);
            return in;
        }

        @Override
        public void onGiftFinish(final GiftTransferInfo info) {

            // Posted on the calling thread, before the io-thread work below is scheduled.
            if (info.isHit()) {// 比赛分类改变
                EventBus.getDefault().post(new ClassifyChangedEvent());
            }

            // show the gift off the main thread once it is hit
            Subscription subscription = rx.Observable.just(info).subscribeOn(Schedulers.io()).map(new rx.functions.Func1() {
                @Override
                public Object call(Object o) {
                    return showIfHit((GiftTransferInfo) o);
                }

                // Non-hit gifts are dropped and the result is null in every case; for hits, both
                // size arguments come from getGiftType, and the agent's showGift runs on the io
                // thread.
                public Object showIfHit(GiftTransferInfo in) {
                    if (in.isHit()) {
                        int resWidth = in.getGiftType();
                        String resInput = "";
                        loading = false;
                        int resHeight = in.getGiftType();
                        if (giftView != null) {
                            giftView.showGift(resWidth, resInput, resHeight, in);
                        }
                    }
                    return null;
                }

            }).subscribe();
            // Kept so that release can cancel it.
            subscriptions.add(subscription);

        }
    };

    /**
     * The agent calls this when a frame has finished showing its gift.
     */
    private GiftFrameCallback animListener = new GiftFrameCallback() {

        @Override
        public void onFrameReady(GiftFrameLayout frame) {
            endGiftAnim(frame);
        }

    };

    private void endGiftAnim(final GiftFrameLayout frame) {
        if (DebugLog.isDebug()) {
            DebugLog.log("anna_gift", "endNormalGiftAnim");
        }
        // The fragment path posts through ThreadUtils; it does nothing if the fragment has been
        // collected or the frame is null.
        if (hostType == 0 && fragmentRef != null && fragmentRef.get() != null && frame != null) {
            ThreadUtils.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    frame.playHideAnimation().addListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            frame.getMsgUidTime();
                            if (DebugLog.isDebug()) {
                                DebugLog.log("bruno_gift", "onAnimationEnd : " + GiftQueue.getInstance().describeSizes());
                            }
                            // The frame is reset only after the hide animation ends, and then the
                            // agent is asked to refresh.
                            frame.reset();
                            if (giftView != null) {
                                giftView.refreshGift(false);
                            }
                        }
                    });
                }
            });
        }
        // Same steps for an Activity host, posted through the Activity's own runOnUiThread.
        if (hostType == 1 && activityRef != null && activityRef.get() != null && frame != null) {
            activityRef.get().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    frame.playHideAnimation().addListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            frame.getMsgUidTime();
                            if (DebugLog.isDebug()) {
                                DebugLog.log("bruno_gift", "onAnimationEnd : " + GiftQueue.getInstance().describeSizes());
                            }
                            frame.reset();
                            if (giftView != null) {
                                giftView.refreshGift(false);
                            }
                        }
                    });
                }
            });
        }
    }

}
