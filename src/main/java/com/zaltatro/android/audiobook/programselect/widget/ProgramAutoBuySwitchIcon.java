/*
 * Styles an auto-buy toggle by recoloring its own GradientDrawable background on every
 * drawable-state change. Selected fills it with a fixed accent color and shows the selection
 * image; unselected uses the unselected background color with no image. The class is not
 * skin-aware, so these colors stay the same across skins.
 */
package com.zaltatro.android.audiobook.programselect.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DisplayUtil;

public class ProgramAutoBuySwitchIcon extends ImageView {
    private int selectColor = Color.parseColor("#f8b923");

    public ProgramAutoBuySwitchIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgramAutoBuySwitchIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        updateState();
    }


    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateState();
    }

    private void updateState() {
        GradientDrawable drawable = null;
        // A background that isn't a GradientDrawable leaves the view untouched, content
        // description included.
        if (getBackground() instanceof GradientDrawable) {
            drawable = (GradientDrawable) getBackground().mutate();
        }
        if (drawable != null) {
            if (isSelected()) {
                drawable.setColor(selectColor);
                setImageResource(R.drawable.skin_pre_special_color_select);
                drawable.setStroke(DisplayUtil.dpToPx(KGCommonApplication.getContext(), 1f), selectColor);
                drawable.setAlpha(255);
            } else {
                drawable.setColor(KGCommonApplication.getContext().getResources().getColor(R.color.program_switch_unselected_bg));
                setImageDrawable(null);
                // The stroke keeps the accent color in both states; only the fill, image and alpha
                // change.
                drawable.setStroke(DisplayUtil.dpToPx(KGCommonApplication.getContext(), 1f), selectColor);
                // 0.5 * 255 = 127.5, which the cast truncates to 127.
                drawable.setAlpha((int) (0.5 * 255));
            }
            setBackgroundDrawable(drawable);
            setContentDescription(isSelected() ? "已选中" : "未选中");
        }
    }

}
