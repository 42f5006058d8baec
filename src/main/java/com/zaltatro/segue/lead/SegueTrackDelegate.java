package com.zaltatro.segue.lead;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.ktv.android.common.activity.KtvBaseFragment;

/**
 * The lyric area of the follow-singing page, which also plays the lead's recording (the relay's
 * vocal track) along while the follower sings: startTrack plays it, resetTrack stops it and
 * rewinds it for a new attempt.
 */
public class SegueTrackDelegate extends SegueLyricDelegate {
    private String trackUrl;
    private MediaPlayer player;
    private boolean prepared;
    private boolean playWhenPrepared;

    public SegueTrackDelegate(KtvBaseFragment fragment) {
        super(fragment);
    }

    /** The address (or file) of the lead's recording; empty plays nothing. */
    public void setTrackUrl(String trackUrl) {
        if (!TextUtils.equals(this.trackUrl, trackUrl)) {
            releaseTrack();
            this.trackUrl = trackUrl;
        }
    }

    /** Plays the track: with resume from where it was paused, else from its start. */
    public void startTrack(boolean resume) {
        if (TextUtils.isEmpty(trackUrl)) {
            return;
        }
        if (player != null && prepared) {
            if (!resume) {
                player.seekTo(0);
            }
            player.start();
            return;
        }
        playWhenPrepared = true;
        if (player != null) {
            return;
        }
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (playWhenPrepared) {
                    mp.start();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                DebugLog.e("SegueTrackDelegate", "track error " + what + "/" + extra);
                releaseTrack();
                return true;
            }
        });
        try {
            player.setDataSource(trackUrl);
            player.prepareAsync();
        } catch (Exception e) {
            DebugLog.e("SegueTrackDelegate", "track not playable: " + e);
            releaseTrack();
        }
    }

    public void pauseTrack() {
        playWhenPrepared = false;
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
    }

    /** Stops the track and rewinds it to its start. */
    public void resetTrack() {
        playWhenPrepared = false;
        if (player != null && prepared) {
            player.pause();
            player.seekTo(0);
        }
    }

    private void releaseTrack() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    @Override
    public void onDestroy() {
        releaseTrack();
        super.onDestroy();
    }
}
