package com.zaltatro.android.app.lyrics_video.player;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import com.zaltatro.common.utils.DebugLog;

/**
 * A texture view that plays one video file or address through a MediaPlayer: the lyric video,
 * album and share pages show their made or background videos in it. start() before the surface
 * is ready (or before the player is prepared) plays as soon as it is. The scale type 0 fills the
 * view and cuts what overflows (centre crop); 3 fits the whole frame inside the view.
 * setMaxPlayCount caps how often a looping video plays before it completes.
 */
public class VideoTextureView extends TextureView implements TextureView.SurfaceTextureListener {
    private static final String TAG = "VideoTextureView";

    public static final int SCALE_CENTER_CROP = 0;
    public static final int SCALE_FIT_CENTER = 3;

    /** Told how playback goes: prepared, started, completed and errors. */
    public interface MediaPlayerListener {
        void onVideoPrepared();

        void onError(int what, int extra);

        void onPlayStart();

        void onPlayComplete();
    }

    /** Told how playback goes, and when the player is released. */
    public interface OnPlayListener {
        void onPrepared();

        void onCompletion();

        void onError(int what, int extra);

        void onRelease();
    }

    /** Told how playback goes: prepared, started, completed and errors. */
    public interface PlayerListener {
        void onPrepared();

        void onError(int what, int extra);

        void onStarted();

        void onCompletion();
    }

    private MediaPlayer player;
    private Surface surface;
    private String dataSource;
    private boolean prepared;
    private boolean wantPlay;
    private boolean looping;
    private float volume = 1f;
    private int scaleType = SCALE_CENTER_CROP;
    private float videoWidth;
    private float videoHeight;
    private int maxPlayCount;
    private int playCount;
    private boolean renderStarted;
    private Runnable onRenderStart;
    private MediaPlayerListener mediaPlayerListener;
    private OnPlayListener onPlayListener;
    private PlayerListener playerListener;

    public VideoTextureView(Context context) {
        this(context, null);
    }

    public VideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setListener(MediaPlayerListener listener) {
        this.mediaPlayerListener = listener;
    }

    public void setListener(OnPlayListener listener) {
        this.onPlayListener = listener;
    }

    public void setListener(PlayerListener listener) {
        this.playerListener = listener;
    }

    /** Run once, when the first frame has been drawn. */
    /** Told the playing position (ms) about every frame while the video plays; null stops it. */
    private AsyncAudioPlayer.PositionListener progressListener;
    private final Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            AsyncAudioPlayer.PositionListener listener = progressListener;
            if (listener == null) {
                return;
            }
            MediaPlayer mp = player;
            if (mp != null && prepared) {
                try {
                    if (mp.isPlaying()) {
                        listener.onProgressChanged(mp.getCurrentPosition());
                    }
                } catch (IllegalStateException e) {
                    // the player is being let go
                }
            }
            postDelayed(this, 1000 / 60);
        }
    };

    public void setProgressChangeListener(AsyncAudioPlayer.PositionListener listener) {
        progressListener = listener;
        removeCallbacks(progressTicker);
        if (listener != null) {
            post(progressTicker);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (progressListener != null) {
            removeCallbacks(progressTicker);
            post(progressTicker);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(progressTicker);
        super.onDetachedFromWindow();
    }

    public void setOnRenderStartRunnable(Runnable runnable) {
        this.onRenderStart = runnable;
    }

    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
        updateTransform();
    }

    /** The frame size used for scaling before the player reports its own. */
    public void setVideoSize(float width, float height) {
        this.videoWidth = width;
        this.videoHeight = height;
        updateTransform();
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (player != null) {
            player.setLooping(looping && maxPlayCount <= 0);
        }
    }

    /** How often a looping video plays before it completes; 0 or less: no cap. */
    public void setMaxPlayCount(int maxPlayCount) {
        this.maxPlayCount = maxPlayCount;
        if (player != null) {
            player.setLooping(looping && maxPlayCount <= 0);
        }
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }

    /** The video to play; a player of an earlier source is released. */
    public void setDataSource(String path) {
        releasePlayer(false);
        this.dataSource = path;
        playCount = 0;
        if (surface != null) {
            openPlayer();
        }
    }

    public void start() {
        wantPlay = true;
        if (player == null && surface != null && dataSource != null) {
            openPlayer();
        } else if (player != null && prepared && !player.isPlaying()) {
            player.start();
            notifyStarted();
        }
    }

    public void pause() {
        wantPlay = false;
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
    }

    /** The host page went to the background: playback pauses, start() resumes it. */
    public void onHostPause() {
        pause();
    }

    public void seekTo(long positionMs) {
        if (player != null && prepared) {
            player.seekTo((int) positionMs);
        }
    }

    /** The length of the video in milliseconds; 0 until it is prepared. */
    public int getDuration() {
        return player != null && prepared ? player.getDuration() : 0;
    }

    /** Stops playing; start() plays the source again from its beginning. */
    public void stop() {
        wantPlay = false;
        releasePlayer(false);
    }

    public void stopPlayback() {
        stop();
    }

    /** Releases the player; the source is kept, so start() opens it again. */
    public void release() {
        wantPlay = false;
        releasePlayer(true);
    }

    /** The page is gone: the player and the surface are let go. */
    public void destroy() {
        release();
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    private void openPlayer() {
        if (dataSource == null || surface == null) {
            return;
        }
        prepared = false;
        renderStarted = false;
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        try {
            mp.setDataSource(dataSource);
            mp.setSurface(surface);
            mp.setLooping(looping && maxPlayCount <= 0);
            mp.setVolume(volume, volume);
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer p) {
                    if (p != player) {
                        return;
                    }
                    prepared = true;
                    if (p.getVideoWidth() > 0 && p.getVideoHeight() > 0) {
                        videoWidth = p.getVideoWidth();
                        videoHeight = p.getVideoHeight();
                        updateTransform();
                    }
                    if (mediaPlayerListener != null) {
                        mediaPlayerListener.onVideoPrepared();
                    }
                    if (onPlayListener != null) {
                        onPlayListener.onPrepared();
                    }
                    if (playerListener != null) {
                        playerListener.onPrepared();
                    }
                    if (wantPlay && !p.isPlaying()) {
                        p.start();
                        notifyStarted();
                    }
                }
            });
            mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer p, int what, int extra) {
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && !renderStarted) {
                        renderStarted = true;
                        if (onRenderStart != null) {
                            onRenderStart.run();
                        }
                    }
                    return false;
                }
            });
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer p) {
                    playCount++;
                    if (looping && maxPlayCount > 0 && playCount < maxPlayCount) {
                        p.seekTo(0);
                        p.start();
                        return;
                    }
                    if (mediaPlayerListener != null) {
                        mediaPlayerListener.onPlayComplete();
                    }
                    if (onPlayListener != null) {
                        onPlayListener.onCompletion();
                    }
                    if (playerListener != null) {
                        playerListener.onCompletion();
                    }
                }
            });
            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer p, int what, int extra) {
                    DebugLog.e(TAG, "play error " + what + "/" + extra + " of " + dataSource);
                    if (mediaPlayerListener != null) {
                        mediaPlayerListener.onError(what, extra);
                    }
                    if (onPlayListener != null) {
                        onPlayListener.onError(what, extra);
                    }
                    if (playerListener != null) {
                        playerListener.onError(what, extra);
                    }
                    return true;
                }
            });
            mp.prepareAsync();
        } catch (Exception e) {
            DebugLog.e(TAG, "cannot open " + dataSource + ": " + e);
            releasePlayer(false);
            if (mediaPlayerListener != null) {
                mediaPlayerListener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
            if (onPlayListener != null) {
                onPlayListener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
            if (playerListener != null) {
                playerListener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    private void notifyStarted() {
        if (mediaPlayerListener != null) {
            mediaPlayerListener.onPlayStart();
        }
        if (playerListener != null) {
            playerListener.onStarted();
        }
    }

    private void releasePlayer(boolean notify) {
        MediaPlayer mp = player;
        player = null;
        prepared = false;
        if (mp != null) {
            try {
                mp.reset();
                mp.release();
            } catch (Exception e) {
                DebugLog.e(TAG, "release: " + e);
            }
            if (notify && onPlayListener != null) {
                onPlayListener.onRelease();
            }
        }
    }

    /** Scales the frame into the view as the scale type says. */
    private void updateTransform() {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        if (viewWidth <= 0 || viewHeight <= 0 || videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        float scaleX = videoWidth / viewWidth;
        float scaleY = videoHeight / viewHeight;
        // The texture is stretched to the view; undo that so the frame keeps its aspect ratio.
        float factor = scaleType == SCALE_FIT_CENTER
                ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX / factor, scaleY / factor, viewWidth / 2f, viewHeight / 2f);
        setTransform(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateTransform();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        updateTransform();
        if (dataSource != null && player == null) {
            openPlayer();
        } else if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        updateTransform();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        releasePlayer(false);
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
