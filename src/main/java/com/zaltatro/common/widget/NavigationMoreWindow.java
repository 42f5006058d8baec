package com.zaltatro.common.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;

/**
 * The "more" menu of the main screen's title bar: a quick-action menu whose look (its background)
 * comes from the given layout.
 */
public class NavigationMoreWindow extends TitleQuickActionWindow {

    private final int layoutResId;

    public NavigationMoreWindow(Context context, int layoutResId, TitleMenuItemClickListener listener) {
        super(context, listener);
        this.layoutResId = layoutResId;
    }

    @Override
    protected void onMeasureAndLayout(Rect anchorRect, View contentView) {
        View frame = LayoutInflater.from(context).inflate(layoutResId, null, false);
        if (frame.getBackground() != null) {
            contentView.setBackground(frame.getBackground());
        }
        super.onMeasureAndLayout(anchorRect, contentView);
    }
}
