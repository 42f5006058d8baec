/*
 * An image button for the player page that sets its own alpha from its press state and can be
 * clipped through a ClipHelper. On each drawable-state refresh, alpha becomes 0.3 while pressed
 * and enabled, and PlayerSettings.getOverlayAlpha() otherwise. setDrawableState(false) turns this
 * off.
 */
package com.zaltatro.android.app.player.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.android.app.player.settings.PlayerSettings;
import com.zaltatro.common.accessibility.widget.AccessibilityImageButton;

/**
 * 带alpha透明度切换的图标控件
 */
public class PlayerIconAlphaButton extends AccessibilityImageButton {

    private ClipHelper clipHelper;//裁剪辅助类
    private boolean alphaEnabled = true;

    public PlayerIconAlphaButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerIconAlphaButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initClipHelper();
    }

    private void initClipHelper() {
        clipHelper = new ClipHelper(this);
    }

    public void setDrawableState(boolean enabled){
        // When false, refreshDrawableState leaves alpha alone, so callers can set it freely.
        alphaEnabled = enabled;
    }

    @Override
    public void refreshDrawableState() {
        super.refreshDrawableState();
        if(alphaEnabled){
            if (isPressed() && isEnabled()) {
                setAlpha(0.3f);
            } else {
                setAlpha(PlayerSettings.getOverlayAlpha());
            }
        }
    }

    /**
     * 设置是否需要裁剪，不带过渡效果
     */
    public void setShouldClip(boolean needClip) {
        // The same as setClip with the transition turned off.
        setClip(needClip, false);
    }

    /**
     * 设置是否需要裁剪
     */
    public void setClip(boolean needClip, boolean transition) {
        // The helper is created in the constructor, and requests are ignored while it is null.
        if (clipHelper != null) {
            clipHelper.setClip(needClip, transition);
        }
    }
}
