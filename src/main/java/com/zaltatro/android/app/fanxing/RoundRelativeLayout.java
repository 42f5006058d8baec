/*
 * Draws a RelativeLayout and its children inside a rounded rectangle by compositing through
 * offscreen layers rather than clipping a path. Each constructor builds a RoundCornerHelper with
 * the radius. onLayout copies the current width and height into the helper's bounds. draw asks the
 * helper to push two layers, lets normal drawing land in the top one, then pops both. The bounds
 * are empty until the first layout, so before then the pushed layers cover nothing.
 */
package com.zaltatro.android.app.fanxing;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaltatro.common.R;
import com.zaltatro.common.utils.DisplayUtils;

public class RoundRelativeLayout extends RelativeLayout {
   private RoundCornerHelper roundHelper;

   public RoundRelativeLayout(Context context, AttributeSet attrs) {
      super(context, attrs);
      // Without this, a ViewGroup with no background can be drawn through dispatchDraw alone,
      // which skips the overridden draw and its rounded mask.
      this.setWillNotDraw(false);
      TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.fx_RoundRelativeLayout);
      // A missing attribute yields -1, which the helper turns into a 3dp radius.
      int radius = a.getDimensionPixelSize(R.styleable.fx_RoundRelativeLayout_fx_corner_radius, -1);
      a.recycle();
      if(this.roundHelper == null) {
         this.roundHelper = new RoundCornerHelper(this, this.getContext(), radius);
      }

   }

   public RoundRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      this.setWillNotDraw(false);
      TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.fx_RoundRelativeLayout);
      int radius = a.getDimensionPixelSize(R.styleable.fx_RoundRelativeLayout_fx_corner_radius, -1);
      a.recycle();
      if(this.roundHelper == null) {
         this.roundHelper = new RoundCornerHelper(this, this.getContext(), radius);
      }

   }

   public RoundRelativeLayout(Context context, float radius) {
      super(context);
      this.setWillNotDraw(false);
      if(this.roundHelper == null) {
         // The cast truncates, so a radius of 0.5F becomes 0 and the helper falls back to 3dp.
         this.roundHelper = new RoundCornerHelper(this, this.getContext(), (int)radius);
      }

   }

   protected void onLayout(boolean changed, int l, int t, int r, int b) {
      super.onLayout(changed, l, t, r, b);
      int width = this.getWidth();
      int height = this.getHeight();
      this.roundHelper.setSize(width, height);
   }

   public void draw(Canvas canvas) {
      this.roundHelper.applyClip(canvas);
      super.draw(canvas);
      // The two restores match the two saveLayer calls in applyClip: the first merges the drawn
      // content into the mask layer, and the second puts the masked result on the canvas below.
      canvas.restore();
      canvas.restore();
   }

   public class RoundCornerHelper {
      private View view;
      private final RectF bounds = new RectF();
      private float radius = 10.0F;
      private final Paint clipPaint = new Paint();
      private final Paint maskPaint = new Paint();
      private Context context;

      public RoundCornerHelper(View view, Context context, int radius) {
         this.view = view;
         this.context = context;
         // Zero and negative radii, including the -1 attribute default, fall back to 3dp converted
         // to pixels.
         if(radius <= 0) {
            this.radius = (float) DisplayUtils.dipToPx(this.context, 3.0F);
         } else {
            this.radius = (float)radius;
         }
         this.initPaints();
      }

      private void initPaints() {
         this.clipPaint.setAntiAlias(true);
         // SRC_IN keeps this layer's pixels only where the layer beneath already has color, and
         // that is what cuts the content to the rounded shape.
         PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
         this.clipPaint.setXfermode(xfermode);
         this.maskPaint.setAntiAlias(true);
         this.maskPaint.setColor(-1);
      }

      public void setSize(int width, int height) {
         this.bounds.set(0.0F, 0.0F, (float)width, (float)height);
      }

      public void applyClip(Canvas canvas) {
         // The lower layer receives an opaque white rounded rectangle. The upper layer is
         // composited with SRC_IN when it is restored, so only content that falls on the white
         // shape survives and the corners stay transparent.
         canvas.saveLayer(this.bounds, this.maskPaint, 31);
         canvas.drawRoundRect(this.bounds, this.radius, this.radius, this.maskPaint);
         canvas.saveLayer(this.bounds, this.clipPaint, 31);
      }
   }
}
