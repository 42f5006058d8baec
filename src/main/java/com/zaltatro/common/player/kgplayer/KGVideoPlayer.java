package com.zaltatro.common.player.kgplayer;

import android.content.Context;

/**
 * A player of short videos (a banner's clip) drawn on a surface, told of through one listener per
 * event: prepared, info (such as the first frame), error and completion.
 */
public class KGVideoPlayer extends KGPlayer {
    private OnPreparedListener preparedListener;
    private OnInfoListener infoListener;
    private OnErrorListener errorListener;
    private OnCompletionListener completionListener;

    public KGVideoPlayer(Context context) {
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
                OnInfoListener l = infoListener;
                if (l != null) {
                    l.onInfoWithMessage(player, what, extra, data);
                }
            }

            @Override
            public void onInfoData(KGPlayer player, int what, int extra, byte[] datas) {
                OnInfoListener l = infoListener;
                if (l != null) {
                    l.onInfoWithData(player, what, extra, datas);
                }
            }

            @Override
            public void onError(KGPlayer player, int what, int extra) {
                OnErrorListener l = errorListener;
                if (l != null) {
                    l.onError(player, what, extra);
                }
            }

            @Override
            public void onCompletion(KGPlayer player) {
                OnCompletionListener l = completionListener;
                if (l != null) {
                    l.onCompletion(player);
                }
            }

            @Override
            public void onPrepared(KGPlayer player) {
                OnPreparedListener l = preparedListener;
                if (l != null) {
                    l.onPrepared(player);
                }
            }

            @Override
            public void onProgress(KGPlayer player, int percent) {
            }
        });
    }

    @Override
    protected void onMediaInfo(int what, int extra) {
        OnInfoListener l = infoListener;
        if (l != null) {
            l.onInfo(this, what, extra);
        }
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        this.infoListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        this.errorListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        this.completionListener = listener;
    }
}
