/*
 * Drives the gift and microphone overlay of a mini game page inside one container view. The
 * constructor registers on the EventBus, so release must be called to unregister. setup must run
 * before any loading-state callback, and setWebPage and setMicController must also be set before
 * it, because that callback uses micLayout, micController and sometimes webPage. Loading-state
 * changes toggle the mic layout against the title content and start gift resource setup off the
 * main thread. Gift events feed a queue that plays feedback popups one at a time, while gifts with
 * a group id also go to the animator.
 */
package com.zaltatro.android.app.miniapp.main.page.delegate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zaltatro.android.app.miniapp.main.event.MiniAppMessageSender;
import com.zaltatro.android.app.miniapp.main.event.MessageBuilder;
import com.zaltatro.android.app.miniapp.main.page.LoadingStateListener;
import com.zaltatro.android.app.miniapp.main.page.PageHost;
import com.zaltatro.android.app.miniapp.main.page.game.control.GameMicManager;
import com.zaltatro.android.app.miniapp.main.page.game.ConnectCodeChecker;
import com.zaltatro.android.app.miniapp.main.process.KmaMessenger;
import com.zaltatro.android.app.miniapp.utils.MiniAppConfig;
import com.zaltatro.android.app.miniapp.utils.MiniAppMessageCenter;
import com.zaltatro.android.app.miniapp.widget.game.MicStateLayout;
import com.zaltatro.android.app.minigame.utils.GiftFeedbackHelper;
import com.zaltatro.android.app.minigame.utils.GiftPopupManager;
import com.zaltatro.android.app.minigame.gift.GiftFrameCallback;
import com.zaltatro.android.app.minigame.gift.GiftQueue;
import com.zaltatro.android.app.minigame.gift.anim.GiftAnimAgent;
import com.zaltatro.android.app.minigame.gift.data.GiftMessage;
import com.zaltatro.android.app.minigame.gift.download.GiftResourceManager;
import com.zaltatro.android.app.minigame.gift.event.GiftInfoEvent;
import com.zaltatro.android.app.minigame.gift.event.GiftTextEvent;
import com.zaltatro.android.app.minigame.gift.widget.GiftFrameLayout;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.CollectionUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Receives loading-state changes from the page and gift events from the EventBus on the main
 * thread.
 */
class GameGiftDelegate implements LoadingStateListener {
    private ViewGroup container;
    private MicStateLayout micLayout;
    private boolean micEnabled = false;
    private GiftAnimAgent giftAnimator;
    private int micCount;
    private int gameCode;
    private PageHost webPage;
    private TitleDelegate micController;
    /**
     * FIFO of gifts waiting for a feedback popup; the head is removed just before it plays.
     */
    private List<GiftMessage> pendingGifts = new ArrayList<>();
    private Runnable entryReport;

    GameGiftDelegate(ViewGroup container) {
        this.container = container;
        this.container.setVisibility(View.VISIBLE);
        EventBus.getDefault().register(this);
    }

    void setup(int gameCode, int micCount) {
        this.gameCode = gameCode;
        this.micCount = micCount;
        this.micLayout = new MicStateLayout(container.getContext());
        this.micLayout.setVisibility(View.GONE);
        // The layout must be added before applyStatusBarMargin, which reads the params the
        // container generated for it and casts them to FrameLayout params.
        this.container.addView(this.micLayout);
        this.applyStatusBarMargin();
        // A mic count of 0 or less keeps the mic layout hidden in every loading state.
        this.micEnabled = (micCount > 0);
        // giftListener is a field initializer, so it is already set when setup runs.
        this.giftAnimator = new GiftAnimAgent(container.getContext(), container, false, this.giftListener, null);
        this.reportGameEntry();
    }

    private void reportGameEntry() {
        // Entry message 70002 goes out 100 ms after setup unless release comes first; release sends 70003.
        this.entryReport = new Runnable() {
            @Override
            public void run() {
                MiniAppMessageSender.send(MessageBuilder.create(70002).build());
            }
        };
        // Calling setup twice replaces entryReport, and release can then cancel only the latest
        // posted runnable.
        this.container.postDelayed(this.entryReport, 100L);
    }

    void setWebPage(PageHost webPage) {
        this.webPage = webPage;
    }

    public void setMicController(TitleDelegate controller) {
        this.micController = controller;
    }

    /**
     * Pushes the mic layout below the status bar by using the bar height as its top margin.
     */
    private void applyStatusBarMargin() {
        int stateH = DisplayUtils.getStatusBarHeight(this.micLayout.getContext());
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.micLayout.getLayoutParams();
        layoutParams.topMargin = stateH;
        this.micLayout.setLayoutParams(layoutParams);
    }

    public void onEventMainThread(GiftInfoEvent event) {
        // Gifts arriving by event are queued with sound playback off.
        this.enqueueGift(event.data, false);
    }

    /**
     * Wraps the event text as {"id": text} and hands it to the page's MiniGameWeb.musicHashChange;
     * nothing happens until a web page is set.
     */
    public void onEventMainThread(GiftTextEvent event) {
        if (event != null && this.webPage != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id", event.text);
                this.webPage.loadUrl2("javascript:MiniGameWeb.musicHashChange(" + jsonObject.toString() + ")");
            } catch (JSONException e) {
                DebugLog.printException(e);
            }

        }
    }

    /**
     * Cancels the pending entry report and sends 70003 whether or not the entry message was sent.
     * It then releases the animator, clears window flag 128 and unregisters from the EventBus.
     */
    void release() {
        if (this.entryReport != null) {
            this.container.removeCallbacks(this.entryReport);
        }
        MiniAppMessageSender.send(MessageBuilder.create(70003).build());
        if (this.giftAnimator != null) {
            this.giftAnimator.release();
        }
        Activity activity = (Activity) this.container.getContext();
        if (activity != null) {
            activity.getWindow().clearFlags(128);
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onLoadingStateChanged(boolean loading) {
        if (DebugLog.enabled) {
            DebugLog.log("kg_miniapp", "onStateChange: " + loading);
        }
        // Both steps run on every state change; resource setup only does work when loading ends.
        this.releaseSoundAsync(loading);
        this.updateMicState(loading);
    }

    /**
     * 非加载状态时在 io 线程初始化礼物资源
     *
     * @param loading 为 false 时初始化资源
     */
    private void releaseSoundAsync(final boolean loading) {
        if (!loading) {
            // A one-item observable moves GiftResourceManager.initGroups onto the io scheduler;
            // the map result is unused.
            rx.Observable.just((Object) null)
                    .subscribeOn(Schedulers.io())
                    .map(new Func1<Object, Object>() {
                        @Override
                        public Object call(Object o) {
                            return initResources(o);
                        }

                        public String initResources(Object param) {
                            GiftResourceManager manager = GiftResourceManager.getInstance();
                            manager.initGroups();
                            return null;
                        }
                    }).subscribe();
        }
    }

    /**
     * With the mic enabled, loading shows the title's more button and content, hides the mic
     * layout and stops streaming. When loading ends, special codes keep the mic layout hidden, and
     * other codes show it and attach it to GameMicManager. With the mic disabled, the mic layout
     * is hidden and the title content is hidden only for game code 500.
     */
    private void updateMicState(boolean loading) {
        if (this.micEnabled) {
            if (loading) {
                this.micController.showMoreButton();
                this.micController.setContentVisible(true);
                this.micLayout.setVisibility(View.GONE);
                GameMicManager.getInstance().stopStreaming();
            } else {
                this.micController.hideMoreButton();
                if (ConnectCodeChecker.isSpecialCode(this.gameCode)) {
                    this.micLayout.setVisibility(View.GONE);
                    this.micController.setContentVisible(true);
                } else {
                    this.micLayout.setVisibility(View.VISIBLE);
                    // Asks the page for head image positions; webPage must be non-null on this
                    // branch.
                    this.webPage.loadUrl2("javascript:MiniGameWeb.getHeadImgPos()");

                    // Message 40 with statistics 20 is sent unless the "miniapp_sound_connect"
                    // config is false; the default is true.
                    if (MiniAppConfig.getInstance().getBoolean("miniapp_sound_connect", true)) {
                        // 手机开始建立游戏连接时的音效
                        Bundle bundle = new Bundle();
                        bundle.putInt("statistics", 20);
                        KmaMessenger.getInstance().sendMessage(40, bundle, null);
                    }

                    this.micController.setContentVisible(false);
                    GameMicManager.getInstance().attachLayout(this.micLayout);
                }
            }
        } else {
            this.micLayout.setVisibility(View.GONE);
            if (this.gameCode == 500) {
                this.micController.setContentVisible(false);
            } else {
                this.micController.setContentVisible(true);
            }
        }
    }

    /**
     * Gifts with a non-zero group id are also shown by the animator and mark all messages read.
     * Every gift, group 0 included, is queued for a feedback popup.
     */
    private void enqueueGift(GiftMessage message, boolean canPlaySound) {

        if (message.getGroupId() != 0) {
            if (this.giftAnimator != null) {
                this.giftAnimator.displayGift(message, canPlaySound);
            }
            MiniAppMessageCenter.getInstance().markAllRead();
        }

        pendingGifts.add(message);
        playNextGift();
    }

    private void playNextGift() {
        // Only one popup plays at a time; the onDismiss callback below resumes the queue.
        if (GiftPopupManager.getInstance().isShowing()) {
            return;
        }

        if (!CollectionUtils.isNotEmpty(this.pendingGifts)) {
            return;
        }

        GiftMessage message = pendingGifts.remove(0);
        // If the container's context is not an Activity, the dequeued gift is dropped without
        // feedback.
        if (container.getContext() instanceof Activity) {
            GiftFeedbackHelper.getInstance().playFeedback(message, (Activity) (container.getContext()),
                    new GiftPopupManager.Callback() {
                        @Override
                        public void onDismiss() {
                            if (CollectionUtils.isNotEmpty(pendingGifts)) {
                                // Each dismissal starts the next queued gift, so the whole queue
                                // plays one popup after another.
                                playNextGift();
                            }
                        }
                    });
        }
    }

    /**
     * The animator calls this when a gift frame finishes showing, which starts that frame's hide
     * animation.
     */
    private GiftFrameCallback giftListener = new GiftFrameCallback() {
        @Override
        public void onFrameReady(GiftFrameLayout giftFrameLayout) {
            endGiftAnim(giftFrameLayout);
        }
    };

    private void endGiftAnim(final GiftFrameLayout giftFrameLayout) {
        if (DebugLog.isDebug()) {
            DebugLog.log("xinshen_gift", "endNormalGiftAnim");
        }
        // Posted to the container so the hide animation is created and started on the UI thread.
        this.container.post(new Runnable() {
            @Override
            public void run() {
                Animator animator = giftFrameLayout.playHideAnimation();
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        giftFrameLayout.getMsgUidTime();
                        if (DebugLog.isDebug()) {
                            DebugLog.log("maofang_gift", "onAnimationEnd : " + GiftQueue.getInstance()
                                    .describeSizes());
                        }
                        // Once hiding ends, the frame is reset and the animator is asked to
                        // refresh without sound.
                        giftFrameLayout.reset();
                        if (giftAnimator != null) {
                            giftAnimator.refreshGift(false);
                        }
                    }
                });
            }
        });
    }


}
