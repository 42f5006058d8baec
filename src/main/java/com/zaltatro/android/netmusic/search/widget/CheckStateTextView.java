/*
 * TextView whose text colour reflects a checked flag: the headline skin colour when checked and
 * the secondary skin colour otherwise, applied by setCheck and again on every skin change through
 * updateSkin. It dims to 30% opacity while pressed, focused or selected.
 */
package com.zaltatro.android.netmusic.search.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.widget.SkinAware;

/**
 * 带状态的textview
 */
public class CheckStateTextView extends TextView implements SkinAware {

    /**
     * Starts unchecked, but no skin colour is applied until setCheck or updateSkin runs, so the
     * colour from the layout shows until then.
     */
    private boolean checked = false;

    public CheckStateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public CheckStateTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCheck(boolean check) {
        // The flag is stored first, so the updateSkin call that follows reads the new state and
        // recolours at once.
        checked = check;
        updateSkin();
    }

    @Override
    public void updateSkin() {
        if (checked) {
            setTextColor(SkinManager2.getInstance().getColor(SkinColorType.HEADLINE_TEXT));

        } else {
            setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
        }

    }

    @Override protected void drawableStateChanged() {
        super.drawableStateChanged();
        float alpha = (isPressed() || isFocused() || isSelected()) ? 0.3F : 1.0F;
        setAlpha(alpha);
    }


}
