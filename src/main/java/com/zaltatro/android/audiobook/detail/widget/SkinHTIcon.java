package com.zaltatro.android.audiobook.detail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

/**
 * An icon tinted with the skin's headline text colour; the tint follows the skin on updateSkin.
 */
public class SkinHTIcon extends ImageView implements SkinAware {

    public SkinHTIcon(Context context) {
        this(context, null);
    }

    public SkinHTIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateSkin();
    }

    @Override
    public void updateSkin() {
        setColorFilter(SkinManager2.getInstance().createColorFilter(
                SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT)));
    }
}
