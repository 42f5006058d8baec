/*
 * A RelativeLayout whose rounded background is rebuilt from the skin on each updateSkin call.
 * Until that first call, this class sets no background of its own.
 */
package com.zaltatro.android.mymusic.playlist.postrecord.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;

public class TNCSkinSearchLayout extends RelativeLayout implements SkinAware {

    private float backgroundAlpha = 0.04f;

    public TNCSkinSearchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TNCSkinSearchLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void updateSkin() {
        GradientDrawable drawable = new GradientDrawable();
        // Converts 15dp to pixels for the current display density. The fill is the primary text
        // colour with backgroundAlpha (0.04) applied.
        drawable.setCornerRadius(DisplayUtils.dip2px(getContext(), 15f));
        int color = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
        int colorV2 = SkinColorUtils.applyAlpha(color, backgroundAlpha);
        drawable.setColor(colorV2);
        setBackgroundDrawable(drawable);
    }
}
