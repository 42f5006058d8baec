package com.zaltatro.svplayer.api;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;

import com.zaltatro.framework.service.util.PlayerLog;
import com.zaltatro.svplayer.IVideoPlayer;
import com.zaltatro.svplayer.MediaPlayerWrapper;
import com.zaltatro.svplayer.media.common.SourceInfo;
import com.zaltatro.svplayer.media.player.listener.VideoSizeChangedListener;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Segmented short-video player view. setDataSource and prepareAsync() open the player on a source;
 * when it is prepared the listener hears onPrepared. prepareAsync(source) loads a source (segment)
 * on a MediaPlayerWrapper of its own, also ahead of time while another plays, and reports
 * onLoadSuccess; startPlay(source) makes it the one shown on the TextureView and plays it, and the
 * source played before is released (onRelease). Events carry the source they concern. Play
 * states as SVPlayerView's.
 */
public class KuPlayerView extends PlayerTextureLayout implements IKuPlayerView {
    private static final String TAG = "KuPlayerView";

    /** One source and the player it is loaded on. */
    private static class Slot {
        final SourceInfo info;
        MediaPlayerWrapper player;
        int state = SVPlayerView.STATE_INITIALIZED;
        boolean announce;
        boolean pendingStart;

        Slot(SourceInfo info) {
            this.info = info;
        }
    }

    private final Map<SourceInfo, Slot> slots = new IdentityHashMap<>();
    private SourceInfo currentSource;
    private boolean playerPrepared;
    private int state = SVPlayerView.STATE_IDLE;
    private boolean playing;
    private boolean pausing;
    private boolean muted;
    private float volume = 1f;
    private float speed = 1f;
    private boolean useMediacodec = true;
    private IKuPlayerListener kuPlayerListener;
    private IMediaPlayerListener playerListener;
    private ISuperPlayerListener superPlayerListener;
    private ISurfaceUpdateListener surfaceUpdateListener;
    private VideoSizeChangedListener videoSizeChangedListener;

    public KuPlayerView(Context context) {
        this(context, null);
    }

    public KuPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KuPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** 1: the video is drawn on a TextureView. */
    public int getSurfaceType() {
        return 1;
    }

    public void setKuPlayerListener(IKuPlayerListener listener) {
        this.kuPlayerListener = listener;
    }

    @Override
    public void setSurfaceUpdateListener(ISurfaceUpdateListener surfaceUpdateListener) {
        this.surfaceUpdateListener = surfaceUpdateListener;
    }

    /** Opens the player on the source; syncPrepare is not needed by MediaPlayer. */
    @Override
    public synchronized void setDataSource(SourceInfo sourceInfo, boolean syncPrepare) {
        releaseAll();
        currentSource = sourceInfo;
        playerPrepared = false;
        state = sourceInfo == null ? SVPlayerView.STATE_IDLE : SVPlayerView.STATE_INITIALIZED;
    }

    @Override
    public synchronized void prepareAsync() {
        if (currentSource == null || state != SVPlayerView.STATE_INITIALIZED) {
            return;
        }
        state = SVPlayerView.STATE_PREPARING;
        load(currentSource);
    }

    @Override
    public synchronized void prepareAsync(SourceInfo sourceInfo) {
        if (sourceInfo == null) {
            return;
        }
        Slot slot = load(sourceInfo);
        if (slot.state == SVPlayerView.STATE_PREPARED) {
            if (kuPlayerListener != null) kuPlayerListener.onLoadSuccess(sourceInfo);
        } else {
            slot.announce = true;
        }
    }

    /** The source's slot, its player made and preparing if it has none. */
    private Slot load(SourceInfo info) {
        Slot slot = slots.get(info);
        if (slot == null) {
            slot = new Slot(info);
            slots.put(info, slot);
        }
        if (slot.player == null && TextUtils.isEmpty(info.mSourcePath)) {
            slot.state = SVPlayerView.STATE_ERROR;
            onSlotError(slot, 1, 0);
        } else if (slot.player == null) {
            MediaPlayerWrapper p = new MediaPlayerWrapper();
            p.setSVPlayerViedID(viewId);
            p.setIsUseMediacodec(useMediacodec && info.useMediacodec);
            p.setPlaybackSpeed(speed);
            p.setVolume(muted ? 0f : volume);
            bindListeners(slot, p);
            p.setDataSource(info.mSourcePath, false);
            slot.player = p;
            slot.state = SVPlayerView.STATE_PREPARING;
            if (info == currentSource) {
                Surface s = ensureSurface();
                if (s != null) p.setSurface(s, 0, 0, 0);
            }
            try {
                p.prepareAsync();
            } catch (IllegalStateException e) {
                // The source could not be set (MediaPlayerWrapper only logs that).
                slot.state = SVPlayerView.STATE_ERROR;
                onSlotError(slot, 1, 0);
            }
        }
        return slot;
    }

    private void bindListeners(final Slot slot, final MediaPlayerWrapper p) {
        p.setOnPreparedListener(new IVideoPlayer.PreparedListener() {
            @Override
            public void onPrepared(IVideoPlayer vp) {
                synchronized (KuPlayerView.this) {
                    if (slot.player != p) return;
                    slot.state = SVPlayerView.STATE_PREPARED;
                    if (slot.info == currentSource) {
                        showVideoSize(p);
                        if (!playerPrepared) {
                            playerPrepared = true;
                            state = SVPlayerView.STATE_PREPARED;
                            if (kuPlayerListener != null) kuPlayerListener.onPrepared(vp);
                            if (playerListener != null) playerListener.onPrepared(vp);
                        }
                    }
                    if (slot.announce) {
                        slot.announce = false;
                        if (kuPlayerListener != null) kuPlayerListener.onLoadSuccess(slot.info);
                    }
                    if (slot.pendingStart && slot.info == currentSource) startPlay();
                }
            }
        });
        p.setOnCompletionListener(new IVideoPlayer.CompletionListener() {
            @Override
            public void onCompletion(IVideoPlayer vp, SourceInfo ignored) {
                if (slot.player != p || slot.state == SVPlayerView.STATE_ERROR) return;
                if (slot.info == currentSource) {
                    playing = false;
                    pausing = false;
                    if (playerListener != null) playerListener.onCompletion(vp);
                }
                if (kuPlayerListener != null) kuPlayerListener.onCompletion(vp, slot.info);
            }
        });
        p.setOnErrorListener(new IVideoPlayer.ErrorListener() {
            @Override
            public boolean onError(IVideoPlayer vp, SourceInfo ignored, int what, int extra) {
                if (slot.player != p) return true;
                slot.state = SVPlayerView.STATE_ERROR;
                return onSlotError(slot, what, extra);
            }
        });
        p.setOnInfoListener(new IVideoPlayer.InfoListener() {
            @Override
            public boolean onInfo(IVideoPlayer vp, SourceInfo ignored, int what, int extra) {
                if (slot.player != p) return false;
                boolean current = slot.info == currentSource;
                if (kuPlayerListener != null) {
                    kuPlayerListener.onInfo(vp, slot.info, what, extra);
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        kuPlayerListener.onBufferingStart(vp, slot.info, slot.info.meidaType, 0);
                    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        kuPlayerListener.onBufferingEnd(vp, slot.info, slot.info.meidaType);
                    } else if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        kuPlayerListener.onFirstFrameRender(vp, slot.info);
                    }
                }
                if (current && playerListener != null) {
                    playerListener.onInfo(vp, what, extra);
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) playerListener.onFirstFrameRender(vp);
                }
                return true;
            }
        });
        p.setOnBufferingUpdateListener(new IVideoPlayer.BufferingListener() {
            @Override
            public void onBufferingUpdate(IVideoPlayer vp, SourceInfo ignored, int percent) {
                if (slot.player != p) return;
                if (kuPlayerListener != null) kuPlayerListener.onBufferingUpdate(vp, slot.info, percent);
                if (slot.info == currentSource && playerListener != null) playerListener.onBufferingUpdate(vp, percent);
            }

            @Override
            public void onBufferingStart(IVideoPlayer vp, SourceInfo ignored, int index, int percent) {
            }

            @Override
            public void onBufferingEnd(IVideoPlayer vp, SourceInfo ignored, int index) {
            }
        });
        p.setOnSeekCompleteListener(new IVideoPlayer.SeekCompleteListener() {
            @Override
            public void onSeekComplete(IVideoPlayer vp, SourceInfo ignored) {
                if (slot.player != p) return;
                if (kuPlayerListener != null) kuPlayerListener.onSeekComplete(vp, slot.info);
                if (slot.info == currentSource && playerListener != null) playerListener.onSeekComplete(vp);
            }
        });
    }

    private boolean onSlotError(Slot slot, int what, int extra) {
        PlayerLog.e(TAG, "onError what=" + what + " extra=" + extra + " index=" + slot.info.index);
        slot.pendingStart = false;
        boolean handled = false;
        if (slot.info == currentSource) {
            playing = false;
            if (playerListener != null) handled = playerListener.onError(slot.player, what, extra);
        }
        if (kuPlayerListener != null) handled |= kuPlayerListener.onError(slot.player, slot.info, what, extra);
        return handled;
    }

    private void showVideoSize(MediaPlayerWrapper p) {
        int w = p.getVideoWidth();
        int h = p.getVideoHeight();
        setVideoDimen(w, h);
        if (videoSizeChangedListener != null && w > 0 && h > 0) {
            videoSizeChangedListener.onVideoSizeChanged(w, h);
        }
    }

    private Slot currentSlot() {
        return currentSource == null ? null : slots.get(currentSource);
    }

    @Override
    public synchronized void startPlay() {
        Slot slot = currentSlot();
        if (slot == null || slot.player == null) {
            return;
        }
        if (slot.state == SVPlayerView.STATE_PREPARED) {
            slot.player.start();
            slot.pendingStart = false;
            playing = true;
            pausing = false;
        } else if (slot.state == SVPlayerView.STATE_PREPARING) {
            slot.pendingStart = true;
        }
    }

    /** Shows and plays the source; the one shown before is released. */
    @Override
    public synchronized void startPlay(SourceInfo sourceInfo) {
        if (sourceInfo == null) {
            return;
        }
        if (sourceInfo != currentSource || currentSlot() == null) {
            Slot old = currentSlot();
            currentSource = sourceInfo;
            if (old != null) release(old, false);
            Slot slot = load(sourceInfo);
            Surface s = ensureSurface();
            if (s != null && slot.player != null) slot.player.setSurface(s, 0, 0, 0);
            if (slot.state == SVPlayerView.STATE_PREPARED) showVideoSize(slot.player);
            playing = false;
            pausing = false;
        }
        startPlay();
    }

    @Override
    public synchronized void pausePlay() {
        Slot slot = currentSlot();
        if (slot != null) slot.pendingStart = false;
        if (slot != null && slot.player != null && playing) {
            slot.player.pause();
            playing = false;
            pausing = true;
        }
    }

    @Override
    public synchronized void stopPlay() {
        Slot slot = currentSlot();
        IVideoPlayer p = slot != null ? slot.player : null;
        SourceInfo info = currentSource;
        boolean active = !slots.isEmpty();
        releaseAll();
        if (state != SVPlayerView.STATE_IDLE) state = SVPlayerView.STATE_STOPPED;
        playerPrepared = false;
        if (active) {
            if (kuPlayerListener != null) kuPlayerListener.onStopped(p, info);
            if (playerListener != null) playerListener.onStopped(p);
        }
    }

    /** Stops the one source; the player stays open for the others. */
    @Override
    public synchronized void stopPlay(SourceInfo sourceInfo) {
        Slot slot = sourceInfo == null ? null : slots.get(sourceInfo);
        if (slot == null) {
            return;
        }
        IVideoPlayer p = slot.player;
        if (sourceInfo == currentSource) {
            playing = false;
            pausing = false;
        }
        release(slot, true);
        if (kuPlayerListener != null) kuPlayerListener.onStopped(p, sourceInfo);
    }

    private void releaseAll() {
        for (Slot slot : new ArrayList<>(slots.values())) {
            release(slot, false);
        }
        playing = false;
        pausing = false;
    }

    private void release(Slot slot, boolean quiet) {
        slots.remove(slot.info);
        MediaPlayerWrapper p = slot.player;
        slot.player = null;
        if (p != null) {
            try {
                p.stop();
            } catch (IllegalStateException e) {
                PlayerLog.i(TAG, "stop before prepared: " + e.getMessage());
            }
        }
        if (!quiet && kuPlayerListener != null) kuPlayerListener.onRelease(slot.info);
    }

    /** Pauses what is shown, so that nothing old plays on while the next source loads. */
    @Override
    public synchronized void seekFlush() {
        pausePlay();
        pausing = false;
    }

    @Override
    public synchronized void seekTo(int position) {
        Slot slot = currentSlot();
        if (slot != null && slot.player != null && slot.state == SVPlayerView.STATE_PREPARED) slot.player.seekTo(position);
    }

    @Override
    public synchronized void seekTo(int position, int seekFlag) {
        Slot slot = currentSlot();
        if (slot != null && slot.player != null && slot.state == SVPlayerView.STATE_PREPARED) {
            slot.player.seekTo(position, seekFlag);
        }
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public boolean isPausing() {
        return pausing;
    }

    @Override
    public synchronized long getPlayPositionMs() {
        Slot slot = currentSlot();
        return slot != null && slot.player != null && slot.state == SVPlayerView.STATE_PREPARED
                ? slot.player.getCurrentPosition() : 0;
    }

    @Override
    public synchronized long getPlayDurationMs() {
        Slot slot = currentSlot();
        return slot != null && slot.player != null && slot.state == SVPlayerView.STATE_PREPARED
                ? slot.player.getDuration() : 0;
    }

    @Override
    public synchronized void setClockPts(long clockPts) {
        Slot slot = currentSlot();
        if (slot != null && slot.player != null) slot.player.setClockPts(clockPts);
    }

    @Override
    public synchronized void setAudioMute(boolean mute) {
        muted = mute;
        applyVolume();
    }

    @Override
    public synchronized void setVolume(float fVolume) {
        volume = fVolume;
        applyVolume();
    }

    private void applyVolume() {
        for (Slot slot : slots.values()) {
            if (slot.player != null) slot.player.setVolume(muted ? 0f : volume);
        }
    }

    @Override
    public int getPlayState() {
        return state;
    }

    @Override
    public synchronized void releaseSurface() {
        Slot slot = currentSlot();
        if (slot != null && slot.player != null) {
            slot.player.releaseSurface();
            slot.player.setSurface(null, 0, 0, 0);
        }
        dropSurface();
    }

    @Override
    public void setOnVideoSizeChangedListener(VideoSizeChangedListener videoSizeChangedLitener) {
        this.videoSizeChangedListener = videoSizeChangedLitener;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public synchronized long getBitRate() {
        Slot slot = currentSlot();
        return slot != null && slot.player != null ? slot.player.getBitRate() : 0;
    }

    @Override
    public synchronized String getComment() {
        Slot slot = currentSlot();
        return slot != null && slot.player != null ? slot.player.getComment() : null;
    }

    @Override
    public synchronized void setPlaybackSpeed(float speed) {
        this.speed = speed;
        for (Slot slot : slots.values()) {
            if (slot.player != null) slot.player.setPlaybackSpeed(speed);
        }
    }

    @Override
    public long getSVPlayerViewID() {
        return viewId;
    }

    @Override
    public boolean isInPlaybackState() {
        return playerPrepared && state == SVPlayerView.STATE_PREPARED;
    }

    @Override
    public void setPlayerListener(IMediaPlayerListener playerListener) {
        this.playerListener = playerListener;
    }

    @Override
    public void setSuperPlayerListener(ISuperPlayerListener superPlayerListener) {
        this.superPlayerListener = superPlayerListener;
    }

    @Override
    public int getCurrentVideoIndex() {
        SourceInfo info = currentSource;
        return info != null ? info.index : 0;
    }

    @Override
    public void setUseMediacodecForVideo(boolean set) {
        useMediacodec = set;
    }

    /** MediaPlayer picks its audio decoder itself. */
    @Override
    public void setUseMediacodecForAudio(boolean set) {
    }

    @Override
    public synchronized int getVideoRotation() {
        Slot slot = currentSlot();
        return slot != null && slot.player != null ? slot.player.getVideoRotation() : 0;
    }

    @Override
    protected synchronized void onSurfaceReady(Surface surface) {
        Slot slot = currentSlot();
        if (slot != null && slot.player != null) slot.player.setSurface(surface, 0, 0, 0);
        if (surfaceUpdateListener != null) surfaceUpdateListener.onSurfaceAvailable();
    }

    @Override
    protected void onSurfaceChanged() {
        if (surfaceUpdateListener != null) surfaceUpdateListener.onSurfaceUpdate();
    }

    @Override
    protected synchronized void onSurfaceGone() {
        Slot slot = currentSlot();
        if (slot != null && slot.player != null) slot.player.setSurface(null, 0, 0, 0);
        if (surfaceUpdateListener != null) surfaceUpdateListener.onSurfaceDestory();
    }
}
