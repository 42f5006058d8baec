package com.zaltatro.android.app.player.comment.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A linear layout that answers a touch by fading: at 30% while pressed, selected or focused, and
 * fully opaque otherwise. The fade can be turned off (setDisableSetupAlpha), or the alpha the
 * caller set kept whatever the state (setForceOriginAlpha).
 */
public class TransableLinearLayout extends LinearLayout {
    private static final float PRESSED_ALPHA = 0.3f;

    private boolean disableSetupAlpha;
    private boolean forceOriginAlpha;

    public TransableLinearLayout(Context context) {
        super(context);
    }

    public TransableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** True stops the fade on touch. */
    public void setDisableSetupAlpha(boolean disable) {
        this.disableSetupAlpha = disable;
    }

    /** True keeps the alpha the caller set, whatever the touch state. */
    public void setForceOriginAlpha(boolean force) {
        this.forceOriginAlpha = force;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (disableSetupAlpha || forceOriginAlpha) {
            return;
        }
        setAlpha(isPressed() || isSelected() || isFocused() ? PRESSED_ALPHA : 1f);
    }
}
