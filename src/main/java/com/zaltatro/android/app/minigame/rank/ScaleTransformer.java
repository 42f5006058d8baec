/*
 * Scales each item's l39 container by its distance from the centre and shows the l3b overlay on
 * every item not exactly centred.
 */
package com.zaltatro.android.app.minigame.rank;

import android.view.View;

import com.zaltatro.android.app.miniapp.widget.discretescrollview.transform.BaseScaleTransformer;
import com.zaltatro.android.remix.R;

/**
 * @Descrip:滚动时的缩放转换器
 */
public class ScaleTransformer extends BaseScaleTransformer {

    @Override
    public void transformItem(View view, float fraction) {
        View container = view.findViewById(R.id.l39);
        View maskOverlay = view.findViewById(R.id.l3b);
        pivotX.applyTo(container);
        pivotY.applyTo(container);
        float ratio = 1 - Math.abs(fraction);
        // Example: with minScale 0.8 and scaleRange 0.2, fraction 0 gives 1.0, fraction ±0.5 gives
        // 0.9, and fraction ±1 gives 0.8.
        float scale = minScale + scaleRange * ratio;
        // The overlay hides only at fraction exactly 0, and only when scaleRange is positive so
        // that the scale exceeds minScale.
        if (scale > minScale && fraction == 0) {
            maskOverlay.setVisibility(View.GONE);
        } else {
            maskOverlay.setVisibility(View.VISIBLE);
        }
        container.setScaleX(scale);
        container.setScaleY(scale);
    }
}
