/*
 * A title text view that follows the current skin: it tints its compound drawables and text with
 * the skin's title color, or, when filtering is off, clears the drawable tints and uses opaque
 * white text. refreshColors does all of this and runs from the three-argument constructor, from
 * setEnableDrawableColorFilter, and whenever updateSkin is called.
 */
package com.zaltatro.android.mymusic.playlist.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.widget.KGTransTextView;

public class SkinTitleTransTextView extends KGTransTextView implements SkinAware {
    private boolean enableColorFilter = true;
    private int titleColor;

    /**
     * This constructor does not call refreshColors, so colors apply at the first updateSkin or
     * setEnableDrawableColorFilter call.
     */
    public SkinTitleTransTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinTitleTransTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshColors();
    }

    private void refreshColors() {
        titleColor = SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR);
        // Entries of the returned array can be null for sides without a drawable, so each one is
        // checked in the loop.
        Drawable[] drawables = getCompoundDrawables();
        if (drawables == null) {
            // 如果Drawable为空，就不需要再继续走下面的逻辑
            return;
        }

        for (Drawable drawable : drawables) {
            if (drawable != null) {
                if (enableColorFilter) {
                    drawable.setColorFilter(titleColor, PorterDuff.Mode.SRC_IN);
                } else {
                    drawable.setColorFilter(null);
                }
            }
        }
        // The text color follows the same flag as the drawables.
        if (enableColorFilter) {
            setTextColor(SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR));
        } else {
            setTextColor(0xFFFFFFFF);
        }
    }

    /**
     * 设置是否启用DrawableColorFilter,目前默认是开启:true
     *
     * @param enableFilter true:开启DrawableColorFilter,false:关闭
     */
    public void setEnableDrawableColorFilter(boolean enableFilter) {
        enableColorFilter = enableFilter;
        refreshColors();
    }

    @Override
    public void updateSkin() {
        refreshColors();
    }
}
