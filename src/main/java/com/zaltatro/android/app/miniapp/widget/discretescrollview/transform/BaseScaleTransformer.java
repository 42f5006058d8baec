package com.zaltatro.android.app.miniapp.widget.discretescrollview.transform;

/**
 * The base of the transformers that scale an item by its distance from the centre, between
 * minScale (at a distance of one place or more) and minScale + scaleRange (centred). The builder
 * of {@link ScaleItemTransformer} sets the scales and pivots.
 */
public abstract class BaseScaleTransformer implements DiscreteScrollItemTransformer {

    protected Pivot pivotX = Pivot.center(Pivot.AXIS_X);
    protected Pivot pivotY = Pivot.center(Pivot.AXIS_Y);
    protected float minScale = 0.8f;
    protected float scaleRange = 0.2f;
}
