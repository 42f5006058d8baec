package com.zaltatro.android.common.widget;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zaltatro.common.utils.BitmapUtil;
import com.zaltatro.common.utils.CurrentUserIdProvider;

import java.io.File;

/** Fetches a picture from the web and keeps a copy of it in a file. */
public final class ImageDownloader {
    private ImageDownloader() {
    }

    /**
     * The picture at url, also written as PNG to path (its folder made when missing); null when it
     * cannot be fetched. Blocks: call it off the main thread.
     */
    public static Bitmap download(String url, String path, long userId) {
        Bitmap bitmap = BitmapUtil.loadBitmap(url, userId);
        if (bitmap != null && !TextUtils.isEmpty(path)) {
            File parent = new File(path).getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            BitmapUtil.saveBitmap(bitmap, path, Bitmap.CompressFormat.PNG);
        }
        return bitmap;
    }

    /** As {@link #download(String, String, long)}, for the signed-in user. */
    public static Bitmap download(String url, String path) {
        return download(url, path, CurrentUserIdProvider.getUserId());
    }
}
