/*
 * Paints a translucent black layer with a fully clear circular hole behind its children. The layer
 * is a cached bitmap the size of the view. setHole stores the circle and throws the bitmap away.
 * The next draw paints a fresh layer first, then lets LinearLayout draw its background and
 * children over it.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 气泡蒙层+透明圆
 */
public class TipMaskLayout extends LinearLayout {
    /**
     * Full-size overlay bitmap. It is rebuilt lazily in draw whenever it is null, recycled or no
     * longer matches the view's size.
     */
    private Bitmap maskBitmap;
    /**
     * Hole centre in this view's coordinates, the same space as the mask bitmap.
     */
    private int holeX;
    private int holeY;
    /**
     * A radius of 0 cuts nothing, so until setHole is called the whole layer stays dark.
     */
    private int holeRadius = 0;

    public TipMaskLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TipMaskLayout(Context context, AttributeSet attrs,
                         int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Without this, a view group with no background skips draw, and the mask would never be
        // painted.
        setWillNotDraw(false);
    }

    private void createMask() {
        final Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // Alpha 0x70 is about 44% black.
        paint.setColor(0x70000000);
        maskBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
                Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(maskBitmap);

        canvas.drawRect(new RectF(0, 0, getWidth(), getHeight()), paint);

        // CLEAR wipes the circle's pixels to fully transparent, cutting the hole through the dark
        // fill drawn just before.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawCircle(holeX, holeY, holeRadius, paint);
    }

    public void setHole(int x, int y, int radius) {
        this.holeX = x;
        this.holeY = y;
        this.holeRadius = radius;
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            // The old bitmap is freed at once; draw treats the null that follows as a reason to
            // rebuild.
            maskBitmap.recycle();
        }
        maskBitmap = null;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        if (maskBitmap == null || maskBitmap.isRecycled()
                || maskBitmap.getWidth() != getWidth() || maskBitmap.getHeight() != getHeight()) {
            if (maskBitmap != null && !maskBitmap.isRecycled()) {
                maskBitmap.recycle();
            }
            createMask();
        }
        // Painted before super.draw, so the layout's own background and children appear above the
        // dark layer.
        canvas.drawBitmap(maskBitmap, 0, 0, null);
        super.draw(canvas);
    }
}
