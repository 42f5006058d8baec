/*
 * Plays MP4 gift animations in a container view through a PreloadingPlayer built by RenderFactory.
 * render first looks up the downloaded resource and validates the MP4 config. It then builds a
 * fresh player and request, cancels any unfinished session, and starts a new PlaybackSession. That
 * session receives the player's callbacks and forwards them to the GiftRenderListener. Sessions
 * hold both listeners only through weak references, and SessionEndHandler holds the controller
 * weakly; when a session ends, handleSessionEnd clears it and notifies the animation listener.
 */
package com.zaltatro.android.app.minigame.gift.core.view.overlay;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.zaltatro.android.app.minigame.gift.core.render.GiftRenderListener;
import com.zaltatro.android.app.minigame.gift.core.view.GiftAnimationListener;
import com.zaltatro.android.app.minigame.gift.core.view.GiftRenderer;
import com.zaltatro.android.app.minigame.gift.data.GiftTransferState;
import com.zaltatro.android.app.minigame.gift.download.DownloadResItem;
import com.zaltatro.android.app.minigame.gift.download.GiftResourceManager;
import com.zaltatro.android.app.minigame.gift.queue.GiftState;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.allinone.base.animationrender.factory.RenderFactory;
import com.zaltatro.fanxing.allinone.base.animationrender.service.playback.AnimationRequest;
import com.zaltatro.fanxing.allinone.base.animationrender.service.playback.PlaybackCallback;
import com.zaltatro.fanxing.allinone.base.animationrender.service.playback.PlaybackException;
import com.zaltatro.fanxing.allinone.base.animationrender.service.playback.PreloadingPlayer;
import com.zaltatro.fanxing.allinone.watch.gift.core.view.mp4.MP4ConfigModel;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * MP4 礼物动画渲染器：每次播放创建一个会话，通过 GiftRenderListener 回传渲染结果。
 */
public class GiftOverlayController implements GiftRenderer {
    
    private ViewGroup container;
    /**
     * Replaced on every render by createAnimationRequest; null before the first render and after
     * release.
     */
    private PreloadingPlayer player;
    private GiftAnimationListener animationListener;
    private GiftRenderListener renderListener;
    /**
     * Volatile so writes are seen across threads; cleared by handleSessionEnd once the session has
     * ended, or by release.
     */
    private volatile PlaybackSession session;
    /**
     * Stored so that every newly created player inherits the current show flag.
     */
    private boolean canShow = true;

    private SessionEndListener sessionEndListener;
    private RenderFactory renderFactory;

    public GiftOverlayController(ViewGroup container) {
        this.container = container;
        // Created once and shared by all sessions; sessions keep it only weakly, so this strong
        // field is what keeps it alive while the controller lives.
        this.sessionEndListener = new SessionEndHandler(this);
        this.renderFactory = new RenderFactory();
    }

    /**
     * Expects a payload already checked to be an MP4ConfigModel with a non-empty path. The request
     * directory is that path's parent folder, e.g. a/b/gift.mp4 gives a/b. As a side effect, it
     * also builds a new player for that directory.
     */
    private AnimationRequest createAnimationRequest(GiftTransferState state) {
        MP4ConfigModel mp4ConfigModel = (MP4ConfigModel) state.getPayload();
        AnimationRequest request = new AnimationRequest();
        request.config = mp4ConfigModel;
        request.directory = new File(mp4ConfigModel.path).getParent();

        // When the factory returns null, render reports a resource load failure and stops.
        player = (PreloadingPlayer) renderFactory.createRender(container, request.directory);

        // Reapplies the stored flag so the new player starts with the controller's current
        // setting.
        setCanShow(canShow);
        if (player != null) {
            player.setPreloadListener(new PreloadingPlayer.PreloadListener() {
                @Override
                public boolean load() {
                    // The preload callback answers with whether GiftState reports running.
                    return GiftState.isRunning();
                }
            });
        }
        return request;
    }

    @Override
    public void setGiftRenderCallBack(GiftRenderListener renderListener) {
        this.renderListener = renderListener;
    }

    /**
     * 设置是否可以播放动画
     * @param canShow
     */
    public void setCanShow(boolean canShow){
        if (DebugLog.isDebugEnabled()) {
            DebugLog.debug("GiftAnimMP4RenderView", "canShow:" + this.canShow);
        }
        this.canShow = canShow;
        // Before any player exists, the flag is only stored; createAnimationRequest applies it
        // once a player is built.
        if (player == null) {
            return;
        }
        player.setCanShow(this.canShow);
    }


    /**
     * 播放礼物动画，会先取消仍在播放的上一个会话
     * @param state
     */
    @Override
    public void render(GiftTransferState state) {
        if (DebugLog.isDebugEnabled()) {
            DebugLog.debug("GiftAnimMP4RenderView", "playAnimation start");
        }
        // Runs before validation because, for a combo number of 1, a found resource puts its MP4
        // config into the state's payload, which checkValidity then inspects. For other combo
        // numbers, the payload is left as it was.
        DownloadResItem item = findDownloadItem(state);

        // checkValidity has already sent the matching failure callback, so returning here needs no
        // further notification.
        if (!checkValidity(state)) return;

        final AnimationRequest request = createAnimationRequest(state);

        if (player == null) {
            if (renderListener != null) {
                renderListener.onLoadResFail(state);
            }
            return;
        }

        // Cancelling the unfinished session means its later callbacks no longer reach the render
        // listener for the old gift.
        if (session != null && !session.isEnded()) {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.debug("GiftAnimMP4RenderView", "playAnimation create hold session");
            }

            session.cancel();
            player.stop();
        }
        if (DebugLog.isDebugEnabled()) {
            DebugLog.debug("GiftAnimMP4RenderView", "playAnimation create current session");
        }
        // The session captures the render listener current at this moment; setting a different
        // listener later does not affect it.
        this.session = createSession(state, item, request, renderListener);
        startSession(session);
        // Fires right after the player start call, independent of the session's own onStart
        // callback.
        if (animationListener != null) {
            animationListener.onGiftStarted();
        }
    }

    /**
     * 释放资源
     */
    @Override
    public void release() {
        // 释放动画资源
        if (DebugLog.isDebugEnabled()) {
            DebugLog.debug("GiftAnimMP4RenderView", "release start");
        }
        // Cancelling first means any callbacks triggered by stopping the player skip the render
        // listener.
        if (session != null) {
            session.cancel();
            session = null;
        }
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Resources are looked up by gift id only when the combo number is 1; a found item's MP4
     * config becomes the state's payload. Returns null for a null state, a state without a gift,
     * or any other combo number.
     */
    private DownloadResItem findDownloadItem(GiftTransferState state) {
        DownloadResItem item = null;
        if (state != null && state.hasGift()) {
            if (state.getComboNum() == 1) {
                item = GiftResourceManager.getInstance().findResource(state.getGiftIdValue(), 1, "", false);
            }
            else {
                state.getComboNum();
            }
            if (item != null) {
                state.setPayload(item.mp4Config);
            }
        }
        return item;
    }

    /**
     * Checks run in order. A missing state or gift goes to onErrorRender; a payload that is not an
     * MP4ConfigModel, or whose path is empty, goes to onLoadResFail. Any failure returns false
     * after at most one callback.
     */
    private boolean checkValidity(GiftTransferState state) {
        if (state == null || !state.hasGift()) {
            if (renderListener != null) {
                renderListener.onErrorRender(state);
            }
            return false;
        }

        if (!(state.getPayload() instanceof MP4ConfigModel)) {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.debug("GiftAnimMP4RenderView", "checkValidity not mp4 config");
            }
            if (renderListener != null) {
                renderListener.onLoadResFail(state);
            }
            return false;
        }

        if (TextUtils.isEmpty(((MP4ConfigModel) state.getPayload()).path)) {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.debug("GiftAnimMP4RenderView", "checkValidity animationConfig is null");
            }
            if (renderListener != null) {
                renderListener.onLoadResFail(state);
            }
            return false;
        }

        return true;
    }

    private PlaybackSession createSession(GiftTransferState state, DownloadResItem item, AnimationRequest request, GiftRenderListener listener) {
        return new PlaybackSession(state, item, request, listener, sessionEndListener);
    }

    /**
     * For a checked state, 1 is passed as the second start argument; otherwise the status captured
     * from the state when the session was built is passed.
     */
    private void startSession(PlaybackSession session) {
        if (player == null) return;

        if (session.getState().isChecked()) {
            player.start(session.getRequest(), 1, session);
        }
        else {
            player.start(session.getRequest(), ((int) session.getStatus()), session);
        }
    }

    public void setAnimationListener(GiftAnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    /**
     * Runs for every session that ends, including a cancelled one. The field is cleared only if
     * the current session has ended, so the end of an older, replaced session leaves the newer
     * session in place, while onGiftFinished still fires.
     */
    private void handleSessionEnd() {
        if (DebugLog.isDebugEnabled()) {
            DebugLog.debug("GiftAnimMP4RenderView", "handleSessionEnd start");
        }

        if (session != null && session.isEnded()) {
            session = null;
        }
        if (animationListener != null) {
            animationListener.onGiftFinished();
        }
    }

    /**
     * Lets a session report its end without holding the controller directly.
     */
    private interface SessionEndListener {
        void onSessionEnd(GiftTransferState st);
    }

    /**
     * Receives the player's callbacks for one gift. ended is set by onError or onFinish, and
     * active is cleared by cancel; start and finishing callbacks are dropped after either.
     * onFinish still marks a cancelled session as ended so the controller learns of it, but it
     * skips the render listener.
     */
    private static class PlaybackSession implements PlaybackCallback {

        private boolean ended;
        private boolean active = true;
        /**
         * Set by onStart; onError uses it to choose which failure callback to send.
         */
        private boolean started = false;

        private volatile GiftTransferState state;
        private volatile DownloadResItem resItem;
        private AnimationRequest request;
        private WeakReference<GiftRenderListener> listenerRef;
        private WeakReference<SessionEndListener> endListenerRef;
        private int status;

        PlaybackSession(GiftTransferState state, DownloadResItem item, AnimationRequest request, GiftRenderListener renderListener, SessionEndListener endListener) {
            this.state = state;
            this.resItem = item;
            this.request = request;
            this.listenerRef = new WeakReference<>(renderListener);
            this.endListenerRef = new WeakReference<>(endListener);
            // Copied at construction, so startSession passes the status the state had when the
            // session was built.
            this.status = state.getStatus();
        }

        @Override
        public void onStart() {
            if (isEnded() || isCancelled()) return;
            started = true;
            GiftRenderListener listener = getListener();
            if (listener == null) return;
            listener.onLoadResSuccess(state);
        }

        @Override
        public void onError(PlaybackException error) {
            // Runs before the ended and cancelled checks, so the resource reset for error code 1
            // happens even for a cancelled or already ended session.
            if (error.getErrorCode() == 1 && state != null) {
                GiftResourceManager.getInstance().resetItem(resItem);
            }

            if (isEnded() || isCancelled()) return;
            markEnded();
            GiftRenderListener listener = getListener();
            if (listener != null) {
                // An error after onStart is reported as a load failure; an error before it is
                // reported as a render error.
                if (started) {
                    listener.onLoadResFail(state);
                }
                else {
                    listener.onErrorRender(state);
                }
            }
        }

        @Override
        public void onFinishing() {
            if (isEnded() || isCancelled()) return;
            GiftRenderListener listener = getListener();
            if (listener == null) return;
            listener.onFinishingRender(state);
        }

        @Override
        public void onFinish() {
            // Returns at once after onError or an earlier onFinish, so the end listener fires at
            // most once per session.
            if (isEnded()) return;
            markEnded();
            if (isCancelled()) return;
            GiftRenderListener listener = getListener();
            if (listener == null) return;
            listener.onFinishRender(state);
        }

        @Override
        public void onRepeat() {
        }

        public GiftTransferState getState() {
            return state;
        }

        public boolean isEnded() {
            return ended;
        }

        public long getStatus() {
            return status;
        }

        public AnimationRequest getRequest() {
            return request;
        }

        public GiftRenderListener getListener() {
            return listenerRef.get();
        }

        private void markEnded() {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.debug("GiftAnimMP4RenderView", "MP4PlayerSession end");
            }
            // Set before notifying, so handleSessionEnd already sees this session as ended when
            // deciding whether to clear the field.
            this.ended = true;

            SessionEndListener endListener = endListenerRef.get();
            if (endListener != null) {
                endListener.onSessionEnd(state);
            }
        }

        public void cancel() {
            this.active = false;
        }

        private boolean isCancelled() {
            return !active;
        }
    }

    private static class SessionEndHandler implements SessionEndListener {

        /**
         * Weak, so a session does not keep its controller alive; once the controller is collected,
         * session ends are ignored.
         */
        private WeakReference<GiftOverlayController> controllerRef;

        SessionEndHandler(GiftOverlayController controllerRef) {
            this.controllerRef = new WeakReference<>(controllerRef);
        }

        @Override
        public void onSessionEnd(GiftTransferState st) {
            GiftOverlayController controller = controllerRef.get();
            if (controller == null) return;
            controller.handleSessionEnd();
        }
    }

}
