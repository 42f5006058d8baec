package com.zaltatro.android.netmusic.bills.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.widget.button.KGCommonButton;

/**
 * A text button of a playlist page's action bar (collect, comment, share, download) that dims
 * while it is pressed: normalAlpha at rest, pressAlpha while held, unless dimming is off.
 */
public class LayBtnTextView extends KGCommonButton {

    private boolean pressTrans = true;
    private float normalAlpha = 1.0f;
    private float pressAlpha = 0.3f;

    public LayBtnTextView(Context context) {
        super(context);
    }

    public LayBtnTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether a press dims the button. */
    public void setIsPressTrans(boolean pressTrans) {
        this.pressTrans = pressTrans;
        refreshAlpha();
    }

    public void setNormalAlpha(float normalAlpha) {
        this.normalAlpha = normalAlpha;
        refreshAlpha();
    }

    public void setPressAlpha(float pressAlpha) {
        this.pressAlpha = pressAlpha;
        refreshAlpha();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        refreshAlpha();
    }

    private void refreshAlpha() {
        if (pressTrans && isEnabled()) {
            setAlpha(isPressed() ? pressAlpha : normalAlpha);
        }
    }
}
