package com.zaltatro.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.android.app.player.widget.PlayerImageButton;

/**
 * The previous and next buttons of the player's control bar: a player button that the control
 * bar gives its image, description and click listener.
 */
public class CtrlRepeatingBtn extends PlayerImageButton {

    public CtrlRepeatingBtn(Context context) {
        super(context);
    }

    public CtrlRepeatingBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CtrlRepeatingBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
