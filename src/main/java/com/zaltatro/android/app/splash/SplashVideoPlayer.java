package com.zaltatro.android.app.splash;

import android.animation.ValueAnimator;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.android.app.boot.media.MediaPlayerLoader;
import com.zaltatro.android.splash.SplashMediaState;
import com.zaltatro.android.splash.model.SplashAd;
import com.zaltatro.common.utils.DebugLog;

import java.io.IOException;

/** Plays a splash's local video through the shared splash media player. */
public class SplashVideoPlayer implements SplashPlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void setSplash(SplashAd splashAd) {
        String path = splashAd == null ? null : splashAd.resource.localVideo;
        if (TextUtils.isEmpty(path)) {
            return;
        }
        try {
            MediaPlayerLoader.getInstance().load(path);
            MediaPlayerLoader.getInstance().play();
        } catch (IOException | IllegalStateException e) {
            DebugLog.e(e);
            SplashMediaState.getInstance().mediaPlaySuccess = false;
        }
    }

    @Override
    public boolean isPlaying() {
        MediaPlayer player = MediaPlayerLoader.getInstance().getPlayer();
        try {
            return player != null && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @Override
    public void pause(long fadeMillis) {
        ValueAnimator fade = ValueAnimator.ofFloat(1f, 0f);
        fade.setDuration(fadeMillis);
        fade.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                MediaPlayerLoader.getInstance().setVolume((Float) animation.getAnimatedValue());
            }
        });
        fade.start();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MediaPlayer player = MediaPlayerLoader.getInstance().getPlayer();
                if (player != null && isPlaying()) {
                    player.pause();
                }
            }
        }, fadeMillis);
    }
}
