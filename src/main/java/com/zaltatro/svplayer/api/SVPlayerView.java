package com.zaltatro.svplayer.api;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Surface;

import com.zaltatro.framework.service.util.PlayerLog;
import com.zaltatro.svplayer.DataSource;
import com.zaltatro.svplayer.IVideoPlayer;
import com.zaltatro.svplayer.MediaPlayerWrapper;
import com.zaltatro.svplayer.media.common.SourceInfo;
import com.zaltatro.svplayer.media.player.listener.VideoSizeChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Short-video player view: plays one source (a DataSource, or a list of SourceInfo played one
 * after another) on its TextureView through a MediaPlayerWrapper, and hands the player's events
 * to its IMediaPlayerListener. startPlay before the player is prepared starts it once prepared.
 * Play states, as the player engine's: 0 idle, 1 initialized, 2 preparing, 3 prepared, 4 stopped,
 * 7 error.
 */
public class SVPlayerView extends PlayerTextureLayout implements IPlayerView {
    private static final String TAG = "SVPlayerView";
    static final int STATE_IDLE = 0;
    static final int STATE_INITIALIZED = 1;
    static final int STATE_PREPARING = 2;
    static final int STATE_PREPARED = 3;
    static final int STATE_STOPPED = 4;
    static final int STATE_ERROR = 7;

    private MediaPlayerWrapper player;
    private int state = STATE_IDLE;
    private boolean playing;
    private boolean pausing;
    private boolean pendingStart;
    private boolean muted;
    private float volume = 1f;
    private float speed = 1f;
    private boolean useMediacodec = true;
    private List<SourceInfo> sources;
    private int sourceIndex;
    private IMediaPlayerListener playerListener;
    private ISuperPlayerListener superPlayerListener;
    private ISurfaceUpdateListener surfaceUpdateListener;
    private VideoSizeChangedListener videoSizeChangedListener;

    public SVPlayerView(Context context) {
        this(context, null);
    }

    public SVPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SVPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setSurfaceUpdateListener(ISurfaceUpdateListener surfaceUpdateListener) {
        this.surfaceUpdateListener = surfaceUpdateListener;
    }

    @Override
    public synchronized void setDataSource(Context context, DataSource dataSource) {
        sources = null;
        sourceIndex = 0;
        open(dataSource == null ? null : dataSource.getPath());
    }

    /** The sources are played in their order; syncPrepare is not needed by MediaPlayer. */
    @Override
    public synchronized void setDataSource(List<SourceInfo> list, boolean syncPrepare) {
        sources = list == null ? null : new ArrayList<>(list);
        sourceIndex = 0;
        open(sources == null || sources.isEmpty() ? null : sources.get(0).mSourcePath);
    }

    private void open(String path) {
        releasePlayer();
        playing = false;
        pausing = false;
        pendingStart = false;
        if (path == null) {
            state = STATE_IDLE;
            return;
        }
        MediaPlayerWrapper p = new MediaPlayerWrapper();
        p.setSVPlayerViedID(viewId);
        p.setIsUseMediacodec(useMediacodec);
        p.setPlaybackSpeed(speed);
        p.setVolume(muted ? 0f : volume);
        bindListeners(p);
        p.setDataSource(path, false);
        Surface s = ensureSurface();
        if (s != null) {
            p.setSurface(s, 0, 0, 0);
        }
        player = p;
        state = STATE_INITIALIZED;
    }

    private void bindListeners(final MediaPlayerWrapper p) {
        p.setOnPreparedListener(new IVideoPlayer.PreparedListener() {
            @Override
            public void onPrepared(IVideoPlayer vp) {
                if (p != player) return;
                state = STATE_PREPARED;
                int w = p.getVideoWidth();
                int h = p.getVideoHeight();
                setVideoDimen(w, h);
                if (videoSizeChangedListener != null && w > 0 && h > 0) {
                    videoSizeChangedListener.onVideoSizeChanged(w, h);
                }
                if (playerListener != null) playerListener.onPrepared(vp);
                if (pendingStart && p == player) startPlay();
            }
        });
        p.setOnCompletionListener(new IVideoPlayer.CompletionListener() {
            @Override
            public void onCompletion(IVideoPlayer vp, SourceInfo sourceInfo) {
                if (p != player || state == STATE_ERROR) return;
                playing = false;
                pausing = false;
                if (sources != null && sourceIndex + 1 < sources.size()) {
                    sourceIndex++;
                    List<SourceInfo> list = sources;
                    int index = sourceIndex;
                    open(list.get(index).mSourcePath);
                    sources = list;
                    sourceIndex = index;
                    pendingStart = true;
                    prepareAsync();
                    return;
                }
                if (playerListener != null) playerListener.onCompletion(vp);
            }
        });
        p.setOnErrorListener(new IVideoPlayer.ErrorListener() {
            @Override
            public boolean onError(IVideoPlayer vp, SourceInfo sourceInfo, int what, int extra) {
                if (p != player) return true;
                PlayerLog.e(TAG, "onError what=" + what + " extra=" + extra);
                state = STATE_ERROR;
                playing = false;
                pendingStart = false;
                return playerListener != null && playerListener.onError(vp, what, extra);
            }
        });
        p.setOnInfoListener(new IVideoPlayer.InfoListener() {
            @Override
            public boolean onInfo(IVideoPlayer vp, SourceInfo sourceInfo, int what, int extra) {
                if (p != player || playerListener == null) return false;
                playerListener.onInfo(vp, what, extra);
                if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    playerListener.onBufferingStart(vp, what, extra);
                } else if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    playerListener.onBufferingEnd(vp, what);
                } else if (what == android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    playerListener.onFirstFrameRender(vp);
                }
                return true;
            }
        });
        p.setOnBufferingUpdateListener(new IVideoPlayer.BufferingListener() {
            @Override
            public void onBufferingUpdate(IVideoPlayer vp, SourceInfo sourceInfo, int percent) {
                if (p == player && playerListener != null) playerListener.onBufferingUpdate(vp, percent);
            }

            @Override
            public void onBufferingStart(IVideoPlayer vp, SourceInfo sourceInfo, int index, int percent) {
            }

            @Override
            public void onBufferingEnd(IVideoPlayer vp, SourceInfo sourceInfo, int index) {
            }
        });
        p.setOnSeekCompleteListener(new IVideoPlayer.SeekCompleteListener() {
            @Override
            public void onSeekComplete(IVideoPlayer vp, SourceInfo sourceInfo) {
                if (p == player && playerListener != null) playerListener.onSeekComplete(vp);
            }
        });
    }

    @Override
    public synchronized void prepareAsync() {
        if (player == null || state != STATE_INITIALIZED) {
            return;
        }
        state = STATE_PREPARING;
        try {
            player.prepareAsync();
        } catch (IllegalStateException e) {
            // The source could not be set (MediaPlayerWrapper only logs that), so it cannot play.
            state = STATE_ERROR;
            if (playerListener != null) playerListener.onError(player, 1, 0);
        }
    }

    @Override
    public synchronized void startPlay() {
        if (player == null) {
            return;
        }
        if (state == STATE_PREPARED) {
            player.start();
            playing = true;
            pausing = false;
            pendingStart = false;
        } else if (state == STATE_INITIALIZED || state == STATE_PREPARING) {
            pendingStart = true;
        }
    }

    @Override
    public synchronized void pausePlay() {
        pendingStart = false;
        if (player != null && playing) {
            player.pause();
            playing = false;
            pausing = true;
        }
    }

    @Override
    public synchronized void stopPlay() {
        MediaPlayerWrapper p = player;
        if (p == null) {
            return;
        }
        releasePlayer();
        state = STATE_STOPPED;
        if (playerListener != null) playerListener.onStopped(p);
    }

    private void releasePlayer() {
        MediaPlayerWrapper p = player;
        player = null;
        playing = false;
        pausing = false;
        pendingStart = false;
        if (p != null) {
            try {
                p.stop();
            } catch (IllegalStateException e) {
                PlayerLog.i(TAG, "stop before prepared: " + e.getMessage());
            }
        }
    }

    @Override
    public synchronized void seekTo(int position) {
        if (player != null && state == STATE_PREPARED) player.seekTo(position);
    }

    @Override
    public synchronized void seekTo(int position, int seekFlag) {
        if (player != null && state == STATE_PREPARED) player.seekTo(position, seekFlag);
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
    public long getPlayPositionMs() {
        MediaPlayerWrapper p = player;
        return p != null && state == STATE_PREPARED ? p.getCurrentPosition() : 0;
    }

    @Override
    public long getPlayDurationMs() {
        MediaPlayerWrapper p = player;
        return p != null && state == STATE_PREPARED ? p.getDuration() : 0;
    }

    @Override
    public synchronized void setClockPts(long clockPts) {
        if (player != null) player.setClockPts(clockPts);
    }

    @Override
    public synchronized void setAudioMute(boolean mute) {
        muted = mute;
        if (player != null) player.setVolume(muted ? 0f : volume);
    }

    @Override
    public synchronized void setVolume(float fVolume) {
        volume = fVolume;
        if (player != null) player.setVolume(muted ? 0f : volume);
    }

    @Override
    public int getPlayState() {
        return state;
    }

    @Override
    public synchronized void releaseSurface() {
        if (player != null) {
            player.releaseSurface();
            player.setSurface(null, 0, 0, 0);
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
    public long getBitRate() {
        return player != null ? player.getBitRate() : 0;
    }

    @Override
    public String getComment() {
        return player != null ? player.getComment() : null;
    }

    @Override
    public synchronized void setPlaybackSpeed(float speed) {
        this.speed = speed;
        if (player != null) player.setPlaybackSpeed(speed);
    }

    @Override
    public long getSVPlayerViewID() {
        return viewId;
    }

    @Override
    public boolean isInPlaybackState() {
        return player != null && state == STATE_PREPARED;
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
        return sourceIndex;
    }

    @Override
    public synchronized void setUseMediacodecForVideo(boolean set) {
        useMediacodec = set;
        if (player != null) player.setIsUseMediacodec(set);
    }

    /** MediaPlayer picks its audio decoder itself. */
    @Override
    public void setUseMediacodecForAudio(boolean set) {
    }

    @Override
    public int getVideoRotation() {
        return player != null ? player.getVideoRotation() : 0;
    }

    @Override
    protected void onSurfaceReady(Surface surface) {
        if (player != null) player.setSurface(surface, 0, 0, 0);
        if (surfaceUpdateListener != null) surfaceUpdateListener.onSurfaceAvailable();
    }

    @Override
    protected void onSurfaceChanged() {
        if (surfaceUpdateListener != null) surfaceUpdateListener.onSurfaceUpdate();
    }

    @Override
    protected void onSurfaceGone() {
        if (player != null) player.setSurface(null, 0, 0, 0);
        if (surfaceUpdateListener != null) surfaceUpdateListener.onSurfaceDestory();
    }
}
