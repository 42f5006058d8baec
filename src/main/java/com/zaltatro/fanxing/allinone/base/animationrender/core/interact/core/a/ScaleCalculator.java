/*
 * Computes how an image of a given size maps into a container for an ImageView.ScaleType. It gives
 * the uniform scale, the separate x and y scales, the x and y offsets, and whether the width is
 * the side that fits. calculate resets every public field before it fills them, so each call
 * reflects only its own arguments. If any dimension is zero, it returns before the reset and the
 * previous results stay.
 */
package com.zaltatro.fanxing.allinone.base.animationrender.core.interact.core.a;

import android.widget.ImageView;

public class ScaleCalculator {
    public Float offsetX = 0.0f;
    public Float offsetY = 0.0f;
    public float scale = 1.0f;
    public boolean widthFitted = false;
    public Float scaleX = 1.0f;
    public Float scaleY = 1.0f;

    private void reset() {
        offsetX = 0.0f;
        offsetY = 0.0f;
        scaleX = 1.0f;
        scaleY = 1.0f;
        scale = 1.0f;
        widthFitted = false;
    }

    /**
     * The arguments are boxed Floats that are unboxed for arithmetic, so a null argument throws.
     */
    public void calculate(Float containerWidth, Float containerHeight, Float imageWidth, Float imageHeight, ImageView.ScaleType scaleType){
        if (containerWidth == 0 || containerHeight == 0 || imageWidth == 0 || imageHeight == 0) {
            return;
        }
        reset();
        Float offsetY1 = (containerHeight - imageHeight) / 2;
        Float offsetX2  = (containerWidth - imageWidth) / 2;

        float containerRatio = containerWidth / containerHeight;
        float imageRatio = imageWidth / imageHeight;

        Float scaleY2 = containerHeight / imageHeight;
        Float scaleX2 = containerWidth / imageWidth;
        switch (scaleType){
            // The axes stretch on their own. For a 100x200 container and a 50x50 image, scaleX is
            // 2 and scaleY is 4. scale becomes the larger value, 4, and widthFitted is false.
            case FIT_XY:
                widthFitted = scaleX2 > scaleY2;
                scale = Math.max(scaleX2, scaleY2);
                scaleX = scaleX2;
                scaleY = scaleY2;
                break;
            case FIT_START:
                // A wider image fits by width. No offset is set, so it stays at the top-left.
                if (imageRatio > containerRatio) {
                    scale = scaleX2;
                    widthFitted = true;
                    scaleX = scaleX2;
                    scaleY = scaleX2;
                } else {
                    scale = scaleY2;
                    widthFitted = false;
                    scaleX = scaleY2;
                    scaleY = scaleY2;
                }
                break;
            case FIT_END:
                if (imageRatio > containerRatio) {
                    scale = scaleX2;
                    widthFitted = true;
                    scaleX = scaleX2;
                    scaleY = scaleX2;
                    // For a 100x200 container and a 50x50 image, the scale is 2 and the image ends
                    // at the bottom, with offsetY = 200 - 100 = 100.
                    offsetY = containerHeight - imageHeight * scaleX2;
                } else {
                    scale = scaleY2;
                    widthFitted = false;
                    scaleX = scaleY2;
                    scaleY = scaleY2;
                    offsetX = containerWidth - imageWidth * scaleY2;
                }
                break;
            case FIT_CENTER:
                if (imageRatio > containerRatio) {
                    scale = scaleX2;
                    widthFitted = true;
                    scaleX = scaleX2;
                    scaleY = scaleX2;
                    // With the same sizes, offsetY = (200 - 100) / 2 = 50.
                    offsetY = (containerHeight - imageHeight * scaleX2) / 2;
                } else {
                    scale = scaleY2;
                    widthFitted = false;
                    scaleX = scaleY2;
                    scaleY = scaleY2;
                    offsetX = (containerWidth - imageWidth * scaleY2) / 2;
                }
                break;
            case CENTER:
                // No scaling here. The offsets come from the unscaled sizes, for example (100 -
                // 50) / 2 = 25 and (200 - 50) / 2 = 75.
                offsetX = offsetX2;
                offsetY = offsetY1;
                break;
            case CENTER_CROP:
                // The image fills the container and the side that overflows gets a negative
                // offset. With the same sizes the scale is 4, and offsetX = (100 - 200) / 2 = -50.
                if (imageRatio > containerRatio) {
                    scale = scaleY2;
                    widthFitted = false;
                    scaleX = scaleY2;
                    scaleY = scaleY2;
                    offsetX = (containerWidth - imageWidth * scaleY2) / 2;
                } else {
                    scale = scaleX2;
                    widthFitted = true;
                    scaleX = scaleX2;
                    scaleY = scaleX2;
                    offsetY = (containerHeight - imageHeight * scaleX2) / 2;
                }
                break;
            default:
                // Any other scale type fits by width with zero offsets.
                scale = scaleX2;
                widthFitted = true;
                scaleX = scaleX2;
                scaleY = scaleX2;
                break;
        }
    }
}
