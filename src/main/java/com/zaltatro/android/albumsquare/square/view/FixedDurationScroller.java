/*
 * Scroller whose startScroll ignores the caller's duration and always uses the duration field, 800
 * ms unless setDuration changes it.
 */
package com.zaltatro.android.albumsquare.square.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class FixedDurationScroller extends Scroller {

  private int duration = 800;

  public FixedDurationScroller(Context context, Interpolator interpolator) {
    super(context, interpolator);
  }

  @Override
  public void startScroll(int startX, int startY, int dx, int dy, int duration) {
    super.startScroll(startX, startY, dx, dy, this.duration);
  }

  public void setDuration(int duration) {
    this.duration = duration;
  }
}
