package com.zaltatro.android.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.prefs.AudioEffectPreferences;

/**
 * The lock button of the desktop lyric's setting row: shows whether the desktop lyric is locked
 * (selected while locked). The owner saves a change; the button only shows it.
 */
public class KGDeskLyricLockBtn extends TextView {

    private boolean locked;

    public KGDeskLyricLockBtn(Context context) {
        super(context);
    }

    public KGDeskLyricLockBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGDeskLyricLockBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the state saved in the preferences. */
    public void updateLockState() {
        setLocked(AudioEffectPreferences.getInstance().isDesktopLyricLocked());
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        setSelected(locked);
        setText(locked ? "已锁定" : "锁定");
    }
}
