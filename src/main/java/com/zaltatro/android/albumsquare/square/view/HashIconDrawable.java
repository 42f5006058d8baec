/*
 * Draws a white, one-pixel, stroked grid over its bounds: the outer rectangle plus two horizontal
 * and two vertical lines that split it into three-by-three cells. The bounds are read at draw
 * time, so the grid follows any later bounds change.
 */
package com.zaltatro.android.albumsquare.square.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class HashIconDrawable extends Drawable {

  private Paint paint;
  private Context context;

  public HashIconDrawable(Context context) {
    paint = new Paint();
    paint.setStrokeWidth(1);
    paint.setStyle(Paint.Style.STROKE);
    paint.setAntiAlias(true);
    paint.setColor(Color.WHITE);
    this.context = context;
  }

  @Override
  public void draw(Canvas canvas) {
    int left = getBounds().left;
    int top = getBounds().top;
    int right = getBounds().right;
    int bottom = getBounds().bottom;
    Rect outerRect = new Rect(left, top, right, bottom);
    canvas.drawRect(outerRect, paint);

    float height = bottom - top;
    float width = right - left;

    // h1 and h2 sit one third and two thirds of the way down; for bounds 0 to 90 tall, h1 = 90 -
    // 60 = 30 and h2 = 90 - 30 = 60.
    float h1 = bottom - height * (2.0f / 3.0f);
    float h2 = bottom - height * (1.0f / 3.0f);

    // The same split across the width gives the two vertical line positions.
    float v1 = right - width * (2.0f / 3.0f);
    float v2 = right - width * (1.0f / 3.0f);

    canvas.drawLine(left, h1, right, h1, paint);
    canvas.drawLine(left, h2, right, h2, paint);
    canvas.drawLine(v1, top, v1, bottom, paint);
    canvas.drawLine(v2, top, v2, bottom, paint);
  }

  @Override
  public int getOpacity() {
    return PixelFormat.UNKNOWN;
  }

  @Override
  public void setAlpha(int alpha) {

  }

  @Override
  public void setColorFilter(ColorFilter colorFilter) {

  }

  @Override
  public void setBounds(Rect bounds) {
    // The superclass receives a fresh Rect copy, not the caller's object.
    super.setBounds(new Rect(bounds.left, bounds.top, bounds.right, bounds.bottom));
  }
}
