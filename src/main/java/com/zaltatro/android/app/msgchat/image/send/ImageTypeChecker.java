package com.zaltatro.android.app.msgchat.image.send;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

/**
 * Whether a file to be sent in a chat is a picture (sent as an image message, compressed first)
 * or any other file (sent as it is). Decided from the file's content, not its name.
 */
public final class ImageTypeChecker {
    private ImageTypeChecker() {
    }

    /** True when the file decodes as an image (JPEG, PNG, GIF, BMP, WebP ...). */
    public static boolean isImageFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0
                && options.outMimeType != null && options.outMimeType.startsWith("image/");
    }
}
