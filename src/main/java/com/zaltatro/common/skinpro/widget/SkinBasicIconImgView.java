/*
 * An image view that tints its icon with a skin color filter and switches to a second filter while
 * pressed, selected or focused. The two SkinColorTypes can come from the BasicIconImageView XML
 * attributes or from the setters; otherwise the getters fall back to BASIC_WIDGET and
 * COMMON_WIDGET. The constructor parses the attributes before calling updateSkin, so the first
 * filters already reflect the XML. Every setter and updateSkin rebuild both cached filters, then
 * apply the one that matches the current state.
 */
package com.zaltatro.common.skinpro.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.zaltatro.common.R;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.utils.DebugLog;

public class SkinBasicIconImgView extends KGImageView implements SkinAware {
    /**
     * Protected. A subclass that writes this field directly sees the change only at the next
     * updateColorFilters.
     */
    protected SkinColorType normalColorType;
    private SkinColorType pressedColorType;

    private ColorFilter normalFilter;
    private ColorFilter pressedFilter;

    public SkinBasicIconImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(attrs);
        updateSkin();
    }

    public void updateColorFilters() {
        int normalColor = SkinManager2.getInstance().getColor(getmNormalColorType());
        int pressColor = SkinManager2.getInstance().getColor(getmPressedColorType());
        if (DebugLog.isDebug)
            DebugLog.log("jdoe_icon", "normalColor : " + normalColor);

        normalFilter = SkinManager2.getInstance().getColorFilter(normalColor);
        pressedFilter = SkinManager2.getInstance().getColorFilter(pressColor);
    }

    public void applyColorFilter() {
        setColorFilter(!isPressed() && !isSelected() && !isFocused() ? normalFilter : pressedFilter);
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        applyColorFilter();
    }

    @Override
    public void updateSkin() {
        updateColorFilters();
        applyColorFilter();
    }

    public SkinColorType getmNormalColorType() {
        return normalColorType == null ? SkinColorType.BASIC_WIDGET : normalColorType;
    }

    public SkinColorType getmPressedColorType() {
        return pressedColorType == null ? SkinColorType.COMMON_WIDGET : pressedColorType;
    }

    public void setmNormalColorType(SkinColorType m_normalColorType) {
        this.normalColorType = m_normalColorType;
        updateColorFilters();
        applyColorFilter();
    }

    public void setmPressedColorType(SkinColorType m_pressedColorType) {
        this.pressedColorType = m_pressedColorType;
        updateColorFilters();
        applyColorFilter();
    }

    private void parseAttributes(AttributeSet attrs) {
        // A view with no attributes leaves both types null, so the getter defaults apply.
        if (attrs == null) {
            return;
        }
        TypedArray a = getResources().obtainAttributes(attrs, R.styleable.BasicIconImageView);
        if (a == null) {
            return;
        }

        // 0 is the default when an attribute is missing, so a value of 0 in XML is also treated as
        // unset.
        int normalColor = a.getColor(R.styleable.BasicIconImageView_kg_normal_color, 0);
        int pressColor = a.getColor(R.styleable.BasicIconImageView_kg_press_color, 0);

        // Recycled only after both ints have been read out, and before they are used.
        a.recycle();

        if (normalColor != 0) {
            this.normalColorType = toColorType(normalColor);
        }
        if (pressColor != 0) {
            this.pressedColorType = toColorType(pressColor);
        }
    }

    /**
     * Maps the attribute value to a color type. For example, 3 gives PRIMARY_TEXT, and any value
     * outside 1 to 4 gives BASIC_WIDGET, the same color an unset normal type resolves to.
     */
    private SkinColorType toColorType(int color) {
        switch (color) {
            case 1:
                return SkinColorType.COMMON_WIDGET;
            case 2:
                return SkinColorType.HEADLINE_TEXT;
            case 3:
                return SkinColorType.PRIMARY_TEXT;
            case 4:
                return SkinColorType.SECONDARY_TEXT;
            default:
                return SkinColorType.BASIC_WIDGET;
        }
    }
}
