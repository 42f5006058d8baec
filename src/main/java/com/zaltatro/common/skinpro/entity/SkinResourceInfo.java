package com.zaltatro.common.skinpro.entity;

import android.view.View;

import com.zaltatro.common.skinpro.manager.SkinManager2;

/**
 * A skin resource to put behind a view: the resource {@link #resourceName} of the current skin
 * ({@link #resourceType} "drawable" or "color"), else {@link #resourceId}.
 */
public class SkinResourceInfo {

    public String resourceName;
    public String resourceType;
    public int resourceId;

    /** Makes the resource the background of {@code view}. */
    public void apply(View view) {
        SkinManager2 skin = SkinManager2.getInstance();
        if ("color".equals(resourceType)) {
            view.setBackgroundColor(skin.getColor(resourceName, resourceId));
        } else {
            view.setBackgroundDrawable(skin.getDrawable(resourceName, resourceId));
        }
    }
}
