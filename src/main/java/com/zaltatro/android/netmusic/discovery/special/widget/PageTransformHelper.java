/*
 * Maps a pager page's signed offset from the center to a scale, a Y-axis tilt and an alpha for one
 * child view, so side pages shrink and turn away. Example: position -0.5 gives scale 0.925,
 * rotation -5 degrees and child alpha 0.25.
 */
package com.zaltatro.android.netmusic.discovery.special.widget;

import android.os.Build;
import android.view.View;

import com.zaltatro.android.remix.R;

public class PageTransformHelper {

    public static void transformPage(View page, float position) {
        float alpha = Math.max(0f, Math.abs(position)) * 0.5f;
        alpha = Math.min(Math.max(0f, alpha), 1f);

        float scale = 1 - Math.abs(position) * 0.15f;
        // Scale is clamped to the range 0.8 to 1, and it reaches the floor at about 1.33 pages
        // away.
        scale = Math.max(0.8f, scale);
        scale = Math.min(scale, 1f);

        float rotation = Math.min(Math.abs(position), 1f) * 10;

        // 卡片缩放比例
        page.setScaleX(scale);
        page.setScaleY(scale);

        // 翻页那种效果
        if (Build.VERSION.SDK_INT > 22) {
            page.setRotationY(position < 0f ? -rotation : rotation);
        }

        // 透明色
        View pickerView = page.findViewById(R.id.g8m);
        if (pickerView != null) {
            pickerView.setAlpha(alpha);
        }
    }
}
