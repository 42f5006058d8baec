package com.zaltatro.common.skinpro.widget.base;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

/**
 * A text view whose compound drawables (its icons) are tinted with a skin colour: the normal
 * colour when one is set through {@link #setmNormalColor(int)}, else COMMON_WIDGET.
 */
public abstract class AbsSkinBaseTextWithDrawable extends TextView implements SkinAware {

    protected int commonWidgetColor;
    protected Drawable[] compoundDrawables;
    protected ColorFilter colorFilter;
    /** 0 while unset. */
    private int normalColor;
    /** The icons and their filter as refreshDrawables took them; refreshIcons applies them. */
    protected Drawable[] songItemContent;
    protected ColorFilter insertPlayIcon;

    public AbsSkinBaseTextWithDrawable(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsSkinBaseTextWithDrawable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        commonWidgetColor = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        updateColorFilter();
        applyColorFilter();
    }

    /** Takes the icons as they are now and the filter of the colour they get. */
    protected void updateColorFilter() {
        compoundDrawables = getCompoundDrawables();
        colorFilter = SkinManager2.getColorFilter(normalColor != 0 ? normalColor : commonWidgetColor);
    }

    /** Takes the icons and their filter anew; a subclass may change them before refreshIcons. */
    protected void refreshDrawables() {
        updateColorFilter();
        songItemContent = compoundDrawables;
        insertPlayIcon = colorFilter;
    }

    /** Tints the icons that refreshDrawables took with its filter. */
    protected void refreshIcons() {
        compoundDrawables = songItemContent;
        colorFilter = insertPlayIcon;
        applyColorFilter();
    }

    public void applyColorFilter() {
        if (compoundDrawables == null) {
            return;
        }
        for (Drawable d : compoundDrawables) {
            if (d != null) {
                d.setColorFilter(colorFilter);
            }
        }
    }

    /** Tints the icons with {@code color} from now on. */
    public void setmNormalColor(int color) {
        normalColor = color;
        updateColorFilter();
        applyColorFilter();
    }

    @Override
    public void updateSkin() {
        commonWidgetColor = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        updateColorFilter();
        applyColorFilter();
    }
}
