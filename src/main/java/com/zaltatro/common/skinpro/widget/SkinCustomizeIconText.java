package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.base.AbsSkinBaseTextWithDrawable;

/** Text with icons tinted in a skin colour of its choice, see-through while pressed. */
public class SkinCustomizeIconText extends AbsSkinBaseTextWithDrawable {

    private SkinColorType customColorType;

    public SkinCustomizeIconText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinCustomizeIconText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Tints the icons with the skin colour of {@code type} from now on. */
    public void setmCustomColorType(SkinColorType type) {
        customColorType = type;
        updateSkin();
    }

    @Override
    protected void updateColorFilter() {
        super.updateColorFilter();
        if (customColorType != null) {
            colorFilter = SkinManager2.getColorFilter(SkinManager2.getInstance().getColor(customColorType));
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setAlpha(isPressed() || isSelected() || isFocused() ? 0.3f : 1f);
    }
}
