package com.zaltatro.common.player.kgplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;

import com.zaltatro.common.player.kgplayer.core.KGAudioPlayer;
import com.zaltatro.common.player.kugouplayer.PlayController;

/**
 * The extended player: KGPlayer's MediaPlayer playback with a play speed (num/den, applied
 * through MediaPlayer's PlaybackParams), a codec choice and a first-frame listener. The wave
 * analysis and parameter processing of the native engine are not in this build: they answer
 * null.
 */
public class KGPlayerImpl extends KGAudioPlayer {
    private int[] playSpeed = {1, 1};
    private String codec;
    private PlayController.OnFirstFrameRenderListener firstFrameListener;

    public KGPlayerImpl(Context context) {
        super(context);
    }

    public static KGPlayerImpl create(Context context) {
        return new KGPlayerImpl(context);
    }

    @Override
    public boolean isExtendedPlayer() {
        return true;
    }

    @Override
    public void start() {
        super.start();
        applySpeed();
    }

    public void setPlaySpeed(int num, int den) {
        if (num > 0 && den > 0) {
            playSpeed = new int[]{num, den};
            applySpeed();
        }
    }

    public int[] getPlaySpeed() {
        return playSpeed.clone();
    }

    public void setPlaybackRate(double rate) {
        if (rate > 0) {
            setPlaySpeed((int) Math.round(rate * 1000), 1000);
        }
    }

    public double getPlaybackRate() {
        return playSpeed[0] / (double) playSpeed[1];
    }

    private void applySpeed() {
        MediaPlayer mp = getMediaPlayer();
        // Setting params on a paused player would start it, so speed is applied while playing.
        if (mp != null && isPlaying()) {
            try {
                PlaybackParams params = mp.getPlaybackParams();
                mp.setPlaybackParams(params.setSpeed((float) getPlaybackRate()));
            } catch (RuntimeException e) {
                // the source cannot change speed
            }
        }
    }

    public void setCodec(String name) {
        this.codec = name;
    }

    public String getCodec() {
        return codec;
    }

    public void setFirstFrameListener(PlayController.OnFirstFrameRenderListener l) {
        this.firstFrameListener = l;
    }

    public byte[] processParam(byte[] input, byte[] output) {
        return null;
    }

    public void setCalcWaveEnable(boolean enable, int num) {
    }

    public double[] getCalcWaveResult() {
        return null;
    }
}
