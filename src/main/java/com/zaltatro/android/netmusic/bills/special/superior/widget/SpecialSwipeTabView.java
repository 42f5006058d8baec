/*
 * A tab strip whose skin update only recolours the indicator and, once the indicator is ready,
 * redraws it at the current tab; tab text colour and background are left untouched.
 */
package com.zaltatro.android.netmusic.bills.special.superior.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.swipeTab.SwipeTabView;

public class SpecialSwipeTabView extends SwipeTabView {

    public SpecialSwipeTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpecialSwipeTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void updateSkin() {
        setTabIndicatorColor(SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
        if (indicatorReady) {
            // Posted so the redraw runs later on the UI thread instead of inside the skin update
            // itself.
            post(new Runnable() {
                @Override
                public void run() {
                    updateIndicator(currentIndex);
                }
            });
        }
    }

    /**
     * Left empty so skin changes keep the tab text colours as they are.
     */
    @Override
    protected void updateTabTextColor() {

    }

    @Override
    protected void updateTabBackground() {

    }
}
