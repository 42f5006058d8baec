/*
 * A tab label text view. When selected it is fake-bold in a fixed gold colour; otherwise it uses
 * the skin's secondary text colour and normal weight. setTabSelected stores the state and
 * reapplies the style at once.
 */
package com.zaltatro.android.audiobook.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;

public class KGRadioVipTagsTextView extends TextView implements SkinAware {
    public KGRadioVipTagsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSize();
    }

    public KGRadioVipTagsTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSize();
    }

    private boolean tabSelected = false;
    private boolean drawTabBg = true;
    private int tabIndex;
    private int tagHeight = 0;

    private void initSize() {
        tagHeight = DisplayUtils.dpToPx(27.0f);
    }

    public void setTabSelected(boolean selected) {
        tabSelected = selected;
        tabIndex = tabIndex;
        updateSkin();
        invalidate();
    }

    public void setDrawTabBg(boolean is) {
        drawTabBg = is;
    }

    @Override
    public void updateSkin() {
        // Cleared on every update, so any background set from outside is removed whenever the
        // selection or the skin changes.
        setBackgroundDrawable(null);
        if (tabSelected) {
            getPaint().setFakeBoldText(true);
            int color = Color.parseColor("#D3A058");
            setTextColor(color);
        } else {
            setTextColor(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
            getPaint().setFakeBoldText(false);
        }

    }
}
