/*
 * Immutable pair of minimum and maximum ints; nothing here orders or checks the two values.
 */
package com.zaltatro.framework.musicfees.ui.model;

public class FeeRange {

  private int min;
  private int max;

  public FeeRange(int min, int max) {
    this.min = min;
    this.max = max;
  }

  public int getMin() {
    return min;
  }

  public int getMax() {
    return max;
  }
}
