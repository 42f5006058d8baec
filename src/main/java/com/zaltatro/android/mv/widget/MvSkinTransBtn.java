/*
 * Image button tinted with the skin's primary text color, optionally faded by colorAlpha.
 * updateSkin and setColorAlpha apply the skin color, while setDftSkinColor tints from the app's
 * color resource with the given alpha until the next updateSkin replaces it.
 */
package com.zaltatro.android.mv.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.widget.KGTransImageButton;

public class MvSkinTransBtn extends KGTransImageButton implements SkinAware {
    private float colorAlpha = 1f;

    public MvSkinTransBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MvSkinTransBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The alpha is stored and applied at once, and it is kept for later skin changes.
     */
    public void setColorAlpha(float alpha) {
        this.colorAlpha = alpha;
        updateSkin();
    }

    @Override
    public void updateSkin() {
        int color = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
        // An alpha of exactly 1 leaves the skin color as it is; any other value goes through
        // applyAlpha first.
        if (colorAlpha != 1f) {
            color = SkinColorUtils.applyAlpha(color, colorAlpha);
        }
        setColorFilter(color);
    }

    public void setDftSkinColor(float alpha){
        // Reads the fixed resource color rather than the current skin, and colorAlpha is ignored
        // here.
        int color = getResources().getColor(R.color.skin_primary_text);
        color = SkinColorUtils.applyAlpha(color, alpha);
        setColorFilter(color);
    }

}
