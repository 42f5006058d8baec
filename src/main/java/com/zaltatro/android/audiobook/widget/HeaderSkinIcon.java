/*
 * An image view that shows the bitmap DensityUtil produces for a launcher icon item. It reloads
 * that bitmap on every updateSkin, including the one setIconItem triggers.
 */
package com.zaltatro.android.audiobook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.android.launcher.DefaultScreenConfig;
import com.zaltatro.android.launcher.DensityUtil;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class HeaderSkinIcon extends ImageView implements SkinAware {
    public HeaderSkinIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HeaderSkinIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private DefaultScreenConfig.LauncherIconInfo iconItem;

    public void setIconItem(DefaultScreenConfig.LauncherIconInfo iconItem) {
        this.iconItem = iconItem;
        updateSkin();
    }

    @Override
    public void updateSkin() {
        if (iconItem != null) {
            // The bitmap is set later from the view's message queue. The null re-check means a
            // setIconItem(null) before the post runs leaves the current image unchanged.
            post(new Runnable() {
                @Override
                public void run() {
                    if (iconItem != null) {
                        setImageBitmap(DensityUtil.getIconBitmap(iconItem, getContext()));
                    }
                }
            });
        }
    }
}
