package com.zaltatro.android.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * The more-menu button of a song row: its icon in the text colour at a set alpha, fainter while
 * pressed.
 */
public class SongItemToggleBtn extends ImageButton {

    private static final int ICON_COLOR = 0xFF333333;

    private float colorAlpha = 0.4f;
    private float pressAlpha = 0.2f;

    public SongItemToggleBtn(Context context) {
        this(context, null);
    }

    public SongItemToggleBtn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SongItemToggleBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.TRANSPARENT);
        updateSkin();
    }

    /** The icon's alpha (0 to 1) at rest. */
    public void setColorAlpha(float alpha) {
        colorAlpha = alpha;
        updateSkin();
    }

    /** The icon's alpha (0 to 1) while pressed. */
    public void setPressAlpha(float alpha) {
        pressAlpha = alpha;
        updateSkin();
    }

    public void setDefAlpha(float alpha) {
        setColorAlpha(alpha);
    }

    public void updateSkin() {
        float a = isPressed() ? pressAlpha : colorAlpha;
        setColorFilter(Color.argb(Math.round(a * 255), Color.red(ICON_COLOR), Color.green(ICON_COLOR), Color.blue(ICON_COLOR)));
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateSkin();
    }
}
