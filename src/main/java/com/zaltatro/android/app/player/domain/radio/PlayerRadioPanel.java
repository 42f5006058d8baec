package com.zaltatro.android.app.player.domain.radio;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The player page's panel for radio playback: the page looks it up in its layout by id. */
public class PlayerRadioPanel extends FrameLayout {

    public PlayerRadioPanel(Context context) {
        super(context);
    }

    public PlayerRadioPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
