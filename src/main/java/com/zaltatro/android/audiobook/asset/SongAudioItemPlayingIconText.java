/*
 * Draws text whose color and compound drawable tint follow the skin's secondary text color, and
 * dims the view while it is selected or pressed. The constructor and updateSkin run the same
 * sequence: build the color filter, set the text color, then tint the drawables.
 */
package com.zaltatro.android.audiobook.asset;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class SongAudioItemPlayingIconText extends TextView implements SkinAware {

    /**
     * Filled on the first tint pass and reused afterwards, so later skin updates tint the same
     * drawable objects.
     */
    private Drawable[] compoundDrawables;
    private ColorFilter tintFilter;

    public SongAudioItemPlayingIconText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public SongAudioItemPlayingIconText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAppearance();
    }

    /**
     * 初始化皮肤相关颜色
     */
    private void initAppearance() {
        // The filter must be built before applyDrawableTint uses it.
        initTintFilter();
        applyTextColor();
        applyDrawableTint();
    }

    private void initTintFilter() {
        SkinManager2.getInstance();
        tintFilter = SkinManager2.createColorFilter(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
    }

    private void applyTextColor() {
        int textColor = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);
        setTextColor(textColor);
    }

    private void applyDrawableTint() {
        if (compoundDrawables == null) {
            compoundDrawables = getCompoundDrawables();
        }
        if (compoundDrawables == null) {
            return;
        }
        for (Drawable dr : compoundDrawables) {
            if (dr != null) {
                // The drawable is mutated first so the filter does not reach other views that
                // share its state.
                dr.mutate();
                dr.setColorFilter(tintFilter);
            }
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // The view draws at 0.3 alpha while selected or pressed, and fully opaque otherwise.
        boolean isEnable = isSelected() || isPressed();
        setAlpha(isEnable ? 0.3f : 1f);
    }

    @Override
    public void updateSkin() {
        initAppearance();
    }
}
