package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.manager.SkinManager2;

/**
 * A {@link SkinMainFramLyout} with rounded corners. It shows the skin's main picture from its
 * top unless told to follow its place on screen, and shows none while the skin background is off.
 */
public class RoundedSkinMainFrameLayout extends SkinMainFramLyout {

    private final float[] radii = new float[8];
    private final Path clip = new Path();
    private boolean useScreenLocation;
    private boolean skinBackground = true;

    public RoundedSkinMainFrameLayout(Context context) {
        super(context);
    }

    public RoundedSkinMainFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedSkinMainFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCornerRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        radii[0] = radii[1] = topLeft;
        radii[2] = radii[3] = topRight;
        radii[4] = radii[5] = bottomRight;
        radii[6] = radii[7] = bottomLeft;
        invalidate();
    }

    public void setUseScreenLocation(boolean use) {
        useScreenLocation = use;
        refreshSkin();
    }

    public void enableSkinBackground() {
        skinBackground = true;
        refreshSkin();
    }

    public void disableSkinBackground() {
        skinBackground = false;
        refreshSkin();
    }

    public void refreshSkin() {
        updateSkin();
    }

    @Override
    public void update() {
        if (!skinBackground) {
            setBackgroundDrawable(null);
        } else if (useScreenLocation) {
            super.update();
        } else {
            setBackgroundDrawable(SkinManager2.getInstance().getBackgroundDrawable());
        }
    }

    @Override
    public void draw(Canvas canvas) {
        clip.reset();
        clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radii, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.draw(canvas);
        canvas.restore();
    }
}
