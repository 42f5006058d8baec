/*
 * Process-wide singleton that lets other code reach the game-over JS callback, a GiftController
 * and a GiftSender during one session. Both gift objects are held weakly, so their getters return
 * null before they are set or once the referent has been collected. release() releases the
 * controller and resets the sender if they are still alive, then clears the callback.
 */
package com.zaltatro.android.app.miniapp.main.page.game.gameover.jsbridge;

import com.zaltatro.android.app.miniapp.engine.interfaces.IJSCallback;
import com.zaltatro.android.app.minigame.gift.GiftController;
import com.zaltatro.android.app.minigame.gift.GiftSender;
import com.zaltatro.common.utils.DebugLog;

import java.lang.ref.WeakReference;

/**
 *
 * 对局结束
 */

public class GameOverSessionRefs {

    private IJSCallback callback;
    /**
     * Weak references, so this singleton never extends the lifetime of the gift objects it points
     * to.
     */
    private WeakReference<GiftController> giftRef;
    private WeakReference<GiftSender> rewardRef;

    public void setCallback(IJSCallback callback) {
        this.callback = callback;
    }

    public IJSCallback getCallback() {
        if (DebugLog.enabled) {
            DebugLog.log("kg_miniapp", "获取回调： " + callback);
        }
        return callback;
    }

    public void setGift(GiftController controller) {
        this.giftRef = new WeakReference<>(controller);
    }

    public void setReward(GiftSender controller) {
        this.rewardRef = new WeakReference<>(controller);
    }

    public GiftController getGift() {
        return giftRef != null ? giftRef.get() : null;
    }

    public GiftSender getReward() {
        return rewardRef != null ? rewardRef.get() : null;
    }

    /**
     * 清除
     */
    public void release() {
        GiftController giftController = giftRef != null ? giftRef.get() : null;
        if (giftController != null){
            GiftController controller = giftController;
            controller.release();
            // A reference is dropped only when its referent was still alive; a dead one stays, but
            // getGift() already returns null for it.
            giftRef = null;
        }

        GiftSender rewardController = rewardRef != null ? rewardRef.get() : null;
        if (rewardController != null){
            GiftSender controller = rewardController;
            controller.onReset();
            rewardRef = null;
        }

        // The callback is cleared even when neither gift object was still alive.
        callback = null;
    }

    private GameOverSessionRefs() {
    }

    /**
     * The holder class is initialised on the first getInstance() call, which creates exactly one
     * instance.
     */
    static class InstanceHolder {
        static final GameOverSessionRefs instance = new GameOverSessionRefs();
    }

    public static GameOverSessionRefs getInstance() {
        return GameOverSessionRefs.InstanceHolder.instance;
    }
}
