/*
 * Process-wide singleton that holds the game-over page's JS callback and a weak reference to the
 * invite page, and turns rematch states into actions. State 3 is passed to GameResultController
 * only while the page is still alive and its invite is showing. State 4 reports success to JS with
 * state "2" and then posts GameCenterOpenEvent on the default EventBus. handleState(4) uses the
 * stored callback, so setCallback has to run before it, and clear() drops both references.
 */
package com.zaltatro.android.app.miniapp.main.page.game.gameover.jsbridge;

import com.zaltatro.android.app.miniapp.engine.interfaces.IJSCallback;
import com.zaltatro.android.app.miniapp.main.page.game.event.GameCenterOpenEvent;
import com.zaltatro.android.app.miniapp.main.page.game.gameover.manager.GameResultController;
import com.zaltatro.android.app.miniapp.utils.JsonHelper;
import com.zaltatro.android.app.minigame.home.tab.msglist.chat.item.GameInviteCallback;
import com.zaltatro.common.network.ApiParams;
import com.zaltatro.common.utils.DebugLog;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

/**
 *
 * 对局结束
 */

public class GameOverJsCallback {

    private IJSCallback callback;
    /**
     * Held weakly so this singleton does not keep the invite page alive; get() returns null once
     * the page is collected.
     */
    private WeakReference<GameInviteCallback> pageRef;

    private GameOverJsCallback() {
    }

    /**
     * Holder idiom: the JVM creates the instance the first time getInstance() touches this class,
     * once and thread-safely.
     */
    static class InstanceHolder {
        static final GameOverJsCallback instance = new GameOverJsCallback();
    }

    public void setCallback(IJSCallback callback) {
        this.callback = callback;
    }

    public void setPage(GameInviteCallback refView){
        this.pageRef = new WeakReference<>(refView);
    }

    public IJSCallback getCallback() {
        if (DebugLog.enabled) {
            DebugLog.log("kg_miniapp", "获取回调： " + callback);
        }
        return callback;
    }

    public void handleState(int state){

        //3 再来一局
        if (state == 3) {
            // Copying the field and the referent into locals means the null check and the call
            // both see the same page, even if setPage() or clear() replaces the field in between.
            WeakReference<GameInviteCallback> ref = pageRef;
            GameInviteCallback page = ref != null ? ref.get() : null;
            if (page != null && page.isInviteShowing()){
                // If there is no page or its invite is hidden, state 3 does nothing here.
                GameResultController.getInstance().onRoundState(state);
                return;
            }
        } else if (state == 4) {
            //4 回调JS再来一局成功，并通知打开游戏
                GameOverJsCallback.getInstance()
                        .getCallback()
                        .onSuccess(
                                JsonHelper.mapToJson(
                                        ApiParams.create().put("code", String.valueOf(0)).put("msg", "success")
                                                .put("state", "2").build()
                                )
                        );
                // Posted only after JS has been told the rematch succeeded.
                EventBus.getDefault().post(new GameCenterOpenEvent());
        }
    }

    /**
     * 清除
     */
    public void clear() {
        callback = null;
        pageRef = null;
    }

    public static GameOverJsCallback getInstance() {
        return GameOverJsCallback.InstanceHolder.instance;
    }
}
