/*
 * Builds a transparent oval drawn only as an outline, with stroke width from am4 and stroke color
 * from a color resource.
 */
package com.zaltatro.android.app.minigame.home.b;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.zaltatro.android.remix.R;

public class RoundedStrokeDrawable extends BaseItem<String> {

    public static GradientDrawable createStrokeDrawable(Resources resources, int color) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.TRANSPARENT);
        circle.setCornerRadius(resources.getDimensionPixelSize(R.dimen.am3));
        circle.setStroke(resources.getDimensionPixelSize(R.dimen.am4),
                resources.getColor(color));
        return circle;
    }

}
