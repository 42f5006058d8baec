/*
 * A TextView whose text uses the skin's secondary text color. The constructor always applies the
 * color once. Later refreshes on skin changes and on drawable state changes happen only when the
 * layout sets skin_enable to true in the app's own attribute namespace.
 */
package com.zaltatro.fanxing.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class FxSkinFeatureSubItemTextView
        extends TextView implements SkinAware {

    /**
     * Stays false when attrs is null or the attribute is absent.
     */
    private boolean skinEnabled = false;

    public FxSkinFeatureSubItemTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FxSkinFeatureSubItemTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (attrs != null) {
            if (attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "skin_enable", false)) {
                skinEnabled = true;
            }
        }
        // Runs whether or not skinEnabled is set, so every instance starts with the secondary text
        // color.
        updateTextColor();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (skinEnabled) {
            // Reapplying on each state change makes the skin color override any state-based text
            // color.
            updateTextColor();
        }
    }

    @Override
    public void updateSkin() {
        if (skinEnabled) {
            updateTextColor();
        }
    }

    private void updateTextColor() {
        setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
    }
}
