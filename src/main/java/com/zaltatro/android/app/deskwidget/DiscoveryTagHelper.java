package com.zaltatro.android.app.deskwidget;

/** A background a desk widget can take: a gradient from its start colour to its end colour. */
public class DiscoveryTagHelper {
    private final int startColor;
    private final int endColor;

    public DiscoveryTagHelper(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
    }

    public int getStartColor() {
        return startColor;
    }

    public int getEndColor() {
        return endColor;
    }
}
