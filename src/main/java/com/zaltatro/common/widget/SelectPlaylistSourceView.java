package com.zaltatro.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.zaltatro.common.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.skinpro.widget.base.AbsSkinBaseTextWithDrawable;

public class SelectPlaylistSourceView extends AbsSkinBaseTextWithDrawable implements SkinAware {

    private int normalTextColor;
    private int selectedTextColor;
    private int normalBgColor;
    private int selectedBgColor;

    private boolean selected = false;

    public SelectPlaylistSourceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initColors();
    }

    public SelectPlaylistSourceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initColors();
    }

    public void setSelect(boolean select) {
        selected = select;
        updateSkin();
    }

    private void initColors() {
        selectedTextColor = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        normalTextColor = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);
        normalBgColor = SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE);
        selectedBgColor = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET,0.06f);
    }

    public void refreshTextAndBackground() {
        if (selected) {
            setTextColor(selectedTextColor);
        } else {
            setTextColor(normalTextColor);
        }

        Drawable backgroundDrawable = createBackgroundDrawable();
        setBackgroundDrawable(backgroundDrawable);
    }

    private Drawable createBackgroundDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(selected ? selectedBgColor:normalBgColor);
        drawable.setShape(GradientDrawable.RECTANGLE);
        float radius = getResources().getDimensionPixelSize(R.dimen.common_corner_radius_9_0);
        drawable.setCornerRadius(radius);
        return drawable;
    }


    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        int color = this.isPressed() || this.isFocused() || this.isSelected() ? 153: 255;
        float alpha = color / 255f;
        setAlpha(alpha);
    }

    @Override
    public void updateSkin() {
        initColors();
        refreshDrawables();
        refreshTextAndBackground();
        refreshIcons();
    }

    @Override
    protected void refreshDrawables() {
        super.refreshDrawables();
        songItemContent = getCompoundDrawables();
        int insertColor = selected?selectedTextColor:normalTextColor;
        insertPlayIcon = SkinManager2.getInstance().getSkinFilter(insertColor);
    }
}
