/*
 * A frame layout that owns a SkinController rooted at itself. Skin-aware views in its subtree are
 * refreshed once after inflation and again on each skin-change broadcast received while the layout
 * is attached. The receiver is registered on attach and unregistered on detach. release
 * unregisters it on demand. The controller also calls this layout's own empty updateSkin, because
 * the tree walk starts at the root.
 */
package com.zaltatro.android.musiczone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zaltatro.common.skinpro.widget.SkinAware;

public class DynamicSkinFrameLayout extends FrameLayout implements Releasable, SkinAware {
    private SkinController skinController = null;

    public DynamicSkinFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initController();
    }

    public DynamicSkinFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initController();
    }

    private void initController() {
        // Created in every constructor so the controller exists before the inflate and attach
        // callbacks use it.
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
    public void updateSkin() {
        
    }

    @Override
    public void release() {
        if (getController() != null) {
            getController().unregisterReceiver();
        }
    }
}
