/*
 * Holds three picker flags, all false by default. Their setters return this so calls can be
 * chained, and showCamera and singleChoice also have getters.
 */
package com.zaltatro.android.gallery.options;

public class SelectionOptions {
  private boolean showCamera = false;
  private boolean singleChoice = false;
  private boolean confirmOnPick = false;

  public boolean getShowCamera() {
    return this.showCamera;
  }

  public SelectionOptions setShowCamera(boolean value) {
    this.showCamera = value;
    return this;
  }

  public boolean getSingleChoice() {
    return this.singleChoice;
  }

  public SelectionOptions setSingleChoice(boolean value) {
    this.singleChoice = value;
    return this;
  }

  public SelectionOptions setConfirmOnPick(boolean value) {
    this.confirmOnPick = value;
    return this;
  }
}
