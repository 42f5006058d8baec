/*
 * Rounded cover image that lays a darkening gradient over its top quarter and bottom half and
 * drops to 60% opacity while it is pressed, focused or selected. The gradient heights, corner
 * radius and paint are set in onSizeChanged, which must run before onDraw reads them.
 */
package com.zaltatro.android.netmusic.discovery.special.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.zaltatro.common.R;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.ktv.android.common.widget.RoundImageView;

public class KGSpecialGuessLikeCoverView extends RoundImageView {
     private Paint paint;
     private int topGradientHeight;
     private int bottomGradientHeight;
     private LinearGradient topGradient;
     private LinearGradient bottomGradient;
     private RectF shadowRect;
     private int cornerRadius;

     public KGSpecialGuessLikeCoverView(Context context, AttributeSet attrs) {
          super(context, attrs);
     }

     public KGSpecialGuessLikeCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
          super(context, attrs, defStyleAttr);
     }

     private void initShadows(int h) {
          paint = new Paint();
          paint.setStyle(Paint.Style.FILL);
          paint.setAntiAlias(true);
          // The heights scale with the view. For an h of 400 px, the top strip covers 100 px and
          // the bottom strip 200 px. Integer division truncates odd heights.
          topGradientHeight = h / 4;
          bottomGradientHeight = h / 2;
          cornerRadius = DisplayUtils.dpToPx(10.0F);
          // Fades from the black_30 colour at the top to fully transparent at topGradientHeight.
          topGradient = new LinearGradient(0, 0, 0, topGradientHeight, getResources().getColor(R.color.black_30), 0, Shader.TileMode.CLAMP);
          // Runs from transparent at h minus bottomGradientHeight to colour bb at the bottom edge,
          // in view coordinates that match the rect drawn in onDraw.
          bottomGradient = new LinearGradient(0, h - bottomGradientHeight, 0, h, new int[]{
              0, getResources().getColor(com.zaltatro.android.remix.R.color.bb)
          }, null, Shader.TileMode.CLAMP);
          shadowRect = new RectF();
     }

     @Override
     protected void onSizeChanged(int w, int h, int oldw, int oldh) {
          super.onSizeChanged(w, h, oldw, oldh);
          initShadows(h);
     }

     @Override
     protected void onDraw(Canvas canvas) {
          super.onDraw(canvas);
          // One RectF is reused for both strips, so all four of its edges are reset before each
          // draw call. Both strips use the fixed 10dp corner radius.
          shadowRect.left = 0;
          shadowRect.right = getMeasuredWidth();
          shadowRect.top = 0;
          shadowRect.bottom = topGradientHeight;
          paint.setShader(topGradient);
          canvas.drawRoundRect(shadowRect, cornerRadius, cornerRadius, paint);


          shadowRect.left = 0;
          shadowRect.right = getMeasuredWidth();
          shadowRect.top = getMeasuredHeight() - bottomGradientHeight;
          shadowRect.bottom = getMeasuredHeight();
          paint.setShader(bottomGradient);
          canvas.drawRoundRect(shadowRect, cornerRadius, cornerRadius, paint);
     }

     @Override
     protected void drawableStateChanged() {
          super.drawableStateChanged();
          // No flag gates this, so any alpha set from outside is overwritten on the next state
          // change.
          if (isPressed() || isFocused() || isSelected()) {
               setAlpha(0.6f);
          } else {
               setAlpha(1);
          }
     }
}
