package com.zaltatro.android.app.player.comment.views;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinBasicIconImgView;

/**
 * A skin-tinted icon (like, favourite) whose activated state shows in the skin's pressed colour.
 * Version 1 (the default) follows the skin; any other version leaves the tint to the caller.
 */
public class StateImageView extends SkinBasicIconImgView {
    /** Set for a version other than 1; false while the base class's constructor tints the icon. */
    private boolean tintedByCaller;

    public StateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVersion(int version) {
        tintedByCaller = version != 1;
        if (!tintedByCaller) {
            updateSkin();
        } else {
            clearColorFilter();
        }
    }

    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);
        applyColorFilter();
    }

    @Override
    public void applyColorFilter() {
        if (tintedByCaller) {
            return;
        }
        if (isActivated()) {
            SkinManager2 skin = SkinManager2.getInstance();
            setColorFilter(skin.getColorFilter(skin.getColor(getmPressedColorType())));
        } else {
            super.applyColorFilter();
        }
    }
}
