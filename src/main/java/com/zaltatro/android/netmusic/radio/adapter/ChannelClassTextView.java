/*
 * Text view for channel-category names whose text color follows its state. It uses the skin's
 * headline color when pressed, focused or selected, and the primary text color otherwise. Colors
 * are read from SkinManager2 when the view is built and read again on updateSkin, which then
 * reapplies the state color so a skin change shows at once.
 */
package com.zaltatro.android.netmusic.radio.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

/**
 * 电台分类频道名字列表 item
 */
public class ChannelClassTextView extends TextView implements SkinAware {

    private int highlightColor;
    private int normalColor;

    public ChannelClassTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadSkinColor();
    }

    public ChannelClassTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadSkinColor();
    }

    private void loadSkinColor() {
        highlightColor = SkinManager2.getInstance().getColorByName(
                "skin_headline_text",
                R.color.skin_headline_text);

        normalColor = SkinManager2.getInstance().getColorByName(
                "skin_primary_text",
                R.color.skin_primary_text);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // This runs on every drawable-state change, so the text color tracks selection without
        // extra calls.
        if (isPressed() || isFocused() || isSelected()) {
            setTextColor(highlightColor);
        } else {
            setTextColor(normalColor);
        }
    }

    @Override
    public void updateSkin() {
        loadSkinColor();
        drawableStateChanged();
    }


}
