/*
 * Image button whose drawable is tinted from a named skin color and dimmed by view state.
 * refreshColor caches the current drawable and, when a color name is set, applies a skin color
 * filter to a mutated copy. changeDrawableState then sets that drawable's alpha from the pressed
 * and base alpha factors. Both run after construction, in setupView and in updateSkin, and
 * changeDrawableState also runs on every drawable state change.
 */
package com.zaltatro.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.R;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DebugLog;

public class SkinBaseImageButton extends ImageView implements SkinAware {

    private float alphaFactor;
    private float alphaFactorPressed;
    private int normalColor;
    private String normalStr;

    private Drawable drawable;
    private ColorFilter mNormalColorFilter;

    public SkinBaseImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinBaseImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SkinBaseImageButton, defStyle, 0);
        // The defaults are full base alpha, a factor of 0.3 for the pressed states, and color 0.
        alphaFactor = a.getFloat(R.styleable.SkinBaseImageButton_alphaFactor, 1.0f);
        alphaFactorPressed = a.getFloat(R.styleable.SkinBaseImageButton_alphaFactorPressed, 0.3f);
        normalColor = a.getInt(R.styleable.SkinBaseImageButton_normalColor, 0);
        normalStr = a.getString(R.styleable.SkinBaseImageButton_normalStr);
        refreshColor();
        changeDrawableState();
        a.recycle();
    }

    public void setupView(int ico_res, float alphaFactorPressed,
                          int clicked_color, String title) {
        this.alphaFactorPressed = alphaFactorPressed;
        // The given color is passed along with the title to getColorByName on each refresh.
        normalColor = clicked_color;
        normalStr = title;
        this.setImageDrawable(getResources().getDrawable(ico_res));
        refreshColor();
        changeDrawableState();
    }
    
    private void refreshColor(){
        drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        // Without a color name, the drawable keeps its own colors and no filter is set.
        if (!TextUtils.isEmpty(normalStr)) {
            int normalColor = SkinManager2.getInstance().getColorByName(normalStr, this.normalColor);
            mNormalColorFilter = SkinManager2.getInstance().getSkinFilter(normalColor);
            // mutate keeps the filter from reaching other users of the same drawable resource.
            drawable.mutate().setColorFilter(mNormalColorFilter);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        changeDrawableState();
    }

    private void changeDrawableState() {
        // This checks isFocusable, so a focusable button is dimmed even when it is not focused.
        boolean stateChange = (isPressed() || isFocusable() || isSelected());
        if (DebugLog.isDebug) {
            DebugLog.log("jdoe_tools", "stateChange: " + stateChange);
        }
        // The compound *= truncates back to an int: with alphaFactor 0.5 and a pressed factor of
        // 0.3, 255×0.3 gives 76 and then 38; the unpressed value is 127.
        int alphaCode = stateChange ? (int) (255 * alphaFactorPressed) : 255;
        alphaCode *= this.alphaFactor;
        // The cached drawable stays null until refreshColor or updateSkin sets it, so state
        // changes during construction do nothing.
        if (drawable != null) {
            Drawable bg = drawable.mutate();
            bg.setAlpha(alphaCode);
        }
    }

    @Override
    public void updateSkin() {
        drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        refreshColor();
        changeDrawableState();
    }

}
