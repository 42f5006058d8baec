package com.zaltatro.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * The picture behind a page's header (a chart's cover behind its title and buttons): it fills the
 * header's width, stands at its default height, and shows the picture or placeholder it is given.
 */
public class KGSlideHeaderView extends ImageView {

    public KGSlideHeaderView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    /**
     * Stands the picture at height pixels, and no lower than the header content it lies behind
     * asks for (its minimum height), so the content never overhangs it.
     */
    public void setDefaultSlideHeaderViewHeight(int height, View headerContent) {
        int target = height;
        if (headerContent != null) {
            target = Math.max(target, headerContent.getMinimumHeight());
        }
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, target);
        } else {
            params.height = target;
        }
        setLayoutParams(params);
    }

    public void setSlideHeaderBackground(Bitmap bitmap) {
        if (bitmap != null) {
            setImageDrawable(new BitmapDrawable(getResources(), bitmap));
        }
    }

    public void setSlideHeaderBackground(int resId) {
        setImageResource(resId);
    }
}
