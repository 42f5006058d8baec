/*
 * A CheckBox whose button image is swapped by hand between unchecked, checked and disabled
 * drawables, each tinted with its own skin colour filter. The default images are loaded in
 * onFinishInflate, and setIcons can replace them and the colours. The disabled drawable is built
 * from the checked drawable's bitmap. setChecked, setIcons and setIsNotCheck choose which drawable
 * is shown, while applyColorFilters and updateSkin tint them again.
 */
package com.zaltatro.common.useraccount.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CheckBox;

import com.zaltatro.common.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class SkinBasicIconCheckbox extends CheckBox implements SkinAware {
    private Drawable disabledDrawable;
    private Drawable checkedDrawable;
    private Drawable uncheckedDrawable;

    /**
     * All three colours start as the BASIC_WIDGET skin colour, read once when the view is built.
     * updateSkin reuses these stored values rather than reading the skin again.
     */
    int uncheckedColor = SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET);
    int checkedColor = SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET);
    int disabledColor = SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET);

    /**
     * Null drawables keep the current ones, while both colours are always replaced. The disabled
     * colour is set equal to the unchecked colour.
     */
    public void setIcons(Drawable uncheckedDrawable, Drawable checkedDrawable, int uncheckedColor, int checkedColor) {
        if (checkedDrawable != null) {
            this.checkedDrawable = checkedDrawable;
        }

        if (uncheckedDrawable != null) {
            this.uncheckedDrawable = uncheckedDrawable;
        }

        this.uncheckedColor = uncheckedColor;

        this.checkedColor = checkedColor;

        this.disabledColor = uncheckedColor;

        applyColorFilters(this.uncheckedColor, this.checkedColor, this.uncheckedColor);

        // Shows the drawable for the current checked state, so a call made while checked updates
        // the image at once.
        setButtonDrawable(isChecked() ? this.checkedDrawable : this.uncheckedDrawable);
    }

    public SkinBasicIconCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);

    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Only drawables that are still null are filled, so icons already set are kept.
        if (checkedDrawable == null) {
            checkedDrawable = getResources().getDrawable(R.drawable.reg_hide_password);
        }
        if (uncheckedDrawable == null) {
            uncheckedDrawable = (getResources().getDrawable(R.drawable.reg_show_password));

        }
        // 不可选状态使用选中图标的副本，以便单独着色
        if (checkedDrawable != null && ((BitmapDrawable)checkedDrawable).getBitmap() != null) {
            // Both the check above and this copy cast checkedDrawable to BitmapDrawable, so it
            // must be one at this point.
            disabledDrawable = new BitmapDrawable(getResources(), ((BitmapDrawable) checkedDrawable).getBitmap());
        }

        // disabledDrawable exists only from here on. Before this point applyColorFilters skips it,
        // and setIsNotCheck(true) would pass null to setButtonDrawable.
        applyColorFilters(uncheckedColor, checkedColor, disabledColor);
        // Starts on the unchecked image whatever isChecked() returns at this point.
        setButtonDrawable(uncheckedDrawable);
    }

    public void bindAccessibilityDescription() {
        setAccessibilityDelegate(new AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);

                // The description is rewritten each time accessibility queries the node, so it
                // follows the current state: checked reads as password hidden, unchecked as
                // password visible.
                if (SkinBasicIconCheckbox.this.isChecked()) {
                    SkinBasicIconCheckbox.this.setContentDescription("密码隐藏");
                } else {
                    SkinBasicIconCheckbox.this.setContentDescription("密码可见");
                }
            }
        });
    }

    /**
     * Each state gets its own ColorFilter. Null drawables are skipped, so this can be called
     * before the drawables exist.
     */
    public void applyColorFilters(int uncheckedColor, int checkedColor, int disabledColor) {
        ColorFilter uncheck = SkinManager2.getInstance().getColorFilter(uncheckedColor);
        ColorFilter checked = SkinManager2.getInstance().getColorFilter(checkedColor);
        ColorFilter disabled = SkinManager2.getInstance().getColorFilter(disabledColor);

        if (disabledDrawable != null) {
            disabledDrawable.setColorFilter(disabled);
        }

        if (checkedDrawable != null) {
            checkedDrawable.setColorFilter(checked);
        }

        if (uncheckedDrawable != null) {
            uncheckedDrawable.setColorFilter(uncheck);
        }

    }

    @Override
    public void setChecked(boolean checked) {
        // The checked state is updated first; the image swap follows so the drawable shown matches
        // it.
        super.setChecked(checked);
        if (checked) {
            setButtonDrawable(checkedDrawable);
        } else {
            setButtonDrawable(uncheckedDrawable);
        }

    }

    @Override
    public void updateSkin() {
        applyColorFilters(uncheckedColor, checkedColor, disabledColor);

    }

    /**
     * True forces the disabled image whatever the checked state is; false restores the image for
     * the current state. Neither changes isChecked() or the enabled flag.
     */
    public void setIsNotCheck(boolean isNotCheck) {
        if (isNotCheck) {
            setButtonDrawable(disabledDrawable);
        } else if (isChecked()) {
            setButtonDrawable(checkedDrawable);
        } else {
            setButtonDrawable(uncheckedDrawable);
        }

    }
}
