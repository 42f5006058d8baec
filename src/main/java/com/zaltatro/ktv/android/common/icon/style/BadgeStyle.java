package com.zaltatro.ktv.android.common.icon.style;

/**
 * How a badge looks: its text and text size and colour, and its background, either an outline of
 * strokeColor over the badge's base colour or a solid fillColor, with rounded corners.
 */
public class BadgeStyle {

    public String text;
    public int textSize;
    public int textColor;
    public boolean fakeBold;

    public boolean hasBackground;
    /** True for an outline, false for a solid fill. */
    public boolean isStroke;
    public int strokeWidth;
    public int strokeColor;
    public int fillColor;
    /** Old OPPO systems (before Android 5.0) place the text baseline by its ascent alone. */
    public boolean legacyDevice;

    /** The kind of shape: 0, the only kind, is a rectangle rounded by the corner radius. */
    private int type;
    private float cornerRadius;

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }
}
