package com.zaltatro.android.app;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The user's level badge on the user pages ("LV.3"): a single-line label that dims while pressed
 * where the page makes it clickable.
 */
public class KGNavigationUserLevelView extends TextView {

    private float pressedAlpha = 1f;

    public KGNavigationUserLevelView(Context context) {
        this(context, null);
    }

    public KGNavigationUserLevelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KGNavigationUserLevelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSingleLine(true);
    }

    /** The alpha while pressed; 1 gives no feedback. */
    public void setPressedAlpha(float pressedAlpha) {
        this.pressedAlpha = pressedAlpha;
        refreshDrawableState();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setAlpha(isPressed() ? pressedAlpha : 1f);
    }
}
