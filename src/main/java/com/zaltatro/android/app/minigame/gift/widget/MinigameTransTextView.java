/*
 * A TextView that dims itself while disabled, pressed, focused or selected, recomputing its alpha
 * whenever its drawable state changes.
 */
package com.zaltatro.android.app.minigame.gift.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MinigameTransTextView extends TextView {

    private float normalAlpha = 1.0f;
    private float pressedAlpha = 0.3f;

    public MinigameTransTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MinigameTransTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * New alphas take effect at the next drawable state change, not immediately.
     */
    public void setNormalAlpha(float normalAlpha) {
        this.normalAlpha = normalAlpha;
    }

    public void setPressedAlpha(float pressedAlpha) {
        this.pressedAlpha = pressedAlpha;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // A disabled view uses pressedAlpha too, 0.3 by default, against 1.0 in the normal state.
        if (!isEnabled()) {
            setAlpha(pressedAlpha);
        } else if (isPressed() || isFocused() || isSelected()) {
            setAlpha(pressedAlpha);
        } else {
            setAlpha(normalAlpha);
        }
    }
}
