/*
 * Base for gift dialogs anchored to the bottom of the window. It applies the subclass's animation
 * style when enabled, the inherited width, and a height that falls back to wrapping the content.
 */
package com.zaltatro.android.app.minigame.gift.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * 游戏礼物相关，从屏幕底部向上弹出的dialog基类
 */

public abstract class BaseGiftDialog extends BaseCenterDialog {
    private int dialogHeight;

    public BaseGiftDialog(Context context) {
        super(context);
    }

    @Override
    protected abstract View createContentView(LayoutInflater inflater);

    @Override
    public void updateLayoutParams() {
        WindowManager.LayoutParams lp = window.getAttributes();
        if (useAnimation()) {
            lp.windowAnimations = getAnimationStyle();
        }
        lp.width = width;
        // A height of zero or less falls back to wrapping the content.
        lp.height = dialogHeight > 0 ? dialogHeight : ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
    }
}
