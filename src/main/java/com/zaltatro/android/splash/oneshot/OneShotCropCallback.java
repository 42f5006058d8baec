/*
 * Callback interface receiving an ImageView and a Rect for crop adjustment.
 */
package com.zaltatro.android.splash.oneshot;

import android.graphics.Rect;
import android.widget.ImageView;

public interface OneShotCropCallback {
    void adjustCropRect(ImageView imageView, Rect cropRect);
}
