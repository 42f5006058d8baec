/*
 * Text view with a pill-shaped background in the skin title colour, rebuilt whenever its size
 * changes. Its alpha reflects a disabled flag first, and press, selection or focus second.
 */
package com.zaltatro.android.aiRead.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.android.remix.R;

public class AiBlueCornerTextView extends TextView {

    public AiBlueCornerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateBackground();
    }

    public AiBlueCornerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateBackground();
    }

    /**
     * Disabled wins and gives 0.6 whatever the state; otherwise the alpha is 0.3 while pressed,
     * selected or focused and 1 at rest.
     */
    private void updateAlpha() {
        if (disabled) {
            setAlpha(0.6f);
        } else {
            if (isPressed() || isSelected() || isFocused()) {
                setAlpha(0.3f);
            } else {
                setAlpha(1f);
            }
        }
    }

    private boolean disabled = false;

    public void setDisable(boolean state) {
        disabled = state;
        // Applied at once, so the change shows without waiting for the next state change.
        updateAlpha();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The radius depends on the measured height, so the shape is rebuilt here for the new
        // size.
        updateBackground();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateAlpha();
    }

    private void updateBackground() {
        // Half the height gives fully round ends; for example, 40 px tall gives a 20 px radius.
        // During construction nothing is measured yet, so the first background has radius 0 until
        // onSizeChanged replaces it.
        float radius = getMeasuredHeight() / 2f;
        int color = getResources().getColor(R.color.skin_title);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        setBackgroundDrawable(drawable);
    }
}
