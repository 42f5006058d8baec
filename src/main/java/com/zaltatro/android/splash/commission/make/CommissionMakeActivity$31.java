/*
 * Reacts to playback position reports by keeping the preview video looped inside the selected clip
 * and the progress bar and sound wave in step. Reports are ignored while state is 1, a song is
 * loading, the user has paused, or the activity is not attached. Otherwise each position is
 * treated as past the clip end, well before the clip start, or in range.
 */
package com.zaltatro.android.splash.commission.make;

import com.zaltatro.android.app.lyrics_video.player.AsyncAudioPlayer;
import com.zaltatro.common.utils.DebugLog;

class CommissionMakeActivity$31 implements AsyncAudioPlayer.PositionListener {
    final CommissionMakeActivity activity;

    CommissionMakeActivity$31(CommissionMakeActivity activity) {
        this.activity = activity;
    }

    /**
     * Seeks before starting so playback resumes at the given position rather than where it was
     * paused.
     */
    final void seekAndResume(long position) {
        this.activity.videoView.seekTo(position);
        this.activity.videoView.start();
    }

    @Override
    public void onProgressChanged(long position) {
        if (DebugLog.isDebug) {
            DebugLog.debug("CommissionMakeActivity", "onVideoProgressChangeListener position" + position);
        }
        if (activity.state == 1) {
            if (DebugLog.isDebug) {
                DebugLog.debug("CommissionMakeActivity", "onVideoProgressChangeListener onOutputing");
            }
            return;
        }
        if (activity.loadingSong) {
            if (DebugLog.isDebug) {
                DebugLog.debug("CommissionMakeActivity", "onVideoProgressChangeListener onProgressChanged isLoadingSong");
            }
            return;
        }
        if (activity.userPaused) {
            if (DebugLog.isDebug) {
                DebugLog.debug("CommissionMakeActivity", "onVideoProgressChangeListener onProgressChanged userClickPause");
            }
            return;
        }
        if (!activity.attached) {
            if (DebugLog.isDebug) {
                DebugLog.debug("CommissionMakeActivity", "onVideoProgressChangeListener onProgressChanged not visible");
            }
            return;
        }
        // With a clip from 5000 to 15000 ms, position 15000 takes this branch, 3000 takes the next
        // one, and 8000 falls to the last.
        if (position >= activity.videoEndTime) {
            // Reached the end of the clip: restart video and audio from the start.
            activity.videoView.pause();
            activity.videoView.postDelayed(new CommissionMakeActivity$31$1(this), 17);
            activity.timeProgressController.setPlayedMs(0L);
            activity.musicSoundWave.setProgress(0.0F);
            if (activity.simpleGlPlayer != null) {
                activity.simpleGlPlayer.stop();
                activity.simpleGlPlayer.seekTo(activity.audioStartTime);
                activity.simpleGlPlayer.play();
            }
        } else if ((position > 1000L) && (position < activity.videoStartTime - 1000L)) {
            // Well before the clip start: jump back to it.
            activity.videoView.pause();
            activity.videoView.postDelayed(new CommissionMakeActivity$31$2(this), 17);
            activity.timeProgressController.setPlayedMs(0L);
            activity.musicSoundWave.setProgress(0.0F);
            // Here audio is only paused, not restarted; the 1000 ms margins keep positions near 0
            // and just before the start out of this branch.
            if ((activity.simpleGlPlayer != null) && (activity.simpleGlPlayer.isPlaying())) {
                activity.simpleGlPlayer.pause();
            }
            activity.updatePlayState();
        } else {
            // Values are relative to the clip start: at 8000 ms with a clip from 5000 to 15000,
            // played is 3000 ms and the wave progress is 3000/10000 = 0.3.
            activity.timeProgressController.setPlayedMs(position - activity.videoStartTime);
            activity.musicSoundWave.setProgress((float) (position - activity.videoStartTime) * 1.0F / (activity.videoEndTime - activity.videoStartTime));
        }
    }
}
