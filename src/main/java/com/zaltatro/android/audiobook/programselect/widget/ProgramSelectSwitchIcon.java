/*
 * Styles a selection toggle by recoloring its GradientDrawable background whenever the drawable
 * state, the skinAble flag or the skin changes. Selected wins over disabled, so a selected
 * disabled icon looks selected. Disabled shows the selection image faded in secondary text color,
 * and the normal state shows an empty outlined box. Colors come from the current skin while
 * skinAble is true, otherwise from fixed color resources.
 */
package com.zaltatro.android.audiobook.programselect.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtil;

public class ProgramSelectSwitchIcon extends ImageView implements SkinAware {
    /**
     * Defaults to true, so colors follow SkinManager2 until setSkinAble(false) is called.
     */
    private boolean skinAble = true;

    public ProgramSelectSwitchIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgramSelectSwitchIcon(Context context, AttributeSet attrs, int defStyleAttr) {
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

    public void setSkinAble(boolean skinAble) {
        this.skinAble = skinAble;
        // The icon is redrawn at once, so the switch between skin and fixed colors shows without
        // waiting for a state change.
        updateState();
    }

    private void updateState() {
        GradientDrawable drawable = null;
        if (getBackground() instanceof GradientDrawable) {
            // mutate() keeps these edits off the shared resource state; a background that isn't a
            // GradientDrawable skips the whole update.
            drawable = (GradientDrawable) getBackground().mutate();
        }
        if (drawable != null) {
            if (isSelected()) {
                drawable.setColor(getCCColor());
                setImageResource(R.drawable.skin_pre_special_color_select);
                drawable.setStroke(DisplayUtil.dpToPx(KGCommonApplication.getContext(), 1f), getCCColor());
                drawable.setAlpha(255);
            } else if (!isEnabled()) {
                drawable.setColor(getSTColor());
                setImageResource(R.drawable.skin_pre_special_color_select);
                drawable.setStroke(DisplayUtil.dpToPx(KGCommonApplication.getContext(), 1f), getSTColor());
                // 0.3 * 255 = 76.5, which the cast truncates to 76.
                drawable.setAlpha((int) (0.3 * 255));
            } else {
                drawable.setColor(KGCommonApplication.getContext().getResources().getColor(R.color.program_switch_unselected_bg));
                setImageDrawable(null);
                drawable.setStroke(DisplayUtil.dpToPx(KGCommonApplication.getContext(), 1f), getBEColor());
                drawable.setAlpha((int) (0.5 * 255));
            }
            setBackgroundDrawable(drawable);
            setContentDescription(isSelected() ? "已选中" : "未选中");
        }
    }

    /**
     * Returns the skin's SECONDARY_TEXT color, or the fixed skin_secondary_text resource when
     * skinAble is false; only the disabled state uses it.
     */
    private int getSTColor() {
        int color;
        if (skinAble) {
            color = SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT);
        } else {
            color = getResources().getColor(R.color.skin_secondary_text);
        }
        return color;
    }


    /**
     * Returns the BASIC_WIDGET skin color or skin_basic_widget; only the normal-state stroke uses
     * it.
     */
    private int getBEColor() {
        int color;
        if (skinAble) {
            color = SkinManager2.getInstance().getColor(SkinColorType.BASIC_WIDGET);
        } else {
            color = getResources().getColor(R.color.skin_basic_widget);
        }
        return color;
    }

    /**
     * Returns the COMMON_WIDGET skin color or skin_common_widget; it fills and strokes the
     * selected state.
     */
    private int getCCColor() {
        int color;
        if (skinAble) {
            color = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        } else {
            color = getResources().getColor(R.color.skin_common_widget);
        }
        return color;

    }

    @Override
    public void updateSkin() {
        if (skinAble) {
            updateState();
        }
    }
}
