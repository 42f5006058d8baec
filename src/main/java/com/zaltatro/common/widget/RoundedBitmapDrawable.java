/*
 * Draws a bitmap clipped to a rounded rectangle, to a path with separate corner radii, or as a
 * plain rectangle. The bitmap is painted through a clamped BitmapShader whose matrix updateDstRect
 * maps onto the destination rect. That rect is recomputed lazily in draw after onBoundsChange
 * marks it dirty. setCornerRadius and setRadii choose which draw path runs, and an optional
 * mapping matrix with a maximum size can trim the destination before drawing.
 */
package com.zaltatro.common.widget;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.v4.view.GravityCompat;
import android.util.Log;

@TargetApi(9)
public class RoundedBitmapDrawable extends Drawable {

  /**
   * 160 dpi is the platform's baseline density, used when no Resources are given.
   */
  private int mTargetDensity = 160;
  /**
   * 119 is Gravity.FILL, so by default the bitmap is stretched to the full bounds.
   */
  private int mGravity = 119;
  /**
   * Flag 3 combines anti-aliasing and bitmap filtering.
   */
  private final Paint mPaint = new Paint(3);
  private final BitmapShader mShader;
  private final Matrix mShaderMatrix = new Matrix();
  private boolean mUseRoundRect = true;
  private boolean mIsCircle;
  private int mBitmapWidth;
  private int mBitmapHeight;
  final Rect mDstRect = new Rect();
  private final RectF mDstRectF = new RectF();
  final Bitmap mBitmap;
  private boolean mBoundsDirty = true;

  private float mCornerRadius;
  private float[] mRadii;
  private Path mClipPath;

  private boolean hasStroke;
  private int strokeColor;
  private Paint strokePaint;

  private int maxWidth;
  private int maxHeight;
  private Matrix mapMatrix;

  public RoundedBitmapDrawable(Resources res, Bitmap bitmap) {
    if (res != null) {
      this.mTargetDensity = res.getDisplayMetrics().densityDpi;
    }

    this.mBitmap = bitmap;
    if (this.mBitmap != null) {
      this.updateSizeFromDensity();
      this.mShader = new BitmapShader(this.mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    } else {
      // Without a bitmap, intrinsic sizes of -1 report no natural size, and draw returns early.
      this.mBitmapHeight = -1;
      this.mBitmapWidth = -1;
      this.mShader = null;
    }

    this.mUseRoundRect = true;

    strokePaint = new Paint(3);
    strokePaint.setStyle(Paint.Style.FILL);
  }

  private void updateSizeFromDensity() {
    // Sizes are scaled from the bitmap's own density to the target density, e.g. 100 px at 160 dpi
    // becomes 300 px at 480 dpi.
    this.mBitmapWidth = this.mBitmap.getScaledWidth(this.mTargetDensity);
    this.mBitmapHeight = this.mBitmap.getScaledHeight(this.mTargetDensity);
  }

  void applyGravity(int gravity, int bitmapWidth, int bitmapHeight, Rect bounds, Rect dst) {
    GravityCompat.apply(gravity, bitmapWidth, bitmapHeight, bounds, dst, 0);
  }

  @Override
  public void setFilterBitmap(boolean filter) {
    this.mPaint.setFilterBitmap(filter);
    this.invalidateSelf();
  }

  @Override
  public void setDither(boolean dither) {
    this.mPaint.setDither(dither);
    this.invalidateSelf();
  }

  void updateDstRect() {
    if (this.mBoundsDirty) {
      Rect bounds;
      if (this.mIsCircle) {
        // Circle example: 100×60 bounds under FILL gravity give a 100×60 destination, so minDimen
        // is 60, dx 20 and dy 0; the inset leaves a centered 60×60 square with radius 30.
        int diameter = Math.min(this.mBitmapWidth, this.mBitmapHeight);
        this.applyGravity(this.mGravity, diameter, diameter, this.getBounds(), this.mDstRect);
        int minDimen = Math.min(this.mDstRect.width(), this.mDstRect.height());
        int dx = Math.max(0, (this.mDstRect.width() - minDimen) / 2);
        int dy = Math.max(0, (this.mDstRect.height() - minDimen) / 2);
        this.mDstRect.inset(dx, dy);
        this.mCornerRadius = 0.5F * (float) minDimen;
      } else {
        bounds = this.getBounds();
        this.applyGravity(this.mGravity, this.mBitmapWidth, this.mBitmapHeight, bounds, this.mDstRect);
      }

      this.mDstRectF.set(this.mDstRect);
      Shader shader;
      if (this.mShader != null) {
        // Maps bitmap pixels onto the destination: a 200×100 bitmap drawn into a 100×50 rect at
        // (10,20) is scaled by 0.5 and shifted by (10,20).
        this.mShaderMatrix
                .setTranslate(mDstRectF.left, mDstRectF.top);
        this.mShaderMatrix.preScale(mDstRectF.width() / (float) this.mBitmap.getWidth(),
                this.mDstRectF.height() / (float) this.mBitmap.getHeight());
        shader = this.mShader;
        shader.setLocalMatrix(mShaderMatrix);
        // Because the shader is installed here, every recompute puts it back on the paint, even
        // after setCornerRadius removed it.
        this.mPaint.setShader(this.mShader);
      }
      // Trim the destination rect to the part of the bounds that the mapping matrix keeps inside the max size
      if (maxWidth > 0 && maxHeight > 0 && mapMatrix != null) {
        RectF drawdOutRect = new RectF();
        this.mapMatrix.mapRect(drawdOutRect, new RectF(getBounds()));

        Log.d("jsmith", "out:" + drawdOutRect.toString());
        Log.d("jsmith", "bounds:" + getBounds().toString());
        Log.d("jsmith", "mDstRect:" + mDstRect.toString());

        // Each edge moves by the share of the mapped rect that lies outside, scaled back to the
        // bounds: a mapped left of −50 on a 200-wide mapped rect with 100-wide bounds gives a left
        // of 25. Only mDstRectF changes, and the shader matrix was built from the untrimmed rect,
        // so the image is cropped rather than rescaled.
        if (drawdOutRect.left < 0) {
          mDstRectF.left = (int) ((Math.abs(drawdOutRect.left) / drawdOutRect.width())
                  * getBounds().width());
        }

        if (drawdOutRect.top < 0) {
          mDstRectF.top = (int) ((Math.abs(drawdOutRect.top) / drawdOutRect.height())
                  * getBounds().height());
        }

        if (drawdOutRect.right > maxWidth) {
          mDstRectF.right =(int) (((maxWidth - drawdOutRect.left) / drawdOutRect
                  .width()) * (getBounds().width()));

        }
        if (drawdOutRect.top > maxHeight) {
          mDstRectF.bottom = (int) (((maxHeight - drawdOutRect.top) / drawdOutRect.height()) * (getBounds()
                  .height()));
        }
        Log.e("jsmith", "adjust mDstRectF:" + mDstRectF.toString());
      }

      this.mBoundsDirty = false;
    }

  }

  @Override
  public void draw(Canvas canvas) {
    Bitmap bitmap = this.mBitmap;
    if (bitmap == null) {
      return;
    }
    this.updateDstRect();

    // The paint has no shader only when setCornerRadius cleared it for a radius of 0.05 or less
    // since the last recompute; the bitmap then fills the integer rect with square corners.
    if (this.mPaint.getShader() == null) {
      canvas.drawBitmap(bitmap, (Rect) null, this.mDstRect, this.mPaint);
      // strokePaint uses FILL style, so strokeColor covers the same shape, painted after the
      // bitmap.
      if (hasStroke) {
        strokePaint.setColor(strokeColor);
        canvas.drawRect(mDstRect, strokePaint);
      }
    } else if (this.mUseRoundRect) {
      canvas.drawRoundRect(this.mDstRectF, this.mCornerRadius, this.mCornerRadius,
              this.mPaint);

      Log.d("jsmith", "showMogo:" + hasStroke);
      if (hasStroke) {
        strokePaint.setColor(strokeColor);
        Log.d("jsmith", "drawRoundRect:" + mDstRectF);
        canvas.drawRoundRect(this.mDstRectF, this.mCornerRadius, this.mCornerRadius,
                this.strokePaint);
      }

    } else {
      // The path object is reused but rebuilt on each draw from mRadii, whose pairs give the
      // top-left, top-right, bottom-right and bottom-left radii.
      if (mClipPath == null) {
        mClipPath = new Path();
      }
      mClipPath.reset();
      mClipPath.addRoundRect(mDstRectF, mRadii, android.graphics.Path.Direction.CCW);
      mClipPath.close();
      canvas.drawPath(mClipPath, this.mPaint);

      if (hasStroke) {
        strokePaint.setColor(strokeColor);
        canvas.drawPath(mClipPath, this.strokePaint);
      }

    }

  }

  @Override
  public void setAlpha(int alpha) {
    if (alpha != this.mPaint.getAlpha()) {
      this.mPaint.setAlpha(alpha);
      this.invalidateSelf();
    }

  }

  @Override
  public int getAlpha() {
    return this.mPaint.getAlpha();
  }

  @Override
  public void setColorFilter(ColorFilter cf) {
    this.mPaint.setColorFilter(cf);
    this.invalidateSelf();
  }

  @Override
  public ColorFilter getColorFilter() {
    return this.mPaint.getColorFilter();
  }

  private void computeCornerRadius() {
    // Integer division happens before the cast, so an 81×101 bitmap gives a radius of 40, not
    // 40.5.
    this.mCornerRadius = (float) (Math.min(this.mBitmapHeight, this.mBitmapWidth) / 2);
  }

  public void setRadii(float leftRadius, float ropRadius, float rightRadius, float bottomRadius) {
    // The arguments fill the top-left, top-right, bottom-right and bottom-left corners in that
    // order, each used for both x and y.
    float[] rids = new float[] { leftRadius, leftRadius, ropRadius, ropRadius, rightRadius,
            rightRadius, bottomRadius, bottomRadius };
    mRadii = rids;

    // Equal radii fall back to the single-radius round rect; otherwise draw takes the path branch,
    // as long as the paint holds a shader.
    if (leftRadius == ropRadius && ropRadius == rightRadius && rightRadius == bottomRadius) {
      setCornerRadius(leftRadius);
    } else {
      mUseRoundRect = false;
      invalidateSelf();
    }
  }

  public void setCornerRadius(float cornerRadius) {
    // This also switches back from per-corner radii; the shader and radius change only when the
    // value differs.
    this.mUseRoundRect = true;
    if (this.mCornerRadius != cornerRadius) {
      this.mIsCircle = false;
      if (hasVisibleRadius(cornerRadius)) {
        this.mPaint.setShader(this.mShader);
      } else {
        this.mPaint.setShader((Shader) null);
      }

      this.mCornerRadius = cornerRadius;
      this.invalidateSelf();
    }
  }

  private static boolean hasVisibleRadius(float radius) {
    // Radii of 0.05 or less count as none, so 0.04 draws square corners.
    return radius > 0.05F;
  }

  @Override
  protected void onBoundsChange(Rect bounds) {
    super.onBoundsChange(bounds);
    if (this.mIsCircle) {
      this.computeCornerRadius();
    }

    this.mBoundsDirty = true;
  }

  @Override
  public int getIntrinsicWidth() {
    return this.mBitmapWidth;
  }

  @Override
  public int getIntrinsicHeight() {
    return this.mBitmapHeight;
  }

  @Override
  public int getOpacity() {
    // -3 is PixelFormat.TRANSLUCENT and -1 is OPAQUE; opaque is reported only for a FILL-gravity,
    // non-circular bitmap without alpha, drawn at full paint alpha and with no visible rounding.
    return this.mGravity != 119
            || this.mIsCircle
            || this.mBitmap == null
            || this.mBitmap.hasAlpha()
            || this.mPaint.getAlpha() < 255
            || hasVisibleRadius(this.mCornerRadius) ? -3 : -1;
  }

}
