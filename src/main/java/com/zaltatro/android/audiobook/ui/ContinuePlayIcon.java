/*
 * A skin-aware icon view. When its background is a GradientDrawable, it recolors that background
 * with the common widget skin color and sets its image. updateSkin repeats this and then tints the
 * image with the same skin color.
 */
package com.zaltatro.android.audiobook.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtil;
import com.zaltatro.common.widget.KGTransImageView;

public class ContinuePlayIcon extends KGTransImageView implements SkinAware {
    public ContinuePlayIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ContinuePlayIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        applyBackground();
    }

    /**
     * Acts only on a GradientDrawable background. With no background, or with any other drawable
     * type, nothing changes, not even the image resource.
     */
    private void applyBackground() {
        GradientDrawable background = null;
        if (getBackground() == null) {
            background = null;
        } else if (getBackground() instanceof GradientDrawable) {
            background = (GradientDrawable) getBackground();
        } else {
            background = null;
        }
        if (background != null) {
            background.setColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
            setImageResource(R.drawable.c5o);
            background.setStroke(DisplayUtil.dip2px(KGCommonApplication.getContext(), 1.0F),
                    SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
            // GradientDrawable alpha runs from 0 to 255, so 30 leaves the fill and stroke about 12
            // percent opaque.
            background.setAlpha(30);
            setBackgroundDrawable(background);
        }
    }

    public void applyColorFilter() {
        if (getDrawable() != null) {
            getDrawable().setColorFilter(
                    SkinManager2.getColorFilter(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET)));
        }
    }

    /**
     * The background step runs first because applyBackground may replace the image.
     * applyColorFilter then tints whichever drawable is current, so a newly set image also gets
     * the filter.
     */
    @Override
    public void updateSkin() {
        applyBackground();
        applyColorFilter();
    }
}
