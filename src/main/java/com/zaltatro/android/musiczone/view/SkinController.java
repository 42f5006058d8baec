/*
 * Walks a view tree and calls updateSkin on each SkinAware view. The walk runs once through
 * onFinishInflate and again on each skin-change broadcast. The host layout forwards its attach and
 * detach callbacks to registerReceiver and unregisterReceiver.
 */
package com.zaltatro.android.musiczone.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.common.broadcast.BroadcastHelper;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class SkinController {
    private ViewGroup root = null;
    /**
     * Set to false only by registerReceiverUnconditionally and never set back, which turns
     * registration on attach off for good.
     */
    private boolean autoRegister = true;
    /**
     * One receiver instance per controller, so register and unregister always act on the same
     * object.
     */
    private BroadcastReceiver skinReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshSkin();
        }
    };
    
    public SkinController(ViewGroup root) {
        this.root = root;
    }
    
    public void registerReceiver() {
        // Does nothing once automatic registration has been turned off.
        if (autoRegister)
            BroadcastHelper.registerReceiver(skinReceiver, new IntentFilter("action.com.kugou.android.skin.changed"));
    }
    
    /**
     * 注册接收器，并关闭挂载时的自动注册
     */
    public void registerReceiverUnconditionally() {
        autoRegister = false;
        BroadcastHelper.registerReceiver(skinReceiver, new IntentFilter("action.com.kugou.android.skin.changed"));
    }
    
    /**
     * 反注册接收器
     */
    public void unregisterReceiver() {
        // Unregisters whatever the value of autoRegister.
        BroadcastHelper.unregisterReceiver(skinReceiver);
    }
    
    /**
     * 视图初始化完成时调用一次刷新
     */
    public void onFinishInflate() {
        refreshSkin();
    }
    
    /**
     * 刷新皮肤
     */
    public void refreshSkin() {
        applySkinToTree(root);
    }
    
    /**
     * 递归刷新一颗控件树
     * 
     * @param vg
     */
    public static void applySkinToTree(ViewGroup vg) {
        if (vg == null) {
            return;
        }
        // The group is updated before its children, and the walk goes depth-first in child index
        // order.
        applySkinToView(vg);
        int count = vg.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = vg.getChildAt(i);
            if (child != null) {
                // Recursing updates the nested group itself through applySkinToView at the start
                // of that call, then updates its children.
                if (child instanceof ViewGroup) {
                    applySkinToTree((ViewGroup) child);
                } else {
                    applySkinToView(child);
                }
            }
        }
    }

    /**
     * 刷新单个控件
     * 
     * @param view
     */
    public static void applySkinToView(View view) {
        if (view == null) {
            return;
        }
        if (view instanceof SkinAware) {
            ((SkinAware) view).updateSkin();
        }
    }
}
