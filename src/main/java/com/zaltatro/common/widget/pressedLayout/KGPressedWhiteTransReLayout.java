package com.zaltatro.common.widget.pressedLayout;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

/** A RelativeLayout that a see-through white covers while it is pressed or selected. */
public class KGPressedWhiteTransReLayout extends RelativeLayout implements SkinAware {
    private boolean enable = true;
    private boolean useSkinColor;

    public KGPressedWhiteTransReLayout(Context context) {
        super(context);
    }

    public KGPressedWhiteTransReLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGPressedWhiteTransReLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (enable) {
            PressedOverlay.draw(this, canvas, overlayColor());
        }
    }

    /** Turns the touch feedback on or off. */
    public void setEnable(boolean enable) {
        this.enable = enable;
        invalidate();
    }

    /** Whether the cover takes the skin's widget colour, at the white cover's strength, instead of white. */
    public void setUseSkinColor(boolean useSkinColor) {
        this.useSkinColor = useSkinColor;
        invalidate();
    }

    private int overlayColor() {
        if (!useSkinColor) {
            return PressedOverlay.WHITE;
        }
        int skin = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        return (PressedOverlay.WHITE & 0xFF000000) | (skin & 0x00FFFFFF);
    }

    @Override
    public void updateSkin() {
        invalidate();
    }
}
