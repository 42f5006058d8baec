// Stand-in for the image-cropper library's CropImageView options (under the app's package and its
// obfuscated names): the crop frame's guidelines (c_2) and shape (b_2), which CropImage's builder
// takes; the crop itself is the app's own crop page.
package com.zaltatro.android.crop;

public final class CropImageView {
    private CropImageView() {
    }

    /** Guidelines: when the frame's grid shows. */
    public enum c_2 {
        OFF, ON_TOUCH, ON
    }

    /** CropShape: the frame's shape. */
    public enum b_2 {
        RECTANGLE, OVAL
    }
}
