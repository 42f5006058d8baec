/*
 * An edit text whose hint colour follows the skin: updateSkin sets the hint to the primary text
 * colour with hintAlpha applied.
 */
package com.zaltatro.android.mymusic.playlist.postrecord.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.widget.base.KugouEditText;

public class TNCAlphaSkinSearchEditText extends KugouEditText implements SkinAware {

    /**
     * Public, 0.5 by default, and read only inside updateSkin, so a new value shows only after the
     * next skin update.
     */
    public float hintAlpha = 0.5f;

    public TNCAlphaSkinSearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TNCAlphaSkinSearchEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void updateSkin() {
        int color = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
        int colorV2 = SkinColorUtils.applyAlpha(color, hintAlpha);
        this.setHintTextColor(colorV2);
    }
}
