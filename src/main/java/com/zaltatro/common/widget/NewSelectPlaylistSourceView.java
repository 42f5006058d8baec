/*
 * Skinned text view for a playlist source choice. setSelect stores the flag and runs updateSkin,
 * which reloads colors from SkinManager2, tints the compound drawables, and rebuilds the text
 * color and rounded background for the current state. Pressed, focused or View-selected states dim
 * the whole view, apart from the private flag.
 */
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

public class NewSelectPlaylistSourceView extends AbsSkinBaseTextWithDrawable implements SkinAware {

    private int normalTextColor;
    private int selectedTextColor;
    private int normalBgColor;
    private int selectedBgColor;

    private boolean selected = false;

    public NewSelectPlaylistSourceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only the color fields are loaded here; nothing in this constructor applies them to the
        // text or background.
        initColors();
    }

    public NewSelectPlaylistSourceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initColors();
    }

    public void setSelect(boolean select) {
        selected = select;
        updateSkin();
    }

    private void initColors() {
        // Both states read the title primary color, with the backgrounds at 10% alpha; they are
        // read again on every updateSkin, so a skin switch is picked up.
        selectedTextColor = SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR);
        normalTextColor = SkinManager2.getInstance().getColor(SkinColorType.TITLE_PRIMARY_COLOR);
        normalBgColor = SkinManager2.getInstance().getColorWithAlpha(SkinColorType.TITLE_PRIMARY_COLOR,0.1f);
        selectedBgColor = SkinManager2.getInstance().getColorWithAlpha(SkinColorType.TITLE_PRIMARY_COLOR,0.1f);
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
        // The corner radius comes from a dimension resource, converted to whole pixels.
        float radius = getResources().getDimensionPixelSize(R.dimen.common_corner_radius_9_0);
        drawable.setCornerRadius(radius);
        return drawable;
    }


    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // This uses View.isSelected, not the private selected flag; 153/255 gives alpha 0.6 in
        // those states and 1.0 otherwise.
        int color = this.isPressed() || this.isFocused() || this.isSelected() ? 153: 255;
        float alpha = color / 255f;
        setAlpha(alpha);
    }

    @Override
    public void updateSkin() {
        // Colors are reloaded first because refreshDrawables and refreshTextAndBackground read
        // them; refreshIcons runs last, after songItemContent and insertPlayIcon have been reset.
        initColors();
        refreshDrawables();
        refreshTextAndBackground();
        refreshIcons();
    }

    @Override
    protected void refreshDrawables() {
        super.refreshDrawables();
        songItemContent = getCompoundDrawables();
        // The icon filter follows the text color of the current state.
        int insertColor = selected?selectedTextColor:normalTextColor;
        insertPlayIcon = SkinManager2.getInstance().getSkinFilter(insertColor);
    }
}
