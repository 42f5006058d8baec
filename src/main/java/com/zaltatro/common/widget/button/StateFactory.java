package com.zaltatro.common.widget.button;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Makes the looks that a {@link KGCommonButton} takes through setButtonState: one of the button's
 * styles, or another look, at a size ({@link KGCommonButton#SIZE_NORMAL}, {@link
 * KGCommonButton#SIZE_SMALL}), dimmed or not, active (filled) or not.
 */
public final class StateFactory {
    /** Filled in grey, as a button that can't be used yet. */
    public static final int STYLE_GREY = 8;
    /** Outlined in grey, as an unselected tag. */
    public static final int STYLE_GREY_OUTLINE = 9;

    private StateFactory() {
    }

    /**
     * A look in one of the button's styles: {@link KGCommonButton#STYLE_OUTLINE} outlines it in the
     * accent colour, {@link #STYLE_GREY_OUTLINE} and {@link KGCommonButton#STYLE_MUTED} in grey,
     * {@link #STYLE_GREY} fills it in grey, and the others fill it in the accent colour; dimmed
     * (1) draws it at a third of its opacity.
     */
    public static AbsButtonState create(Context context, int style, int size, int dimmed, boolean active) {
        SizedState state = new SizedState(null, style, size, dimmed != 0);
        state.setActive(active);
        return state;
    }

    /** The look of base, at the size, dimmed (1) or not. */
    public static AbsButtonState create(AbsButtonState base, Context context, int size, int dimmed, boolean active) {
        SizedState state = new SizedState(base, 0, size, dimmed != 0);
        state.setActive(active);
        return state;
    }

    private static final class SizedState extends AbsButtonState {
        private final AbsButtonState base;
        private final int style;
        private final int size;
        private final boolean dimmed;

        SizedState(AbsButtonState base, int style, int size, boolean dimmed) {
            this.base = base;
            this.style = style;
            this.size = size;
            this.dimmed = dimmed;
        }

        @Override
        protected Drawable createBackground() {
            if (base != null) {
                base.setActive(active);
                return dim(base.createBackground());
            }
            float density = android.content.res.Resources.getSystem().getDisplayMetrics().density;
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(45 * density);
            if (isOutline()) {
                bg.setColor(Color.TRANSPARENT);
                bg.setStroke(Math.max(1, Math.round(density)), colour());
            } else {
                bg.setColor(colour());
            }
            return dim(bg);
        }

        @Override
        protected int getTextColor() {
            int color;
            if (base != null) {
                base.setActive(active);
                color = base.getTextColor();
            } else {
                color = isOutline() ? colour() : Color.WHITE;
            }
            return dimmed ? (color & 0x00ffffff) | 0x4d000000 : color;
        }

        @Override
        void applyTo(KGCommonButton button) {
            button.setSize(size);
            super.applyTo(button);
        }

        private boolean isOutline() {
            return style == KGCommonButton.STYLE_OUTLINE || style == STYLE_GREY_OUTLINE
                    || style == KGCommonButton.STYLE_MUTED;
        }

        private int colour() {
            return style == STYLE_GREY || style == STYLE_GREY_OUTLINE || style == KGCommonButton.STYLE_MUTED
                    ? KGCommonButton.MUTED : KGCommonButton.ACCENT;
        }

        private Drawable dim(Drawable drawable) {
            if (drawable != null && dimmed) {
                drawable = drawable.mutate();
                drawable.setAlpha(77);
            }
            return drawable;
        }
    }
}
