package com.zaltatro.android.voicehelper.audio;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;

/**
 * Plays a short prompt from the app's assets, one at a time: a new prompt stops the one before.
 * The listener hears when the prompt ends, or at once when it can't be played.
 */
public class AssetAudioPlayer {

    private static MediaPlayer player;

    public static synchronized void play(String assetPath, final MediaPlayer.OnCompletionListener listener) {
        stop();
        MediaPlayer mp = new MediaPlayer();
        try {
            AssetFileDescriptor afd = KGCommonApplication.getContext().getAssets().openFd(assetPath);
            try {
                mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                afd.close();
            }
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer done) {
                    release(done);
                    if (listener != null) {
                        listener.onCompletion(done);
                    }
                }
            });
            mp.prepare();
            mp.start();
            player = mp;
        } catch (Exception e) {
            if (DebugLog.isDebug) {
                DebugLog.log("voice-audio", "cannot play " + assetPath + ": " + e);
            }
            mp.release();
            if (listener != null) {
                listener.onCompletion(null);
            }
        }
    }

    public static synchronized void stop() {
        if (player != null) {
            MediaPlayer mp = player;
            player = null;
            try {
                mp.stop();
            } catch (IllegalStateException ignored) {
            }
            mp.release();
        }
    }

    private static synchronized void release(MediaPlayer mp) {
        if (player == mp) {
            player = null;
        }
        mp.release();
    }
}
