/*
 * Image view that draws its bitmap fading out toward the bottom by masking it with a vertical
 * alpha gradient. Bitmaps that arrive through setImageDrawable or setImageBitmap become a
 * BitmapShader, and the gradient is rebuilt in onSizeChanged. updateComposeShader combines the two
 * once both exist, and until then onDraw falls back to normal image drawing.
 */
package com.zaltatro.android.netmusic.discovery.special.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.bumptech.glide.request.target.SquaringDrawable;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.zaltatro.common.widget.ImageViewCompat;

public class KGSpecialGuessLikeBgImageView extends ImageViewCompat {
     private Paint paint;
     private LinearGradient gradient;
     private BitmapShader bitmapShader;
     private ComposeShader composeShader;

     public KGSpecialGuessLikeBgImageView(Context context, AttributeSet attrs) {
          super(context, attrs);
          initPaint();
     }

     public KGSpecialGuessLikeBgImageView(Context context, AttributeSet attrs, int defStyleAttr) {
          super(context, attrs, defStyleAttr);
          initPaint();
     }

     private void initPaint() {
          paint = new Paint(Paint.ANTI_ALIAS_FLAG);
          paint.setStyle(Paint.Style.FILL);
     }

     @Override
     protected void onSizeChanged(int w, int h, int oldw, int oldh) {
          super.onSizeChanged(w, h, oldw, oldh);
          // Opaque at the top and fully transparent at the bottom edge h. Under DST_IN only the
          // alpha counts, so the colour channels of both ends never show.
          gradient = new LinearGradient(0, 0, 0, h, 0xff00ff00, 0x000000, Shader.TileMode.CLAMP);
          updateComposeShader();
     }

     @Override
     public void setImageDrawable(Drawable drawable) {
          super.setImageDrawable(drawable);
          Bitmap bitmap;
          // A bitmap is taken from plain bitmap drawables, Glide bitmap drawables and squaring
          // drawables. Any other drawable clears both shaders, so onDraw uses the superclass
          // drawing.
          if (drawable instanceof BitmapDrawable) {
               bitmap = ((BitmapDrawable) drawable).getBitmap();
          } else if (drawable instanceof GlideBitmapDrawable) {
               bitmap = ((GlideBitmapDrawable) drawable).getBitmap();
          } else if (drawable instanceof SquaringDrawable) {
               bitmap = ((GlideBitmapDrawable) ((SquaringDrawable) drawable).getCurrent()).getBitmap();
          } else {
               bitmapShader = null;
               composeShader = null;
               return;
          }
          if (bitmap != null) {
               setBitmapShader(bitmap);
          } else {
               bitmapShader = null;
               composeShader = null;
          }
     }

     @Override
     public void setImageBitmap(Bitmap bm) {
          super.setImageBitmap(bm);
          if (bm != null) {
               setBitmapShader(bm);
          }
     }

     private void setBitmapShader(Bitmap bitmap) {
          bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
          // A null local matrix draws the bitmap unscaled from the view's top-left corner. CLAMP
          // stretches its edge pixels past its bounds.
          bitmapShader.setLocalMatrix(null);
          updateComposeShader();
     }

     private void updateComposeShader() {
          if (gradient != null && bitmapShader != null) {
               // DST_IN keeps the first shader (the bitmap) only where the second (the gradient)
               // has alpha, scaling the bitmap's alpha by the gradient's. Until both shaders
               // exist, any earlier compose shader is kept.
               composeShader = new ComposeShader(bitmapShader, gradient, PorterDuff.Mode.DST_IN);
          }
     }

     @Override
     protected void onDraw(Canvas canvas) {
          if (composeShader != null) {
               // Fills the whole view with the composed shader, which skips the superclass drawing
               // and any image scaling it would apply. The shader is cleared afterwards so the
               // paint keeps no reference to it.
               paint.setShader(composeShader);
               // 绘制背景
               canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
               paint.setShader(null);
          } else {
               super.onDraw(canvas);
          }
     }
}
