package com.zaltatro.common.image;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/** Shows drawable resources (large header pictures) in image views, decoded off the main thread. */
public class ImageResourceLoader {
    private static final ImageResourceLoader INSTANCE = new ImageResourceLoader();

    public static ImageResourceLoader getInstance() {
        return INSTANCE;
    }

    /** Shows the drawable resource {@code resId} in {@code view}, sized to the view. */
    public void load(ImageView view, int resId) {
        if (view == null) {
            return;
        }
        Glide.with(view.getContext()).load(resId).into(view);
    }
}
