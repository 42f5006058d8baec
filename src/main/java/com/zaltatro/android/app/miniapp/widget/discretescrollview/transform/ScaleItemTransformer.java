package com.zaltatro.android.app.miniapp.widget.discretescrollview.transform;

import android.view.View;

/**
 * Scales items by their distance from the centre: centred items at the largest scale, items one
 * place away or more at the smallest. The builder may take a {@link BaseScaleTransformer} that
 * draws the scale its own way.
 */
public class ScaleItemTransformer extends BaseScaleTransformer {

    @Override
    public void transformItem(View item, float position) {
        pivotX.applyTo(item);
        pivotY.applyTo(item);
        float closeness = 1 - Math.min(1f, Math.abs(position));
        float scale = minScale + scaleRange * closeness;
        item.setScaleX(scale);
        item.setScaleY(scale);
    }

    public static class Builder {

        private final BaseScaleTransformer transformer;
        private float maxScale = 1f;

        public Builder() {
            this(new ScaleItemTransformer());
        }

        public Builder(BaseScaleTransformer transformer) {
            this.transformer = transformer;
            maxScale = transformer.minScale + transformer.scaleRange;
        }

        public Builder setMinScale(float scale) {
            transformer.minScale = scale;
            return this;
        }

        public Builder setMaxScale(float scale) {
            maxScale = scale;
            return this;
        }

        public Builder setPivotX(Pivot pivot) {
            transformer.pivotX = pivot;
            return this;
        }

        public Builder setPivotY(Pivot pivot) {
            transformer.pivotY = pivot;
            return this;
        }

        public BaseScaleTransformer build() {
            transformer.scaleRange = maxScale - transformer.minScale;
            return transformer;
        }
    }
}
