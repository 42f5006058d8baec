package com.zaltatro.ktv.android.common.swipeTab;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;

/**
 * The title of a K-song tab: the selected tab's title sits on a round, skin-coloured background
 * in white and bold; the others are plain, in the skin's secondary text colour.
 */
public class KGXRCornerTextView extends TextView {

    private boolean selectedTab;
    private boolean showBg = true;

    public KGXRCornerTextView(Context context) {
        this(context, null);
    }

    public KGXRCornerTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KGXRCornerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyState();
    }

    public void setIsSelected(boolean selected) {
        selectedTab = selected;
        setSelected(selected);
        applyState();
    }

    /** Whether the selected tab draws its round background (off where an image shows behind it). */
    public void setIsShowBg(boolean show) {
        showBg = show;
        applyState();
    }

    private void applyState() {
        SkinManager2 skin = SkinManager2.getInstance();
        getPaint().setFakeBoldText(selectedTab);
        if (selectedTab && showBg) {
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(skin.getColor(SkinColorType.COMMON_WIDGET));
            bg.setCornerRadius(1000f);
            setBackground(bg);
            setTextColor(0xFFFFFFFF);
        } else {
            setBackground(null);
            setTextColor(skin.getColor(selectedTab ? SkinColorType.PRIMARY_TEXT : SkinColorType.SECONDARY_TEXT));
        }
    }
}
