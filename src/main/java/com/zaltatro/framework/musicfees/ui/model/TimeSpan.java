/*
 * Immutable wrapper for one long value in milliseconds.
 */
package com.zaltatro.framework.musicfees.ui.model;

public class TimeSpan {
  private long millis;

  public TimeSpan(long millis) {
    this.millis = millis;
  }

  public long getMillis() {
    return millis;
  }
}
