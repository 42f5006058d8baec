/*
 * Suspends the player's shuffle, repeat and playback-range settings while special-radio mode is
 * on, and puts them back on a later toggleModes call made with the mode off. A lazily created
 * singleton keeps the saved flags and range between those two calls. toggleModes is synchronized
 * so that saving and restoring never interleave.
 */
package com.zaltatro.framework.specialradio;

import com.zaltatro.android.app.player.event.FeedContract;
import com.zaltatro.android.app.player.sv.PlaybackSpeedController;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import de.greenrobot.event.EventBus;

public class PlaybackStateRestorer {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile PlaybackStateRestorer instance;
    private int[] savedRange;
    private boolean shuffleWasOn;
    private boolean repeatWasOn;

    public static PlaybackStateRestorer getInstance() {
        if (instance == null) {
            synchronized (PlaybackStateRestorer.class) {
                if (instance == null) {
                    instance = new PlaybackStateRestorer();
                }
            }
        }
        return instance;
    }

    private PlaybackStateRestorer() {
    }

    // While the special mode is on, turn both modes and the range off; restore them once it ends
    public synchronized void toggleModes() {
        if (PlaybackServiceUtil.isSpecialRadioMode()) {
            if (PlaybackServiceUtil.isShuffleEnabled()) {
                // Each flag is set only when this class turned the mode off itself, so the restore
                // step enables only what was disabled here. A second call in special mode leaves
                // flags saved earlier untouched.
                shuffleWasOn = true;
                PlaybackServiceUtil.setShuffleEnabled(false);
            }
            if (PlaybackServiceUtil.isRepeatEnabled()) {
                repeatWasOn = true;
                PlaybackServiceUtil.setRepeatEnabled(false);
            }
            int[] range = PlaybackSpeedController.getInstance().getRange();
            // Equal ends count as no range. For example, [0, 0] is not saved, while [10, 30] is
            // kept and set back on exit.
            if (range[0] != range[1]) {
                savedRange = range;
            }
            PlaybackSpeedController.getInstance().resetRange();
        } else {
            if (shuffleWasOn) {
                shuffleWasOn = false;
                PlaybackServiceUtil.setShuffleEnabled(true);
            }
            if (repeatWasOn) {
                repeatWasOn = false;
                PlaybackServiceUtil.setRepeatEnabled(true);
            }
            // FeedContract is posted on every call outside special mode, even when nothing was
            // saved.
            EventBus.getDefault().post(new FeedContract());
            // The range is restored after the event and then cleared, so a later exit does not
            // apply it again.
            if (savedRange != null) {
                PlaybackSpeedController.getInstance().setRange(savedRange);
                savedRange = null;
            }
        }
    }
}
