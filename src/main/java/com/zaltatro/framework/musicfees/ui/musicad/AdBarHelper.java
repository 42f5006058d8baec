package com.zaltatro.framework.musicfees.ui.musicad;

import android.view.View;

import com.zaltatro.common.base.view.ViewController;

/**
 * Stand-in for the fee dialog's ad bar (the ad SDK isn't rebuilt): the bar keeps the dialog's own
 * content and shows no ad. The controller lets go of the bar on release.
 */
public class AdBarHelper implements ViewController {
    private View bar;

    private AdBarHelper(View bar) {
        this.bar = bar;
    }

    public static ViewController bind(View bar) {
        return new AdBarHelper(bar);
    }

    @Override
    public void release() {
        bar = null;
    }
}
