/*
 * Shows an energy label over a background view whose drawable is a rounded rectangle filled with
 * the skin's USER_RANK color and stroked in COMMON_WIDGET. The layout is inflated and the drawable
 * built in the constructor. setEnergyText only forwards to the label. updateSkin rebuilds an
 * identical drawable so the colors follow the current skin. Both constructors take an
 * AttributeSet, so the view is meant to be created from XML.
 */
package com.zaltatro.android.netmusic.search.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtil;

public class SingerEnergyView extends RelativeLayout implements SkinAware {

    private View bgView;
    private TextView energyText;


    public SingerEnergyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingerEnergyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.bs4, this);
        bgView = findViewById(R.id.fcm);
        // Corners are 6dp and the stroke is 0.5dp wide, converted with the context's density.
        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setShape(GradientDrawable.RECTANGLE);
        bgDrawable.setCornerRadius(DisplayUtil.dip2px(getContext(), 6f));
        bgDrawable.setColor(SkinManager2.getInstance().getColor(SkinColorType.USER_RANK));
        bgDrawable.setStroke(DisplayUtil.dip2px(getContext(), 0.5f), SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
        bgView.setBackgroundDrawable(bgDrawable);
        energyText = (TextView) findViewById(R.id.kib);
    }

    /**
     * The argument is passed straight to the label with no null or empty check.
     */
    public void setEnergyText(String text) {
        energyText.setText(text);
    }

    @Override
    public void updateSkin() {
        if (bgView != null) {
            // Repeats the construction from initViews. A change to the shape, radius or stroke
            // must be made in both places, or a skin switch will alter the look.
            GradientDrawable bgDrawable = new GradientDrawable();
            bgDrawable.setShape(GradientDrawable.RECTANGLE);
            bgDrawable.setCornerRadius(DisplayUtil.dip2px(getContext(), 6f));
            bgDrawable.setColor(SkinManager2.getInstance().getColor(SkinColorType.USER_RANK));
            bgDrawable.setStroke(DisplayUtil.dip2px(getContext(), 0.5f), SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET));
            bgView.setBackgroundDrawable(bgDrawable);
        }
    }
}
