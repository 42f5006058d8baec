/*
 * Draws a follow toggle whose look tracks the view's selected state. Selected shows a fixed image;
 * unselected shows an outlined, semi-transparent background-colored drawable. A skin-derived color
 * filter tints either one, and drawable-state and skin changes both rerun the icon update and
 * reapply the matching filter.
 */
package com.zaltatro.android.audiobook.programselect.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;
import com.zaltatro.common.skinpro.utils.SkinColorUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.utils.DisplayUtil;

public class ProgramAddFollowSwitchIcon extends ImageView implements SkinAware {


    /**
     * Filters are cached and rebuilt only in init and updateSkin, so drawable-state changes reuse
     * them.
     */
    private ColorFilter selectedFilter;
    private ColorFilter normalFilter;


    public ProgramAddFollowSwitchIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgramAddFollowSwitchIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    private void init() {
        loadColorFilters();
        updateIcon();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateIcon();
        setColorFilter(isSelected() ? selectedFilter : normalFilter);
    }

    private void loadColorFilters() {

        int selectedColor = SkinManager2.getInstance().getColor(SkinColorType.COMMON_WIDGET);
        // The normal tint is the skin's secondary text color at 70% alpha via adjustAlpha.
        int normalColor = SkinColorUtils.adjustAlpha(SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT), 0.7f);

        selectedFilter = SkinManager2.getInstance().createColorFilter(selectedColor);
        normalFilter = SkinManager2.getInstance().createColorFilter(normalColor);
    }

    private void updateIcon() {
        if (isSelected()) {
            setImageResource(R.drawable.program_follow_selected);
        } else {
            // mutate() gives this drawable its own state, so the color, stroke and alpha set below
            // don't change other users of the resource.
            GradientDrawable mDrawable = (GradientDrawable) getResources().getDrawable(com.zaltatro.common.R.drawable.kg_audiobook_sel_icon_bg).mutate();
            mDrawable.setColor(KGCommonApplication.getContext().getResources().getColor(R.color.program_switch_unselected_bg));
            setImageDrawable(null);
            mDrawable.setStroke(DisplayUtil.dpToPx(KGCommonApplication.getContext(), 1f), SkinManager2.getInstance().getColor(SkinColorType.SECONDARY_TEXT));
            // 0.7 * 255 = 178.5, which the cast truncates to 178.
            mDrawable.setAlpha((int) (0.7 * 255));
            setImageDrawable(mDrawable);
        }
        // The spoken description switches with the selected state.
        setContentDescription(isSelected() ? "已选中" : "未选中");
    }



    @Override
    public void updateSkin() {
        // This runs first because the unselected stroke reads the skin's current secondary text
        // color.
        updateIcon();
        // The reloaded filters are applied right away so the tint follows the new skin.
        loadColorFilters();
        setColorFilter(isSelected() ? selectedFilter : normalFilter);
    }
}
