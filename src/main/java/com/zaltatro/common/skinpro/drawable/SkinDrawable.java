package com.zaltatro.common.skinpro.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;

import java.util.ArrayList;
import java.util.List;

import com.zaltatro.common.skinpro.color.SkinResourceType;

/**
 * One picture of a skin (its main, dialog, player or menu background) as a bitmap drawable.
 */
public class SkinDrawable extends BitmapDrawable {

    private final SkinResourceType type;
    /** The area the picture is laid out in (see setDrawRect); null: the drawable's own bounds. */
    private Rect drawRect;
    private int drawGravity = Gravity.FILL;
    /** The colours of the picture's gradient, first to last (see addColor); none for a skin's own picture. */
    private final List<Integer> gradientColors = new ArrayList<>();
    private boolean lightTheme;
    private boolean tinted;

    public SkinDrawable(Resources res, Bitmap bitmap, SkinResourceType type) {
        super(res, bitmap);
        this.type = type;
    }

    /**
     * A picture made by the app from a skin's picture (a page tints it with a shadow colour):
     * lightTheme tells whether it stands under a light skin, tinted whether a colour was drawn on it.
     */
    public SkinDrawable(Bitmap bitmap, boolean lightTheme, boolean tinted) {
        super(Resources.getSystem(), bitmap);
        this.type = null;
        this.lightTheme = lightTheme;
        this.tinted = tinted;
    }

    public boolean isLightTheme() {
        return lightTheme;
    }

    public boolean isTinted() {
        return tinted;
    }

    /** Appends a colour to the picture's gradient: the first is its start, the second its centre, the third its end. */
    public void addColor(int color) {
        gradientColors.add(color);
    }

    private int getGradientColor(int index) {
        return index < gradientColors.size() ? gradientColors.get(index) : 0;
    }

    /** The gradient's start colour; 0 when the picture has none. */
    public int getGradientStart() {
        return getGradientColor(0);
    }

    public int getGradientCenter() {
        return getGradientColor(1);
    }

    public int getGradientEnd() {
        return getGradientColor(2);
    }

    public SkinResourceType getType() {
        return type;
    }

    /**
     * Lays the picture out in rect instead of the drawable's bounds, placed by gravity (Gravity
     * constants, as BitmapDrawable's gravity): a page whose background stands for the whole screen
     * gives the screen's area, so that it shows its own part of the screen-wide picture.
     */
    public void setDrawRect(Rect rect, int gravity) {
        drawRect = rect == null ? null : new Rect(rect);
        drawGravity = gravity;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Bitmap bitmap = getBitmap();
        if (drawRect == null || bitmap == null || bitmap.isRecycled()) {
            super.draw(canvas);
            return;
        }
        Rect target = new Rect();
        Gravity.apply(drawGravity, getIntrinsicWidth(), getIntrinsicHeight(), drawRect, target);
        canvas.save();
        canvas.clipRect(getBounds());
        canvas.drawBitmap(bitmap, null, target, getPaint());
        canvas.restore();
    }
}
