/*
 * A text view whose colour shows a selected state: the skin's COMMON_WIDGET colour when selected,
 * otherwise BASIC_WIDGET at 0.6 alpha. setSelect and updateSkin both recompute the colour through
 * updateTextColor, so a skin change keeps the current selection.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class SongLikeScoreView extends TextView implements SkinAware {

    /**
     * Starts false, so the constructor applies the unselected colour.
     */
    private boolean selected = false;

    public SongLikeScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SongLikeScoreView(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        updateTextColor();
    }

    public void setSelect(boolean isSelected) {
        this.selected = isSelected;
        updateTextColor();
    }

    private void updateTextColor() {
        if (selected) {
            setTextColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
        } else {
            // 0.6 is the alpha handed to getColorWithAlpha, the same value SongLikeView uses when
            // unselected.
            setTextColor(SkinManager2.getInstance().getColorWithAlpha(SkinColorType.BASIC_WIDGET, 0.6f));
        }
    }

    @Override
    public void updateSkin() {
        updateTextColor();
        invalidate();
    }
}
