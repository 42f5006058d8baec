/*
 * Draws a rounded rectangle filled with a diagonal gradient, then a background bitmap, and can add
 * a "tail" bitmap to the right that overlaps the body by 4dp. The constructor works out the
 * combined intrinsic size and the tail rectangle. draw() needs setBounds() to have been called
 * first, because the rounded body is drawn from the stored bounds rectangle.
 */
package com.zaltatro.common.useraccount.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DisplayUtils;

public class BubbleBitmapDrawable extends Drawable {
    private Bitmap backgroundBitmap;
    private Paint paint;
    private boolean hasTail;
    private Bitmap tailBitmap;
    private RectF tailRect;
    private Matrix tailMatrix;
    private BitmapShader tailShader;
    private Paint tailPaint;
    private Path tailPath;
    private int tailOverlap;
    private float[] tailRadii;
    private RectF boundsRect;
    private int width;
    private int height;
    private int cornerRadius;
    private int[] gradientColors;

    /**
     * When hasTail is true, tailBackgroundBitmap must be non-null. Example: a 200x80 background, a
     * 30px-wide tail and a 12px overlap (4dp at density 3) give a width of 200 + 30 - 12 = 218,
     * and the tail rectangle runs from x=188 to 218 over the full 80px height.
     */
    public BubbleBitmapDrawable(Bitmap backGroundBitmap, boolean hasTail, int[] gradientColors, Bitmap tailBackgroundBitmap) {
        int bitmapWidth = backGroundBitmap.getWidth();
        int bitmapHeight = backGroundBitmap.getHeight();
        if (hasTail) {
            this.tailOverlap = DisplayUtils.dpToPx(4.0f);
            this.tailBitmap = tailBackgroundBitmap;
            bitmapWidth += tailBackgroundBitmap.getWidth() - this.tailOverlap;
            this.tailMatrix = new Matrix();
            this.tailRect = new RectF(backGroundBitmap.getWidth() - this.tailOverlap, 0.0f, bitmapWidth, bitmapHeight);
            this.tailShader = new BitmapShader(tailBackgroundBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            this.tailPaint = new Paint();
            this.tailPath = new Path();
        }
        // The gradient spans the whole combined width, tail included, from the top-left corner to
        // the bottom-right.
        Shader mShader = new LinearGradient(0.0f, 0.0f, bitmapWidth, bitmapHeight, gradientColors, (float[]) null, Shader.TileMode.CLAMP);
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setShader(mShader);
        this.backgroundBitmap = backGroundBitmap;
        this.width = bitmapWidth;
        this.height = bitmapHeight;
        this.hasTail = hasTail;
        this.gradientColors = gradientColors;
        this.cornerRadius = DisplayUtils.dipToPx(KGCommonApplication.getContext(), 15.0f);
        // Only the right-hand corners of the tail are rounded.
        this.tailRadii = new float[]{0.0f, 0.0f, this.cornerRadius, this.cornerRadius, this.cornerRadius, this.cornerRadius, 0.0f, 0.0f};
    }

    @Override // android.graphics.drawable.Drawable
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // Kept as a RectF because drawRoundRect() needs one. Until this is called, boundsRect is
        // null.
        this.boundsRect = new RectF(left, top, right, bottom);
    }

    @Override // android.graphics.drawable.Drawable
    public Drawable mutate() {
        // Builds a fresh instance that shares the same bitmaps and colours; the bounds are not
        // carried over and must be set again.
        return new BubbleBitmapDrawable(this.backgroundBitmap, this.hasTail, this.gradientColors, this.tailBitmap);
    }

    @Override // android.graphics.drawable.Drawable
    public void draw(Canvas canvas) {
        if (this.hasTail) {
            drawWithTail(canvas);
            return;
        }
        canvas.drawRoundRect(this.boundsRect, this.cornerRadius, this.cornerRadius, this.paint);
        // The bitmap is drawn at the canvas origin, not at the bounds' left and top.
        canvas.drawBitmap(this.backgroundBitmap, 0.0f, 0.0f, this.paint);
    }

    private void drawWithTail(Canvas canvas) {
        canvas.drawRoundRect(this.boundsRect, this.cornerRadius, this.cornerRadius, this.paint);
        canvas.drawBitmap(this.backgroundBitmap, 0.0f, 0.0f, this.paint);
        this.tailMatrix.setTranslate(this.tailRect.left, this.tailRect.top);
        // Scales the tail bitmap to fill tailRect. For example, a 30x60 bitmap in a 30x80
        // rectangle is scaled by 1 horizontally and about 1.33 vertically, after a shift to the
        // rectangle's corner.
        this.tailMatrix.preScale(this.tailRect.width() / this.tailBitmap.getWidth(), this.tailRect.height() / this.tailBitmap.getHeight());
        this.tailShader.setLocalMatrix(this.tailMatrix);
        this.tailPaint.setAntiAlias(true);
        this.tailPaint.setShader(this.tailShader);
        // The path is reset and rebuilt on each draw, so it always follows the current tail
        // rectangle.
        this.tailPath.reset();
        this.tailPath.addRoundRect(this.tailRect, this.tailRadii, Path.Direction.CCW);
        canvas.drawPath(this.tailPath, this.tailPaint);
    }

    @Override // android.graphics.drawable.Drawable
    public void setAlpha(int alpha) {
        // Only the body paint takes the alpha; the tail paint keeps its own.
        this.paint.setAlpha(alpha);
    }

    @Override // android.graphics.drawable.Drawable
    public void setColorFilter(ColorFilter cf) {
    }

    @Override // android.graphics.drawable.Drawable
    public int getOpacity() {
        return -3;
    }

    @Override // android.graphics.drawable.Drawable
    public int getIntrinsicWidth() {
        // Includes the tail width minus the overlap when a tail is present.
        return this.width;
    }

    @Override // android.graphics.drawable.Drawable
    public int getIntrinsicHeight() {
        return this.height;
    }
}
