package com.zaltatro.android.app.boot;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zaltatro.android.app.boot.media.MediaPlayerLoader;

/**
 * The surface a video splash plays on: it hands its surface to the shared splash player while it
 * exists. An advertising splash also checks, when the surface comes, that the player is playing
 * and starts it if not.
 */
public class VideoPlayDrawer extends SurfaceView implements SurfaceHolder.Callback {
    private boolean needCheckPlayingState;

    public VideoPlayDrawer(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public void setNeedCheckPlayingState(boolean needCheckPlayingState) {
        this.needCheckPlayingState = needCheckPlayingState;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        MediaPlayerLoader loader = MediaPlayerLoader.getInstance();
        loader.setDisplay(holder);
        MediaPlayer player = loader.getPlayer();
        if (needCheckPlayingState && player != null) {
            try {
                if (!player.isPlaying()) {
                    player.start();
                }
            } catch (IllegalStateException e) {
                // not prepared yet: the loader starts it once prepared
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        MediaPlayerLoader.getInstance().setDisplay(null);
    }
}
