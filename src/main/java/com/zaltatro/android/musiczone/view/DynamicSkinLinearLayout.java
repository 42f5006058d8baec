/*
 * A linear layout that owns a SkinController rooted at itself. Skin-aware views in its subtree are
 * refreshed once after inflation and again on each skin-change broadcast. Normally the receiver
 * follows attach and detach. After registerSkinReceiver is called, later attaches no longer
 * register it, while detach still unregisters it. The layout's own updateSkin is empty even though
 * the tree walk reaches it.
 */
package com.zaltatro.android.musiczone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zaltatro.common.skinpro.widget.SkinAware;

public class DynamicSkinLinearLayout extends LinearLayout implements Releasable, SkinAware {
    private SkinController skinController = null;
    
    public DynamicSkinLinearLayout(Context context) {
        super(context);
        initController();
    }

    public DynamicSkinLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initController();
    }

    public DynamicSkinLinearLayout(Context context, AttributeSet attrs, int defStyle) {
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
    
    /**
     * Registers now and turns off registration on attach. After a detach, the receiver stays off
     * until this is called again.
     */
    public void registerSkinReceiver() {
        skinController.registerReceiverUnconditionally();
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
