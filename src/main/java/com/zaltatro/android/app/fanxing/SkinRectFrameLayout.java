/*
 * Clips a FrameLayout's children to a rounded rectangle, using a cached Path. The corner radius
 * and the clip switch come from the skinRectLayout attributes, with a dimension resource as the
 * default radius. dispatchDraw clips the canvas to the path before the children draw. onMeasure
 * marks the path stale whenever the measured size changes, so getRoundRectPath rebuilds it for the
 * new size. Only what dispatchDraw draws is clipped, not the view's own background.
 */
package com.zaltatro.android.app.fanxing;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.zaltatro.android.remix.ResourceIds;
import com.zaltatro.common.utils.DebugLog;

public class SkinRectFrameLayout extends FrameLayout {
   private float cornerRadius = 0.0F;
   private Path roundRectPath;
   /**
    * True while roundRectPath matches the current size. onMeasure resets it to false on a size
    * change, and getRoundRectPath sets it to true after rebuilding.
    */
   private boolean dirty;
   private boolean clipEnabled = true;

   public SkinRectFrameLayout(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      this.roundRectPath = new Path();
      this.initAttributes(context, attrs);
   }

   public SkinRectFrameLayout(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   private void initAttributes(Context context, AttributeSet attrs) {
      if(attrs != null) {
         TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.skinRectLayout);
         if(a != null) {
            // Index 2 gives the radius and index 1 the clip switch; clipping stays on unless the
            // attribute turns it off.
            this.cornerRadius = a.getDimension(2, this.getResources().getDimension(com.zaltatro.android.remix.R.dimen.aat));
            this.clipEnabled = a.getBoolean(1, true);
            a.recycle();
         } else {
            this.cornerRadius = this.getResources().getDimension(com.zaltatro.android.remix.R.dimen.aat);
         }
      } else {
         this.cornerRadius = this.getResources().getDimension(com.zaltatro.android.remix.R.dimen.aat);
      }

      // Software layer for devices where clipPath is not supported in hardware
      String model = Build.MODEL;
      // This covers API 11 through 18, plus any device whose model string contains one of the
      // listed names.
      if(Build.VERSION.SDK_INT < 19 && Build.VERSION.SDK_INT >= 11) {
         this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
      } else if(model.contains("MX5") || model.contains("MX4") || model.contains("Redmi Note 3")) {
         this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
      }

   }

   protected void dispatchDraw(Canvas canvas) {
      if(this.clipEnabled) {
         try {
            canvas.clipPath(this.getRoundRectPath());
         } catch (UnsupportedOperationException e) {
            DebugLog.e(e);
         }
      }

      super.dispatchDraw(canvas);
   }

   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      int oldWidth = this.getMeasuredWidth();
      int oldHeight = this.getMeasuredHeight();
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      if(this.clipEnabled) {
         int newWidth = this.getMeasuredWidth();
         int newHeight = this.getMeasuredHeight();
         // A change in either dimension, for example 300x200 to 300x240, forces a rebuild at the
         // next draw; an unchanged size keeps the cached path.
         if(newWidth != oldWidth || newHeight != oldHeight) {
            this.dirty = false;
         }
      }

   }

   private Path getRoundRectPath() {
      if(this.dirty) {
         return this.roundRectPath;
      } else {
         this.roundRectPath.reset();
         int w = this.getWidth();
         int h = this.getHeight();
         // The rectangle uses the laid-out size at draw time, not the measured size that triggered
         // the rebuild.
         RectF rectF = new RectF(0.0F, 0.0F, (float)w, (float)h);
         this.roundRectPath.addRoundRect(rectF, this.cornerRadius, this.cornerRadius, Path.Direction.CW);
         this.dirty = true;
         return this.roundRectPath;
      }
   }
}
