package com.zaltatro.common.skinpro.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;

import com.zaltatro.common.skinpro.color.SkinResourceType;

/**
 * One picture of a skin (its main, dialog, player or menu background) as a bitmap drawable.
 */
public class SkinDrawable extends BitmapDrawable {

    private final SkinResourceType type;
    /** The area the picture is laid out in (see setDrawRect); null: the drawable's own bounds. */
    private Rect drawRect;
    private int drawGravity = Gravity.FILL;

    public SkinDrawable(Resources res, Bitmap bitmap, SkinResourceType type) {
        super(res, bitmap);
        this.type = type;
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
