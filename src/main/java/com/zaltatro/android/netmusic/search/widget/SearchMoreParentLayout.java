/*
 * A LinearLayout that paints its own background colour. It uses the primary skin text colour at 2%
 * alpha normally, and the list-selected colour while it is pressed, selected or focused. The
 * colour is recomputed at construction, on every drawable state change and on skin updates.
 */
package com.zaltatro.android.netmusic.search.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class SearchMoreParentLayout extends LinearLayout implements SkinAware {

    private int normalColor;
    private int pressedColor;

    public SearchMoreParentLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchMoreParentLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Called here so the view has a background before any state change happens.
        updateColors();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // The colour is chosen after the superclass updates the state, so isPressed and the other
        // checks read the new state.
        updateColors();
    }

    private void updateColors() {
        normalColor = SkinColorUtils.alphaColor(SkinManager2.getInstance().getColor(
                SkinColorType.PRIMARY_TEXT), 0.02F);
        pressedColor = getResources().getColor(R.color.skin_list_selected);
        // Pressed, selected and focused all share one highlight colour; only when none apply is
        // the faint normal colour used.
        setBackgroundColor(isPressed() || isSelected() || isFocused() ? pressedColor : normalColor);
    }

    @Override
    public void updateSkin() {
        updateColors();
    }
}
