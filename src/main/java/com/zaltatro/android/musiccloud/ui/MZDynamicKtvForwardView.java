/*
 * Inflates a fixed layout into itself. When the skin changes, it replaces its background with a
 * rectangle that has 8 dp rounded corners, filled with the skin's bold-line color.
 */
package com.zaltatro.android.musiccloud.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtils;

public class MZDynamicKtvForwardView extends LinearLayout implements SkinAware {

    public MZDynamicKtvForwardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    public MZDynamicKtvForwardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
    
    private void initView(){
        LayoutInflater.from(getContext()).inflate(R.layout.cor, this, true);
    }

    @Override
    public void updateSkin() {
        applySkin();
    }

    /**
     * The background is built only here, so the view keeps its XML background until the first
     * updateSkin call.
     */
    private void applySkin(){
        int value = SkinManager2.getInstance().getColor(SkinColorType.BOLD_LINE);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(value);
        gradientDrawable.setCornerRadius(DisplayUtils.dpToPx(8.0F));
        setBackgroundDrawable(gradientDrawable);
    }

}
