/*
 * An image button for the player page that hands its alpha to FlowZoneUtils.updateAlpha on every
 * drawable-state refresh, unless setDrawableState(false) turned that off. It forwards clipping
 * requests to a ClipHelper created in the constructor.
 */
package com.zaltatro.android.app.player.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.accessibility.widget.AccessibilityImageButton;

/**
 * 播放页使用的ImageButton
 */
public class PlayerImageButton extends AccessibilityImageButton {

  private ClipHelper clipHelper;//裁剪辅助类
  private boolean alphaEnabled = true;

  public PlayerImageButton(Context context) {
    this(context, null);
  }

  public PlayerImageButton(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PlayerImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initClipHelper();
  }

  private void initClipHelper() {
    clipHelper = new ClipHelper(this);
  }

  public void setDrawableState(boolean enabled){
    // With false, alpha is no longer updated when the drawable state changes.
    alphaEnabled = enabled;
  }

  @Override
  public void refreshDrawableState() {
    super.refreshDrawableState();
    if(alphaEnabled){
      // Runs after the superclass refresh, on every drawable-state change.
      FlowZoneUtils.updateAlpha(this);
    }
  }

  /**
   * 设置是否需要裁剪，不带过渡效果
   */
  public void setShouldClip(boolean needClip) {
    // A shortcut for setClip without a transition.
    setClip(needClip, false);
  }

  /**
   * 设置是否需要裁剪
   */
  public void setClip(boolean needClip, boolean transition) {
    if (clipHelper != null) {
      clipHelper.setClip(needClip, transition);
    }
  }
}
