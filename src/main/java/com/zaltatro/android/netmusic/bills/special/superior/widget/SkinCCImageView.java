/*
 * Image view that tints itself with the skin manager's common-widget color filter, or stays
 * untinted once the filter is turned off.
 */
package com.zaltatro.android.netmusic.bills.special.superior.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class SkinCCImageView extends KGImageView implements SkinAware {

    /**
     * Starts true, so updateSkin tints the image until setUseColorFilter(false) is called.
     */
    private boolean useColorFilter = true;

    public SkinCCImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Calls updateSkin at once, so the change shows without waiting for a skin change.
     */
    public void setUseColorFilter(boolean use) {
        useColorFilter = use;
        updateSkin();
    }

    public SkinCCImageView(Context context, AttributeSet attrs) {
        // Passes -1 as defStyle to the three-argument constructor.
        this(context, attrs, -1);
    }

    @Override
    public void updateSkin() {
        if (useColorFilter) {
            setColorFilter(SkinManager2.getInstance()
                    .getColorFilter(SkinColorType.COMMON_WIDGET));
        } else {
            clearColorFilter();
        }
    }
}
