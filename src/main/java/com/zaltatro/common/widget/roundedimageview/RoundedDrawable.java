package com.zaltatro.common.widget.roundedimageview;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/** A bitmap drawn to fill its bounds with rounded corners (or as an oval). */
public class RoundedDrawable extends Drawable {

    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float cornerRadius;
    private float[] cornerRadii;
    private boolean oval;
    private android.widget.ImageView.ScaleType scaleType = android.widget.ImageView.ScaleType.FIT_XY;

    public RoundedDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
    }

    public RoundedDrawable setCornerRadius(float radius) {
        cornerRadius = radius;
        cornerRadii = null;
        invalidateSelf();
        return this;
    }

    /** Each corner its own radius: top left, top right, bottom right, bottom left. */
    public RoundedDrawable setCornerRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        cornerRadii = new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft};
        invalidateSelf();
        return this;
    }

    public RoundedDrawable setOval(boolean oval) {
        this.oval = oval;
        invalidateSelf();
        return this;
    }

    /** How the picture fills the bounds: CENTER_CROP keeps its proportions and cuts the overflow, any other type stretches it. */
    public RoundedDrawable setScaleType(android.widget.ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        onBoundsChange(getBounds());
        invalidateSelf();
        return this;
    }

    public Bitmap getSourceBitmap() {
        return bitmap;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }


    public static RoundedDrawable fromBitmap(Bitmap bitmap) {
        return new RoundedDrawable(bitmap);
    }

    /**
     * The drawable as a RoundedDrawable: itself if it is one, else its picture (a bitmap's own, or
     * the drawable drawn at its size, 1 pixel where it has none); null for null.
     */
    public static Drawable fromDrawable(Drawable drawable) {
        if (drawable == null || drawable instanceof RoundedDrawable) {
            return drawable;
        }
        if (drawable instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) drawable).getBitmap() != null) {
            return new RoundedDrawable(((android.graphics.drawable.BitmapDrawable) drawable).getBitmap());
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return new RoundedDrawable(bitmap);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        rect.set(bounds);
        if (bitmap != null && paint.getShader() != null) {
            Matrix m = new Matrix();
            if (scaleType == android.widget.ImageView.ScaleType.CENTER_CROP && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                float scale = Math.max(rect.width() / bitmap.getWidth(), rect.height() / bitmap.getHeight());
                m.setScale(scale, scale);
                m.postTranslate(rect.left + (rect.width() - bitmap.getWidth() * scale) / 2f,
                        rect.top + (rect.height() - bitmap.getHeight() * scale) / 2f);
            } else {
                m.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), rect, Matrix.ScaleToFit.FILL);
            }
            paint.getShader().setLocalMatrix(m);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        if (oval) {
            canvas.drawOval(rect, paint);
        } else if (cornerRadii != null) {
            android.graphics.Path path = new android.graphics.Path();
            path.addRoundRect(rect, cornerRadii, android.graphics.Path.Direction.CW);
            canvas.drawPath(path, paint);
        } else {
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap == null ? -1 : bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap == null ? -1 : bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
