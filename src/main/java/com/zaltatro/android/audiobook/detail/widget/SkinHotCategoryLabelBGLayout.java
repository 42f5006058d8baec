/*
 * Paints hot-category labels with a rounded background whose fill depends on the active skin, and
 * dims the whole layout while pressed, selected or focused. The background is built in the
 * constructor and rebuilt only on a skin update, since its radius does not depend on size.
 */
package com.zaltatro.android.audiobook.detail.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtil;

/**
 * 热门分类标签背景
 */
public class SkinHotCategoryLabelBGLayout extends LinearLayout implements SkinAware {

    public SkinHotCategoryLabelBGLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinHotCategoryLabelBGLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        updateBackground();
    }


    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Alpha dims children too; 0.3 in any of the three states, 1 otherwise.
        if (isPressed() || isSelected() || isFocused()) {
            setAlpha(0.3f);
        } else {
            setAlpha(1);
        }
    }


    @Override
    public void updateSkin() {
        updateBackground();
    }

    private void updateBackground() {
        // The radius is a fixed 6 through dipToPx with the application context.
        float radius = DisplayUtil.dipToPx(KGCommonApplication.getContext(), 6f);
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(radius);
        // The bold-line check comes first and wins even when a tint check would also match; every
        // other skin passes its color through withAlpha with 0.04.
        if (SkinUtils.isBoldLineSkin()) {
            shape.setColor(SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE));
        } else if (SkinUtils.isWidgetTintSkin() || SkinUtils.isColorSkin()) {
            shape.setColor(SkinColorUtils.withAlpha(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET), 0.04f));
        } else if (SkinUtils.isTitleTintSkin()) {
            shape.setColor(SkinColorUtils.withAlpha(SkinManager2.getInstance().getColor(SkinColorType.TITLE), 0.04f));
        } else {
            shape.setColor(SkinColorUtils.withAlpha(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET), 0.04f));
        }
        this.setBackground(shape);
    }

}
