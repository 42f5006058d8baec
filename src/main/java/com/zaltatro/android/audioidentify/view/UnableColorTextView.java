package com.zaltatro.android.audioidentify.view;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.manager.SkinManager2;

/**
 * Tints the TextView's compound drawables: one colour filter normally and another while the view
 * is pressed, selected or focused. Both filters are built once from colour resources through
 * SkinManager2. The tint is re-applied whenever the drawable state changes.
 */
public class UnableColorTextView extends TextView {

    private ColorFilter normalFilter;
    private ColorFilter pressedFilter;
    private Drawable[] drawables;

    public UnableColorTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UnableColorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFilters();
    }

    /**
     * 初始化两个ColorFilter,一个用于正常显示,一个用于按下效果的显示.
     */
    private void initFilters() {
        int normalColor = getResources().getColor(R.color.a44);
        int pressedColor = getResources().getColor(com.zaltatro.common.R.color.audio_item_pressed_color);

        normalFilter = SkinManager2.getInstance().createColorFilter(normalColor);
        pressedFilter = SkinManager2.getInstance().createColorFilter(pressedColor);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateColorFilter();
    }

    private void updateColorFilter() {
        // getCompoundDrawables gives the left, top, right and bottom drawables, and any side
        // without one is null.
        drawables = getCompoundDrawables();
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                boolean needFilter = isPressed() || isSelected() || isFocused();
                // mutate keeps the filter from reaching other views that share this drawable's
                // state.
                drawable.mutate().setColorFilter(needFilter ? pressedFilter : normalFilter);
            }
        }
    }
}
