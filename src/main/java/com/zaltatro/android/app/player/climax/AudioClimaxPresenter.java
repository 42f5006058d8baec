package com.zaltatro.android.app.player.climax;

import android.text.TextUtils;

import com.zaltatro.android.app.additionalui.playingbar2.PlayingBarPresenter;
import com.zaltatro.android.app.player.climax.entity.ClimaxInfo;
import com.zaltatro.android.app.player.climax.state.ClimaxPointHolder;
import com.zaltatro.android.app.player.climax.state.LyricHighlightState;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ThreadUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;

/**
 * Marks the climax (chorus) of the song playing on the playing bar's seek bar. The main screen
 * hands it the song's hash once the service has calculated it ({@link #setHash}); a refresh is
 * then marked pending and run on a worker thread ({@link #setRadioMode}), which asks
 * {@link AudioClimaxInfoProtocol} for the song's climax and shows its start as a share of the
 * song's length. Radio playback has no climax point.
 */
public class AudioClimaxPresenter {
    private final PlayingBarPresenter playingBar;
    private volatile String hash;
    private volatile boolean pending;
    private volatile boolean requesting;

    public AudioClimaxPresenter(PlayingBarPresenter playingBar) {
        this.playingBar = playingBar;
    }

    /** A refresh is wanted; the next {@link #setRadioMode} runs it. */
    public void setPending(boolean pending) {
        this.pending = pending;
    }

    /** The hash of the song playing, or null while the service still calculates it. */
    public void setHash(String hash) {
        if (!TextUtils.equals(this.hash, hash)) {
            // Another song: its climax is not known until the request answers.
            LyricHighlightState.clear();
        }
        this.hash = hash;
    }

    /** The song's hash is not known yet. */
    public boolean isCalculating() {
        return TextUtils.isEmpty(hash);
    }

    /** A climax request is under way. */
    public boolean isRequesting() {
        return requesting;
    }

    /**
     * Runs the pending refresh on the calling (worker) thread: in radio mode the point is cleared,
     * otherwise the climax of the song whose hash is known is requested and shown.
     */
    public void setRadioMode(boolean radio) {
        if (!pending) {
            return;
        }
        if (radio) {
            pending = false;
            LyricHighlightState.clear();
            showPoint(0f);
            return;
        }
        String songHash = hash;
        if (TextUtils.isEmpty(songHash) || requesting) {
            // The finished hash calculation or request starts the refresh again.
            return;
        }
        pending = false;
        requesting = true;
        try {
            ArrayList<String> hashes = new ArrayList<>();
            hashes.add(songHash);
            ArrayList<ClimaxInfo> infos = new AudioClimaxInfoProtocol().requestClimaxInfo(null, hashes);
            long duration = PlaybackServiceUtil.getDuration();
            float point = 0f;
            if (infos != null && !infos.isEmpty() && duration > 0
                    && songHash.equalsIgnoreCase(hash)) {
                point = Math.min(1f, infos.get(0).getStartTime() / (float) duration);
            }
            if (point > 0f) {
                LyricHighlightState.set(point, infos.get(0).getStartTime(), infos.get(0).getEndTime());
            } else {
                LyricHighlightState.clear();
            }
            if (DebugLog.isDebug) {
                DebugLog.log("AudioClimaxPresenter", "climax point " + point + " for " + songHash);
            }
            showPoint(point);
        } finally {
            requesting = false;
        }
    }

    private void showPoint(final float point) {
        ClimaxPointHolder.climaxPoint = point;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (playingBar != null) {
                    playingBar.setClimaxPoint((int) (point * 100));
                }
            }
        });
    }
}
