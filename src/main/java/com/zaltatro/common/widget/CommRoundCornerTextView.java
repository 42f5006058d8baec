package com.zaltatro.common.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text button drawn as a rounded rectangle: its fill (another fill while pressed), an outline
 * and the text colour, all set at once by setupTextView.
 */
public class CommRoundCornerTextView extends TextView {

    public CommRoundCornerTextView(Context context) {
        super(context);
    }

    public CommRoundCornerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommRoundCornerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * fillColor and pressedColor fill the shape (0 leaves it see-through), strokeColor and
     * strokeWidth (pixels) draw its outline, cornerRadius (pixels) rounds it.
     */
    public void setupTextView(int fillColor, int pressedColor, int strokeColor, float strokeWidth,
                              int cornerRadius, int textColor) {
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed},
                shape(pressedColor, strokeColor, strokeWidth, cornerRadius));
        background.addState(new int[]{}, shape(fillColor, strokeColor, strokeWidth, cornerRadius));
        setBackground(background);
        setTextColor(textColor);
    }

    private static GradientDrawable shape(int fillColor, int strokeColor, float strokeWidth, int cornerRadius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        drawable.setCornerRadius(cornerRadius);
        drawable.setStroke(Math.max(1, Math.round(strokeWidth)), strokeColor);
        return drawable;
    }
}
