package com.zaltatro.common.base.ktvplayingbar;

import android.content.Context;
import android.view.View;

import com.zaltatro.common.base.aiminibar.AiMiniBar;

/**
 * The karaoke mini bar of the main screen: shown on the pages that have it; a bar that plays
 * stays up unless hiding is allowed.
 */
public class KtvPlayingBar extends AiMiniBar implements PlayerStateCallback {

    private boolean playing;

    public KtvPlayingBar(Context context) {
        super(context);
        getView().setVisibility(View.GONE);
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    @Override
    public void setMiniBarVisible(boolean visible, boolean allowHide) {
        if (!visible && playing && !allowHide) {
            return;
        }
        getView().setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
