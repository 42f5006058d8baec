package com.zaltatro.android.app.additionalui.playingbar2;

/**
 * Drives the playing bar's progress: mode 0 is stopped (progress cleared, no seeking), mode 1 is
 * playing (the bar follows the song).
 */
public class ProgressController {

    private final PlayingBarView view;
    private int mode;

    public ProgressController(PlayingBarView view) {
        this.view = view;
    }

    public void setMode(int mode) {
        this.mode = mode;
        if (mode == 0) {
            reset();
        }
    }

    public int getMode() {
        return mode;
    }

    /** Clears the progress, the buffered part and the play button's ring. */
    public void reset() {
        view.getSeekBar().setProgress(0);
        view.getSeekBar().setSecondaryProgress(0);
        view.getProgressButtonBg().setFraction(0.0F);
    }
}
