/*
 * Animator evaluator that linearly interpolates each edge of a Rect between the start and end
 * values by the animation fraction.
 */
package com.zaltatro.android.albumsquare.square.view;

import android.animation.TypeEvaluator;
import android.graphics.Rect;

public class RectEvaluator implements TypeEvaluator {
  private Rect cachedRect;

  @Override
  public Object evaluate(float fraction, Object startValue, Object endValue) {
    return interpolate(fraction, (Rect) startValue, (Rect) endValue);
  }

  public Rect interpolate(float fraction, Rect start, Rect end) {
    // Each edge moves by its delta times the fraction, truncated toward zero; a left edge going
    // from 0 to 10 at fraction 0.55 gives 0 + (int) 5.5 = 5.
    int newLeft = start.left + (int) ((end.left - start.left) * fraction);
    int newTop = start.top + (int) ((end.top - start.top) * fraction);
    int newRight = start.right + (int) ((end.right - start.right) * fraction);
    int newBottom = start.bottom + (int) ((end.bottom - start.bottom) * fraction);

    if (cachedRect == null) {
      return new Rect(newLeft, newTop, newRight, newBottom);
    } else {
      cachedRect.set(newLeft, newTop, newRight, newBottom);
      return cachedRect;
    }
  }
}
