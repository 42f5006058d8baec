/*
 * A filter label: a LinearLayout holding one centred 13dp TextView over a drawable background,
 * restyled from the current skin when it is created, when the skin changes and whenever its
 * selected state changes. Selection drives both the text colour, through a colour state list, and
 * fake-bold text.
 */
package com.zaltatro.android.app.fanxing.classify.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;

/**
 * @desc 繁星模块筛选条件显示控件
 */
public class FilterView extends LinearLayout implements SkinAware {

    /**
     * Null only until initView creates it, which the guards below allow for.
     */
    private TextView labelView;

    public FilterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setLabel(String label) {
        if (labelView != null) {
            labelView.setText(label);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // ViewGroup passes the selected state down to the label, so its colour list follows;
        // applySkin then updates the bold style.
        super.setSelected(selected);
        applySkin();
    }

    private void initView(Context context) {
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.rq);
        labelView = new TextView(context);
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
        addView(labelView);
        applySkin();
    }

    @Override
    public void updateSkin() {
        applySkin();
    }

    private void applySkin() {
        ColorStateList selectedStateList = SkinManager2.getInstance().getColorStateList("skin_ltc_text", R.drawable.skin_ltc_text);
        if (labelView != null) {
            labelView.setTextColor(selectedStateList);
            labelView.getPaint().setFakeBoldText(isSelected());
        }
        Drawable background = getBackground();
        // Only a GradientDrawable background can be recoloured; its fill becomes the skin's
        // secondary text colour at 10% alpha.
        if (background instanceof GradientDrawable) {
            int color = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);
            ((GradientDrawable) background).setColor(SkinColorUtils.getAlphaColor(color, 0.1f));
        }
    }
}
