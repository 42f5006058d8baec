package com.zaltatro.common.widget.button;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;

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

    /** The current skin's colour of that kind, for looks that follow the skin. */
    protected int getSkinColor(SkinColorType type) {
        return SkinManager2.getInstance().getColor(type);
    }

    /** The app's resources, for the sizes and colours a look reads. */
    protected Resources getResources() {
        return KGCommonApplication.getContext().getResources();
    }

    /** Puts this look on the button. */
    void applyTo(KGCommonButton button) {
        Drawable bg = createBackground();
        button.setBackground(bg);
        button.setTextColor(getTextColor());
    }
}
