package com.zaltatro.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

/** A container whose background takes the title-bar colour of the current skin, and follows skin changes. */
public class SkinWidget extends FrameLayout implements SkinAware {

    public SkinWidget(Context context) {
        this(context, null);
    }

    public SkinWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateSkin();
    }

    @Override
    public void updateSkin() {
        setBackgroundColor(SkinManager2.getInstance().getColor(SkinColorType.TITLE));
    }
}
