/*
 * Rounded cover image that paints dark gradient strips over its top and bottom edges and dims
 * itself while it is pressed, focused or selected. The strip sizes and shaders are rebuilt in
 * onSizeChanged and reused by every onDraw. Two styled attributes can turn off the dimming and the
 * top strip.
 */
package com.zaltatro.android.netmusic.discovery.special.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.zaltatro.android.remix.ResourceIds;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.android.app.tabting.rclayout.RoundImageView;

public class KGSpecialCoverView extends RoundImageView {
     /**
      * Alpha values applied by drawableStateChanged. When dimOnPress is false, neither value is
      * ever set.
      */
     private float normalAlpha = 1f;
     private float dimmedAlpha = 0.6f;
     private boolean dimOnPress = true;

     private boolean drawTopShadow = true;
     private Paint shadowPaint;
     /**
      * Strip heights in pixels, converted from 32dp and 47dp whenever the size changes.
      */
     private int topShadowHeight;
     private int bottomShadowHeight;
     private int viewWidth;
     private int viewHeight;

     private RectF topShadowRect;
     private RectF bottomShadowRect;

     private LinearGradient topShadowGradient;
     private LinearGradient bottomShadowGradient;

     public KGSpecialCoverView(Context context, AttributeSet attrs) {
          this(context, attrs, 0);
     }

     public KGSpecialCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
          super(context, attrs, defStyleAttr);
          // Index 0 of the styleable array controls dimming and index 1 controls the top strip.
          // Both default to true when the attribute is absent.
          TypedArray a = getContext().obtainStyledAttributes(attrs, ResourceIds.Styleable.ba);
          if (a != null) {
               dimOnPress = a.getBoolean(0, true);
               drawTopShadow = a.getBoolean(1, true);
               a.recycle();
          }
     }

     /**
      * Only stores the flag. Nothing here calls invalidate, so the change appears on the next
      * draw.
      */
     public void setDrawTopShadow(boolean drawTopShadow) {
          this.drawTopShadow = drawTopShadow;
     }

     /**
      * Runs on every size change, so the paint, gradients and rects are recreated each time.
      * onDraw depends on this having run, because those fields start out null.
      */
     private void initShadows(int width, int height) {
          viewWidth = width;
          viewHeight = height;

          shadowPaint = new Paint();
          shadowPaint.setStyle(Paint.Style.FILL);
          shadowPaint.setAntiAlias(true);

          topShadowHeight = DisplayUtils.dpToPx(32.0F);
          bottomShadowHeight = DisplayUtils.dpToPx(47.0F);


          // Fades from semi-transparent black at y 0 to fully transparent at the bottom of the
          // strip. CLAMP keeps the end colours beyond that span.
          topShadowGradient = new LinearGradient(0, 0, 0, topShadowHeight, new int[]{
              Color.parseColor("#40000000"), Color.parseColor("#00000000")
          }, null, android.graphics.Shader.TileMode.CLAMP);

          // Placed in view coordinates so that it lines up with the bottom rect, which runs from
          // height minus 47dp down to the bottom edge. It fades from transparent to a darker
          // black.
          bottomShadowGradient = new LinearGradient(0, viewHeight - bottomShadowHeight, 0, viewHeight, new int[]{
              Color.parseColor("#00000000"), Color.parseColor("#80000000")
          }, null, android.graphics.Shader.TileMode.CLAMP);

          topShadowRect = new RectF();
          bottomShadowRect = new RectF();
     }

     @Override
     protected void onSizeChanged(int w, int h, int oldw, int oldh) {
          super.onSizeChanged(w, h, oldw, oldh);
          initShadows(w, h);
     }

     @Override
     protected void onDraw(Canvas canvas) {
          super.onDraw(canvas);
          if (drawTopShadow) {
               topShadowRect.left = 0;
               topShadowRect.right = getMeasuredWidth();
               topShadowRect.top = 0;
               topShadowRect.bottom = topShadowHeight;
               shadowPaint.setShader(topShadowGradient);
               // Each strip uses the inherited leftBottomRadius for all its corners, so it follows
               // the rounded outline of the image.
               canvas.drawRoundRect(topShadowRect, leftBottomRadius, leftBottomRadius, shadowPaint);
          }

          // The bottom strip is drawn whatever the value of drawTopShadow.
          bottomShadowRect.left = 0;
          bottomShadowRect.right = getMeasuredWidth();
          bottomShadowRect.top = getMeasuredHeight() - bottomShadowHeight;
          bottomShadowRect.bottom = getMeasuredHeight();
          shadowPaint.setShader(bottomShadowGradient);
          canvas.drawRoundRect(bottomShadowRect, leftBottomRadius, leftBottomRadius, shadowPaint);
     }

     @Override
     protected void drawableStateChanged() {
          super.drawableStateChanged();
          // With dimming turned off, alpha is left unchanged, so a value set elsewhere survives
          // state changes.
          if (dimOnPress) {
               if (isPressed() || isFocused() || isSelected()) {
                    setAlpha(dimmedAlpha);
               } else {
                    setAlpha(normalAlpha);
               }
          }
     }
}
