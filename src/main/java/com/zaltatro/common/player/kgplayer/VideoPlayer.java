package com.zaltatro.common.player.kgplayer;

import android.content.Context;
import android.view.SurfaceHolder;

/**
 * A {@link KGPlayer} for a video shown on a surface: the surface given before or after the source
 * is kept for every source, with auto play it starts as soon as it is prepared, and the failure and
 * end of playback go to their own listeners.
 */
public class VideoPlayer extends KGPlayer {
    private SurfaceHolder surfaceHolder;
    private boolean autoPlay;
    private OnErrorListener onErrorListener;
    private OnCompletionListener onCompletionListener;

    public VideoPlayer(Context context) {
        super(context);
        setEventListener(new EventListener() {
            @Override
            public void onVideoSizeChanged(KGPlayer player, int width, int height) {
            }

            @Override
            public void onSeekComplete(KGPlayer player) {
            }

            @Override
            public void onInfo(KGPlayer player, int what, int extra) {
            }

            @Override
            public void onInfoString(KGPlayer player, int what, int extra, String data) {
            }

            @Override
            public void onInfoData(KGPlayer player, int what, int extra, byte[] datas) {
            }

            @Override
            public void onError(KGPlayer player, int what, int extra) {
                if (onErrorListener != null) {
                    onErrorListener.onError(player, what, extra);
                }
            }

            @Override
            public void onCompletion(KGPlayer player) {
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(player);
                }
            }

            @Override
            public void onPrepared(KGPlayer player) {
                if (autoPlay) {
                    player.start();
                }
            }

            @Override
            public void onProgress(KGPlayer player, int percent) {
            }
        });
    }

    /** Whether playback starts by itself once the source is prepared. */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        this.onErrorListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        this.onCompletionListener = listener;
    }

    @Override
    public void setDisplay(Object display) {
        if (display instanceof SurfaceHolder) {
            surfaceHolder = (SurfaceHolder) display;
        }
        super.setDisplay(display);
    }

    @Override
    public void setSurfaceHolder(SurfaceHolder holder) {
        surfaceHolder = holder;
        super.setSurfaceHolder(holder);
    }

    @Override
    public void setDataSource(String path, long startMs) {
        super.setDataSource(path, startMs);
        if (surfaceHolder != null) {
            super.setSurfaceHolder(surfaceHolder);
        }
    }
}
