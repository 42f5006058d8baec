package com.zaltatro.common.widget.button;

import android.graphics.drawable.Drawable;

/**
 * How a {@link KGCommonButton} looks: its background and its text colour. Subclasses give the
 * background under one of the names callers use.
 */
public abstract class AbsButtonState {

    /** Whether the button shows as active (filled) rather than plain; looks that have no such
     * difference ignore it. */
    protected boolean active;

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    protected abstract int getTextColor();

    protected Drawable createBackground() {
        return createDrawable();
    }

    protected Drawable createDrawable() {
        return getBackgroundDrawable();
    }

    protected Drawable getBackgroundDrawable() {
        return null;
    }

    /** Puts this look on the button. */
    void applyTo(KGCommonButton button) {
        Drawable bg = createBackground();
        button.setBackground(bg);
        button.setTextColor(getTextColor());
    }
}
