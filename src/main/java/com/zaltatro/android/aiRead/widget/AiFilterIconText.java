/*
 * Text view whose text and compound drawables share one secondary colour, which can be overridden
 * from the AiReadAttrs styleable, and whose alpha drops while it is pressed, selected or focused.
 * The constructor reads the attributes, then refresh captures the current drawables, builds a
 * colour filter and applies it. Setting drawables by resource id repeats the same two steps, so
 * new icons are tinted too. The pressed alpha can come from XML or from a setter.
 */
package com.zaltatro.android.aiRead.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.android.remix.ResourceIds;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.skinpro.manager.SkinManager2;

public class AiFilterIconText extends TextView {

    /**
     * Default colour; index 0 of AiReadAttrs replaces it.
     */
    private int secondaryColor = KGCommonApplication
        .getContext().getResources().getColor(R.color.skin_secondary_text);
    private Drawable[] drawables;
    private ColorFilter colorFilter;

    public AiFilterIconText(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(attrs);
        refresh();
    }

    public AiFilterIconText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(attrs);
        refresh();
    }

    private void refreshTint() {
      // Snapshot of the current compound drawables. applyColorFilter works only on this array, so
      // the snapshot must be taken again before each apply.
      drawables = getCompoundDrawables();
      colorFilter = SkinManager2.getInstance().createColorFilter(secondaryColor);
        setTextColor(secondaryColor);
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        TypedArray a = getResources().obtainAttributes(attrs,
            ResourceIds.Styleable.AiReadAttrs);
        if (a == null) {
            return;
        }

        // Index 3 holds the pressed alpha as a float and index 0 holds the colour; absent entries
        // keep the defaults.
        pressAlpha = a.getFloat(3, pressAlpha);
        secondaryColor = a.getColor(0,
            secondaryColor);

        a.recycle();
    }


    /**
     * These values can also be changed through setNormalAlpha and setPressAlpha, which take effect
     * at the next drawable state change.
     */
    private float normalAlpha = 1f;
    private float pressAlpha = 0.3f;

    private void refresh() {
        refreshTint();
        applyColorFilter();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (isPressed() || isSelected() || isFocused()) {
            setAlpha(pressAlpha);
        } else {
            setAlpha(normalAlpha);
        }
    }

    private void applyColorFilter() {
        // The array is null only if refreshTint has not run; its entries are null for sides that
        // have no icon.
        if (drawables == null) {
            return;
        }
        for (Drawable drawable : drawables) {
            if (drawable == null) {
                continue;
            }
            // Mutating first keeps the filter on this view's drawable rather than on state shared
            // with other drawables from the same resource.
            drawable.mutate();
          drawable.setColorFilter(colorFilter);
        }
    }

    public void setNormalAlpha(float alpha) {
        normalAlpha = alpha;
    }

    public void setPressAlpha(float alpha) {
        pressAlpha = alpha;
    }

    @Override
    public void setCompoundDrawablesWithIntrinsicBounds(int left, int top,
                                                        int right, int bottom) {
        // Only this overload tints again; drawables set through the Drawable-based setters keep
        // whatever filter state they had.
        super.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);

        refreshTint();
        applyColorFilter();
    }

}
