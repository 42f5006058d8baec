package com.zaltatro.android.app.tabting.x.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltatro.common.skinpro.manager.SkinManager2;

/**
 * The strip under a banner that joins it to the page: an optional top image (a shade over the
 * banner's lower edge) above a band in the skin's page background colour.
 */
public class BannerBottomLayer extends LinearLayout {

    private final ImageView topView;
    private final View bottomView;

    public BannerBottomLayer(Context context) {
        this(context, null);
    }

    public BannerBottomLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        topView = new ImageView(context);
        topView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(topView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        bottomView = new View(context);
        addView(bottomView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        refreshSkin();
    }

    public void setTopViewVisible(boolean visible) {
        topView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTopDrawable(int resId) {
        topView.setImageResource(resId);
    }

    /** Redraws the layer after the banner's data changed. */
    public void refresh() {
        refreshSkin();
        invalidate();
    }

    /** Takes the current skin's page background colour for the band. */
    public void refreshSkin() {
        bottomView.setBackgroundColor(SkinManager2.getInstance().getBackgroundColor());
    }
}
