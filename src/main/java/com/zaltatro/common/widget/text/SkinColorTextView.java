package com.zaltatro.common.widget.text;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

/**
 * Text view whose colour follows the current skin once a colour type is chosen.
 */
public class SkinColorTextView extends TextView implements SkinAware {

    private SkinColorType colorType;
    
    boolean colorApplied = false;
    
    public SkinColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinColorTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setColorType(SkinColorType type) {
        this.colorType = type;
        colorApplied = true;
        // Applies the colour right away rather than waiting for the next skin change.
        updateSkin();
    }

    /**
     * Fixed colours instead of the skin's: {@code normalColor}, and {@code selectedColor} while
     * selected or pressed. Skin changes leave them as they are until a colour type is set again.
     */
    public void setColors(int normalColor, int selectedColor) {
        colorApplied = false;
        setTextColor(new ColorStateList(
                new int[][]{{android.R.attr.state_selected}, {android.R.attr.state_pressed}, {}},
                new int[]{selectedColor, selectedColor, normalColor}));
    }

    @Override
    public void updateSkin() {
        // Until setColorType has been called, skin updates leave the existing text colour
        // untouched.
        if (colorApplied) {
            setTextColor(SkinManager2.getInstance().getColor(colorType));            
        }
    }

}
