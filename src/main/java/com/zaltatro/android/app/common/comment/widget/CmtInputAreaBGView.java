package com.zaltatro.android.app.common.comment.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.zaltatro.common.skinpro.color.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinManager2;

/**
 * The backdrop of a comment page's input area: the skin's input-box colour, with rounded top corners
 * while the input panel is open, and see-through (the page behind shows dimmed) when the page
 * asks for the blurred look.
 */
public class CmtInputAreaBGView extends View {

    private static final float CORNER_DP = 12f;
    private static final int BLUR_ALPHA = 0xCC;

    private boolean showRoundCorner;
    private boolean showBlur;

    public CmtInputAreaBGView(Context context) {
        super(context);
        applyBackground();
    }

    public CmtInputAreaBGView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBackground();
    }

    public void setShowRoundCorner(boolean show) {
        if (showRoundCorner != show) {
            showRoundCorner = show;
            applyBackground();
        }
    }

    public void setShowBlur(boolean show) {
        if (showBlur != show) {
            showBlur = show;
            applyBackground();
        }
    }

    private void applyBackground() {
        int color = SkinManager2.getInstance().getSkinColor(SkinColorType.INPUT_BOX);
        if (showBlur) {
            color = (color & 0x00FFFFFF) | (BLUR_ALPHA << 24);
        }
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        if (showRoundCorner) {
            float r = CORNER_DP * getResources().getDisplayMetrics().density;
            drawable.setCornerRadii(new float[]{r, r, r, r, 0, 0, 0, 0});
        }
        setBackgroundDrawable(drawable);
    }
}
