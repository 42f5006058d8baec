package com.zaltatro.framework.musicfees.musicv3;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * The small mark over a playlist's cover (a paid or special playlist's badge): its image on a
 * filled background whose rounded side follows the direction it is given.
 */
public class SpecialItemTagView extends ImageView {
    /** Rounded on every corner. */
    public static final int DIRECTION_ALL = 0;
    /** Rounded on the left side, for a tag against the cover's right edge. */
    public static final int DIRECTION_LEFT = 1;
    /** Rounded on the right side, for a tag against the cover's left edge. */
    public static final int DIRECTION_RIGHT = 2;

    private static final int TAG_COLOR = 0xFFE8A33D;

    private int direction = DIRECTION_ALL;

    public SpecialItemTagView(Context context) {
        this(context, null);
    }

    public SpecialItemTagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpecialItemTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setPadding(dp(4), dp(1), dp(4), dp(1));
        updateBackground();
    }

    /** Which side of the tag is rounded: {@link #DIRECTION_ALL}, {@link #DIRECTION_LEFT} or {@link #DIRECTION_RIGHT}. */
    public void setBackgroundDirection(int direction) {
        this.direction = direction;
        updateBackground();
    }

    public int getBackgroundDirection() {
        return direction;
    }

    private void updateBackground() {
        float r = dp(6);
        float[] radii;
        if (direction == DIRECTION_LEFT) {
            radii = new float[]{r, r, 0, 0, 0, 0, r, r};
        } else if (direction == DIRECTION_RIGHT) {
            radii = new float[]{0, 0, r, r, r, r, 0, 0};
        } else {
            radii = new float[]{r, r, r, r, r, r, r, r};
        }
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(TAG_COLOR);
        bg.setCornerRadii(radii);
        setBackground(bg);
    }

    private int dp(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics()));
    }
}
