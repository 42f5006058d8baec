/*
 * A relative layout that owns a SkinController rooted at itself. Its subtree is refreshed after
 * inflation and on each skin-change broadcast received while attached. The layout does not
 * implement SkinAware itself, so the tree walk skips it and updates only its descendants that do.
 */
package com.zaltatro.android.musiczone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class DynamicSkinRelativeLayout extends RelativeLayout implements Releasable {
    private SkinController skinController = null;
    
    public DynamicSkinRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initController();
    }

    public DynamicSkinRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initController();
    }

    private void initController() {
        skinController = new SkinController(this);
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        skinController.unregisterReceiver();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        skinController.registerReceiver();
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        skinController.onFinishInflate();
    }
    
    public SkinController getController() {
        return skinController;
    }

    @Override
    public void release() {
        if (getController() != null) {
            getController().unregisterReceiver();
        }
    }
}
