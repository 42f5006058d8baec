package com.zaltatro.common.skinpro.widget.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

/**
 * A check box whose box is drawn from two pictures tinted with skin colours. Subclasses load
 * {@link #pressedDrawable} (the checked picture) and {@link #normalDrawable} (the unchecked one),
 * with a copy of each ({@link #pressedBitmapDrawable}, {@link #normalBitmapDrawable}) that can take
 * a colour of its own, and colour them through {@link #setColors(int, int, int)} from
 * {@link #updateSkin()}.
 */
public abstract class AbsSkinCheckBox extends CheckBox implements SkinAware {

    protected Drawable pressedDrawable;
    protected Drawable normalDrawable;
    protected Drawable pressedBitmapDrawable;
    protected Drawable normalBitmapDrawable;

    /** Neither checked nor unchecked: the state of the item is unknown. */
    private boolean notCheck;

    public AbsSkinCheckBox(Context context) {
        super(context);
    }

    public AbsSkinCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Tints the box: unchecked in {@code normalColor}, checked in {@code selectedColor}, and
     * {@code pressedColor} while pressed. Does nothing before the pictures are loaded.
     */
    public void setColors(int normalColor, int selectedColor, int pressedColor) {
        if (pressedDrawable == null || normalDrawable == null) {
            return;
        }
        pressedDrawable.setColorFilter(SkinManager2.getColorFilter(selectedColor));
        normalDrawable.setColorFilter(SkinManager2.getColorFilter(normalColor));
        Drawable checkedPressed = pressedBitmapDrawable != null ? pressedBitmapDrawable : copyOf(pressedDrawable);
        Drawable uncheckedPressed = normalBitmapDrawable != null ? normalBitmapDrawable : copyOf(normalDrawable);
        checkedPressed.setColorFilter(SkinManager2.getColorFilter(pressedColor));
        uncheckedPressed.setColorFilter(SkinManager2.getColorFilter(pressedColor));

        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_checked, android.R.attr.state_pressed}, checkedPressed);
        states.addState(new int[]{android.R.attr.state_checked}, pressedDrawable);
        states.addState(new int[]{android.R.attr.state_pressed}, uncheckedPressed);
        states.addState(new int[]{}, normalDrawable);
        setButtonDrawable(states);
    }

    private static Drawable copyOf(Drawable drawable) {
        Drawable.ConstantState state = drawable.getConstantState();
        return state != null ? state.newDrawable().mutate() : drawable;
    }

    public boolean isNotCheck() {
        return notCheck;
    }

    public void setIsNotCheck(boolean notCheck) {
        this.notCheck = notCheck;
    }
}
