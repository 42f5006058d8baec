/*
 * Adapts the player contract to an interactive-frame controller built on the given ViewGroup.
 * start resolves an InteractConfigModel, either from the request's config or by parsing its
 * source. If neither yields a model, it reports a -1 error. Otherwise it stores the caller's
 * callback and starts the controller. One inner listener, created once, relays controller events
 * to whichever callback the latest successful start stored, and drops them when none is set. stop
 * and setMuted pass straight through, and release does nothing.
 */
package com.zaltatro.fanxing.allinone.base.animationrender.service.playback;

import android.view.ViewGroup;

import com.zaltatro.fanxing.allinone.base.animationrender.service.fainteract.FrameInteractRenderer;
import com.zaltatro.fanxing.allinone.base.animationrender.service.fainteract.InteractController;
import com.zaltatro.fanxing.allinone.base.animationrender.service.fainteract.InteractException;
import com.zaltatro.fanxing.allinone.base.animationrender.service.fainteract.bean.InteractConfigModel;
import com.zaltatro.fanxing.allinone.base.animationrender.service.preprocessor.AnimationPreprocessor;

public class InteractAnimationPlayer implements AnimationPlayer {

    /**
     * Callback from the most recent successful start; each such start replaces it, and stop does
     * not clear it.
     */
    private PlaybackCallback playbackCallback;

    private InteractController interactController;

    private com.zaltatro.fanxing.allinone.base.animationrender.service.fainteract.InteractListener interactListener;

    private class InteractPlayerCallback implements com.zaltatro.fanxing.allinone.base.animationrender.service.fainteract.InteractListener {
        private InteractPlayerCallback() {
        }

        @Override // com.zaltatro.fanxing.allinone.base.animationrender.service.fainteract.InteractListener
        public void onFinishing() {
            if (InteractAnimationPlayer.this.playbackCallback == null) {
                return;
            }
            InteractAnimationPlayer.this.playbackCallback.onFinishing();
        }

        @Override // com.zaltatro.fanxing.allinone.base.animationrender.service.fainteract.InteractListener
        public void onError(InteractException interactException) {
            if (InteractAnimationPlayer.this.playbackCallback == null) {
                return;
            }
            // The error code carries over unchanged, and the interact exception's cause, not the
            // exception itself, becomes the playback exception's cause.
            InteractAnimationPlayer.this.playbackCallback.onError(new PlaybackException(interactException.getErrorCode(), interactException.getCause()));
        }

        @Override // com.zaltatro.fanxing.allinone.base.animationrender.service.fainteract.InteractListener
        public void onFinish() {
            if (InteractAnimationPlayer.this.playbackCallback == null) {
                return;
            }
            InteractAnimationPlayer.this.playbackCallback.onFinish();
        }

        @Override // com.zaltatro.fanxing.allinone.base.animationrender.service.fainteract.InteractListener
        public void onStart() {
            if (InteractAnimationPlayer.this.playbackCallback == null) {
                return;
            }
            InteractAnimationPlayer.this.playbackCallback.onStart();
        }
    }

    public InteractAnimationPlayer(ViewGroup viewGroup) {
        this.interactController = new FrameInteractRenderer(viewGroup);
        this.interactListener = new InteractPlayerCallback();
    }

    @Override // com.zaltatro.fanxing.allinone.base.animationrender.service.playback.AnimationPlayer
    public void start(AnimationRequest animationRequest, int i, PlaybackCallback playbackCallback) {
        // A config that is already an InteractConfigModel is used directly; any other type, or
        // null, falls back to parsing the request source.
        InteractConfigModel interactConfigModel = animationRequest.config instanceof InteractConfigModel ? (InteractConfigModel) animationRequest.config : null;
        if (interactConfigModel == null) {
            interactConfigModel = AnimationPreprocessor.getInstance().parse(animationRequest.source, InteractConfigModel.class);
        }
        // On failure the stored callback and controller state stay untouched, and the error goes
        // only to the callback passed in this call.
        if (interactConfigModel == null) {
            if (playbackCallback != null) {
                playbackCallback.onError(new PlaybackException(-1, new IllegalArgumentException("InteractConfigModel not found!")));
            }
        } else {
            // The callback is stored before the controller starts so that events raised during
            // start reach it; the listener is reattached on every start.
            this.playbackCallback = playbackCallback;
            this.interactController.setListener(this.interactListener);
            this.interactController.start(interactConfigModel, i);
        }
    }

    @Override // com.zaltatro.fanxing.allinone.base.animationrender.service.playback.AnimationPlayer
    public void stop() {
        this.interactController.stop();
    }

    @Override // com.zaltatro.fanxing.allinone.base.animationrender.service.playback.AnimationPlayer
    public void setMuted(boolean z) {
        this.interactController.setMuted(z);
    }

    /**
     * Nothing is freed here; the controller is not released.
     */
    @Override // com.zaltatro.fanxing.allinone.base.animationrender.service.playback.AnimationPlayer
    public void release() {
    }
}
