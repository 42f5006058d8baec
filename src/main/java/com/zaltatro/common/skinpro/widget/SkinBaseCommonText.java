package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;

/** Text in PRIMARY_TEXT that turns to the skin's COMMON_WIDGET colour while its item is chosen. */
public class SkinBaseCommonText extends TextView implements SkinAware {

    private boolean viewSelected;

    public SkinBaseCommonText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinBaseCommonText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        updateSkin();
    }

    public void setViewSelected(boolean selected) {
        viewSelected = selected;
        updateSkin();
    }

    @Override
    public void updateSkin() {
        setTextColor(SkinManager2.getInstance().getColor(viewSelected ? SkinColorType.COMMON_WIDGET : SkinColorType.PRIMARY_TEXT));
    }
}
