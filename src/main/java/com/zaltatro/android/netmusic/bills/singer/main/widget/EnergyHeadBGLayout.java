/*
 * Keeps a frame layout's background in the skin's line color: each constructor applies it once,
 * and the skin system can call updateSkin again to repaint it after a theme change.
 */
package com.zaltatro.android.netmusic.bills.singer.main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class EnergyHeadBGLayout extends FrameLayout implements SkinAware {

    public EnergyHeadBGLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSkin();
    }

    public EnergyHeadBGLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSkin();
    }

    private void initSkin() {
        updateSkin();
    }

    @Override
    public void updateSkin() {
        // The color is looked up on every call instead of being stored, so a later skin switch
        // picks up the new value.
        int color = SkinManager2.getInstance().getColor(SkinColorType.LINE);
        setBackgroundColor(color);
    }
}
