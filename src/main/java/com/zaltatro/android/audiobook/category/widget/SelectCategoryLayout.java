/*
 * Pressable linear layout that picks its background whenever the skin changes. Under a theme skin
 * with tab skinning turned off in PreferenceManager2 the background is removed; under any other
 * skin the skin_tab drawable is applied; under a theme skin with tab skinning on, neither branch
 * runs and the background is left as it is.
 */
package com.zaltatro.android.audiobook.category.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.android.remix.R;
import com.zaltatro.common.prefs.PreferenceManager2;
import com.zaltatro.common.skinpro.entity.SkinResourceInfo;
import com.zaltatro.common.skinpro.utils.SkinUtils;
import com.zaltatro.common.skinpro.widget.SkinAware;
import com.zaltatro.common.widget.pressedLayout.KGPressedTransLinearLayout;

public class SelectCategoryLayout extends KGPressedTransLinearLayout implements SkinAware{

    public SelectCategoryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void updateSkin() {
        super.updateSkin();
        if (SkinUtils.isThemeSkin() && !PreferenceManager2.getInstance().isTabSkinEnabled()) {
            setBackground(null);
        }
        if (!SkinUtils.isThemeSkin()) {
            updateTabBackground();
        }
    }

    /**
     * Repeats the theme check so that direct callers also leave the background alone in that case.
     */
    protected void updateTabBackground() {
        if (SkinUtils.isThemeSkin() && !PreferenceManager2.getInstance().isTabSkinEnabled()) {
            return;
        }
        SkinResourceInfo skinResourceInfo = new SkinResourceInfo();
        skinResourceInfo.resourceName = "skin_tab";
        skinResourceInfo.resourceType = "drawable";
        skinResourceInfo.resourceId = R.drawable.skin_tab;
        skinResourceInfo.apply(this);
    }
}
