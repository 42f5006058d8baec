/*
 * A text view that re-derives its skin colours on every drawable state change and on each skin
 * update. The text uses the primary text colour at 0.5 alpha, and the compound drawables are
 * tinted with a colour filter built from the full primary text colour. applyTextColor must run
 * before applyDrawableTint, because it fills the two fields the tint step reads.
 */
package com.zaltatro.android.mymusic.playlist.postrecord.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class TNCSkinTextView extends TextView implements SkinAware {

    private Drawable[] compoundDrawables;
    private ColorFilter colorFilter;

    public TNCSkinTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TNCSkinTextView(Context context, AttributeSet attrs, int defStyleRes) {
        super(context, attrs, defStyleRes);
    }

    private void applyTextColor() {
        compoundDrawables = getCompoundDrawables();
        int color = SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT);
        colorFilter = SkinManager2.getInstance().getColorFilter(color);
        int colorV2 = SkinColorUtils.applyAlpha(SkinManager2.getInstance().getColor(SkinColorType.PRIMARY_TEXT), 0.5f);
        this.setTextColor(colorV2);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        applyTextColor();
        applyDrawableTint();
    }

    /**
     * Does nothing until applyTextColor has stored the drawables, and skips null slots. mutate
     * keeps the filter from reaching other drawables that share the same constant state.
     */
    private void applyDrawableTint() {
        if (compoundDrawables == null) {
            return;
        }
        for (Drawable drawable : compoundDrawables) {
            if (drawable != null) {
                drawable.mutate().setColorFilter(colorFilter);
            }
        }
    }

    @Override
    public void updateSkin() {
        applyTextColor();
        applyDrawableTint();
    }
}
