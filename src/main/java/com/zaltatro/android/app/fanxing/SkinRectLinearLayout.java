/*
 * Gives a LinearLayout a skin-colored rounded background and clips its children to the same
 * rounded shape. Attributes choose the corner radius, whether the background is painted and
 * whether the children are clipped. updateSkin rebuilds the background from the current skin
 * colors. The clip follows the same cached-Path scheme: onMeasure marks the path stale on a size
 * change, and getRoundRectPath rebuilds it on the next dispatchDraw. The background and the clip
 * share cornerRadius, so the clip follows the border's curve.
 */
package com.zaltatro.android.app.fanxing;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zaltatro.android.remix.ResourceIds;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DebugLog;

public class SkinRectLinearLayout extends LinearLayout implements SkinAware {
   private float cornerRadius = 0.0F;
   private Path roundRectPath;
   private boolean backgroundEnabled = true;
   private boolean clipEnabled = true;

   /**
    * True while roundRectPath matches the current size. onMeasure resets it on a size change, and
    * getRoundRectPath sets it after rebuilding.
    */
   private boolean dirty;

   public SkinRectLinearLayout(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      this.roundRectPath = new Path();
      this.initAttributes(context, attrs);
   }

   public SkinRectLinearLayout(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   private void initAttributes(Context context, AttributeSet attrs) {
      if(attrs != null) {
         TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.skinRectLayout);
         if(a != null) {
            this.cornerRadius = a.getDimension(2, this.getResources().getDimension(com.zaltatro.android.remix.R.dimen.a3t));
            // Index 0 switches the skin background, index 1 the child clip and index 2 holds the
            // radius; both switches default to on. Without attributes, both switches keep their
            // field defaults of true.
            this.backgroundEnabled = a.getBoolean(0, true);
            this.clipEnabled = a.getBoolean(1, true);
            a.recycle();
         } else {
            this.cornerRadius = this.getResources().getDimension(com.zaltatro.android.remix.R.dimen.a3t);
         }
      } else {
         this.cornerRadius = this.getResources().getDimension(com.zaltatro.android.remix.R.dimen.a3t);
      }

      // Software layer for devices where clipPath is not supported in hardware
      String model = Build.MODEL;
      if(Build.VERSION.SDK_INT < 19 && Build.VERSION.SDK_INT >= 11) {
         this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
      } else if(model.contains("MX5") || model.contains("MX4") || model.contains("Redmi Note 3")) {
         this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
      }

   }

   /**
    * Nothing in the constructors calls this, so the background appears only once updateSkin runs.
    * With the background disabled, any existing background is removed. Otherwise a new
    * GradientDrawable is built on every call, so a skin change replaces the old drawable rather
    * than recoloring it.
    */
   private void applySkinBackground() {
      if(!this.backgroundEnabled) {
         this.setBackgroundDrawable(null);
      } else {
         int fillColor = SkinManager2.getInstance().getColor(SkinColorType.MSG_BOX);
         int strokeColor = SkinManager2.getInstance().getColor(SkinColorType.LINE);
         GradientDrawable drawable = new GradientDrawable();
         drawable.setShape(GradientDrawable.RECTANGLE);
         drawable.setCornerRadius(this.cornerRadius);
         drawable.setColor(fillColor);
         // The border is 1 pixel wide, because setStroke takes pixels, and it uses the skin's LINE
         // color around a MSG_BOX fill.
         drawable.setStroke(1, strokeColor);
         this.setBackgroundDrawable(drawable);
      }

   }

   @Override
   public void updateSkin() {
      // Both colors are read afresh from SkinManager2 on each skin update.
      this.applySkinBackground();
   }

   protected void dispatchDraw(Canvas canvas) {
      if(this.clipEnabled) {
         try {
            canvas.clipPath(this.getRoundRectPath());
         } catch (UnsupportedOperationException e) {
            // When the canvas rejects clipPath, the error is logged and the children draw
            // unclipped.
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
         // A change in either dimension forces a rebuild at the next draw; an unchanged size keeps
         // the cached path.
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
