package com.zaltatro.fanxing.allinone.base.animationrender.core.mp4;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;

import java.io.File;

/**
 * Plays an MP4 animation over its container: a TextureView added to the container on the first play
 * shows the video that a MediaPlayer decodes. The listener hears progress 1 when the video starts,
 * 2 and then 3 when it ends (after which onComplete), and onFailed when the file is missing, the
 * ready check refuses or the player fails.
 */
public class DefaultMp4Renderer implements Mp4Player {
    private final ViewGroup container;
    private TextureView textureView;
    private Surface surface;
    private MediaPlayer player;
    private boolean prepared;
    private boolean looping;
    private ReadyCheck readyCheck;

    public DefaultMp4Renderer(ViewGroup container) {
        this.container = container;
    }

    @Override
    public void setLooping(Boolean isLooping) {
        looping = isLooping != null && isLooping;
        if (player != null) {
            player.setLooping(looping);
        }
    }

    @Override
    public void play(final String path, final int startTime, final PlayerListener listener) {
        if (readyCheck != null && !readyCheck.isReady()) {
            if (listener != null) {
                listener.onFailed(-2, "not ready");
            }
            return;
        }
        if (path == null || !new File(path).isFile()) {
            if (listener != null) {
                listener.onFailed(-1, "mp4 file not found: " + path);
            }
            return;
        }
        stop();
        if (textureView == null) {
            textureView = new TextureView(container.getContext());
            textureView.setOpaque(false);
            container.addView(textureView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (textureView.isAvailable()) {
            startPlayer(textureView.getSurfaceTexture(), path, startTime, listener);
            return;
        }
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                startPlayer(texture, path, startTime, listener);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                stop();
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
    }

    private void startPlayer(SurfaceTexture texture, String path, final int startTime, final PlayerListener listener) {
        if (surface != null) {
            surface.release();
        }
        surface = new Surface(texture);
        final MediaPlayer mediaPlayer = new MediaPlayer();
        player = mediaPlayer;
        prepared = false;
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.setSurface(surface);
            mediaPlayer.setLooping(looping);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    prepared = true;
                    if (startTime > 0) {
                        mp.seekTo(startTime);
                    }
                    mp.start();
                    if (listener != null) {
                        listener.onProgress(1);
                    }
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (listener != null) {
                        listener.onProgress(2);
                        listener.onProgress(3);
                        listener.onComplete(true, false);
                    }
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (listener != null) {
                        listener.onFailed(what, "mp4 player error " + what + "/" + extra);
                    }
                    return true;
                }
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            if (listener != null) {
                listener.onFailed(-1, String.valueOf(e.getMessage()));
            }
        }
    }

    @Override
    public void stop() {
        if (player != null) {
            player.setOnCompletionListener(null);
            player.setOnErrorListener(null);
            try {
                player.stop();
            } catch (IllegalStateException ignored) {
            }
            player.release();
            player = null;
            prepared = false;
        }
    }

    @Override
    public void seekTo(int startTime) {
        if (player != null && prepared) {
            player.seekTo(startTime);
        }
    }

    @Override
    public void release() {
        stop();
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (textureView != null) {
            container.removeView(textureView);
            textureView = null;
        }
    }

    @Override
    public void setReadyCheck(ReadyCheck check) {
        this.readyCheck = check;
    }
}
