/*
 * Mutable list row made of a label and a checked flag; the one-argument constructor leaves checked
 * false.
 */
package com.zaltatro.android.app.eq.fragment.multiroom;

/**
 * 列表Item
 */
public class MultiRoomItem {
  public String label;
  public boolean checked;
  
  public MultiRoomItem(String label) {
    this.label = label;
  }
  
  public MultiRoomItem(String label, boolean checked) {
    this.label = label;
    this.checked = checked;
  }
}
