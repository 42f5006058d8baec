package com.zaltatro.shortvideo.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.zaltatro.common.utils.DebugLog;

/**
 * The video view that a list row plays its short video in: it plays one address on a
 * TextureView, sized to the row's cover, tells its listener when loading starts, when it has
 * loaded, when the first frame shows, when it completes and when it is released, and tells its
 * visibility callback when it is attached to or detached from a window. mControlMember is the
 * player that plays now, the one other playback leaves alone.
 */
public class MaterialPlayerView extends FrameLayout implements TextureView.SurfaceTextureListener {
    private static final String TAG = "MaterialPlayerView";

    /** The player that is playing now, or null. */
    public static MaterialPlayerView mControlMember;

    /** What the player does: loading, loaded, first frame, played to the end, released. */
    public interface OnStateListener {
        void firstRender();

        void startLoading();

        void loadedSucceed();

        void onCompletion();

        void release();

        /** The video could not be loaded or played. */
        void loadedFailed();

        /** Another player asks this one to stop (it may come off the main thread). */
        void askStop();

        /** Playback waits for data. */
        void onBuffer();

        /** Enough data came: playback goes on. */
        void onBufferEnd();
    }

    /** The player was attached to (true) or detached from (false) a window. */
    public interface VisibilityChangedCallback {
        void VisibilityChanged(boolean attach);
    }

    private final TextureView textureView;
    private MediaPlayer player;
    private Surface surface;
    private OnStateListener stateListener;
    private VisibilityChangedCallback visibilityCallback;
    private String videoId;
    private String url;
    private int startMs;
    private int endMs = -1;
    private float volume = 1f;
    private boolean prepared;

    public MaterialPlayerView(Context context) {
        this(context, null);
    }

    public MaterialPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setOnStateListener(OnStateListener listener) {
        this.stateListener = listener;
    }

    public void registerVisibilityChangedCallback(VisibilityChangedCallback callback) {
        this.visibilityCallback = callback;
    }

    /** The video this player is bound to. */
    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    /** Whether this player is bound to the video with the given id. */
    public boolean isAttachParent(String id) {
        return videoId != null && TextUtils.equals(videoId, id);
    }

    public void setContainerDimen(int scaleMode, int width, int height) {
        setContainerDimen(scaleMode, width, height, false);
    }

    /**
     * Sizes the video to the container (width x height). scaleMode says how the video fills it;
     * relayout asks for a new layout at once.
     */
    public void setContainerDimen(int scaleMode, int width, int height, boolean relayout) {
        if (width <= 0 || height <= 0) {
            return;
        }
        LayoutParams params = (LayoutParams) textureView.getLayoutParams();
        params.width = width;
        params.height = height;
        params.gravity = Gravity.CENTER;
        textureView.setLayoutParams(params);
        if (relayout) {
            requestLayout();
        }
    }

    /**
     * Plays url from startMs; endMs is where playback stops, or -1 for the end of the video.
     */
    public void setDataSource(String url, int startMs, int endMs) {
        this.url = url;
        this.startMs = Math.max(0, startMs);
        this.endMs = endMs;
        if (surface != null) {
            open();
        }
    }

    /** A volume from -5 (muted) to 5 (full); 0 and below mute. */
    public void setVolume(int level) {
        volume = level <= 0 ? 0f : Math.min(level, 5) / 5f;
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }

    public boolean isPlaying() {
        try {
            return player != null && prepared && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /** Stops and drops the player; the listener hears of it when something was loaded. */
    public void release() {
        boolean hadPlayer = player != null;
        if (hadPlayer && stateListener != null) {
            stateListener.release();
        }
        if (player != null) {
            try {
                player.release();
            } catch (IllegalStateException e) {
                DebugLog.e(TAG, String.valueOf(e.getMessage()));
            }
            player = null;
        }
        prepared = false;
        if (mControlMember == this) {
            mControlMember = null;
        }
    }

    private void open() {
        if (TextUtils.isEmpty(url) || surface == null) {
            return;
        }
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        final MediaPlayer mp = new MediaPlayer();
        player = mp;
        if (stateListener != null) {
            stateListener.startLoading();
        }
        try {
            mp.setSurface(surface);
            mp.setVolume(volume, volume);
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer p) {
                    if (p != player) {
                        return;
                    }
                    prepared = true;
                    if (stateListener != null) {
                        stateListener.loadedSucceed();
                    }
                    if (startMs > 0) {
                        p.seekTo(startMs);
                    }
                    p.start();
                    MaterialPlayerView previous = mControlMember;
                    mControlMember = MaterialPlayerView.this;
                    if (previous != null && previous != MaterialPlayerView.this && previous.stateListener != null) {
                        previous.stateListener.askStop();
                    }
                }
            });
            mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer p, int what, int extra) {
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && stateListener != null) {
                        stateListener.firstRender();
                    }
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && stateListener != null) {
                        stateListener.onBuffer();
                    }
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && stateListener != null) {
                        stateListener.onBufferEnd();
                    }
                    return false;
                }
            });
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer p) {
                    if (stateListener != null) {
                        stateListener.onCompletion();
                    }
                }
            });
            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer p, int what, int extra) {
                    DebugLog.e(TAG, "play error " + what + "/" + extra);
                    OnStateListener listener = stateListener;
                    release();
                    if (listener != null) {
                        listener.loadedFailed();
                    }
                    return true;
                }
            });
            mp.setDataSource(url);
            mp.prepareAsync();
        } catch (Exception e) {
            DebugLog.e(TAG, String.valueOf(e.getMessage()));
            OnStateListener listener = stateListener;
            release();
            if (listener != null) {
                listener.loadedFailed();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (visibilityCallback != null) {
            visibilityCallback.VisibilityChanged(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (visibilityCallback != null) {
            visibilityCallback.VisibilityChanged(false);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (player == null && !TextUtils.isEmpty(url)) {
            open();
        } else if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        release();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        if (endMs > 0 && player != null && prepared) {
            try {
                if (player.isPlaying() && player.getCurrentPosition() >= endMs) {
                    player.pause();
                }
            } catch (IllegalStateException ignored) {
            }
        }
    }
}
