/*
 * Plain mutable holder for a height value and a width value.
 */
package com.zaltatro.android.app.remixflutter.view;

public class Size {
  public int height;
  public int width;
}
