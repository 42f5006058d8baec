/*
 * Adapts the SVGA renderer, built on the given ViewGroup, to the player contract. start resolves
 * an SVGAConfigModel from the request config or by parsing its source. It checks the canShow flag
 * before the model: a hidden player reports -2 and a missing model reports -1, both only to the
 * callback passed in. On success it stores the callback, attaches one shared listener and starts
 * the renderer. That listener relays start, repeat, finishing, finish and error to the stored
 * callback, and drops them when none is set.
 */
package com.zaltatro.fanxing.allinone.base.animationrender.service.playback;

import android.view.ViewGroup;

import com.zaltatro.fanxing.allinone.base.animationrender.service.fasvga.SvgaException;
import com.zaltatro.fanxing.allinone.base.animationrender.service.fasvga.SvgaRenderer;
import com.zaltatro.fanxing.allinone.base.animationrender.service.fasvga.listener.SvgaPlaybackListener;
import com.zaltatro.fanxing.allinone.base.animationrender.service.fasvga.bean.SVGAConfigModel;
import com.zaltatro.fanxing.allinone.base.animationrender.service.preprocessor.AnimationPreprocessor;

public class SvgaAnimationPlayer implements SvgaPlayer {

    private PlaybackCallback playbackCallback;

    private SvgaRenderer svgaRenderer;

    /**
     * Created once and reattached on every start, so every run reports through this same object to
     * whichever callback is currently stored.
     */
    private SvgaPlayerCallback playerCallback = new SvgaPlayerCallback();

    private class SvgaPlayerCallback implements SvgaPlaybackListener {
        private SvgaPlayerCallback() {
        }

        @Override // com.zaltatro.fanxing.allinone.base.animationrender.service.fasvga.listener.SvgaPlaybackListener
        public void onRepeat() {
            if (SvgaAnimationPlayer.this.playbackCallback == null) {
                return;
            }
            SvgaAnimationPlayer.this.playbackCallback.onRepeat();
        }

        @Override // com.zaltatro.fanxing.allinone.base.animationrender.service.fasvga.listener.SvgaPlaybackListener
        public void onFinishing() {
            if (SvgaAnimationPlayer.this.playbackCallback == null) {
                return;
            }
            SvgaAnimationPlayer.this.playbackCallback.onFinishing();
        }

        @Override // com.zaltatro.fanxing.allinone.base.animationrender.service.fasvga.listener.SvgaPlaybackListener
        public void onError(SvgaException svgaException) {
            if (SvgaAnimationPlayer.this.playbackCallback == null) {
                return;
            }
            // Keeps the SVGA error code and passes the underlying cause, not the SVGA exception
            // itself, to the playback exception.
            SvgaAnimationPlayer.this.playbackCallback.onError(new PlaybackException(svgaException.getErrorCode(), svgaException.getCause()));
        }

        @Override // com.zaltatro.fanxing.allinone.base.animationrender.service.fasvga.listener.SvgaPlaybackListener
        public void onFinish() {
            if (SvgaAnimationPlayer.this.playbackCallback == null) {
                return;
            }
            SvgaAnimationPlayer.this.playbackCallback.onFinish();
        }

        @Override // com.zaltatro.fanxing.allinone.base.animationrender.service.fasvga.listener.SvgaPlaybackListener
        public void onStart() {
            if (SvgaAnimationPlayer.this.playbackCallback == null) {
                return;
            }
            SvgaAnimationPlayer.this.playbackCallback.onStart();
        }
    }

    /**
     * Defaults to true and is read only at start, so clearing it does not stop a run already in
     * progress.
     */
    private boolean canShow = true;

    @Override
    public void setCanShow(boolean canShow) {
        this.canShow = canShow;
    }

    public SvgaAnimationPlayer(ViewGroup viewGroup) {
        this.svgaRenderer = new SvgaRenderer(viewGroup);
    }

    @Override // com.zaltatro.fanxing.allinone.base.animationrender.service.playback.AnimationPlayer
    public void start(AnimationRequest animationRequest, int i, PlaybackCallback playbackCallback) {
        SVGAConfigModel sVGAConfigModel = animationRequest.config instanceof SVGAConfigModel ? (SVGAConfigModel) animationRequest.config : null;
        if (sVGAConfigModel == null) {
            // Parsing happens before the canShow check, so a hidden player still parses the source
            // before reporting -2.
            sVGAConfigModel = AnimationPreprocessor.getInstance().parse(animationRequest.source, SVGAConfigModel.class);
        }
        // Visibility is checked first, so with canShow false the result is -2 even when no model
        // could be found.
        if (!canShow) {
            if (playbackCallback != null) {
                playbackCallback.onError(new PlaybackException(-2, new IllegalStateException("animation may not show now")));
            }
        } else if (sVGAConfigModel == null) {
            if (playbackCallback != null) {
                playbackCallback.onError(new PlaybackException(-1, new IllegalArgumentException("svgaConfigModel not found!")));
            }
        } else {
            // The callback is stored before the renderer starts so that events raised during start
            // reach it; the failure branches above leave the previous callback in place.
            this.playbackCallback = playbackCallback;
            this.svgaRenderer.setPlaybackListener(this.playerCallback);
            this.svgaRenderer.start(sVGAConfigModel, i);
        }
    }

    @Override // com.zaltatro.fanxing.allinone.base.animationrender.service.playback.AnimationPlayer
    public void stop() {
        this.svgaRenderer.stop();
    }

    @Override // com.zaltatro.fanxing.allinone.base.animationrender.service.playback.AnimationPlayer
    public void setMuted(boolean z) {
        this.svgaRenderer.setMuted(z);
    }

    /**
     * Nothing is freed; the renderer is kept and is not released here.
     */
    @Override // com.zaltatro.fanxing.allinone.base.animationrender.service.playback.AnimationPlayer
    public void release() {
    }
}
