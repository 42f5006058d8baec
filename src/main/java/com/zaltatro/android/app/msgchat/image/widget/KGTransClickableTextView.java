/*
 * TextView whose text colour follows the skin. While clickable it switches to the pressed skin
 * colour on press, selection or focus, and its alpha shows whether it is clickable.
 * drawableStateChanged and updateSkin both recompute the colour from the current state, while
 * setClickable sets the alpha.
 */
package com.zaltatro.android.app.msgchat.image.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

/**
 * 一个透明可点击切换文字颜色的TextView
 */
public class KGTransClickableTextView extends TextView implements SkinAware {
    /**
     * Alpha used while clickable. pressedAlpha is the one used while not clickable, not during a
     * press.
     */
    private float normalAlpha = 1.0f;
    private float pressedAlpha = 0.3f;

    private SkinColorType normalTextStyle = SkinColorType.HEADLINE_TEXT;
    private SkinColorType pressTextStyle = SkinColorType.HEADLINE_PRESSED_TEXT;

    public KGTransClickableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyNormalColor();
        // Re-applies the clickable state read from XML so the overridden setClickable sets the
        // matching alpha.
        setClickable(isClickable());
    }

    public KGTransClickableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyNormalColor();
        setClickable(isClickable());
    }

    /**
     * Takes effect at the next setClickable call, not immediately.
     */
    public void setNormalAlpha(float alpha) {
        normalAlpha = alpha;
    }

    public void setPressedAlpha(float alpha) {
        pressedAlpha = alpha;
    }

    private void applyNormalColor() {
        setTextColor(SkinManager2.getInstance().getColor(normalTextStyle));
    }

    private void updateTextColor() {
        // A non-clickable view always shows the normal colour, whatever its state.
        if (isClickable()) {
            setTextColor(isPressed() || isSelected() || isFocused() ?
                    SkinManager2.getInstance().getColor(pressTextStyle) :
                    SkinManager2.getInstance().getColor(normalTextStyle));
        } else {
            setTextColor(SkinManager2.getInstance().getColor(normalTextStyle));
        }
    }

    /**
     * Like setPressSct, this only stores the type; the colour changes at the next state change,
     * skin update or reloadTextColor.
     */
    public void setNormalSct(SkinColorType normalTextStyle) {
        this.normalTextStyle = normalTextStyle;
    }

    public void setPressSct(SkinColorType pressTextStyle) {
        this.pressTextStyle = pressTextStyle;
    }

    /**
     * Applies the normal colour regardless of pressed or focused state, unlike updateSkin.
     */
    public void reloadTextColor() {
        applyNormalColor();
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        // Example: with the defaults, setClickable(false) shows the view at 0.3 opacity and
        // setClickable(true) at 1.0.
        setAlpha(clickable ? normalAlpha : pressedAlpha);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateTextColor();
    }

    @Override
    public void updateSkin() {
        updateTextColor();
    }
}
