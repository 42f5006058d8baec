/*
 * Plays one SVGA animation at a time in a ViewGroup and turns player callbacks into
 * GiftCacheListener events. playAnimation fills the item's config from GiftCacheManager by gift
 * id, validates it, replaces the SvgaPlayer with a fresh one from RenderFactory, and starts a
 * RenderSession that serves as the player's PlaybackCallback. A session forwards events only while
 * it is neither finished nor released, so releasing its hold mutes a session that has been
 * replaced. When a session finishes it reports back through WeakEndCallback to handleSessionEnd,
 * which drops it as current. The session holds both the listener and the end callback weakly, so
 * their owners must keep them alive.
 */
package com.zaltatro.android.app.minigame.animation;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.zaltatro.android.app.minigame.cache.loader.GiftCacheManager;
import com.zaltatro.android.app.minigame.gift.core.view.GiftAnimationListener;
import com.zaltatro.android.app.minigame.gift.download.DownloadResItem;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.fanxing.allinone.base.animationrender.factory.RenderFactory;
import com.zaltatro.fanxing.allinone.base.animationrender.service.fasvga.bean.SVGAConfigModel;
import com.zaltatro.fanxing.allinone.base.animationrender.service.playback.AnimationRequest;
import com.zaltatro.fanxing.allinone.base.animationrender.service.playback.PlaybackCallback;
import com.zaltatro.fanxing.allinone.base.animationrender.service.playback.PlaybackException;
import com.zaltatro.fanxing.allinone.base.animationrender.service.playback.SvgaPlayer;

import java.io.File;
import java.lang.ref.WeakReference;

public class DogSvgaRenderer {
    private SvgaPlayer svgaView;
    private ViewGroup parent;

    private volatile RenderSession currentSession;
    private GiftCacheListener listener;
    private GiftAnimationListener viewCallback;
    private SessionEndCallback endCallback;
    private boolean canShow = true;
    protected RenderFactory loader;

    private interface SessionEndCallback {
        void onSessionEnd();
    }

    /**
     * Holds the renderer weakly so a session still queued in the player does not keep the renderer
     * alive; once the renderer has been collected the end notice is ignored.
     */
    private static class WeakEndCallback implements SessionEndCallback {
        private WeakReference<DogSvgaRenderer> ownerRef;

        WeakEndCallback(DogSvgaRenderer renderer) {
            ownerRef = new WeakReference<>(renderer);
        }

        @Override
        public void onSessionEnd() {
            DogSvgaRenderer owner = ownerRef.get();
            if (owner != null) {
                owner.handleSessionEnd();
            }
        }
    }


    /**
     * One playback attempt. finished is set by an error or by finish; holding starts true, and
     * once releaseHold clears it the callbacks return early, though onFinish still marks the
     * session finished.
     */
    private static class RenderSession implements PlaybackCallback {
        private AnimationItem item;
        private AnimationRequest config;
        private boolean finished;
        /**
         * Weak: if nothing else holds the listener, events are dropped without notice.
         */
        private WeakReference<GiftCacheListener> listenerRef;
        private int priority;
        private boolean holding = true;

        private boolean started = false;
        /**
         * Refers to the renderer's endCallback field, which holds it strongly for as long as the
         * renderer lives.
         */
        private WeakReference<SessionEndCallback> rendererRef;

        RenderSession(AnimationItem item, DownloadResItem resConfig, AnimationRequest config, GiftCacheListener listener,
                      final SessionEndCallback endCallback) {
            this.item = item;
            this.config = config;
            listenerRef = new WeakReference<>(listener);
            rendererRef = new WeakReference<>(endCallback);
            this.priority = item.getPriority();
        }

        @Override
        public void onStart() {
            if (isFinished()) {
                return;
            }
            if (isReleased()) {
                // 已释放，不再回调
                return;
            }

            // Remembered so that a later error can be reported in different ways depending on
            // whether playback had begun.
            started = true;
            GiftCacheListener listener = getListener();
            if (listener == null) {
                return;
            }
            listener.onLoadStart(item);
        }

        @Override
        public void onRepeat() {
        }

        @Override
        public void onError(PlaybackException ex) {
            ex.print();
            if (isFinished()) {
                // 已完成，不再回调
                return;
            }

            if (isReleased()) {
                // 已释放，不再回调
                return;
            }
            // Marked before the listener is called, so if this is the current session the renderer
            // has already cleared it when the listener runs.
            markFinished();
            GiftCacheListener listener = getListener();
            if (listener != null) {
                // An error after onStart is reported as onLoadFailed; an error before it is
                // reported as onLoadSuccess.
                if (started) {
                    listener.onLoadFailed(item);
                } else {
                    listener.onLoadSuccess(item);
                }
            }
        }

        @Override
        public void onFinishing() {
            if (isFinished()) {
                return;
            }

            if (isReleased()) {
                return;
            }
            GiftCacheListener listener = getListener();
            if (listener == null) {
                return;
            }

            // Forwards the near-end notice as onCacheHit without finishing the session, so
            // onFinish can still follow.
            listener.onCacheHit(item);
        }

        @Override
        public void onFinish() {

            if (isFinished()) {
                return;
            }
            // Marked before the release check, so even a muted session tells the renderer that it
            // ended; only the listener call is skipped.
            markFinished();

            if (isReleased()) {
                return;
            }
            GiftCacheListener listener = getListener();
            if (listener == null) {
                return;
            }
            listener.onCacheUpdate(item);
        }


        public boolean isFinished() {
            return finished;
        }

        public AnimationRequest getConfig() {
            return config;
        }

        public GiftCacheListener getListener() {
            return listenerRef.get();
        }

        private void markFinished() {
            if (DebugLog.isDebug()) {
                DebugLog.debug("DogAnimSvgaRenderView", "MP4PlayerSession end");

            }
            // finished must be true before the end callback runs, because handleSessionEnd clears
            // currentSession only when isFinished returns true.
            finished = true;
            // 通知渲染器此次会话已完毕
            SessionEndCallback callback = rendererRef.get();
            if (callback != null) {
                callback.onSessionEnd();
            }
        }

        public void releaseHold() {
            holding = false;
        }

        private boolean isReleased() {
            return !holding;
        }

    }

    public DogSvgaRenderer(ViewGroup parent) {
        this.parent = parent;
        // Kept as a field so the session's weak reference to it stays valid.
        endCallback = new WeakEndCallback(this);
        loader = new RenderFactory();
    }

    private AnimationRequest createAnimation(AnimationItem item) {
        // The cast holds because playAnimation calls this only after checkValidity has accepted
        // the config.
        SVGAConfigModel configModel = (SVGAConfigModel) item.getConfig();
        AnimationRequest animationConfig = new AnimationRequest();
        animationConfig.config = configModel;
        animationConfig.directory = new File(configModel.dirPath).getAbsolutePath();
        // Every play gets a new player: the old one is stopped and released, and its session is
        // muted first so any callbacks it still fires are dropped.
        if (svgaView != null) {
            if (currentSession != null) {
                currentSession.releaseHold();
            }
            svgaView.stop();
            svgaView.release();
        }
        // If this leaves svgaView null, playAnimation reports onLoadFailed and starts no session.
        svgaView = (SvgaPlayer) loader.createRender(parent, animationConfig.directory);
        // Reapplies the stored canShow to the new player.
        setCanShow(canShow);
        return animationConfig;
    }

    private void handleSessionEnd() {
        if (DebugLog.isDebug()) {
            DebugLog.debug("DogAnimSvgaRenderView", "handleSessionEnd start");
        }
        // Clears currentSession only once it has finished; a newer session that is still
        // playing stays current.
        if (currentSession != null && currentSession.isFinished()) {
            currentSession = null;
        }
        if (viewCallback != null) {
            // Sends onGiftStarted to the view callback each time a session ends.
            viewCallback.onGiftStarted();
        }
    }

    public void setListener(GiftCacheListener listener) {
        this.listener = listener;
    }

    public void setCanShow(boolean canShow) {
        if (DebugLog.isDebug()) {
            DebugLog.debug("DogAnimSvgaRenderView", "canShow:" + canShow);
        }
        // Stored even when there is no player, so createAnimation can apply it to the next one.
        this.canShow = canShow;
        if (svgaView == null) {
            return;
        }
        svgaView.setCanShow(canShow);
    }


    public void playAnimation(AnimationItem item) {
        if (DebugLog.isDebug()) {
            DebugLog.debug("DogAnimSvgaRenderView", "playAnimation start");
        }
        // Resolved before validation because it overwrites the item's config with the cached SVGA
        // config; a gift missing from the cache keeps whatever config the item already had.
        DownloadResItem config = resolveGiftConfig(item);
        if (!checkValidity(item)) {
            return;
        }

        AnimationRequest animationConfig = createAnimation(item);

        if (svgaView == null) {
            if (listener != null) {
                listener.onLoadFailed(item);
            }
            return;
        }

        // A previous session that is still playing is muted and the player is stopped before the
        // new session is created.
        if (currentSession != null && !currentSession.isFinished()) {
            if (DebugLog.isDebug()) {
                DebugLog.debug("DogAnimSvgaRenderView", "playAnimation create hold session");

            }
            currentSession.releaseHold();
            svgaView.stop();

        }
        if (DebugLog.isDebug()) {
            DebugLog.debug("DogAnimSvgaRenderView", "playAnimation create current session");

        }
        // The session takes the listener set at this moment; a later setListener does not reach
        // it.
        currentSession = createSession(item, config, animationConfig, listener);
        startSession(currentSession);

        // Sent right after the session is started.
        if (viewCallback != null) {
            viewCallback.onGiftFinished();
        }
    }

    public void release() {
        if (DebugLog.isDebug()) {
            DebugLog.debug("DogAnimSvgaRenderView", "release start");

        }
        // Muting the session before stopping keeps late callbacks away from the listener, and
        // nulling currentSession means handleSessionEnd no longer finds it.
        if (currentSession != null) {
            currentSession.releaseHold();
            currentSession = null;
        }

        if (svgaView != null) {
            svgaView.stop();
            svgaView.release();
            // Nulled so the next playAnimation builds a new player and startSession never uses the
            // released one.
            svgaView = null;
        }

    }

    public void setViewCallback(GiftAnimationListener viewCallback) {
        this.viewCallback = viewCallback;
    }

    /**
     * Returns null for a null item or a gift id that GiftCacheManager lacks; the item's config is
     * overwritten only on a hit.
     */
    private DownloadResItem resolveGiftConfig(AnimationItem animation) {
        if (animation == null) {
            return null;
        }
        int giftId = animation.getGiftId();
        DownloadResItem config = GiftCacheManager.getInstance().getGift(giftId);

        if (config != null) {
            animation.setConfig(config.svgaConfig);
        }
        return config;
    }

    /**
     * Reports its own rejections: a null item as onLoadSuccess(null), and a non-SVGA config or an
     * empty dirPath as onLoadFailed. Example: a gift not in the cache whose item config is still
     * null fails the instanceof test and gets onLoadFailed.
     */
    private boolean checkValidity(AnimationItem item) {
        if (item == null) {
            if (listener != null) {
                listener.onLoadSuccess(item);
            }
            return false;
        }
        if (!(item.getConfig() instanceof SVGAConfigModel)) {
            if (DebugLog.isDebug()) {
                DebugLog.debug("DogAnimSvgaRenderView", "checkValidity not svg config");

            }
            if (listener != null) {
                listener.onLoadFailed(item);
            }
            return false;
        }
        SVGAConfigModel model = (SVGAConfigModel) item.getConfig();
        if (TextUtils.isEmpty(model.dirPath)) {
            if (DebugLog.isDebug()) {
                DebugLog.debug("DogAnimSvgaRenderView", "checkValidity animationConfig is null");

            }
            if (listener != null) {
                listener.onLoadFailed(item);
            }
            return false;
        }

        return true;
    }


    private RenderSession createSession(AnimationItem item, DownloadResItem resConfig, AnimationRequest config, GiftCacheListener listener) {
        return new RenderSession(item, resConfig, config, listener, endCallback);
    }

    private void startSession(RenderSession session) {
        if (svgaView == null) {
            return;
        }
        // The session itself becomes the player's callback, and its priority is the item's
        // priority at the time the session was created.
        svgaView.start(session.getConfig(), session.priority, session);
    }
}
