/*
 * A rounded relative layout that, on API 21 and later, clips its children to a rounded rectangle
 * using the inherited radius and starts with no elevation. setEnableShadow gives it an elevation
 * equal to that radius or removes it; on older APIs both steps do nothing.
 */
package com.zaltatro.android.shortvideo.ccmvtab;

import android.content.Context;
import android.graphics.Outline;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.zaltatro.shortvideo.widget.SVRoundRelativeLayout;

public class SVShadowRoundRelativeLayout extends SVRoundRelativeLayout {

    public SVShadowRoundRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SVShadowRoundRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupOutline(context);
    }

    /**
     * The radius is copied once, at construction, so the outline provider keeps using that value
     * even if radius changes later.
     */
    private void setupOutline(Context context) {
        if (Build.VERSION.SDK_INT >= 21) {
            final float outlineRadius = radius;
            // 默认关闭阴影
            this.setEnableShadow(false);

            // Clipping follows the provider below, so children drawn past the rounded corners are
            // cut off.
            setClipToOutline(true);

            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), outlineRadius);
                }
            });
        }
    }

    /**
     * 设置是否需要阴影
     *
     * @param enable true则开启阴影，false则不开启
     */
    public void setEnableShadow(boolean enable) {
        // Below API 21 the call has no effect; otherwise an enabled shadow uses the radius value
        // as the elevation, so a radius of 8 gives elevation 8.
        if (Build.VERSION.SDK_INT >= 21) {
            // 设置阴影高度
            setElevation(enable ? radius : 0);
            setElevation(enable ? radius : 0);
            invalidate();
        }
    }
}
