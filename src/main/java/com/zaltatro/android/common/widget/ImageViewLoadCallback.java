package com.zaltatro.android.common.widget;

import android.graphics.Bitmap;
import android.widget.ImageView;

/** Shows a fetched picture in the image view, if the view still waits for that url (its tag). */
public class ImageViewLoadCallback extends AsyncImageLoader.ImageLoadCallback {

    private final ImageView imageView;

    public ImageViewLoadCallback(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void imageLoaded(Bitmap bitmap, String url) {
        if (bitmap != null && url != null && url.equals(imageView.getTag())) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
