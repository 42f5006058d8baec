/*
 * Drives an MP4 renderer built on the given ViewGroup through the preloading player contract.
 * start resolves an MP4ConfigModel from the request config or by parsing its source. It then plays
 * the model's path with one shared listener. That listener maps numeric progress codes to start,
 * finishing and finish, turns failures into playback errors, and passes completion flags to a
 * state listener when one is present. Readiness is gated by a ready check installed in
 * setPreloadListener, which combines the canShow flag with the preload listener's load result.
 */
package com.zaltatro.fanxing.allinone.base.animationrender.service.playback;

import android.view.ViewGroup;

import com.zaltatro.fanxing.allinone.base.animationrender.core.mp4.DefaultMp4Renderer;
import com.zaltatro.fanxing.allinone.base.animationrender.core.mp4.Mp4Player;
import com.zaltatro.fanxing.allinone.base.animationrender.service.preprocessor.AnimationPreprocessor;
import com.zaltatro.fanxing.allinone.watch.gift.core.view.mp4.MP4ConfigModel;

public class Mp4AnimationPlayer implements PreloadingPlayer {

    private PreloadingPlayer.PreloadListener preloadListener;

    private PlaybackCallback playbackCallback;

    private StateListener stateListener;
    private Mp4Player mp4Player;
    private Mp4Player.PlayerListener playerListener = new Mp4PlayerCallback();

    private class Mp4PlayerCallback implements Mp4Player.PlayerListener {
        private Mp4PlayerCallback() {
        }

        @Override // com.zaltatro.fanxing.allinone.base.animationrender.core.mp4.Mp4Player.PlayerListener
        public void onProgress(int i) {
            if (Mp4AnimationPlayer.this.playbackCallback == null) {
                return;
            }
            // Progress codes map as 1 to start, 2 to finishing and 3 to finish; any other value,
            // such as 0 or 4, produces no callback.
            if (i == 1) {
                Mp4AnimationPlayer.this.playbackCallback.onStart();
            } else if (i == 2) {
                Mp4AnimationPlayer.this.playbackCallback.onFinishing();
            } else {
                if (i != 3) {
                    return;
                }
                Mp4AnimationPlayer.this.playbackCallback.onFinish();
            }
        }

        @Override // com.zaltatro.fanxing.allinone.base.animationrender.core.mp4.Mp4Player.PlayerListener
        public void onComplete(boolean z, boolean z2) {
            // Completion is checked against the state listener alone, so it is forwarded even when
            // no playback callback is set.
            if (Mp4AnimationPlayer.this.stateListener != null) {
                Mp4AnimationPlayer.this.stateListener.onPlaybackChanged(z, z2);
            }
        }

        @Override // com.zaltatro.fanxing.allinone.base.animationrender.core.mp4.Mp4Player.PlayerListener
        public void onFailed(int i, String str) {
            if (Mp4AnimationPlayer.this.playbackCallback == null) {
                return;
            }
            // The failure message is wrapped in a RuntimeException so it travels as the cause, and
            // the renderer's code is kept as the error code.
            Mp4AnimationPlayer.this.playbackCallback.onError(new PlaybackException(i, new RuntimeException(str)));
        }
    }

    /**
     * Defaults to true and is read on every ready check, so changing it affects later checks
     * without reinstalling the check.
     */
    private boolean canShow = true;

    @Override
    public void setCanShow(boolean canShow) {
        this.canShow = canShow;
    }

    public Mp4AnimationPlayer(ViewGroup viewGroup) {
        this.mp4Player = new DefaultMp4Renderer(viewGroup);
    }

    @Override // com.zaltatro.fanxing.allinone.base.animationrender.service.playback.PreloadingPlayer
    public void setPreloadListener(PreloadingPlayer.PreloadListener preloadListener) {
        this.preloadListener = preloadListener;
        Mp4Player mp4Player = this.mp4Player;
        if (mp4Player != null) {
            // The check reads canShow and preloadListener each time it runs, not when it is
            // installed, so later changes to either field change its answer.
            mp4Player.setReadyCheck(new Mp4Player.ReadyCheck() {
                @Override // com.zaltatro.fanxing.allinone.base.animationrender.core.mp4.Mp4Player.ReadyCheck
                public boolean isReady() {
                    // A hidden player always answers false without calling load. With canShow true
                    // and no listener it also answers false, so readiness needs a listener whose
                    // load returns true.
                    if (!Mp4AnimationPlayer.this.canShow) {
                        return false;
                    }
                    if (Mp4AnimationPlayer.this.preloadListener != null) {
                        return Mp4AnimationPlayer.this.preloadListener.load();
                    }
                    return false;
                }
            });
        }
    }

    @Override // com.zaltatro.fanxing.allinone.base.animationrender.service.playback.AnimationPlayer
    public void start(AnimationRequest animationRequest, int i, PlaybackCallback playbackCallback) {
        MP4ConfigModel mP4ConfigModel = animationRequest.config instanceof MP4ConfigModel ? (MP4ConfigModel) animationRequest.config : null;
        if (mP4ConfigModel == null) {
            mP4ConfigModel = AnimationPreprocessor.getInstance().parse(animationRequest.source, MP4ConfigModel.class);
        }
        // A missing config reports -1 only to this call's callback; the stored callback and the
        // renderer are left alone.
        if (mP4ConfigModel == null) {
            if (playbackCallback != null) {
                playbackCallback.onError(new PlaybackException(-1, new IllegalArgumentException("mp4ConfigModel not found!")));
                return;
            }
            return;
        }
        // The callback is stored before play so that progress events raised during play reach the
        // new callback.
        this.playbackCallback = playbackCallback;
        this.mp4Player.play(mP4ConfigModel.path, i, this.playerListener);
    }

    @Override // com.zaltatro.fanxing.allinone.base.animationrender.service.playback.AnimationPlayer
    public void stop() {
        this.mp4Player.stop();
    }

    @Override // com.zaltatro.fanxing.allinone.base.animationrender.service.playback.AnimationPlayer
    public void setMuted(boolean z) {
        this.mp4Player.setLooping(Boolean.valueOf(z));
    }

    @Override // com.zaltatro.fanxing.allinone.base.animationrender.service.playback.AnimationPlayer
    public void release() {
        // Delegates to the renderer's release; the renderer is created only in the constructor and
        // is not recreated here.
        this.mp4Player.release();
    }
}
