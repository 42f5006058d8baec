/*
 * Image view that drops to a lower alpha while pressed, selected or focused and returns to a
 * normal alpha otherwise. Both levels come from XML styled attributes, and setChanged can switch
 * the effect off at runtime.
 */
package com.zaltatro.android.audioidentify.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.android.remix.ResourceIds;

public class AlphaClickImageView extends ImageView {
    private float normalAlpha, pressedAlpha;
    private boolean changeEnabled = true;

    public AlphaClickImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(context, attrs);
    }

    public AlphaClickImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        // Index 0 is the normal alpha (default 1.0) and index 1 the pressed alpha (default 0.3).
        // The array is recycled once both values are read.
        TypedArray array = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.AlphaClickImageView);
        normalAlpha = array.getFloat(0, 1.0f);
        pressedAlpha = array.getFloat(1, 0.3f);
        array.recycle();
    }

    public void setDefaultAlpha(float alpha) {
        this.normalAlpha = alpha;
        setAlpha(alpha);
    }

    /**
     * Reruns the state check at once. Turning the effect off leaves whatever alpha is current in
     * place.
     */
    public void setChanged(boolean change) {
        this.changeEnabled = change;
        drawableStateChanged();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (changeEnabled) {
            boolean shouldAlpha = isPressed() || isSelected() || isFocused();
            setAlpha(shouldAlpha ? pressedAlpha : normalAlpha * 1.0f);
        }
    }
}
